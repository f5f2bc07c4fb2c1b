/*
 * Gson model of one image size option: its pixel dimensions, its URL and a scan-profile string.
 */
package com.lannetro.downloadstatus.simple.bean.ins

import com.google.gson.annotations.SerializedName

data class Candidate(
    @SerializedName("height")
    val height: Int,
    @SerializedName("scans_profile")
    val scansProfile: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
)
