/*
 * Keeps per-user and per-device settings in several SharedPreferences stores behind one shared
 * instance. Event timing values, network response totals and the daily corner records go to the
 * file held in the prefs field. Flags, counters and version codes go to the vshow file through the
 * getVshow and setVshow helpers. Strings go through getString and putString2 from BaseSettings,
 * except the music_download key, which is routed to its own file. The user id, foreground time,
 * time offset, popular scene and version codes are also cached in fields, so some reads come from
 * memory, and their setters update both the field and storage.
 */
package com.talriza.chat.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.prefs.PrefsProvider;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.BaseSettings;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.NoticeStatus;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.executor.ExecutorManager;

import java.util.HashMap;
import java.util.Map;

public class UserPreferences extends BaseSettings {

    /**
     * Protected so that instances come from getInstance. prefs is bound once to a private file of
     * the application context.
     */
    protected UserPreferences() {
        context = VshowApplication.getInstance();
        prefs = context.getSharedPreferences("COUNTLY_STORE", Context.MODE_PRIVATE);
    }

    /**
     * Lazily creates the shared object in the instance field inherited from BaseSettings and casts
     * it back to UserPreferences.
     */
    public static UserPreferences getInstance() {
        if (instance == null) {
            instance = new UserPreferences();
        }
        return (UserPreferences) instance;
    }

    // 获取Event行为前台持续时长
    public synchronized long getForegroundTime() {
        // A positive cached total is returned without reading storage. Otherwise the stored value
        // is returned and the cache is set to 0, which also clears a -1 marker.
        if (foregroundTime > 0) {
            return foregroundTime;
        }
        final long time = prefs.getLong("EVENTS_FOREGROUD_TIME", 0L);
        foregroundTime = 0;
        return time;
    }

    // 添加Event行为前台持续时长
    public synchronized void addForegroundTime(final long timeToAdd) {
        // -1 is a marker that is stored and cached as is. The next non-marker call resets both to
        // 0 and drops its own timeToAdd. Later calls add onto the in-memory field, not the stored
        // value. Example: cache 0, adding 500 then 300 stores 800; adding -1 then 300 stores 0.
        if (timeToAdd == -1) {
            prefs.edit().putLong("EVENTS_FOREGROUD_TIME", -1L).apply();
            foregroundTime = -1;
        } else if (foregroundTime == -1) {
            foregroundTime = 0;
            prefs.edit().putLong("EVENTS_FOREGROUD_TIME", 0L).apply();
        } else {
            foregroundTime += timeToAdd;
            prefs.edit().putLong("EVENTS_FOREGROUD_TIME", foregroundTime).apply();
        }
    }

    // 获取服务器时间与本地时间的差值
    public synchronized long getAdjustTimeDiff() {
        // Always reads storage and refreshes the cache that setAdjustTimeDiff compares against.
        // Until this runs the cache is 0, so setAdjustTimeDiff(0) on a new instance is skipped
        // even when another value is stored.
        adjustTimeDiff = prefs.getLong("ADJUST_TIME_DIFF", 0);
        return adjustTimeDiff;
    }

    // 记录服务器时间与本地时间的差值
    public synchronized void setAdjustTimeDiff(long diff) {
        // An unchanged diff is skipped so the statistics SDK is not updated again. The cache field
        // is refreshed here as well as in getAdjustTimeDiff.
        if (adjustTimeDiff == diff) {
            return;
        }
        adjustTimeDiff = diff;
        StatisticsSdk.INSTANCE.updateAdjustTimeDiff(diff);
        prefs.edit().putLong("ADJUST_TIME_DIFF", diff).apply();
    }

    public void recordNetResponseTime(final long consumeTime) {
        // 初始化
        if (consumeTime == -99) {
            prefs.edit().putLong("EVENTS_NET_RESPONSE_TIME", 0).apply();
            prefs.edit().putInt("EVENTS_NET_RESPONSE_COUNT", 0).apply();
        } else { // 普通记录
            // Adds consumeTime to the stored total and 1 to the stored count. Example: a total of
            // 300 over 2 calls, plus a call with 150, gives 450 over 3.
            final long time = prefs.getLong("EVENTS_NET_RESPONSE_TIME", 0L);
            final int count = prefs.getInt("EVENTS_NET_RESPONSE_COUNT", 0);
            prefs.edit().putLong("EVENTS_NET_RESPONSE_TIME", time + consumeTime).apply();
            prefs.edit().putInt("EVENTS_NET_RESPONSE_COUNT", count + 1).apply();
        }
    }

