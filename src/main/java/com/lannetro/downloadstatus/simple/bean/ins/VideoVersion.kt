/*
 * Holds one video rendition parsed by Gson. Each field is read from the JSON key of the same name.
 */
package com.lannetro.downloadstatus.simple.bean.ins

import com.google.gson.annotations.SerializedName

data class VideoVersion(
    @SerializedName(value = "height")
    val height: Int,
    @SerializedName(value = "id")
    val id: String,
    @SerializedName(value = "type")
    val type: Int,
    @SerializedName(value = "url")
    val url: String,
    @SerializedName(value = "width")
    val width: Int,
)
