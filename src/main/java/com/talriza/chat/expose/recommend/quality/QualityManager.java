/*
 * Contract for video quality selection. It is fed a config tree, exposes the resulting qualities
 * and the current choice both as direct getters and as LiveData streams, and resolves video URLs
 * for a chosen quality. Implementations hold the shared state that every caller observes.
 */
package com.talriza.chat.expose.recommend.quality;

import android.util.SparseArray;

import androidx.lifecycle.LiveData;

import com.google.gson.JsonElement;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.expose.recommend.bean.QualityChangeResult;

import java.util.List;

/** Video playback quality selection shared by the player, preloading and settings screens. */
public interface QualityManager {
    /**
     * Takes a raw Gson tree, so turning it into Quality entries is up to the implementation.
     */
    void loadConfig(JsonElement json);

    List<Quality> getQualityList();

    Quality getUpgradeQuality();

    Quality getPrePlayQuality();

    Quality getPreloadQuality();

    /**
     * Emits QualityChangeResult values, each pairing a change code with the quality involved.
     */
    LiveData<QualityChangeResult> getQualityStateLive();

    LiveData<Quality> getSwitchQualityLive();

    boolean isQualityEnabled();

    LiveData<Quality> getCurrentQualityLive();

    /**
     * A direct read of the current choice, alongside the LiveData variant for observers.
     */
    Quality getCurrentQuality();

    void onPlayUrlChanged(String playUrl);

    boolean selectQuality(Quality quality);

    boolean applyPreloadQuality(Quality quality);

    boolean confirmQuality(Quality quality);

    boolean saveCurrentQuality(Quality quality);

    long getModeInitialTime();

    int incrementPlayCount(AfVideoInfo afVideoInfo);

    AfVideoInfo resolveVideoUrl(AfVideoInfo afVideoInfo, Quality quality);

    void resetPlayCount();

    /**
     * Takes the quality as an int definition type, the same value as Quality.getDefinitionType(),
     * rather than a Quality object.
     */
    String getVideoUrl(AfVideoInfo afVideoInfo, int qualityType);

    /**
     * Receives the URLs keyed by int in a SparseArray together with a single fallback URL string.
     */
    String pickVideoUrl(SparseArray<String> videoUrlSparseArray, String videoUrl, int qualityType, boolean onlyExactType);
}
