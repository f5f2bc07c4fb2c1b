package com.talriza.chat.data.bean

import com.google.gson.annotations.SerializedName

/**
 * 文件上传的返回数据
 */
data class UploadFileBean<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: T,
    @SerializedName("msg")
    val msg: String?
)
