package com.talriza.chat.camera.upload2;

import androidx.lifecycle.v;

import com.a.i.d_2;
import com.talriza.chat.net.response.FileUploadStatus;

import f.n;

@n
final class UploadDoneCallback<T> implements d_2 {
   final v liveData;

   @Override
   public void onDone(Object data) {this.onStatus((FileUploadStatus)data);}

   /**
    * Any successful response counts as valid, whatever status it carries.
    */
   public final void onStatus(FileUploadStatus feedback) {
      UploadChecker.instance.postValue(new UploadChecker.CheckResult(true, ""), this.liveData);
   }

   UploadDoneCallback(v liveData) {this.liveData = liveData;}
}
