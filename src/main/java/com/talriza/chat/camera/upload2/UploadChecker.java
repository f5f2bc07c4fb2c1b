/*
 * Asks the server whether a local file may be uploaded and posts the verdict as a CheckResult into
 * the caller's LiveData. checkUploadFile sends the file's MD5 when the path exists, otherwise the
 * path string as given. The success callback always posts valid; the error callback posts invalid
 * with the server message only for code 110003, and valid for any other code. The single instance
 * and its one UseOkHttp client are created in the static block.
 */
package com.talriza.chat.camera.upload2;

import androidx.lifecycle.MutableLiveData;

import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.talriza.chat.net.UseOkHttp;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.io.File;

@Metadata
public final class UploadChecker implements ValuePoster {
    public static final UploadChecker instance;
    private static final UseOkHttp client;

    static {
        UploadChecker checker = new UploadChecker();
        client = new UseOkHttp();
        instance = checker;
    }

    private UploadChecker() {
    }

    /**
     * Delegates to PosterDefaults, so callbacks on any thread can deliver to the LiveData.
     */
    public <T> void postValue(T value, MutableLiveData<T> liveData) {
        PosterDefaults.postValue(this, value, liveData);
    }

    public final void checkUploadFile(String path, MutableLiveData<CheckResult> liveData) {
        File file = new File(path);
        if(file.exists()) {
            path = UseOkHttp.getFileMD5(file);
        }
        UseOkHttp httpClient = client;
        DataCallback2 dcb = new UploadDoneCallback(liveData);
        ErrorCallback errcb = new UploadErrorCallback(liveData);
        httpClient.checkFileUpload(path, dcb, errcb);
    }

    @Metadata
    public static final class CheckResult {
        private boolean valid;
        private String msg;

        public CheckResult(boolean valid, String msg) {
            this.valid = valid;
            this.msg = msg;
        }

        public final boolean isValid() {return this.valid;}

        public final String getMessage() {return this.msg;}

        @Override
        public boolean equals(Object other) {
            if(this != other) {
                if(other instanceof CheckResult) {
                    CheckResult checkResult = (CheckResult) other;
                    if ((this.valid == checkResult.valid ? 1 : 0) != 0 && Intrinsics.areEqual(this.msg, checkResult.msg)) return true;
                    else return false;
                } else return false;
            } else return true;
        }

        @Override
        public int hashCode() {
            int messageHash = 0;
            int flag = valid ? 1 : 0;
            int validHash = flag;
            if(flag != 0) validHash = 1;
            validHash *= 31;
            String message = msg;
            if(message != null) messageHash = message.hashCode();
            return validHash + messageHash;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder().append("CheckResult(isValid=").append(valid).append(", msg=");
            return builder.append(msg).append(")").toString();
        }
    }
}
