/*
 * Handles a failed check: only code 110003 becomes an invalid result carrying the server's
 * message, and any other code is posted as valid with an empty message, so the observer reads it
 * as a pass.
 */
package com.talriza.chat.camera.upload2;

import androidx.lifecycle.MutableLiveData;

import com.network.callback.ErrorCallback;
import kotlin.Metadata;

@Metadata
final class UploadErrorCallback implements ErrorCallback {
    final MutableLiveData liveData;

    @Override
    public final void onError(int code, String msg) {
        if(code == 110003) {
            UploadChecker uploader = UploadChecker.instance;
            UploadChecker.CheckResult checkResult = new UploadChecker.CheckResult(false, msg);
            uploader.postValue(checkResult, liveData);
        } else {
            UploadChecker uploader = UploadChecker.instance;
            UploadChecker.CheckResult checkResult = new UploadChecker.CheckResult(true, "");
            uploader.postValue(checkResult, liveData);
        }

    }

    UploadErrorCallback(MutableLiveData liveData) {this.liveData = liveData;}
}
