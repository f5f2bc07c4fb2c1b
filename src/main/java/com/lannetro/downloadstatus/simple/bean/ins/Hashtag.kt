/*
 * Gson model of a hashtag's numeric id and name.
 */
package com.lannetro.downloadstatus.simple.bean.ins

import com.google.gson.annotations.SerializedName

data class Hashtag(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String
)
