package com.talriza.chat.ui.activity.home.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 常驻通知栏V2
 */
@Keep
data class PermanentNotificationV2(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("data")
    val data: List<PermanentNotification>?,
    @SerializedName("msg")
    val msg: String?
)
