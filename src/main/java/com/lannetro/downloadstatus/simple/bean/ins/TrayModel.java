/*
 * Gson bean whose only content is the user, parsed into the same UserModel class that ItemModel
 * uses.
 */
package com.lannetro.downloadstatus.simple.bean.ins;

import com.google.gson.annotations.SerializedName;

/**
 * One friend with a story in the Instagram story tray (reels_tray).
 */
public class TrayModel {
    @SerializedName("user")
    private UserModel user;

    public UserModel getUser() {
        return user;
    }
}
