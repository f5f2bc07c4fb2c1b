/*
 * Request body for following a user, sent with the userId and reqType keys.
 */
package com.talriza.chat.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.util.JsonUtils;

@Keep
public class FollowRequest {

    @SerializedName("userId") private String userId;

    @SerializedName("reqType") private int reqType;
    public FollowRequest(String userId, boolean isFollowed) {
        this.userId = userId;
        // The flag is inverted: isFollowed true sends reqType 0 and false sends 1.
        this.reqType = isFollowed? 0 : 1;
    }

    public String toJson(){
        return JsonUtils.toJson(this);
    }

}
