/*
 * Gson model of the reels response: a list of ReelsMedia plus a status string.
 */
package com.lannetro.downloadstatus.simple.bean.ins

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class InsReelsBean(
    @SerializedName("reels_media")
    val reelsMedia: List<ReelsMedia>,
    @SerializedName("status")
    val status: String
)
