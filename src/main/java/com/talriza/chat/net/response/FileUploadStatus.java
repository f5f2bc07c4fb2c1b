/*
 * Upload check result. When the JSON omits them, exists, which isUploaded returns, stays false and
 * url stays an empty string.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class FileUploadStatus {
    @SerializedName("exists")
    boolean exists = false;

    @SerializedName("url")
    String url = "";

    public boolean isUploaded() {
        return exists;
    }

    public String getUrl() {
        return url;
    }

}
