package com.talriza.chat.ui.activity.home.bean

import com.google.gson.annotations.SerializedName

/**
 * 广告时间间隔配置
 */
data class AdIntervalConfig(
    @SerializedName("adForegroundInterval")
    val adForegroundInterval: Long?,
    @SerializedName("adBackgroundInterval")
    val adBackgroundInterval: Long?
)
