/*
 * Picks and tracks video playback quality and maps it to a stream URL. A JSON config, cached in a
 * key-value store and sorted on load, supplies the quality list, the hysteresis buffers and the
 * manual-mode hint limits. Two LiveData values carry the user's saved mode (currentQualityLive,
 * also persisted as JSON in preferences) and the quality in effect with a state code
 * (qualityStateLive), which changes only through publishQualityState. When the saved mode is auto
 * (type -1), network speed and cache coverage steer both the quality and the URL picked from a
 * video's type-keyed URLs.
 */
package com.talriza.chat.recommend.quality.service;

import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.AfVideoInfo.VideoUrlList;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.cache.CacheFiles;
import com.talriza.chat.cache.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.expose.recommend.bean.QualityChangeResult;
import com.talriza.chat.expose.recommend.quality.QualityManager;
import com.talriza.chat.util2.KeyValueStore;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.recommend.quality.bean.ManualModeSwitchHint;
import com.talriza.chat.recommend.quality.service.bean.VideoQualityConfig;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class QualityManagerImpl implements QualityManager {

    /**
     * Receives the config quality whose type matches the URL finally chosen by resolveVideoUrl, or
     * null when the config has no entry of that type.
     */
    private final MutableLiveData<Quality> switchQualityLive = new MutableLiveData<>();
    /**
     * The user's chosen mode, auto or a fixed quality; after construction only saveCurrentQuality
     * writes it, and it also persists the value.
     */
    private final MutableLiveData<Quality> currentQualityLive;
    /**
     * The quality in effect plus a state code: 4096 for the initial or config default, 4097 from
     * selectQuality, 4098 from applyPreloadQuality, 4099 from confirmQuality, 4100 from
     * saveCurrentQuality.
     */
    private final MutableLiveData<QualityChangeResult> qualityStateLive;
    /**
     * Null until the first loadConfig delivery; it is assigned on the main thread, and readers
     * such as getQualityList treat null as having no config.
     */
    private volatile VideoQualityConfig config;
    /**
     * Plays counted since the last resetPlayCount; starting at 9999 lets the manual-mode spacing
     * check in getUpgradeQuality pass before any reset unless the hint asks for more.
     */
    private int playCount = 9999;
    private String sourceTag = "yy";

    public QualityManagerImpl() {
        // getCurrentQuality runs before currentQualityLive is assigned, so it falls back to the
        // saved preference or to auto.
        Quality searchQuality = getCurrentQuality();
        currentQualityLive = new MutableLiveData<>(searchQuality);
        qualityStateLive = new MutableLiveData<>(new QualityChangeResult(4096, searchQuality));
        // Each enable event from the activity tracker resyncs the state to a saved fixed quality;
        // disable events do nothing.
        VshowApplication.getInstance().getActivityTracker().addListener(this::onEnableChanged);
    }

    public static QualityManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void onEnableChanged(boolean isEnable) {
        if (isEnable) {
            syncDefaultQuality();
        }
    }

    /**
     * When the saved mode is a fixed quality and the quality in effect has a different type,
     * re-publishes the saved one with code 4099; auto mode or a missing state leaves things
     * unchanged.
     */
    public void syncDefaultQuality() {
        Quality search = getCurrentQuality();
        if (search.getDefinitionType() != -1) {
            QualityChangeResult state = qualityStateLive.getValue();
            if (state != null) {
                Quality quality = state.getQuality();
                if (quality != null && quality.getDefinitionType() != search.getDefinitionType()) {
                    confirmQuality(getCurrentQuality());
                }
            }
        }

    }

    /**
     * With null input the last cached JSON is read again; otherwise the new JSON is stored under
     * the same key before parsing. Reading, storing and parsing run on an io thread and the result
     * is applied on the main thread. Any failure reaches the empty onError, so the previous config
     * stays in place.
     */
    @Override
    public void loadConfig(JsonElement json) {
        (json == null ? Observable.just("quality_config").map(QualityManagerImpl::readCachedConfig) : Observable.just(json).map(JsonElement::toString).doOnNext((Consumer<String>) QualityManagerImpl::saveCachedConfig))
                .map(QualityManagerImpl::parseConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoQualityConfig>() {
                    @Override
                    public void onNext(VideoQualityConfig videoQualityConfig) {
                        onConfigLoaded(videoQualityConfig);
                    }

                    // Publishes the config's default quality only while no quality, or an auto
                    // one, is in effect, so a fixed choice survives reloads; if no entry matches
                    // the default type, nothing is published.
                    public void onConfigLoaded(VideoQualityConfig videoQualityConfig) {
                        config = videoQualityConfig;
                        QualityChangeResult state = qualityStateLive.getValue();
                        if (config != null && config.getQualityList() != null) {
                            if (state == null || state.getQuality() == null || state.getQuality().getDefinitionType() == -1) {
                                for (Quality quality : config.getQualityList()) {
                                    if (quality.getDefinitionType() == config.getDefaultDefinitionType()) {
                                        publishQualityState(new QualityChangeResult(4096, quality));
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The token is the cache key passed in by the pipeline, the same key saveCachedConfig writes.
     */
    private static String readCachedConfig(String token) throws Exception {
        return KeyValueStore.getInstance(VshowApplication.getInstance())
                .getString(token);
    }

    private static void saveCachedConfig(String json) throws Exception {
        KeyValueStore.getInstance(VshowApplication.getInstance())
                .putString("quality_config", json);
    }

    /**
     * Sorting here, before the config is published, gives every reader the order that
     * findQualityIndex and the hysteresis logic depend on.
     */
    private static VideoQualityConfig parseConfig(String json) throws Exception {
        VideoQualityConfig videoQualityConfig = (VideoQualityConfig) JsonUtils.fromJson(json, (Type) VideoQualityConfig.class);
        if (videoQualityConfig != null && videoQualityConfig.getQualityList() != null) {
            Collections.sort(videoQualityConfig.getQualityList(), (o1, o2) -> compareByDefinition(o1, o2));
        }

        return videoQualityConfig;
    }

    /**
     * Puts negative (auto) types first, then orders the rest by definition type from high to low;
     * types 3, -1 and 6 end up as -1, 6, 3.
     */
    private static int compareByDefinition(Quality lhs, Quality rhs) {
        if (lhs.getDefinitionType() < 0) {
            return -1;
        } else if (rhs.getDefinitionType() < 0) {
            return 1;
        }
        return rhs.getDefinitionType() - lhs.getDefinitionType();
    }

    /**
     * Returns the config's own list rather than a copy, so callers see the sorted order; without a
     * config it is an immutable empty list.
     */
    @Override
    public List<Quality> getQualityList() {
        if (config != null && config.getQualityList() != null) {
            return config.getQualityList();
        }
        return Collections.emptyList();
    }

    /**
     * A non-positive speed or an empty list gives a fresh auto quality; otherwise the entry
     * findQualityIndex picks from index 1 onward.
     */
    public Quality getQualityForSpeed(long averageSpeed) {
        List<Quality> qualityList = getQualityList();
        Quality qualityByNetSpeed;
        if (averageSpeed <= 0 || qualityList.isEmpty()) {
            qualityByNetSpeed = Quality.newAutoQuality();
        } else {
            int qualityIndex = findQualityIndex(averageSpeed);
            qualityByNetSpeed = qualityList.get(qualityIndex);
        }
        return qualityByNetSpeed;
    }

    /**
     * Works like getQualityForSpeed, but when a fixed quality in effect sits exactly one list step
     * from the speed-based target, it is kept unless the speed clears a buffer band. upBuf and
     * downBuf are percentages of the gap between neighbouring minimum speeds. Jumps of two or more
     * steps switch at once, and zero buffers turn the band off.
     */
    public Quality selectQualityWithHysteresis(long networkSpeed, double upBuf, double downBuf) {
        Quality toQuality;
        List<Quality> qualityList = getQualityList();
        if (networkSpeed <= 0 || qualityList.isEmpty()) {
            toQuality = Quality.newAutoQuality();
        } else {
            int qualityIndex = findQualityIndex(networkSpeed);
            int toIndex = qualityIndex;
            QualityChangeResult state = qualityStateLive.getValue();
            Quality currentQuality;
            Quality targetQuality = qualityList.get(qualityIndex);
            if (state != null && (currentQuality = state.getQuality()) != null && currentQuality.getDefinitionType() != -1) {
                if (upBuf > 0 || downBuf > 0) {
                    // The current entry is located by its minimum speed rather than by identity,
                    // so it lands on whichever index that speed maps to.
                    int currentIndex = findQualityIndex(currentQuality.getMinNetSpeed());
                    // The up buffer applies when the target needs more speed than the current
                    // entry; the down buffer applies otherwise.
                    double bufPercent = (targetQuality.getMinNetSpeed() > currentQuality.getMinNetSpeed() ? upBuf : downBuf) / 100.0;
                    int diff = currentIndex - toIndex;
                    if (diff == 1) { // current quality is one step below the target
                        // Example with minimum speeds A 2000, B 1200, C 600 at indexes 1 to 3:
                        // current C with speed 1300 gives target B and diff 1. With upBuf 20 the
                        // band is (2000 - 1200) * 0.2 = 160, and 1300 is below 1360, so C stays.
                        // At the top index 1 there is no higher neighbour, so the gap to the
                        // current entry is used instead.
                        long broundValue = (long) ((toIndex != 1 ?
                                (qualityList.get(toIndex - 1).getMinNetSpeed() - targetQuality.getMinNetSpeed()) :
                                (targetQuality.getMinNetSpeed() - currentQuality.getMinNetSpeed()))
                                * bufPercent);
                        if (targetQuality.getMinNetSpeed() + broundValue > networkSpeed) {
                            return currentQuality;
                        }
                    } else if (diff == -1) { // current quality is one step above the target
                        // Same list: current B with speed 1000 gives target C and diff -1. With
                        // downBuf 50 the band is (1200 - 600) * 0.5 = 300, and 1000 exceeds 900,
                        // so B stays; at 800 it drops to C.
                        long broundValue = (long) ((currentQuality.getMinNetSpeed() - targetQuality.getMinNetSpeed()) * bufPercent);
                        if (currentQuality.getMinNetSpeed() - broundValue < networkSpeed) {
                            return currentQuality;
                        }
                    }
                }
            }
            toQuality = targetQuality;
        }
        return toQuality;
    }

    /**
     * Binary search over indexes 1 to size - 1 that skips the auto entry at 0 and treats minimum
     * speeds as descending. It returns an exact match, else the first entry whose minimum speed is
     * at most netSpeed, clamped to the last index. With A 2000, B 1200, C 600, speed 1000 gives C,
     * 5000 gives A and 100 gives C. An empty list returns -1, so callers check for emptiness
     * first.
     */
    private int findQualityIndex(long netSpeed) {
        List<Quality> qualityList = getQualityList();
        int length = qualityList.size() - 1;
        int high = length;
        int low = 1;
        int mid;
        while (low <= high) {
            mid = (low + high) >>> 1;
            long midNetSpeed = qualityList.get(mid).getMinNetSpeed();

            if (midNetSpeed > netSpeed) {
                low = mid + 1;
            } else if (midNetSpeed < netSpeed) {
                high = mid - 1;
            } else {
                return mid;
            }
        }

        mid = low;
        if (mid > length) {
            mid = length;
        }
        return mid;
    }

    /**
     * Suggests a quality to move to, or returns null. The config, the saved mode and the quality
     * in effect must all exist. In auto mode the speed-based entry is compared with the entry in
     * effect by list index. In manual mode a suggestion also needs enough plays since
     * resetPlayCount, a per-window suggestion limit not yet reached, and a speed-based entry at
     * least two indexes past the one in effect.
     */
    @Override
    public Quality getUpgradeQuality() {
        long netSpeed = getNetworkSpeed();
        if (config == null) return null;
        Quality currentQuality = currentQualityLive.getValue();
        if (currentQuality == null) return null;
        QualityChangeResult state = qualityStateLive.getValue();
        Quality targetQuality = state != null ? state.getQuality() : null;
        if (targetQuality == null) return null;
        Quality fixNetSpeedQuality = getQualityForSpeed(netSpeed);
        ManualModeSwitchHint hint = config.getManualModeSwitchHint();
        List<Quality> qualityList = getQualityList();
        // indexOf gives -1 for a quality it does not find in the list.
        int targetIndex = qualityList.indexOf(targetQuality);
        int speedIndex = qualityList.indexOf(fixNetSpeedQuality);
        if (currentQuality.getDefinitionType() == -1) { // auto
            if (fixNetSpeedQuality.getDefinitionType() == -1) {
                return null;
            }

            // 网速达到当前档位
            if (targetIndex == speedIndex) {
                // Equal indexes return the list entry right after the one in effect, or null when
                // that entry is already last.
                if (targetIndex < qualityList.size() - 1) {
                    // 升一档
                    fixNetSpeedQuality = qualityList.get(targetIndex + 1);
                } else {
                    return null;
                }
            } else if (speedIndex <= targetIndex) {
                return null;
            }
        } else {
            if (hint == null || playCount < hint.getSpaces()) {
                return null;
            }

            // The stored int packs a day stamp (year * 1000 + day of year) above four bits of
            // suggestion count, so the count holds 0 to 15; day stamp D with count 3 is stored as
            // D * 16 + 3. Zero means nothing has been stored yet.
            int max = UserPreferences.getInstance().getRecommendSwitchQualityCount();
            int times;
            int dateInt;
            Calendar cur = Calendar.getInstance();
            int curDateInt = cur.get(Calendar.YEAR) * 1000 + cur.get(Calendar.DAY_OF_YEAR);
            if (max == 0) {
                times = 0;
                dateInt = curDateInt;
            } else {
                times = max & 0xF;
                dateInt = max >> 4;
                // Within hint.getDays() of the stamped day the count limit applies; once that
                // window has passed, counting restarts from today. A change of year raises the
                // difference by at least 635, which ends any shorter window.
                if (curDateInt - dateInt < hint.getDays()) {
                    if (times >= hint.getTimes()) {
                        return null;
                    }
                } else {
                    times = 0;
                    dateInt = curDateInt;
                }
            }

            if (fixNetSpeedQuality.getDefinitionType() == -1) {
                return null;
            }
            // The speed-based entry must be at least two indexes after the one in effect; with the
            // entry in effect at 1, the speed index must be 3 or more.
            if (speedIndex < targetIndex + 2) {
                return null;
            }
            // The counter is written back only when a suggestion is actually returned.
            times += 1;
            max = (dateInt << 4) | times;
            UserPreferences.getInstance().setRecommendSwitchQualityCount(max);
        }

        return fixNetSpeedQuality;
    }

    @Override
    public Quality getPrePlayQuality() {
        return resolveQualityFor("播前");
    }

    /**
     * With switching enabled and auto as the saved mode, this re-evaluates speed with hysteresis.
     * It returns the new entry only when it is a real quality of a different type from the one in
     * effect, or when nothing is in effect. Otherwise the quality in effect is returned, and null
     * when no state exists.
     */
    private Quality resolveQualityFor(String msg) {
        QualityChangeResult state = qualityStateLive.getValue();
        if (state == null) {
            return null;
        }

        if (isQualityEnabled()) {
            long netSpeed = getNetworkSpeed();
            if (getCurrentQuality().getDefinitionType() == -1) {
                // config is non-null here because isQualityEnabled has already checked it.
                Quality quality = selectQualityWithHysteresis(netSpeed, config.getUpBuf(), config.getDownBuf());
                Quality currentQuality = state.getQuality();
                if (currentQuality == null) {
                    return quality;
                }

                final int currentType = currentQuality.getDefinitionType();
                int changeQualityType = quality.getDefinitionType();
                if (changeQualityType != -1 && changeQualityType != currentType) {
                    return quality;
                }
                return currentQuality;
            }
        }
        return state.getQuality();
    }

    @Override
    public Quality getPreloadQuality() {
        return resolveQualityFor("预加载");
    }

    @Override
    public LiveData<QualityChangeResult> getQualityStateLive() {
        return qualityStateLive;
    }

    @Override
    public LiveData<Quality> getSwitchQualityLive() {
        return switchQualityLive;
    }

    @Override
    public boolean isQualityEnabled() {
        return config != null && config.isEnableStatus();
    }

    @Override
    public LiveData<Quality> getCurrentQualityLive() {
        return currentQualityLive;
    }

    /**
     * Looks up the saved mode in order: live value, then JSON stored in user preferences, then a
     * new auto quality, so it never returns null.
     */
    @Override
    public Quality getCurrentQuality() {
        Quality quality = null;
        // This is null only while the constructor is running, before the field is assigned.
        if (currentQualityLive != null) {
            quality = currentQualityLive.getValue();
            if (quality != null) return quality;
        }
        String json = UserPreferences.getInstance().getRecommendQuality();
        if (!TextUtils.isEmpty(json)) {
            quality = (Quality) JsonUtils.fromJson(json, (Type) Quality.class);
            if (quality != null) return quality;
        }
        return Quality.newAutoQuality();
    }

    @Override
    public void onPlayUrlChanged(String playUrl) {
    }

    /**
     * Logs the change on the network executor and publishes it with code 4097; a null quality
     * publishes nothing and returns false.
     */
    @Override
    public boolean selectQuality(final Quality quality) {
        ExecutorManager.getInstance().getNetworkExecutor().submit(new Runnable() {
            @Override
            public void run() {
                logQualityChangeAsync(quality);
            }

        });
        if (quality != null) {
            publishQualityState(new QualityChangeResult(4097, quality));
            return true;
        }
        return false;
    }

    private void logQualityChangeAsync(Quality quality) {
        logQualityChange(quality);
    }

    /**
     * Reports event 100189 only while the saved mode is auto, recording the previous quality's
     * title (empty if there is none) and the new one's title.
     */
    private void logQualityChange(Quality quality) {
        if (quality == null) {
            return;
        }
        Quality currentQuality = getCurrentQuality();
        if (-1 != currentQuality.getDefinitionType()) {
            return;
        }

        final Event1Min event = EventReporter.getInstance().createEvent(100189);
        event.buffer_time = quality.getLogBufferTime();
        event.video_id = quality.getLogVideoId();
        QualityChangeResult state = qualityStateLive == null ? null : qualityStateLive.getValue();
        Quality preQuality = state == null ? null : state.getQuality();
        if (preQuality == null) {
            event.extra_1 = "";
        } else {
            event.extra_1 = preQuality.getTitleForLog();
        }
        event.extra_2 = quality.getTitleForLog();
        EventReporter.getInstance().onEventStubFlag(event, false);
    }

    /**
     * Unlike selectQuality, this logs synchronously and before publishing with code 4098, so the
     * log sees the state being replaced.
     */
    @Override
    public boolean applyPreloadQuality(Quality quality) {
        logQualityChange(quality);
        if (quality != null) {
            publishQualityState(new QualityChangeResult(4098, quality));
            return true;
        }
        return false;
    }

    @Override
    public boolean confirmQuality(Quality quality) {
        if (quality != null) {
            publishQualityState(new QualityChangeResult(4099, quality));
            return true;
        }
        return false;
    }

    /**
     * Stores the user's mode and persists it as JSON. Auto mode publishes the entry that matches
     * the current network speed (or a new auto quality when speed or list is missing) with code
     * 4100; a fixed choice is published as it is. The direct setValue means this must run on the
     * main thread.
     */
    @Override
    public boolean saveCurrentQuality(Quality quality) {
        if (quality == null) {
            return false;
        }
        currentQualityLive.setValue(quality);
        if (quality.getDefinitionType() == -1) { // auto
            Quality speedQuality = getQualityForSpeed(getNetworkSpeed());
            publishQualityState(new QualityChangeResult(4100, speedQuality));
        } else {
            publishQualityState(new QualityChangeResult(4100, quality));
        }
        UserPreferences.getInstance().setRecommendQuality(JsonUtils.toJson(quality));
        return true;
    }

    /**
     * Returns -1 without a config or hint; otherwise returns the hint's initial time for the saved
     * mode, auto or manual.
     */
    @Override
    public long getModeInitialTime() {
        if (config == null || config.getManualModeSwitchHint() == null) {
            return -1;
        }
        return getCurrentQuality().getDefinitionType() == -1 ? config.getManualModeSwitchHint().getAutoModeInitialTime() :
                config.getManualModeSwitchHint().getManualModeInitialTime();
    }

    @Override
    public int incrementPlayCount(AfVideoInfo afVideoInfo) {
        playCount++;
        return playCount;
    }

    /**
     * Linear search of the config list; returns null when there is no config or no entry of that
     * type.
     */
    public Quality getQualityByType(int type) {
        if (config != null) {
            List<Quality> configQualityList = config.getQualityList();
            if (configQualityList != null) {
                for (Quality quality : configQualityList) {
                    if (quality.getDefinitionType() == type) {
                        return quality;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Chooses the URL to play, writes it back into afVideoInfo and returns it. An auto quality
     * uses the video's default type. For remote or missing URLs the nearest type is taken, and in
     * auto mode cache coverage may then override it; local URLs are kept. The config quality of
     * the final type goes to switchQualityLive.
     */
    @Override
    public AfVideoInfo resolveVideoUrl(AfVideoInfo afVideoInfo, Quality quality) {
        int type = quality.getDefinitionType();
        if (quality.getDefinitionType() == -1) {
            type = afVideoInfo.getDefaultType();
        }
        String url = afVideoInfo.getUrl();
        if (url == null || url.startsWith("http")) {
            // select url
            VideoUrlList videoUrl = buildVideoUrlList(afVideoInfo, type);
            afVideoInfo.setUrl(videoUrl.getUrl());
            int urlType = videoUrl.getType();

            if (getCurrentQuality().getDefinitionType() == -1) {
                int currentCachePercent = getCachePercent(videoUrl.getUrl());
                SparseArray<String> videoUrlSparseArray = afVideoInfo.getVideoUrlSparseArray();
                // Above 5% cached, only higher types replace the URL, scanned from the highest
                // down and stopping at the chosen type, and only when at least 95% cached. At 5%
                // or below, any other URL with more than 5% cached wins, highest type first.
                if (currentCachePercent > 5) {
                    // play from better
                    if (videoUrlSparseArray != null) {
                        final int arraySize;
                        if ((arraySize = videoUrlSparseArray.size()) > 0) {
                            for (int i = arraySize - 1; i >= 0; i--) {
                                String iterateUrl = videoUrlSparseArray.valueAt(i);
                                int iterateType = videoUrlSparseArray.keyAt(i);
                                if (iterateType <= urlType) {
                                    // go back of from url
                                    break;
                                }
                                if (TextUtils.equals(iterateUrl, videoUrl.getUrl())) {
                                    continue;
                                }
                                int iterateUrlCachePercent = getCachePercent(iterateUrl);
                                if (iterateUrlCachePercent >= 95) {
                                    urlType = iterateType;
                                    afVideoInfo.setUrl(iterateUrl);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // play from cached
                    if (videoUrlSparseArray != null) {
                        final int arraySize;
                        if ((arraySize = videoUrlSparseArray.size()) > 0) {
                            for (int i = arraySize - 1; i >= 0; i--) {
                                String iterateUrl = videoUrlSparseArray.valueAt(i);
                                if (TextUtils.equals(iterateUrl, videoUrl.getUrl())) {
                                    continue;
                                }
                                int iterateUrlCachePercent = getCachePercent(iterateUrl);
                                if (iterateUrlCachePercent > 5) {
                                    urlType = videoUrlSparseArray.keyAt(i);
                                    afVideoInfo.setUrl(iterateUrl);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // getQualityByType returns null for types absent from the config, and that null is
            // posted too.
            postValue(getQualityByType(urlType), switchQualityLive);
        } else if (url != null && !url.startsWith("http")) {
            // local url
            postValue(getQualityByType(type), switchQualityLive);
        }
        return afVideoInfo;
    }

    @Override
    public void resetPlayCount() {
        playCount = 0;
    }

    public long getNetworkSpeed() {
        return EventReporter.getInstance().getAverageSpeedFallback(3);
    }

    /**
     * Starts from the video's current URL and default type; a remote or missing URL is replaced by
     * the nearest entry for the requested type (-1 means the default type) when the URL array has
     * any.
     */
    public VideoUrlList buildVideoUrlList(AfVideoInfo info, int mode) {
        String infoUrl = info.getUrl();
        VideoUrlList videoUrl = new VideoUrlList();
        videoUrl.setType(info.getDefaultType());
        videoUrl.setUrl(infoUrl);
        if (infoUrl != null && !infoUrl.startsWith("http")) {
            return videoUrl;
        }

        VideoUrlList list = findUrlByType(mode == -1 ? info.getDefaultType() : mode, info.getVideoUrlSparseArray());
        if (list != null) {
            videoUrl = list;
        }
        return videoUrl;
    }

    /**
     * Finds the nearest match in a SparseArray, whose keys are kept ascending: the exact key, else
     * the largest key below mode, else the smallest key when all are larger. With keys 2, 4, 6,
     * mode 5 gives 4, mode 1 gives 2 and mode 7 gives 6. Returns null when the array is null or
     * empty.
     */
    private VideoUrlList findUrlByType(int mode, SparseArray<String> sparseArray) {
        if (sparseArray != null) {
            final int arraySize;
            if ((arraySize = sparseArray.size()) > 0) {
                VideoUrlList videoUrl = new VideoUrlList();
                final int findType = mode;
                int index = sparseArray.indexOfKey(findType);
                if (index < 0) {
                    // A missing key yields the bitwise complement of its insertion point, which is
                    // the index of the first larger key.
                    index = ~index;
                    if (index < arraySize) {
                        if (index != 0 && (sparseArray.keyAt(index) >= findType)) {
                            index--;
                        }
                    } else {
                        index = arraySize - 1;
                    }
                }
                videoUrl.setUrl(sparseArray.valueAt(index));
                videoUrl.setType(sparseArray.keyAt(index));
                return videoUrl;
            }
        }
        return null;
    }

    /**
     * Delegates with onlyExactType false, so auto mode may fall back to a cached URL of another
     * type.
     */
    @Override
    public String getVideoUrl(AfVideoInfo afVideoInfo, int qualityType) {
        return pickVideoUrl(afVideoInfo.getVideoUrlSparseArray(),
                afVideoInfo.getUrl(),
                qualityType,
                false);
    }

    /**
     * Every state change passes through here. Before posting, the new quality's save percent is
     * set from the speed thresholds of the outgoing and incoming types, which needs a previous
     * quality, so the first publish leaves it untouched. The Quality object itself is modified.
     */
    private void publishQualityState(QualityChangeResult data) {
        QualityChangeResult state = qualityStateLive.getValue();
        if (state != null) {
            Quality fromQuality = state.getQuality();
            if (fromQuality != null) {
                int fromQualityType = fromQuality.getDefinitionType();
                if (data != null) {
                    Quality toQuality = data.getQuality();
                    if (toQuality != null) {
                        toQuality.setSavePercent(calcSpeedDropPercent(fromQualityType, toQuality.getDefinitionType()));
                    }
                }
            }
        }
        postValue(data, qualityStateLive);
    }

    /**
     * Local URLs are returned at once. With switching enabled and a fixed type, the nearest type's
     * URL is taken. In auto mode, with onlyExactType false and that URL not cached, the first
     * other cached URL from the highest type down replaces it. A null result falls back to
     * videoUrl.
     */
    @Override
    public String pickVideoUrl(SparseArray<String> videoUrlSparseArray, String videoUrl, int qualityType, boolean onlyExactType) {
        if (videoUrl != null && !videoUrl.startsWith("http")) { // local video
            return videoUrl;
        }
        String selectedUrl = videoUrl;
        if (isQualityEnabled() && qualityType != -1) {
            VideoUrlList videoUrlList = findUrlByType(qualityType, videoUrlSparseArray);
            if (videoUrlList != null) {
                selectedUrl = videoUrlList.getUrl();
            }
            if (selectedUrl == null || onlyExactType || getCurrentQuality().getDefinitionType() != -1 || isUrlCached(selectedUrl)) {
                // go on
            } else if (videoUrlSparseArray != null) {
                final int arraySize;
                if ((arraySize = videoUrlSparseArray.size()) > 0) {
                    for (int i = arraySize - 1; i >= 0; i--) {
                        String iterateUrl = videoUrlSparseArray.valueAt(i);
                        if (TextUtils.equals(iterateUrl, selectedUrl)) {
                            continue;
                        }
                        boolean iterateUrlIsCached = isUrlCached(iterateUrl);
                        if (iterateUrlIsCached) {
                            selectedUrl = iterateUrl;
                            break;
                        }
                    }
                }
            }
        }
        if (selectedUrl == null) {
            selectedUrl = videoUrl;
        }
        return selectedUrl;
    }

    /**
     * Percentage by which the threshold falls from the old type to the new one, or 0 for a rise:
     * type 5 (1200) to type 3 (600) gives (1200 - 600) * 100 / 1200 = 50. Every threshold is
     * positive, so the division never divides by zero.
     */
    private int calcSpeedDropPercent(int fromQualityType, int toQualityType) {
        int fromQualityThresholdSpeed = getSpeedThreshold(fromQualityType);
        int toQualityThresholdSpeed = getSpeedThreshold(toQualityType);
        if (toQualityThresholdSpeed > fromQualityThresholdSpeed) {
            return 0;
        }
        return (fromQualityThresholdSpeed - toQualityThresholdSpeed) * 100 / fromQualityThresholdSpeed;
    }

    /**
     * Needs a known cached length plus either a file of at least 614400 bytes or more than 5% of
     * that length on disk. Length 10000000 with file 600000 fails the size test but gives 6%, so
     * it counts as cached.
     */
    private boolean isUrlCached(String iterateUrl) {
        if (!TextUtils.isEmpty(iterateUrl)) {
            long iterateLength = CacheManager.getInstance().getCachedLength(iterateUrl);
            long iterateUrlFileSize = getCachedFileSize(iterateUrl);
            if (iterateLength > 0 && iterateUrlFileSize >= 614400L) {
                return true;
            }
            if (iterateLength > 0 && (int) (iterateUrlFileSize * 100 / iterateLength) > 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Integer percentage of cached bytes over cached length: 950 of 1000 gives 95.
     */
    private int getCachePercent(String videoUrl) {
        long currentUrlLength = CacheManager.getInstance().getCachedLength(videoUrl);
        long cachedFileSize = getCachedFileSize(videoUrl);
        // A zero cached length counts as nothing cached.
        if (currentUrlLength <= 0) {
            return 0;
        }
        return (int) (cachedFileSize * 100 / currentUrlLength);
    }

    /**
     * Empty URLs and absent files count as zero bytes.
     */
    private long getCachedFileSize(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return 0;
        }
        File file = CacheFiles.getFile(videoUrl);
        return file.exists() ? file.length() : 0;
    }

    /**
     * On the main thread the value is set at once and observers see it before this returns. From
     * other threads it is posted, so getValue there may still return the old value, and only the
     * last of several quick posts is delivered.
     */
    protected <T> void postValue(T newValue, MutableLiveData<T> liveData) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            liveData.setValue(newValue);
        } else {
            liveData.postValue(newValue);
        }
    }

    /**
     * Fixed thresholds per type, used only by calcSpeedDropPercent; auto (-1) shares 800 with type
     * 4, and any unlisted type gets 4000.
     */
    private int getSpeedThreshold(int qualityType) {
        int threshold;
        if (qualityType == -1 || qualityType == 4) {
            threshold = 800;
        } else if (qualityType == 2) {
            threshold = 300;
        } else if (qualityType == 3) {
            threshold = 600;
        } else if (qualityType == 5) {
            threshold = 1200;
        } else if (qualityType == 6) {
            threshold = 2000;
        } else {
            threshold = 4000;
        }
        return threshold;
    }

    /**
     * The instance is built when getInstance first touches this class, which the JVM does only
     * once.
     */
    private static class SingletonHolder {
        public static final QualityManager INSTANCE = new QualityManagerImpl();
    }
}
