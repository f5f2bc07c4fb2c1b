package com.talriza.chat.ui.activity.home.bean

import com.google.gson.annotations.SerializedName

/**
 * 运营消息V2
 */
data class OperationMessageV2(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("data")
    val data: List<OperationMessage>?,
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("config_id")
    val configId: String?
)
