/*
 * Keeps process-wide in-memory state behind a lazily created singleton: the signed-in user's info
 * and portrait, a bounded LRU of video metadata, galas records with their prefetched Glide images,
 * and country selection. User info and portrait are read from UserPreferences on first access and
 * written back on each non-null set. Video and galas entries live only in memory. The country
 * getters prefer the stored code and name and fall back to the country found for the device's
 * detected code.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.request.FutureTarget;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.BadgeInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserPortrait;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CacheManager {
    private static CacheManager instance;
    private AfUserInfo userInfo;
    private AfUserPortrait userPortrait;
    private Map<String, GalasInfo> galasMap;
    /**
     * Keyed by galas id; the inner map goes from image URL to its Glide target. Having an entry
     * means downloads for that galas were already queued.
     */
    private Map<String, Map<String, FutureTarget>> galasDownloads = new TreeMap<String, Map<String, FutureTarget>>();
    /**
     * Bounded by entry count: the default LruCache sizeOf counts each entry as one, so at most 500
     * videos are kept and the least recently used is evicted first.
     */
    private androidx.collection.LruCache<String, AfVideoInfo> videoCache = new androidx.collection.LruCache<>(VideoCacheMaxItems);
    private Map<String, String> attributes = new HashMap<String, String>();
    private Country selectCountry;
    private Country defaultCountry;

    /**
     * Double-checked creation: once the instance exists, the outer null test skips the lock.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * setUserInfo serializes the new empty AfUserInfo back into preferences, so the stored user
     * info ends up as that empty object's JSON and not the blank written just before.
     */
    public void clearUserInfo() {
        UserPreferences.getInstance().setUserToken("");
        UserPreferences.getInstance().setMyUserId("");
        UserPreferences.getInstance().setMyUserInfo("");
        setUserInfo(new AfUserInfo());
    }

    /**
     * Parsed once from preferences. If parsing yields null, the field stays null and the next call
     * parses again.
     */
    public AfUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = AfUserInfo.parseFromJson(
                    UserPreferences.getInstance().getMyUserInfo());
        }

        return userInfo;
    }

    /**
     * Gives "" when there is no user info; otherwise the id field as stored, which may itself be
     * null.
     */
    public String getUserId() {
        AfUserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return userInfo.id;
    }

    public String getUserUid() {
        AfUserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return userInfo.userid;
    }

    /**
     * Passing null clears only the in-memory copy; the stored JSON remains, so the next
     * getUserInfo reloads it.
     */
    public void setUserInfo(AfUserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            UserPreferences.getInstance().setMyUserInfo(userInfo.toJsonString());
        }
    }

    /**
     * A missing or unparseable stored value becomes an empty portrait, so preferences are read
     * only once. Callers get null unless hasPortrait() holds.
     */
    public AfUserPortrait getUserPortrait() {
        if (userPortrait == null) {
            String json = UserPreferences.getInstance().getString("user_portrait", (String) null);
            userPortrait = (AfUserPortrait) JsonUtils.fromJson(json, (Type) AfUserPortrait.class);
            if (userPortrait == null) {
                userPortrait = new AfUserPortrait();
            }
        }
        return userPortrait.hasPortrait() ? userPortrait : null;
    }

    /**
     * As with user info, null drops only the memory copy, and the next get parses the stored value
     * again.
     */
    public void setUserPortrait(AfUserPortrait portrait) {
        this.userPortrait = portrait;
        if (this.userPortrait != null) {
            UserPreferences.getInstance().putString2("user_portrait", JsonUtils.toJson(this.userPortrait));
        }
    }

    /**
     * The cached object is cleared in place, not set to null, so getUserPortrait keeps using it
     * and does not reload from preferences.
     */
    public void clearUserPortrait() {
        if (userPortrait != null) userPortrait.clear();
        UserPreferences.getInstance().removeVshowKey("user_portrait");
    }

    public void addVideoInfos(List<AfVideoInfo> videoList) {
        for (AfVideoInfo vi : videoList) {
            addVideoInfo(vi);
        }
    }

    /**
     * For a vid that is already cached, only video_status is copied onto the existing object; the
     * new object's other fields are dropped. The put refreshes its recency.
     */
    public void addVideoInfo(AfVideoInfo videoInfo) {
        if (videoInfo == null) return;
        AfVideoInfo old_vi = getVideoInfo(videoInfo.vid);
        if (old_vi == null){
            videoCache.put(videoInfo.vid, videoInfo);
        }else {
            old_vi.video_status = videoInfo.video_status;
            videoCache.put(old_vi.vid, old_vi);
        }
    }

    /**
     * Changes the cached object in place, so every holder of that object sees the new counts.
     * Nothing happens for an uncached id.
     */
    public void updateVideoStats(String videoID, long playCount, long likeCount, long shareCount, long comment_count) {
        AfVideoInfo video = getVideoInfo(videoID);
        if (video != null) {
            video.viewcount = playCount;
            video.likecount = likeCount;
            video.sharecount = shareCount;
            video.comment_count = comment_count;
        }
    }

    /**
     * A null or empty id returns null without touching the cache.
     */
    public AfVideoInfo getVideoInfo(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return null;
        }
        return videoCache.get(vid);
    }

    private static final int VideoCacheMaxItems = 500;

    /**
     * The first call per galas id queues the downloads. Later calls only requeue targets that were
     * cancelled, so new URLs in a changed galasInfo are not fetched. At most 14 images are queued:
     * poster, default banner, and icon plus banner for each of up to six badges.
     */
    public void downloadGalasResources(Context context, GalasInfo galasInfo) {
        if (context == null || galasInfo == null) {
            return;
        }
        Map<String, FutureTarget> downloads = galasDownloads.get(
                galasInfo.getGalasId());
        if (downloads != null) {
            LannetroLog.logDebugWithPrefix("galas", "galasInfo " +
                    galasInfo.getGalasId() + " has downloaded.");
            for (Map.Entry<String, FutureTarget> entry : downloads.entrySet()) {
                if (entry == null) {
                    continue;
                }
                // Re-downloading puts a new value under an existing key, which is not a structural
                // change, so the iteration over entrySet can go on.
                if (entry.getValue().isCancelled()) {
                    String url = entry.getKey();
                    LannetroLog.logDebugWithPrefix("galas", "download " +
                            galasInfo.getGalasId() + " " + url + " again");
                    downloadImage(context, entry.getKey(), downloads);
                }
            }
            // do not download image again.
            return;
        }
        // download the galas resources in advance.
        Map<String, FutureTarget> map = new HashMap<String, FutureTarget>();
        // galas poster background
        downloadImage(context, galasInfo.getPosterBackgroundUrl(), map);
        // default banner
        downloadImage(context, galasInfo.getDefaultBannerUrl(), map);
        // badge icon and banner
        List<BadgeInfo> badges = galasInfo.getBadgeData();
        if (badges != null) {
            // i is pre-incremented from -1, so badges at indexes 0 to 5 are handled and the loop
            // breaks on index 6.
            int imax = 6;
            int i = -1;
            for (BadgeInfo badgeInfo : badges) {
                if (++i >= imax) break;
                downloadImage(context, badgeInfo.getIconUrl(), map);
                downloadImage(context, badgeInfo.getBannerUrl(), map);
            }
        }
        LannetroLog.logDebugWithPrefix("galas", "galasInfo " +
                galasInfo.getGalasId() + " enqueue downloaded.");
        // Recorded only after every download has been queued; the next call then takes the requeue
        // path.
        galasDownloads.put(galasInfo.getGalasId(), map);
    }

    /**
     * Keyed by URL, so a URL that repeats within one galas keeps only its latest target.
     */
    private void downloadImage(Context context, String url,
                               Map<String, FutureTarget> dmap) {
        dmap.put(url, GlideUtil.download(context, url, null));
    }

    /**
     * Creates the TreeMap on first use. The method already holds this object's lock, so the inner
     * block re-enters the same monitor.
     */
    private synchronized void ensureGalasMap() {
        if (galasMap != null) {
            return;
        }
        synchronized (this) {
            if (galasMap == null) {
                galasMap = new TreeMap<String, GalasInfo>();
            }
        }
    }

    /**
     * The empty check also keeps a null key away from TreeMap.get, which rejects null under
     * natural ordering.
     */
    public GalasInfo getGalasInfo(String galasId) {
        if (TextUtils.isEmpty(galasId)) {
            return null;
        }
        ensureGalasMap();
        return galasMap.get(galasId);
    }

    /**
     * Returns "" whether the galas or its selected badge is missing; the log line tells the two
     * cases apart.
     */
    public String getSelectBadgeId(String galasId) {
        GalasInfo galasInfo = getGalasInfo(galasId);
        if (galasInfo == null) {
            LannetroLog.logInfoWithTag("CacheManager", "no galas model with id " + galasId);
            return "";
        }
        BadgeInfo selectBadge = galasInfo.getSelectBadge();
        if (selectBadge == null) {
            LannetroLog.logInfoWithTag("CacheManager", "no select badge data with id " + galasId);
            return "";
        }
        LannetroLog.logInfoWithTag("CacheManager", "get select badge " + selectBadge.getId() + " for id " + galasId);
        return selectBadge.getId();
    }

    /**
     * Scans galas in ascending id order. The first one holding a badge for userid has its banner,
     * icon and id copied onto the user info, which is then persisted. It returns true even when no
     * user info exists.
     */
    @Deprecated
    public boolean selectBadgeById(String userid) {
        if (TextUtils.isEmpty(userid)) {
            return false;
        }
        ensureGalasMap();
        for (GalasInfo galas : galasMap.values()) {
            BadgeInfo badge = galas.getBadge(userid);
            if (badge == null) {
                continue;
            }
            AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
            if (userInfo != null) {
                userInfo.setBadgeBannerUrl(badge.getBannerUrl());
                userInfo.setBadgeIconUrl(badge.getIconUrl());
                userInfo.setBadgeId(badge.getId());
            }
            CacheManager.getInstance().setUserInfo(userInfo);
            return true;
        }
        return false;
    }

    public void putGalasInfo(GalasInfo galas) {
        // A null id is rejected because the TreeMap cannot hold a null key.
        if (galas == null ||
                galas.getGalasId() == null) {
            return;
        }
        LannetroLog.logInfoWithTag("CacheManager", "put galas " + galas.getGalasId());
        ensureGalasMap();
        galasMap.put(galas.getGalasId(), galas);
    }

    public void clearVideoCache() {
        if (videoCache != null)
            videoCache.evictAll();
    }

    public void clearAttributes() {
        if (attributes != null)
            attributes.clear();
    }

    /**
     * Reads preferences on every call, without caching. Both pcc and name must be non-empty; one
     * leading "+" is stripped, so "+44" becomes "44". Otherwise the result is the device-code
     * lookup, which may be null.
     */
    public Country getSpCountry() {

        // 如果读取不到SP里面存储的，就使用系统检测的区号，和姓名
        String pcc = UserPreferences.getInstance().getString("key_sp_country_pcc", "");
        String name = UserPreferences.getInstance().getString("key_sp_country_name", "");

        if (TextUtils.isEmpty(pcc) || TextUtils.isEmpty(name)) {
            return CommonUtils.findCountryByCode(VshowApplication.deviceInfo.getSpCode());
        }

        if (pcc.startsWith("+")) {
            pcc = pcc.replaceFirst("\\+", "");
        }

        Country country = new Country();
        country.setRegion(name);
        country.setCode(pcc);

        return country;

    }

    /**
     * Applies the same rules as getSpCountry but memoizes the result. Once it is set, later
     * preference changes are not seen here.
     */
    public Country getCachedCountry() {
        if (selectCountry == null) {
            // 如果读取不到SP里面存储的，就使用系统检测的区号，和姓名
            String pcc = UserPreferences.getInstance().getString("key_sp_country_pcc", "");
            String name = UserPreferences.getInstance().getString("key_sp_country_name", "");

            if (!TextUtils.isEmpty(pcc) && !TextUtils.isEmpty(name)) {
                if (pcc.startsWith("+")) {
                    pcc = pcc.replaceFirst("\\+", "");
                }
                selectCountry = new Country();
                selectCountry.setRegion(name);
                selectCountry.setCode(pcc);
            }

            if (selectCountry == null) {
                selectCountry = CommonUtils.findCountryByCode(VshowApplication.deviceInfo.getSpCode());
            }
        }
        return selectCountry;
    }

    /**
     * Prefers the device-detected country and uses the cached selection only when that lookup
     * finds nothing; the result is memoized.
     */
    public Country getDefaultCountry() {
        if (defaultCountry == null) {
            defaultCountry = CommonUtils.findCountryByCode(VshowApplication.deviceInfo.getSpCode());
            if (defaultCountry == null) {
                defaultCountry = getCachedCountry();
            }
        }
        return defaultCountry;
    }

    public void resetLikeFlags() {
        int count = videoCache == null ? 0 : videoCache.size();
        if (count <= 0) {
            return;
        }
        // snapshot() copies the map, but its values are the cached objects themselves, so setting
        // like_flag changes the live entries.
        Iterator<Map.Entry<String, AfVideoInfo>> it = videoCache.snapshot().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AfVideoInfo> entry = it.next();
            AfVideoInfo video = entry.getValue();
            video.like_flag = -1;
        }
    }

    /**
     * A missing key gives ""; a key mapped to null gives null.
     */
    public String getAttribute(String key) {
        return attributes.containsKey(key) ? attributes.get(key) : "";
    }
}
