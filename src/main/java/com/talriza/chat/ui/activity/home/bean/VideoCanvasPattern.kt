/*
 * Holds a Gson-mapped canvas background whose canvasType selects how it is shown: 1 is an animated
 * template and 3 a pure color. getColor turns colorValue into a color int.
 */
package com.talriza.chat.ui.activity.home.bean

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class VideoCanvasPattern(
    @SerializedName("background_url")
    val resourceUrl: String?,
    @SerializedName("canvas_bg_type")
    val canvasType: Int,
    @SerializedName("canvas_bg_id")
    val canvasId: Int?,
    @SerializedName("cover_url")
    val coverUrl: String,
    @SerializedName("color_value")
    val colorValue: String?
) {
    /**
     * 是否是动画模板
     */
    fun isAnimationCover(): Boolean {
        return canvasType == 1
    }

    /**
     * 是否是纯色模板
     */
    fun isPureColor(): Boolean {
        return canvasType == 3
    }

    fun getColor(): Int {
        return try {
            // Prefixes '#', so "FF0000" parses to red; a null value becomes "#null", and it and
            // any other unparsable value fall back to white.
            Color.parseColor("#$colorValue")
        } catch (e: Exception) {
            Color.WHITE
        }
    }
}
