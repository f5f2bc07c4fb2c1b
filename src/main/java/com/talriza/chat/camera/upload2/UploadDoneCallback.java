/*
 * Handles a successful check by ignoring the returned FileUploadStatus and posting a valid
 * CheckResult with an empty message into the LiveData given at construction.
 */
package com.talriza.chat.camera.upload2;

import androidx.lifecycle.MutableLiveData;

import com.network.callback.DataCallback2;
import com.talriza.chat.net.response.FileUploadStatus;

import kotlin.Metadata;

@Metadata
final class UploadDoneCallback<T> implements DataCallback2 {
   final MutableLiveData liveData;

   @Override
   public void onDone(Object data) {this.onStatus((FileUploadStatus)data);}

   public final void onStatus(FileUploadStatus feedback) {
      UploadChecker.instance.postValue(new UploadChecker.CheckResult(true, ""), this.liveData);
   }

   UploadDoneCallback(MutableLiveData liveData) {this.liveData = liveData;}
}
