/*
 * Holds one video player's settings as read from a JSON object, with each property bound to its
 * JSON key by Gson's SerializedName so the Kotlin name can differ, as externalLogId does from
 * external_log_id. Typed fields such as src, videoURL, dashManifest, width and height can be read
 * directly, while fields typed Any keep whatever JSON shape arrived.
 */
package com.lannetro.downloadstatus.simple.bean.facebook

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keep stops shrinking from removing or renaming the class and its fields, which Gson's reflective
 * filling depends on. Gson maps JSON values into Any fields as generic types: objects become
 * LinkedTreeMap, arrays ArrayList and numbers Double, so a chainDepth of 2 arrives as 2.0. Fields
 * are set by reflection without Kotlin's null checks, so a key absent from the JSON leaves even a
 * non-null property such as src holding null. Serializable lets a whole instance be passed between
 * components, provided every value held in the Any fields is serializable too.
 */
@Keep
data class VideoDataStoreBean(
    @SerializedName("adClientToken")
    val adClientToken: Any,
    @SerializedName("audioOnlyEnabled")
    val audioOnlyEnabled: Boolean,
    @SerializedName("audioOnlyVideoSrc")
    val audioOnlyVideoSrc: Any,
    @SerializedName("availableQualities")
    val availableQualities: Any,
    @SerializedName("canUseOffline")
    val canUseOffline: Any,
    @SerializedName("chainDepth")
    val chainDepth: Any,
    @SerializedName("dashManifest")
    val dashManifest: String,
    @SerializedName("defaultQuality")
    val defaultQuality: Any,
    @SerializedName("disableVideoControls")
    val disableVideoControls: Boolean,
    @SerializedName("downloadResources")
    val downloadResources: Any,
    @SerializedName("external_log_id")
    val externalLogId: Any,
    @SerializedName("external_log_type")
    val externalLogType: Any,
    @SerializedName("feedPosition")
    val feedPosition: Any,
    @SerializedName("height")
    val height: Int,
    @SerializedName("iframeEmbedReferrer")
    val iframeEmbedReferrer: Any,
    @SerializedName("isAdsPreview")
    val isAdsPreview: Boolean,
    @SerializedName("loop")
    val loop: Boolean,
    @SerializedName("numOfLoops")
    val numOfLoops: Int,
    @SerializedName("permalinkShareID")
    val permalinkShareID: Any,
    @SerializedName("playEndSec")
    val playEndSec: Any,
    @SerializedName("playInFullScreen")
    val playInFullScreen: Boolean,
    @SerializedName("playMuted")
    val playMuted: Any,
    @SerializedName("playOnClick")
    val playOnClick: Boolean,
    @SerializedName("playStartSec")
    val playStartSec: Any,
    @SerializedName("playbackIsLiveStreaming")
    val playbackIsLiveStreaming: Boolean,
    @SerializedName("playerFormat")
    val playerFormat: String,
    @SerializedName("playerOrigin")
    val playerOrigin: String,
    @SerializedName("playerSuborigin")
    val playerSuborigin: String,
    @SerializedName("rootID")
    val rootID: Long,
    @SerializedName("shouldPlayInline")
    val shouldPlayInline: Boolean,
    @SerializedName("spherical")
    val spherical: Boolean,
    @SerializedName("sphericalParams")
    val sphericalParams: Any,
    @SerializedName("src")
    val src: String,
    @SerializedName("subtitlesSrc")
    val subtitlesSrc: Any,
    @SerializedName("trackingNodes")
    val trackingNodes: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("useOzLive")
    val useOzLive: Boolean,
    @SerializedName("videoDebuggerEnabled")
    val videoDebuggerEnabled: Boolean,
    @SerializedName("videoID")
    val videoID: String,
    @SerializedName("videoScrollUseLowThrottleRate")
    val videoScrollUseLowThrottleRate: Boolean,
    @SerializedName("videoURL")
    val videoURL: String,
    @SerializedName("videoViewabilityLoggingEnabled")
    val videoViewabilityLoggingEnabled: Boolean,
    @SerializedName("videoViewabilityLoggingPollingRate")
    val videoViewabilityLoggingPollingRate: Int,
    @SerializedName("width")
    val width: Int
) : Serializable
