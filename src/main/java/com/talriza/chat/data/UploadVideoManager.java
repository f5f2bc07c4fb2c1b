/*
 * Keeps an in-memory map of video uploads (drafts, pending, failed and posted), keyed by local
 * video path or, after a post succeeds, by server video id. The map is mirrored as JSON in
 * BaseSettings under "upload_info"/"video_upload_list". The instance comes from ARouter, whose
 * init call creates the map, so init must precede every other method. The stored list is loaded
 * once; that load migrates an older UserPreferences list and marks interrupted uploads as failed.
 * uploadVideo and resumeFailedUpload start FileTransportIntentService, and the progress, error and
 * success callbacks update entries, re-persist the map, post EventBus events and send statistics,
 * AppsFlyer and Firebase events.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lannetro.common.main.service.IUploadVideoService;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.BaseSettings;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.camera.project.UploadEffectBuilder;
import com.talriza.chat.camera.recorder.common.util.ComposeUtils;
import com.talriza.chat.event.VideoPostedEvent;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.util2.VideoCacheController;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/main/upload_service")
public class UploadVideoManager implements IUploadVideoService {
    private static UploadVideoManager instance;
    /**
     * Used by getInstance and by the load, collect, count, upload, resume and progress paths.
     */
    private static final Object lock = new Object();
    /**
     * Keyed by videoFile path, except that onUploadSuccess moves an entry to its server video id;
     * created in init.
     */
    private Map<String,AfUploadVideoInfo> uploads;
    /**
     * Set at the start of loadUploads, so the stored list is read at most once per instance, even
     * when loading returns early.
     */
    private volatile boolean loaded = false;
    /**
     * Set through setPendingResume and read by resumeFailedUpload, which acts only when it is true
     * and clears it first.
     */
    private volatile boolean resumePending = false;

    public static UploadVideoManager getInstance() {
        if(instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // ARouter resolves the service registered at this @Route path and calls its
                    // init, which creates the upload map.
                    instance = (UploadVideoManager) ARouter.getInstance().build("/main/upload_service").navigation();
                }
            }
        }
        return instance;
    }

    /**
     * Copies upload fields into the display model. video_status is fixed at 1, and the user info
     * comes from CacheManager's current user, not from info.
     */
    private AfVideoInfo toVideoInfo(AfUploadVideoInfo info) {
        AfVideoInfo videoInfo  = new AfVideoInfo();
        videoInfo.heigh = info.height;
        videoInfo.width = info.width;
        videoInfo.setUrl(info.videoFile);
        videoInfo.img_url = info.picFile;
        videoInfo.duration = info.time;
        videoInfo.uploadtime = info.ts;
        videoInfo.tips = info.title;
        videoInfo.mUserinfo = CacheManager.getInstance().getUserInfo();
        videoInfo.video_status = 1;
        videoInfo.duetCameraType = info.duetCameraType;
        return videoInfo;
    }

    public void loadUploadsInBackground() {
        // Runs loadUploads on the default executor, so reading and parsing the stored list does
        // not block the caller.
        ExecutorManager.getInstance().getDefaultExecutor().submit(this::loadUploads);
    }

    public void clear() {
        // Clears memory only; the stored JSON keeps the old entries until the next persist.
        uploads.clear();
    }

    /**
     * Leaves at most one entry, keyed by its videoFile. Passing null empties the map and stores an
     * empty string.
     */
    public void replaceUpload(AfUploadVideoInfo info) {
        uploads.clear();
        if (info != null) {
            uploads.put(info.videoFile, info);
        }
        persistUploads();
    }

    private void loadUploads() {
      synchronized (lock) {
        if(loaded) return;

        loaded = true;

        Map<String,AfUploadVideoInfo> newmap = null;
        // The new key takes precedence. Only when it is absent is the legacy UserPreferences list
        // copied over and its key removed, so the migration happens once.
        if(BaseSettings.getInstance().contains("upload_info", "video_upload_list")) {
            // load from new key;
            newmap = loadUploadMap();
        }
        else {
            Map<String, AfUploadVideoInfo> oldmap = UserPreferences.getInstance().getVideoUploadList();
            if (oldmap != null) {
                saveUploadMap(oldmap);
                UserPreferences.getInstance().removeVshowKey("video_upload_list");
                newmap = oldmap;
            }
        }
        // If nothing is stored under either key, the map is left as it is.
        if(newmap == null) return;
        for(AfUploadVideoInfo info : newmap.values()) {
            if(info == null || TextUtils.isEmpty(info.videoFile))continue;
            // An entry still marked as in progress from an earlier run is set to failed.
            if(info.isUnderHandling()) {
                info.setFailed();
            }
        }
        // Entries skipped above (null or empty path) are still copied in, because the loop only
        // filters the status change.
        uploads.putAll(newmap);
      }
    }

    /**
     * Returns the cover image of the unfinished entry with the largest ts, or an empty string when
     * there is none; for example, unfinished entries with ts 100 and 250 give the picFile of the
     * 250 one.
     */
    public String getLatestPicFile() {
        String picFile="";
        long latest = -1;
        for (AfUploadVideoInfo info: uploads.values()) {
            if (info.isUploadDone()) {
                continue;
            }
            if (info.ts > latest) {
                latest = info.ts;
                picFile = info.picFile;
            }
        }
        return picFile;
    }

    /**
     * Checks only the first ongoing entry in map order. It returns true if that entry has no
     * whatsappFile upload yet, and false otherwise or when no entry is ongoing.
     */
    public boolean isWhatsappUploadPending() {
        for (AfUploadVideoInfo info: uploads.values()) {
            if (info.isOngoing()) {
                // found uploading video
                if (info.getUploadFile("whatsappFile") == null) {
                    // whatsapp file not ready, upload pending
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Loads on demand while holding the lock, appends every entry that is not done to the caller's
     * list, and always returns true.
     */
    public boolean collectPendingUploads(List<AfUploadVideoInfo> uploadInfos) {
        synchronized (lock) {
            if (!loaded) {
                loadUploads();
            }
            for (AfUploadVideoInfo info : uploads.values()) {
                if (info.isUploadDone()) continue;
                LannetroLog.logInfoWithTag("UploadVideoManager", "add upload video " + info.videoFile);
                uploadInfos.add(info);
            }
            return true;
        }
    }

    public int getUploadCount() {
        synchronized (lock) {
            // Returns 0 before init has created the map.
            if (uploads == null) {
                return 0;
            }
            return uploads.size();
        }
    }

    @Override
    public void uploadVideo(Context context, AfUploadVideoInfo info, boolean composed) {
        if (info == null) {
            return;
        }

        // An empty path cannot serve as a map key, so it is reported as an upload failure with
        // code 3 and dropped.
        if (TextUtils.isEmpty(info.videoFile)) {
            logUploadStatus(100113, 3, "videoFile field is empty", info);
            return;
        }

        // A draft that is being uploaded becomes a formal video before it is stored.
        if (info.isDraft()) {
            info.setFormalVideo();
        }

        synchronized (lock) {

            // A new path is stored and announced with event type 3. A known path that is already
            // done or ongoing returns here, so a duplicate call does not start a second upload.
            if (!uploads.containsKey(info.videoFile)) {
                uploads.put(info.videoFile, info);
                postEvent(new EventBeanUploadVideo(info, 3));
            } else {
                if (info.isUploadDone() || info.isOngoing()) {
                    return;
                }
            }
            info.setResumed();
        }

        // For composed videos, logUploadStatus gets id 100112 with code 0, which it ignores, so
        // nothing is logged or posted; otherwise a type-1 event is posted.
        if (composed) {
            logUploadStatus(100112, 0, null, info);
        } else {
            postUploadEvent(info);
        }

        // There are three routes. Already uploaded files go to the check step; a video whose file
        // was uploaded, or that still exists on disk, is uploaded; a missing local file ends at
        // status 3 with a type -1 event. Starting the service clears any pending resume request.
        if (info.isUploadedFiles()) {
            info.setUploadTimestamp();
            setPendingResume(false);
            FileTransportIntentService.startCheckVideo(context, info);
        } else if (info.isVideoFileUpload("videoFile")
                || new File(info.videoFile).exists()) {
            info.setUploadTimestamp();
            setPendingResume(false);
            FileTransportIntentService.startUploadVideo(context, info);
        } else {
            info.setStatus(3);
            logUploadStatus(100113, 3, "video file deleted", info);
            postEvent(new EventBeanUploadVideo(info, -1));
        }
        LannetroLog.logWarn("UploadVideoManager", "upload: " + info);
        // Persisted on every route, so the stored list reflects the new status.
        persistUploads();

    }

    /**
     * Every event passes through this filter. Events with null info, or for entries that already
     * have a whatsappFile upload, are not posted to EventBus.
     */
    private void postEvent(EventBeanUploadVideo event) {
        if (event.videoInfo != null && event.videoInfo.getUploadFile("whatsappFile") == null) {
            EventBus.getDefault().post(event);
        }
    }

    void setPendingResume(boolean isPending) {
        synchronized (lock) {
            resumePending = isPending;
        }
    }

    /**
     * Holds both the instance monitor and the shared lock. It restarts the failed entry with the
     * largest upload timestamp, but stops if any entry is ongoing; for example, failed entries
     * stamped 500 and 900 select the 900 one. A failed entry stamped 0 is never chosen, because
     * the comparison is strictly greater than 0.
     */
    synchronized void resumeFailedUpload() {
        synchronized (lock) {
            if (!resumePending) return;
            // Cleared before the compose check, so a request that arrives while composing is
            // consumed without restarting anything.
            resumePending = false;
            if (ComposeUtils.getInstance().isComposing()) {
                return;
            }
            AfUploadVideoInfo info = null;
            for (AfUploadVideoInfo i : uploads.values()) {
                if (i.isOngoing()) {
                    return;
                }
                if (i.isUploadFailed()) {
                    long latest = (info == null) ? 0 : info.getUploadTimestamp();
                    if (i.getUploadTimestamp() > latest) {
                        info = i;
                    }
                }
            }
            if (info == null) {
                return;
            }
            info.setResumed();
            info.setUploadTimestamp();
            try {
                FileTransportIntentService.startUploadVideo(VshowApplication.getInstance(), info);
                postUploadEvent(info);
                persistUploads();
            } catch (Exception e){
                info.setFailed();
                reportUploadError(57568,
                        "startServiceError:" + e.getMessage(), info);
                LannetroLog.logException(e);
            }
        }
    }

    /**
     * buildErrorMessage gets type 1 for a first failure and type 2 in the retry variants. Event id
     * 100112 tags compositing, 100113 upload and 100032 post in logUploadStatus.
     */
    public void reportCompositingError(int errCode, String errorMessage, AfUploadVideoInfo info) {
        notifyStatus(100112, errCode, errorMessage, info,
                buildErrorMessage(info, 1, errorMessage), false);
    }

    public void reportUnknownError(String errorMessage, AfUploadVideoInfo info) {
       // Reported as an upload error with code -100.
       reportUploadError(-100, errorMessage, info);
    }

    public void reportUploadError(int errCode, String errorMessage, AfUploadVideoInfo info) {
        // The code is prefixed to the message; for example, code 404 with "timeout" gives
        // "404_timeout".
        notifyStatus(100113, errCode, errorMessage, info,
                buildErrorMessage(info, 1, errCode + "_" + errorMessage), true);
    }

    public void reportUploadRetryError(int errCode, String errorMessage, AfUploadVideoInfo info) {
        notifyStatus(100113, errCode, errorMessage, info,
                buildErrorMessage(info, 2, errCode + "_" + errorMessage), false);

    }

    public void reportPostError(int errCode, String errorMessage, AfUploadVideoInfo info) {
        notifyStatus(100032, errCode, errorMessage, info,
                buildErrorMessage(info, 1, errorMessage), false);
    }

    public void reportPostRetryError(int errCode, String errorMessage, AfUploadVideoInfo info) {
        notifyStatus(100032, errCode, errorMessage, info,
                buildErrorMessage(info, 2, errorMessage), false);
    }

    /**
     * Every report path logs the error, sends statistics, marks the entry failed and stores it
     * under its path, then posts a type -1 event that carries the code and message.
     */
    private void notifyStatus(int eventid, int errcode, String errorMessage, AfUploadVideoInfo info, String message,
                              boolean logOnly) {
        LannetroLog.logErrorWithPrefix("UploadVideoManager", "code:" + errcode + ", message:" + errorMessage);
        logUploadStatus(eventid, errcode, errorMessage, info);
        markFailed(info);
        EventBeanUploadVideo event = new EventBeanUploadVideo(info, -1);
        event.code = errcode;
        event.msg = errorMessage;
        postEvent(event);
    }

    public void markUploadError(AfUploadVideoInfo info) {
        // With id 100113 and code 0, logUploadStatus returns at once, so only buildErrorMessage
        // runs.
        buildErrorMessage(info, 0, null);
        logUploadStatus(100113, 0, null, info);
    }

    public void recordUploadFailure(AfUploadVideoInfo info, int failCount, String errorMessage) {
        // failCount is used both as the message type and as the statistics code; a count of 0
        // sends no statistics.
        buildErrorMessage(info, failCount, errorMessage);
        logUploadStatus(100113, failCount, errorMessage, info);
    }

    /**
     * onUploadSuccess re-keys and persists the entry before statistics and events go out. A post
     * whose postSourceType is "B" also increments the first-publish count in UserPreferences.
     */
    void onPostSuccess(String videoId, AfUploadVideoInfo info) {
        EventBeanUploadVideo event = new EventBeanUploadVideo(info, 0);
        event.setVideoId(videoId);
        onUploadSuccess(info, videoId);
        logUploadStatus(100032, 0, null, info);
        CacheManager.getInstance().selectBadgeById(info.choose_flag);
        postEvent(event);
        VideoPostedEvent postedEvent = VideoPostedEvent.create();
        EventBus.getDefault().post(postedEvent);
        FirebaseAnalytics.getInstance(VshowApplication.getInstance()).logEvent("videoposted", null);
        VshowApplication.getInstance().reportEvent(VshowApplication.getInstance(), "videoposted");
        if (TextUtils.equals("B", info.postSourceType)) {
            int postCount = UserPreferences.getInstance().getFirstPublishCount();
            UserPreferences.getInstance().setFirstPublishCount(postCount + 1);
        }
    }

    /**
     * After composing, the entry gets an upload id and compose state, is re-keyed to the composed
     * output path, and a type-1 event is posted.
     */
    public void onComposeFinished(AfUploadVideoInfo info, String videoFile) {
        info.setUploadId();
        info.setCompose();
        updateVideoFile(info, videoFile);
        postUploadEvent(info);

    }

    /**
     * Does nothing for an empty or unchanged path. The new path is always written into info, but
     * the map is re-keyed and persisted only when the old path was stored; for example, an entry
     * keyed a.mp4 is saved under b.mp4 and the a.mp4 key is removed.
     */
    public void updateVideoFile(AfUploadVideoInfo info, String videoFile) {
        if (info == null) {
            return;
        }
        String key = info.videoFile;
        if (TextUtils.isEmpty(videoFile) || videoFile.equals(key)) {
            return;
        }
        info.videoFile = videoFile;
        if (key != null && uploads.containsKey(key)) {
            uploads.remove(key);
            saveUpload(info);
        }
    }

    public void postUploadEvent(AfUploadVideoInfo info) {
        postEvent(new EventBeanUploadVideo(info, 1));
    }

    /**
     * The type-2 event is posted before the lock is taken. Then, if an entry is stored under
     * info's path, its progress and the upload states of its video, music and cover files are
     * copied in, and the whole map is persisted on each progress update.
     */
    public void updateProgress(int progress, AfUploadVideoInfo info) {
        EventBeanUploadVideo event = new EventBeanUploadVideo(info, 2);
        event.progress = progress;
        postEvent(event);
        synchronized (lock) {
        AfUploadVideoInfo i = uploads.get(info.videoFile);
        if (i != null) {
            i.setPostProgress(progress);
            info.setPostProgress(progress);
            i.updateUploadFile(info.getUploadFile("videoFile"));
            i.updateUploadFile(info.getUploadFile("musicFile"));
            i.updateUploadFile(info.getUploadFile("coverFile"));
            persistUploads();
        }
        }
    }

    /**
     * Moves the entry from its local-path key to the server video id, persists the map, then asks
     * VideoCacheController to delete the non-draft record.
     */
    private void onUploadSuccess(AfUploadVideoInfo info, String videoId) {
        info.setUploadSuccess();
        info.setVideoId(videoId);
        uploads.put(videoId, info);
        uploads.remove(info.videoFile);
        persistUploads();
        saveUploadRecord(info, false);
    }

    /**
     * Sets status 3 and deletes the local video file first. A draft is removed through
     * deleteUpload, which posts a type-4 event, and its draft record is deleted; any other entry
     * is removed from the map and announced with a type-5 event.
     */
    public void cancelUpload(AfUploadVideoInfo info) {
        info.setStatus(3);
        FileUtils2.deleteFile(info.videoFile);
        if (info.isDraft()) {
            deleteUpload(info.videoFile);
            saveUploadRecord(info, true);
        } else {
            removeUpload(info.videoFile);
            postEvent(new EventBeanUploadVideo(info, 5));
        }
    }

    public void removeUpload(String path) {
        // Persists only when an entry was actually removed.
        AfUploadVideoInfo i = uploads.remove(path);
        if (i != null) {
            persistUploads();
        }
    }

    /**
     * Stores the entry under the given path, which can differ from info.videoFile. An existing
     * entry under that path is kept, but the type-3 event and the persist happen in both cases.
     */
    public void putDraft(String path, AfUploadVideoInfo info) {
        if (info == null || TextUtils.isEmpty(info.videoFile)) {
            return;
        }
        if (!uploads.containsKey(path)) {
            uploads.put(path, info);
        }
        LannetroLog.logWarn("UploadVideoManager", "putDraft: " + info);
        postEvent(new EventBeanUploadVideo(info, 3));
        persistUploads();

    }

    public void deleteUpload(String path) {
        // Found by comparing each entry's videoFile; when nothing matches, no event is posted and
        // nothing is saved.
        AfUploadVideoInfo i = findUploadByPath(path);
        if (i == null) {
            return;
        }
        uploads.remove(path);
        postEvent(new EventBeanUploadVideo(i, 4));
        persistUploads();
    }

    private void saveUploadRecord(AfUploadVideoInfo info, boolean isDraft) {
        VideoCacheController.getInstance().deleteVideo(VshowApplication.getInstance(), isDraft, info);
    }

    private AfUploadVideoInfo findUploadByPath(String path) {
        // Returns null for an empty path without scanning.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        for (AfUploadVideoInfo info : uploads.values()) {
            if (info.videoFile.equals(path)) {
                return info;
            }
        }

        return null;
    }

    private void markFailed(AfUploadVideoInfo info) {
        if (info != null) {
            info.setFailed();
            saveUpload(info);
        }
    }

    private void saveUpload(AfUploadVideoInfo info) {
        // Keyed by the current videoFile, replacing any entry at that path.
        uploads.put(info.videoFile, info);
        persistUploads();
    }

    private void persistUploads() {
        // Writes the whole map each time; an empty map is stored as an empty string.
        saveUploadMap(uploads);
    }


    public AfVideoInfo getVideoInfo(String path) {
        // Looks up by key, so after a successful post the local path no longer finds the entry and
        // the result is null.
        AfUploadVideoInfo info = uploads.get(path);
        if (info == null) {
            return null;
        }
        return toVideoInfo(info);
    }

    /**
     * Skips null info and successful compositing or upload stages (code 0 with id 100112 or
     * 100113); successful posts with id 100032 are still sent. Each sent event also logs an
     * AppsFlyer generate_post, with mvId as the order id when it is present.
     */
    private void logUploadStatus(int id, int code, String msg, AfUploadVideoInfo info) {
        if (info == null || (id == 100113 && code == 0
                || (id == 100112 && code == 0))) {
            return;
        }

        StatisticsEvent event = new StatisticsEvent();
        event.setEventName("generate_post");
        event.setPageType(4);
        HashMap<String, String> objectIds = new HashMap<>();
        objectIds.put("generate_path_id", info.logPathId);
        if (info.getVideoId() != null) {
            objectIds.put("creation_id", info.getVideoId());
        }
        objectIds.put("creation_type", info.creationType == 2 ? "2":"1");
        if (!TextUtils.isEmpty(info.mvId)) {
                objectIds.put("mv_id", info.mvId);
                Map<String,Object> afAction = new HashMap<>();
                afAction.put("af_order_id",info.mvId);
                AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance(), "generate_post",afAction);

        } else {
            AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance(), "generate_post",null);
        }
        event.setEventObjectId(objectIds);
        HashMap<String, String> resultParams = new HashMap<>();
        if (info.logSaveSuccess) {
            resultParams.put("save_result_code", "0");
        }
        // Later stages imply that earlier ones passed; for example, id 100113 with code 7 and
        // message "net" gives compositing_result_code 0, upload_result_code 7 and
        // upload_result_msg "net".
        if (id == 100032) {
            resultParams.put("compositing_result_code", "0");
            resultParams.put("upload_result_code", "0");
            resultParams.put("post_result_code", "" + code);
            if (msg != null) {
                resultParams.put("post_result_msg" , msg);
            }
        } else if (id == 100113) {
            resultParams.put("compositing_result_code", "0");
            resultParams.put("upload_result_code", "" + code);
            if (msg != null) {
                resultParams.put("upload_result_msg" , msg);
            }
        } else if (id == 100112) {
            resultParams.put("compositing_result_code", "" + code);
            if (msg != null) {
                resultParams.put("compositing_result_msg" , msg);
            }
        }
        // An explicit logPicNum wins. Otherwise, creation type 1 counts its photo list and type 2
        // reports one video.
        if (info.logPicNum > 0) {
            resultParams.put("pic_nums", "" + info.logPicNum);
        } else if (info.creationType == 1 ) {
            if (info.getPhotoInfoList() != null) {
                resultParams.put("pic_nums", "" + info.getPhotoInfoList().size());
            }
        } else if (info.creationType == 2) {
            resultParams.put("video_nums", "1");
        }
        resultParams.put("creation_title", info.title);
        resultParams.put("is_limited_private", info.getVisibility() == 1 ? "1" : "0");
        event.setEventResultSet(resultParams);
        StatisticsSdk.INSTANCE.add(event);

        // Because of the early return, only id 100032 reaches here with code 0, and it also needs
        // logSaveSuccess.
        if (code == 0 && info.logSaveSuccess) {
            AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance(), "generate",null);
            FirebaseAnalytics.getInstance(VshowApplication.getInstance()).logEvent("generate", null);
        }

    }

    public String buildErrorMessage(AfUploadVideoInfo info, int type, String errorMessage) {
        // The type is passed as its decimal string, with no extra parameters.
        return UploadEffectBuilder.buildUploadParams(info, String.valueOf(type), null,
                errorMessage, 0, true);
    }

    @Override
    public void init(Context context) {
        // Gson's LinkedTreeMap keeps insertion order, and that is the order the loops in this
        // class scan entries in.
        uploads = new com.google.gson.internal.LinkedTreeMap<>();
    }

    public Map<String, AfUploadVideoInfo> loadUploadMap() {
        // Reads the JSON that saveUploadMap writes under the same preference name and key.
        String str = BaseSettings.getInstance().getString("upload_info", "video_upload_list", "");
        return JsonUtils.fromJsonMap(str, String.class, AfUploadVideoInfo.class);
    }

    public void saveUploadMap(Map<String, AfUploadVideoInfo> map) {
        // A null or empty map is stored as an empty string.
        if(map == null || map.isEmpty()) {
            BaseSettings.getInstance().putString("upload_info", "video_upload_list", "");
        }
        else {
            String str = JsonUtils.toJson(map);
            BaseSettings.getInstance().putString("upload_info", "video_upload_list", str);
        }
    }
}
