/*
 * Gson model of six boolean flags describing the viewer's relationship with an account.
 */
package com.lannetro.downloadstatus.simple.bean.ins

import com.google.gson.annotations.SerializedName

data class FriendshipStatus(
    @SerializedName("following")
    val following: Boolean,
    @SerializedName("incoming_request")
    val incomingRequest: Boolean,
    @SerializedName("is_bestie")
    val isBestie: Boolean,
    @SerializedName("is_private")
    val isPrivate: Boolean,
    @SerializedName("is_restricted")
    val isRestricted: Boolean,
    @SerializedName("outgoing_request")
    val outgoingRequest: Boolean
)
