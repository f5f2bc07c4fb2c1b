/*
 * Result of saving a video. The creation_id string is its only field.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SaveVideoResponse {
    @SerializedName("creation_id")
    String creationId;

    public String getCreationId() {
        return creationId;
    }
}