    /**
     * 领取显示弹框 是否已经领取
     *
     * @return true 表示已经领取
     */
    public boolean isCornerReceivedToday(String date) {
        // date must be non-null because equals is called on it. The test is an exact string match
        // with the last received date, so callers must pass dates in the same format that was
        // stored.
        String lastDate = prefs.getString("corner_have_received_date", "");
        if (date.equals(lastDate)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取领取时间, 无为0
     */
    public Long getCornerReceivedTime(String date) {
        // The stored time is returned only for the date last recorded by setCornerReceived; any
        // other date gives 0.
        String lastDate = prefs.getString("corner_have_received_date", "");
        if (date.equals(lastDate)) {
            return prefs.getLong("corner_have_received_date_time", 0L);
        } else {
            return 0L;
        }
    }

    /**
     * 获取点击时间, 无为0
     */
    public Long getCornerClickTime(String date) {
        String lastDate = prefs.getString("corner_have_received_date", "");
        if (date.equals(lastDate)) {
            return prefs.getLong("corner_have_click_date_time", 0L);
        } else {
            return 0L;
        }
    }

    public void setCornerReceived(String date, Long time) {
        // Keeps the first record of a day: a second call with the same date leaves the earlier
        // time in place.
        String lastDate = prefs.getString("corner_have_received_date", "");
        if (date.equals(lastDate)) {
            // 当天已经记录，不需要再记录
            return;
        }
        prefs.edit().putString("corner_have_received_date", date).apply();
        prefs.edit().putLong("corner_have_received_date_time", time).apply();
    }

    /**
     * 记录点击上报时间
     */
    public void setCornerClickTime(String date, Long time) {
        // The click time is stored only when date equals the last received date, so
        // setCornerReceived for that date has to run first.
        String lastDate = prefs.getString("corner_have_received_date", "");
        if (date.equals(lastDate)) {
            prefs.edit().putLong("corner_have_click_date_time", time).apply();
        }
    }

    public void setCornerPush(String date, int typeId) {
        // This key holds the date of the last push and is checked like the received date. Only the
        // first type recorded for a date is kept.
        String lastDate = prefs.getString("corner_have_push_date_time", "");
        if (date.equals(lastDate)) {
            // 当天已经记录，不需要再记录
            return;
        }
        prefs.edit().putString("corner_have_push_date_time", date).apply();
        prefs.edit().putInt("corner_have_push_type", typeId).apply();
    }

    public String getCornerPushType(String date) {
        String lastDate = prefs.getString("corner_have_push_date_time", "");
        if (date.equals(lastDate)) {// 如果当天有弹弹type
            // The stored int type is returned as text, and dates other than the stored one give
            // "0".
            return String.valueOf(prefs.getInt("corner_have_push_type", 0));
        } else {
            return "0";
        }
    }

    public void setCornerTotalCount(int count) {
        prefs.edit().putInt("corner_total_count", count).apply();
    }

    public int getCornerTotalCount() {
        int count = prefs.getInt("corner_total_count", 0);
        return count;
    }

    public static boolean isCurrentUser(AfUserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        return isCurrentUserId(userInfo.userid);
    }

    public static boolean isCurrentUserId(String target) {
        // equals is called on the own id, so a null target yields false.
        UserPreferences prefs = getInstance();
        String current = prefs.getMyUserId();
        return current.equals(target);
    }

    @Override
    public boolean hasUserInfo() {
        // Counts as present when the stored myuserinfo string is non-empty; its content is not
        // parsed.
        String id = getMyUserInfo();
        return !TextUtils.isEmpty(id);
    }

    public void setApkChannel(String channel) {
        putString2("apkchannel", channel);
    }

    public String getApkChannel() {
        return getString("apkchannel", "");
    }

    public String getApkAndroidId() {
        return getString("apkandroidid", "");
    }

    public void setApkAndroidId(String channel) {
        putString2("apkandroidid", channel);
    }

    public String getApkDeviceId() {
        return getString("apkdeviceid", "");
    }

    public void setApkDeviceId(String channel) {
        putString2("apkdeviceid", channel);
    }

    public String getReferrer() {
        return getString("reffer", "");
    }

    public void setReferrer(String channel) {
        putString2("reffer", channel);
    }

    public void setApkGaid(String channel) {
        putString2("apkgaid", channel);
    }

    public String getApkGaid() {
        return getString("apkgaid", "");
    }

    public void setFirebaseToken(String channel) {
        putString2("firebase_token", channel);
    }

    public String getFirebaseToken() {
        return getString("firebase_token", "");
    }

    public void setServerFirebaseToken(String channel) {
        putString2("server_firebase_token", channel);
    }

    public String getServerFirebaseToken() {
        return getString("server_firebase_token", "");
    }

    public String getApkImei() {
        return getString("apkimei", "");
    }

    public void setToken(String token) {
        putString2("usertoken", token);
    }

    public void setUserToken(String token) {
        setToken(token);
    }

    public String getToken() {
        return getString("usertoken", "");
    }

    public String getLoginToken() {
        return getToken();
    }

    public boolean isLoggedIn() {
        // Requires both a non-empty token and stored user info; either one alone returns false.
        return !TextUtils.isEmpty(getToken()) && hasUserInfo();
    }

    /** The day (yyyy-MM-dd) and time of the last notification shown. */
    public void saveLastNotificationTime(String date, long time) {
        // The date goes through putString2, while the time goes to the vshow file through
        // setVshowLong.
        putString2("last_notification_date", date);
        setVshowLong("last_notification_time", time);
    }

    public void setMyUserInfo(String channel) {
        putString2("myuserinfo", channel);
    }

    public String getMyUserInfo() {
        return getString("myuserinfo", "");
    }

    public void setMyUserId(String channel) {
        // Order matters here. The old id is read before putString2 and the field update overwrite
        // it; otherwise onUserIdChanged would always see equal ids.
        onUserIdChanged(getMyUserId(), channel);
        putString2("myuserid", channel);
        mUserId = channel;
        VshowApplication.deviceInfo.updateJsonText();
    }

    private void onUserIdChanged(String oldId, String newId) {
        // An unchanged id, including two empty ids, does nothing. A changed id submits
        // flushPendingData to the network executor, so resetLikeFlags runs on another thread and
        // can finish after setMyUserId returns.
        if (TextUtils.equals(oldId, newId)) {
            return;
        }
        ExecutorManager.getInstance().getNetworkExecutor().submit(UserPreferences::flushPendingData);
    }

    private static void flushPendingData() {
        CacheManager.getInstance().resetLikeFlags();
    }

    private String mUserId = "";

    public String getMyUserId() {
        // An empty cache is refilled from storage on every call, so a stored empty id is read
        // again each time. Once the id is non-empty it is served from memory.
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = getString("myuserid", "");
        }
        return mUserId;
    }

    public boolean isShowViewLogin() {
        return getVshowBoolean("isshowviewlogin", false);
    }

    public void markViewLoginShown() {
        setVshowBoolean("isshowviewlogin", true);
    }

    public boolean isPlayerGuideShown() {
        //播放器指引
        return getVshowBoolean("is_show_player_guide_v26", false);
    }

    public void markPlayerGuideShown() {
        setVshowBoolean("is_show_player_guide_v26", true);
    }

    public boolean isQualityGuideShown() {
        return getVshowBoolean("is_show_quality_guide", false);
    }

    public void markQualityGuideShown() {
        setVshowBoolean("is_show_quality_guide", true);
    }

    /**
     * Defaults to true, so this reports shown until false is written. The music record, like
     * music, activity record and duet record guide getters below use the same true default, while
     * the other guide flags here default to false.
     */
    public boolean isMusicGuideShown (){
        return getVshowBoolean("is_show_music_guide",true);
    }

    public void markFollowGuideShown (){
        setVshowBoolean("is_show_follow_guide",true);
    }

    public boolean isProfileGuideShown (){
        return getVshowBoolean("is_show_see_profile_guide",false);
    }

    public void markProfileGuideShown (){
        setVshowBoolean("is_show_see_profile_guide",true);
    }

    public boolean isProfileVisitedRepeatedly (){
        // True once the counter reaches 2. Values 0 and 1 give false, so two
        // incrementIntoProfileCount calls are needed.
        int times = getVshowInt("intoprofile",0);
        return times > 1;
    }

    public void incrementIntoProfileCount () {
        int times = getVshowInt("intoprofile",0);
        setVshowInt("intoprofile",times+1);
    }

    public boolean isMusicRecordGuideShown (){
        return getVshowBoolean("is_show_music_record_guide",true);
    }

    public void setMusicRecordGuideShown (boolean shown){
        setVshowBoolean("is_show_music_record_guide",shown);
    }

    public boolean isLikeMusicGuideShown (){
        return getVshowBoolean("is_show_like_music_guide",true);
    }

    public void setLikeMusicGuideShown (boolean shown){
        setVshowBoolean("is_show_like_music_guide",shown);
    }

    public boolean checkAndMarkLikedMusic(String musicId) {
        // A JSON map from each id to itself serves as a set stored in one string. The first call
        // for an id adds it and returns false; later calls return true without writing. Example:
        // with an empty map, "a" returns false and {"a":"a"} is stored, and a second "a" returns
        // true.
        String s = getString("like_music_id","");
        Map<String,String> map;
        if (TextUtils.isEmpty(s)){
            map = new HashMap<>();
        }else{
            map = JsonUtils.fromJsonMap(s,String.class,String.class);
        }
        if (map.containsKey(musicId)){
            return true;
        }
        map.put(musicId,musicId);
        String json = JsonUtils.toJson(map);
        putString2("like_music_id",json);
        return false;
    }

    public boolean isActivityRecordGuideShown (){
        return getVshowBoolean("is_show_activity_record_guide",true);
    }

    public void setActivityRecordGuideShown (boolean shown){
        setVshowBoolean("is_show_activity_record_guide",shown);
    }

    public boolean isDuetRecordGuideShown (){
        return getVshowBoolean("is_show_duet_record_guide",true);
    }

    public void setDuetRecordGuideShown (boolean shown){
        setVshowBoolean("is_show_duet_record_guide",shown);
    }

    public boolean isHomeVideoCoverShown (){
        return getVshowBoolean("isshowfirsthomevideocover",false);
    }

    public void setHomeVideoCoverShown(boolean shown){
        setVshowBoolean("isshowfirsthomevideocover",shown);
    }

    public void markLongClickShown () {
        setVshowBoolean("islongclick",true);
    }

    public boolean isLongClickShown () {
        return getVshowBoolean("islongclick",false);
    }

    public int getRefreshHomeVideoListTimes (){
        return getVshowInt("refreshhomevideolisttimes",0);
    }

    public void setRefreshHomeVideoListTimes (int times){
        setVshowInt("refreshhomevideolisttimes",times);
    }

    public boolean isDoubleClickLikeShown (){
        return getVshowBoolean("doubleclicklike",false);
    }

    public void markDoubleClickLikeShown (){
        setVshowBoolean("doubleclicklike",true);
    }

    public boolean isClickLikeRepeated (){
        int times = getVshowInt("clicklike",0);
        return times > 1;
    }

    public void incrementClickLikeCount () {
        int times = getVshowInt("clicklike",0);
        setVshowInt("clicklike",times+1);
    }

    public int getPopularExpressId () {
        return getVshowInt("popularexpressid",0);
    }

    public void setPopularExpressId (int id) {
        setVshowInt("popularexpressid",id);
    }

    public String getPopularScene () {
        // Also refreshes the cache that setPopularScene compares against.
        popularScene = getString("popularscenestr","");
        return popularScene;
    }

    public boolean setPopularScene (String sceneStr){
        // Writes when the cache is empty or differs from sceneStr, and returns whether it wrote.
        // The cache is null until getPopularScene or this method has run, so the first call always
        // writes.
        String pre = popularScene;
        if (TextUtils.isEmpty(pre) || !popularScene.equals(sceneStr)){
            putString2("popularscenestr",sceneStr);
            popularScene = sceneStr;
            return true;
        }
        return false;
    }

    public int getPopularForceAppend () {
        // Read once: the key is removed after reading, so the next call returns 0 until
        // setPopularForceAppend runs again.
        int force = getVshowInt("popular_force_append",0);
        removeVshowKey("popular_force_append");
        return force;
    }

    public void setPopularForceAppend (int force){
        setVshowInt("popular_force_append",force);
    }

    public String getPopularDdl() {
        return getString("popular_ddl", "");
    }

    public void setPopularDdl(String s) {
        putString2("popular_ddl", s);
    }

    public long getLatestNotificationMessageId(){
        return getVshowLong("latestnotificationmessageid",0);
    }

    public void updateLatestNotificationMessageId (long messageId){
        // Keeps the largest id seen; a smaller or equal id is ignored.
        if (messageId > getLatestNotificationMessageId()){
            setVshowLong("latestnotificationmessageid",messageId);
        }
    }

    public long getLoginDialogSwitch() {
        return getVshowLong("logindialogswitch", 0);
    }

    public void setLoginDialogSwitch(int value) {
        // The int is widened to long, which is the type getLoginDialogSwitch reads back.
        setVshowLong("logindialogswitch", value);
    }

    public void setPopularHotTs (int ts) {
        setVshowInt("popularhotts",ts);
    }

    public boolean isActive () {
        // incrementActive caps the counter at 2. This stays true for 0 and 1 and turns false after
        // the second increment.
        return getVshowInt("isactive",0) <= 1;
    }

    public void incrementActive () {
        int active = getVshowInt("isactive",0);
        if (active <= 1){
            setVshowInt("isactive",active+1);
        }
    }

    public void incrementSavePostVideo() {
        // Capped at 1: the first call stores 1 and later calls leave it unchanged.
        // incrementShowToolsVideo below follows the same rule.
        int isSavePostVideo = getVshowInt("IS_SAVE_POST_VIDEO", 0);
        if (isSavePostVideo <= 0) {
            setVshowInt("IS_SAVE_POST_VIDEO", isSavePostVideo + 1);
        }
    }

    public void incrementShowToolsVideo() {
        int isShowToolsVideo = getVshowInt("isshowtoolsvideo", 0);
        if (isShowToolsVideo <= 0) {
            setVshowInt("isshowtoolsvideo", isShowToolsVideo + 1);
        }
    }

    public boolean hasVshowKey(String key) {
        // Each vshow helper fetches the vshow file from PrefsProvider on every call. Writes use
        // apply, so reads see the new value at once while the disk write finishes later.
        SharedPreferences sp = PrefsProvider.getSharedPreferences("vshow");
        return sp.contains(key);
    }

    public void removeVshowKey(String key) {
        SharedPreferences sp = PrefsProvider.getSharedPreferences("vshow");
        // An editor is opened only when the key exists, so removing a missing key does nothing.
        if (sp.contains(key)) {
            final SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public int getVshowInt(String key, int defaultValue) {
        SharedPreferences sp = PrefsProvider.getSharedPreferences("vshow");
        return sp.getInt(key, defaultValue);
    }

    public long getVshowLong(String key, long defaultValue) {
        SharedPreferences sp = PrefsProvider.getSharedPreferences("vshow");
        return sp.getLong(key, defaultValue);
    }

    public boolean getVshowBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = PrefsProvider.getSharedPreferences("vshow");
        return sp.getBoolean(key, defaultValue);
    }

    public void setVshowInt(String key, int value) {
        SharedPreferences sp = PrefsProvider.getSharedPreferences("vshow");
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setVshowLong(String key, long value) {
        SharedPreferences sp = PrefsProvider.getSharedPreferences("vshow");
        final SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setVshowBoolean(String key, boolean state) {
        final SharedPreferences sp = PrefsProvider.getSharedPreferences("vshow");
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, state);
        editor.apply();
    }

    public Map<String, AfUploadVideoInfo> getVideoUploadList() {
        String videoUploadListString = getString("video_upload_list", "");
        return JsonUtils.fromJsonMap(videoUploadListString, String.class, AfUploadVideoInfo.class);
    }

    public boolean isNoticeInit() {
        return getVshowBoolean("notice_init_flag", true);
    }

    public void setNoticeInit(boolean initFlag) {
        setVshowBoolean("notice_init_flag", initFlag);
    }

    public Map<NoticeInfo.NoticeType, NoticeStatus> getNoticeSyncStatus() {
        String str = getString("notice_sync_status", "");
        return JsonUtils.fromJsonMap(str, NoticeInfo.NoticeType.class, NoticeStatus.class);
    }

    public void setNoticeSyncStatus(Map<NoticeInfo.NoticeType, NoticeStatus> infoMap) {
        // A null map is stored as an empty string rather than as JSON.
        String str = "";
        if (infoMap != null) {
            str = JsonUtils.toJson(infoMap);
        }
        putString2("notice_sync_status", str);
    }

    public void clearVideoUploadList() {
        putString2("video_upload_list", "");
    }

    public String getFreeOperatorHostReplace() {
        return getString("FREE_OPERATOR_HOST_REPLACE", "");
    }

    private String popularScene;

    public Long getCurVersionCode() {
        // -1 in the cache means the value is not loaded. The value is read from vshow with -1 as
        // default, so a code that was never stored returns -1 and is read again on each call;
        // getLastVersionCode works the same way.
        if(curVersionCode >= 0L) {
            return curVersionCode;
        } else {
            curVersionCode = getVshowLong("key_cur_version_code", -1L);
        }
        return curVersionCode;
    }

    public Long getLastVersionCode() {
        if (lastVersionCode >= 0L) {
            return lastVersionCode;
        } else {
            lastVersionCode = getVshowLong("key_last_version_code", -1L);
        }
        return lastVersionCode;
    }

    public void setCurVersionCode(long versionCode) {
        // Updates the cache and storage together, so later reads of the code come from memory.
        curVersionCode = versionCode;
        setVshowLong("key_cur_version_code", versionCode);
    }

    public void setLastVersionCode(long versionCode) {
        lastVersionCode = versionCode;
        setVshowLong("key_last_version_code", versionCode);
    }

    public boolean isEditCoverGuideShown() {
        return getVshowBoolean("is_show_edit_cover_guide", false);
    }

    public void setEditCoverGuideShown(boolean shown) {
        setVshowBoolean("is_show_edit_cover_guide", shown);
    }

    public boolean isPinToTopGuideShown() {
        return getVshowBoolean("is_show_pin_to_top_guide", false);
    }

    public void setPinToTopGuideShown(boolean shown) {
        setVshowBoolean("is_show_pin_to_top_guide", shown);
    }

    public int getRecommendSwitchQualityCount() {
        return getInstance().getVshowInt("RECOMMEND_SWITCH_QUALITY_COUNT", 0);
    }

    public void setRecommendSwitchQualityCount(int count) {
        getInstance().setVshowInt("RECOMMEND_SWITCH_QUALITY_COUNT", count);
    }

    public String getRecommendQuality() {
        return getInstance().getString("RECOMMEND_QUALITY", Uri.EMPTY.toString());
    }

    public void setRecommendQuality(String val) {
        getInstance().putString2("RECOMMEND_QUALITY", val);
    }

    private static final String SP_MUSIC_DOWNLOAD = "music_download_sp";
    private static final String SP_MUSIC_DOWNLOAD_TAG = "music_download";

    @Override
    public void putString2(String key, String val) {
        // Only the music_download key is redirected to music_download_sp; every other key keeps
        // the BaseSettings storage.
        if (SP_MUSIC_DOWNLOAD_TAG.equals(key)) {
            putMusicDownloadString(key, val);
            return;
        }
        super.putString2(key, val);
    }

    @Override
    public String getString(String key, String defVal) {
        if (SP_MUSIC_DOWNLOAD_TAG.equals(key)) {
            return getMusicDownloadString(key, defVal);
        }

        return super.getString(key, defVal);
    }


    private void putMusicDownloadString(String key, String val) {
        super.putStringToSp(SP_MUSIC_DOWNLOAD, key, val);
    }

    // 迁移: 独立SP中没有时从旧的存储读取, 写入独立SP后删除旧值
    private String getMusicDownloadString(String key, String defVal) {
        // While no value exists in either store, each read repeats this fallback and writes
        // whatever it found, possibly defVal, into music_download_sp.
        String ret = getStringFromSp(SP_MUSIC_DOWNLOAD, key, defVal);
        if (TextUtils.isEmpty(ret)) {
            ret = super.getString(key, defVal);
            putMusicDownloadString(key, ret);
            removeVshowKey(key);
        }

        return ret;
    }

    public void setCornerMarkerTester(boolean tester) {
        setVshowBoolean("iscornermarkertester",tester);
    }

    public void setCornerToastShown(boolean isShown) {
        setVshowBoolean("is_show_corner_taost",isShown);
    }

    public void setNoticeNewsTutorialsRead(boolean ifYourRead) {
        setVshowBoolean("notice_news_turorials_read",ifYourRead);
    }

    /**
     * Bound in the constructor and used only by the foreground time, time offset, network response
     * and corner methods; all other settings here use vshow or BaseSettings storage.
     */
    private final SharedPreferences prefs;
    /**
     * In-memory values that start at 0 for each new instance; the constructor does not load them
     * from storage.
     */
    private long foregroundTime = 0L;
    private long adjustTimeDiff = 0L;

    public void setCurDeviceRegistered(boolean ifCurDeviceRegistered) {
        setVshowBoolean("cur_device_registered", ifCurDeviceRegistered);
    }

    public boolean isCurDeviceRegistered() {
        return getVshowBoolean("cur_device_registered",false);
    }

    public String getUploadVideoRulesUrl() {
        return getString("key_upload_video_rules_url", "");
    }

    /**
     * -1 marks a code not yet loaded by its getter.
     */
    private Long curVersionCode = -1L;

    private Long lastVersionCode = -1L;

    public int getFirstUploadVideo() {
        return getVshowInt("is_first_upload_video", 0);
    }

    public void setFirstUploadVideo(int value) {
        setVshowInt("is_first_upload_video", value);
    }

    public void setNoticesShowBindTime(long time){
        setVshowLong("notices_show_bind_time",time);
    }

    public long getNoticesShowBindTime(){
        return getVshowLong("notices_show_bind_time",0);
    }

    // 是否是第一次发布视频
    public void setFirstPublishCount(int publishCount) {
        setVshowInt("FIRST_PUBLISH_COUNT", publishCount);
    }

    public int getFirstPublishCount(){
       return getVshowInt("FIRST_PUBLISH_COUNT", 0);
    }


    public void setPhoneGrade(int phoneGrade) {
        setVshowInt("PHONE_GRADE", phoneGrade);
    }

    public void setShowPhotoGuide(boolean isShow) {
        setVshowBoolean("SHOW_PHOTO_GUIDE", isShow);
    }

    public boolean isShowPhotoGuide() {
        return getVshowBoolean("SHOW_PHOTO_GUIDE", false);
    }



    // Plain int/long keys of the "vshow" file (AppPreferences callers).
    public int getInt(String key, int defaultValue) {
        return getVshowInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        setVshowInt(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return getVshowLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        setVshowLong(key, value);
    }

    /** An account has logged in on this device before: its login method was saved. */
    public boolean hasAccount() {
        // login_type uses -1 as the unset value, so any stored type, even 0, counts as an account.
        return getVshowInt("login_type", -1) != -1;
    }

    /** True until the first launch of the current day has been consumed by clearFirstLaunchToday. */
    public boolean isFirstLaunchToday() {
        // This check does not record anything itself, so every call on the same day returns true
        // until clearFirstLaunchToday stores the formatted date.
        return !DateUtil.formatDate(System.currentTimeMillis()).equals(getString("first_launch_day", ""));
    }

    public void clearFirstLaunchToday() {
        // Stores today's formatted date under first_launch_day, which isFirstLaunchToday reads
        // back through getString.
        putString("first_launch_day", DateUtil.formatDate(System.currentTimeMillis()));
    }

    public long getUpdateTime() {
        return getVshowLong("update_time", 0L);
    }

    public long getViewTime() {
        // Defaults to -1 rather than 0, so an unset view time can be told apart from a stored 0.
        return getVshowLong("view_time", -1L);
    }

    public long getUnreadCount() {
        return getVshowLong("unread_count", 0L);
    }

    public String getDailyValue(String day) {
        // Each day has its own key, formed as daily_ followed by day.
        return getString("daily_" + day, "");
    }

    /** Server clock minus local clock, in ms. */
    public long getServerTimeOffset() {
        // Returns the same stored offset as getAdjustTimeDiff and refreshes its cache as well.
        return getAdjustTimeDiff();
    }

    public void setGaid(String gaid) {
        // Stores under the same apkgaid key that setApkGaid uses.
        setApkGaid(gaid);
    }
}
