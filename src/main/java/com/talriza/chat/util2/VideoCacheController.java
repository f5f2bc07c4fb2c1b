/*
 * Measures and deletes video cache files in several cache directories, choosing entries through
 * CacheFileFilter objects built from name lists gathered from upload records. refreshCacheLists
 * fills the shared lists from UploadVideoManager's pending uploads, and calculateCacheSize and
 * clearAllCaches then walk the compose, temp, record-edit, draft and JSON directories with filters
 * built from those lists. deleteVideo instead refills the same lists from one upload record and
 * builds its filters with different flags. CacheSizeTask wraps the size pass as a Runnable that
 * reports through CacheSizeListener.
 */
package com.talriza.chat.util2;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;
import com.talriza.chat.base.util.FileUtils2;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.data.UploadVideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCacheController {

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches InstanceHolder, and JVM
     * class initialization makes that creation happen once even across threads.
     */
    private static final class InstanceHolder {
        private static final VideoCacheController INSTANCE = new VideoCacheController();
    }

    public static VideoCacheController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Receives the byte total from CacheSizeTask, on whatever thread runs the task.
     */
    public interface CacheSizeListener {
        void onCacheSizeComputed(long size);
    }

    /**
     * Holds the controller, context and optional callback until run is called.
     */
    static class CacheSizeTask implements Runnable {
        VideoCacheController controller;
        VideoCacheController.CacheSizeListener callback;
        Context context;

        CacheSizeTask(VideoCacheController controller, Context context, VideoCacheController.CacheSizeListener callback) {
            this.controller = controller;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            // calculateCacheSize refreshes the lists again itself, so the total reflects the
            // uploads pending at that second refresh.
            this.controller.refreshCacheLists();
            long cacheSize = this.controller.calculateCacheSize(context);
            // A null callback still runs the whole scan but discards the total.
            if (callback != null) {
                callback.onCacheSizeComputed(cacheSize);
            }
        }
    }

    /**
     * Private so that only InstanceHolder creates the single instance.
     */
    private VideoCacheController() {
    }

    /**
     * Reused buffer that collectPendingUploads fills; it is cleared rather than replaced on each
     * refresh.
     */
    private ArrayList<AfUploadVideoInfo> videoInfos;

    /**
     * Holds both the videoFile and picFile values of collected records; it feeds the
     * compose-directory filter.
     */
    private CopyOnWriteArrayList<String> cachedVideoFiles;
    /**
     * Base names of temp files, cut at the first dot, plus original video names; it feeds the
     * record-edit filter.
     */
    private CopyOnWriteArrayList<String> tempFileNames;
    /**
     * url_config values, used for the JSON cache directory filter.
     */
    private CopyOnWriteArrayList<String> configUrls;
    /**
     * Paths derived by FileUtil2.getConfigCachePath from each url_config, used for the draft
     * directory filter.
     */
    private CopyOnWriteArrayList<String> configCachePaths;

    /**
     * Creates each list on first use and clears it afterwards; collectCacheNames adds to these
     * lists, so this must run before it or the first add throws NullPointerException.
     */
    private void resetFilterLists() {
        if (tempFileNames == null) {
            tempFileNames = new CopyOnWriteArrayList<>();
        } else {
            tempFileNames.clear();
        }

        if (cachedVideoFiles == null) {
            cachedVideoFiles = new CopyOnWriteArrayList<>();
        } else {
            cachedVideoFiles.clear();
        }

        if (configUrls == null) {
            configUrls = new CopyOnWriteArrayList<>();
        } else {
            configUrls.clear();
        }

        if (configCachePaths == null) {
            configCachePaths = new CopyOnWriteArrayList<>();
        } else {
            configCachePaths.clear();
        }
    }

    /**
     * The filters built later read these lists, so this must run before any size or delete pass.
     * The filter lists are reset on every call, so with no pending uploads they are empty.
     */
    final void refreshCacheLists() {
        if (videoInfos == null) {
            videoInfos = new ArrayList<>();
        } else {
            videoInfos.clear();
        }
        // Pending uploads are appended into the cleared buffer; every filter list below is rebuilt
        // from it.
        UploadVideoManager.getInstance().collectPendingUploads(videoInfos);

        resetFilterLists();
        if (videoInfos != null && !videoInfos.isEmpty()) {
            for (AfUploadVideoInfo info : videoInfos) {
                // Refresh always collects in delete mode, so each non-empty videoFile, picFile and
                // url_config of every pending upload is recorded, along with its temp names.
                collectCacheNames(info, true);
            }
        }
    }

    /**
     * Null input adds nothing. With isDelete true, each non-empty videoFile, picFile and
     * url_config is recorded and temp names are always collected; with false, nothing but temp
     * names are collected, and only when videoFile is non-empty and mComposeState is 2.
     */
    private void collectCacheNames(AfUploadVideoInfo uploadVideoInfo, boolean isDelete) {

        if (null == uploadVideoInfo) {
            return;
        }

        if (!TextUtils.isEmpty(uploadVideoInfo.videoFile) && isDelete) {
            Log.d("VideoCacheController", "add videoFile : " + uploadVideoInfo.videoFile);
            cachedVideoFiles.add(uploadVideoInfo.videoFile);
        }

        if (!TextUtils.isEmpty(uploadVideoInfo.picFile) && isDelete) {
            Log.d("VideoCacheController", "add picFile : " + uploadVideoInfo.picFile);
            cachedVideoFiles.add(uploadVideoInfo.picFile);
        }

        if (!TextUtils.isEmpty(uploadVideoInfo.url_config) && isDelete) {
            Log.d("VideoCacheController", "add url_config : " + uploadVideoInfo.url_config);
            configUrls.add(uploadVideoInfo.url_config);
            // The derived cache path is kept beside the URL so the draft and JSON directories are
            // each matched by their own list.
            String configCache = FileUtil2.getConfigCachePath(VshowApplication.getInstance(), uploadVideoInfo.url_config);
            configCachePaths.add(configCache);
        }

        if (isDelete) {
            collectTempFileNames(uploadVideoInfo);
        } else {
            if (!TextUtils.isEmpty(uploadVideoInfo.videoFile)) {
                if (uploadVideoInfo.mComposeState == 2) {
                    collectTempFileNames(uploadVideoInfo);
                }
            }
        }

    }

    /**
     * Appends to tempFileNames; a null mTempFilePaths or an empty mOriginalVideoName skips that
     * part.
     */
    private void collectTempFileNames(AfUploadVideoInfo uploadVideoInfo){
        if (uploadVideoInfo.mTempFilePaths != null) {
            for (String tempFilePath : uploadVideoInfo.mTempFilePaths) {
                // Example: /cache/edit/clip_01.part.mp4 gives clip_01.part.mp4 after the last
                // slash, then clip_01 before the first dot. A path with no slash keeps the whole
                // string, since lastIndexOf gives -1 and +1 makes 0; a name with no dot makes
                // indexOf return -1, and substring(0, -1) throws StringIndexOutOfBoundsException.
                String tempFileName = tempFilePath.substring(tempFilePath.lastIndexOf("/") + 1);
                String tempFileName2 = tempFileName.substring(0, tempFileName.indexOf("."));
                tempFileNames.add(tempFileName2);
            }
        }

        if (!TextUtils.isEmpty(uploadVideoInfo.mOriginalVideoName)) {
            tempFileNames.add(uploadVideoInfo.mOriginalVideoName);
        }
    }

    /**
     * Sums compose, temp (every entry counted, no filter), record-edit, draft and JSON in that
     * order. Example: 4 MB matched in compose, 1 MB in temp, 2 MB in record-edit and nothing else
     * gives 7 MB; the logged values are running totals, so the record-edit line shows 7 MB, not 2
     * MB.
     */
    public long calculateCacheSize(Context context) {
        refreshCacheLists();
        long totalSize = 0L;
        CacheFileFilter cacheFileFilter1 = new CacheFileFilter(false, cachedVideoFiles);
        totalSize += sumFilteredFileSize(FileUtil2.getComposeCacheDir(context), cacheFileFilter1);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee CACHE_VIDEO_COMPOSE 符合條件的緩存大小: " + totalSize);

        totalSize += sumFilteredFileSize(FileUtil2.getTempCacheDir(context), null);

        CacheFileFilter cacheFileFilter2 = new CacheFileFilter(true, false, tempFileNames);
        totalSize += sumFilteredFileSize(FileUtil2.getRecordEditCacheDir(context), cacheFileFilter2);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee CACHE_VIDEO_RECORD_EDIT 符合條件的緩存大小: " + totalSize);

        CacheFileFilter cacheFileFilter3 = new CacheFileFilter(false, configCachePaths);
        totalSize += sumFilteredFileSize(FileUtil2.getDraftCacheDir(context), cacheFileFilter3);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee CACHE_VIDEO_DRAFT 符合條件的緩存大小: " + totalSize);

        CacheFileFilter cacheFileFilter4 = new CacheFileFilter(false, configUrls);
        totalSize += sumFilteredFileSize(FileUtil2.getJsonCacheDir(), cacheFileFilter4);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee CACHE_VIDEO_JSON 符合條件的緩存大小: " + totalSize);
        return totalSize;
    }

    /**
     * An empty path, a missing root or a root that is not a directory yields 0. Matching files add
     * their length; matching subdirectories add FileUtils2.sumFileLength over all their contents,
     * with no further filtering. listFiles returns null on an I/O error, which also yields 0.
     */
    private long sumFilteredFileSize(String fileRootPath, CacheFileFilter cacheFileFilter) {
        if (TextUtils.isEmpty(fileRootPath)) {
            return 0L;
        }
        File rootFilePath = new File(fileRootPath);
        if (!rootFilePath.exists() || !rootFilePath.isDirectory()) {
            return 0L;
        }
        long totalSize = 0L;
        File[] files;
        if (cacheFileFilter == null) {
            files = rootFilePath.listFiles();
        } else { //cacheFileFilter沒有過濾出來裡面沒有文件的情況, files會爲空數組, 這樣就是0大小
            files = rootFilePath.listFiles(cacheFileFilter);
        }
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile() && file.exists()) {
                    totalSize += file.length();
                    LannetroLog.logInfoWithTag("VideoCacheController", "snubee getFileFilterCache 文件大小  " + totalSize);
                } else if (file.isDirectory()) {
                    totalSize += FileUtils2.sumFileLength(file, null);
                    LannetroLog.logInfoWithTag("VideoCacheController", "snubee getFileFilterCache 文件夹大小  " + totalSize);
                }
            }
        }
        return totalSize;
    }

    /**
     * Uses the same filter flags as calculateCacheSize for the four filtered directories, then
     * empties the temp directory last; it never removes mvPath or config parent directories
     * directly as doDeleteVideo does.
     */
    public void clearAllCaches(Context context) {
        //注意:由于filter中使用了refreshCacheLists的数据缓存，在执行清除前需要调用refreshCacheLists
        refreshCacheLists();
        CacheFileFilter cacheFileFilter1 = new CacheFileFilter(false, cachedVideoFiles);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee CACHE_VIDEO_COMPOSE 開始刪除……: " );
        deleteFilesByFilter(FileUtil2.getComposeCacheDir(context), cacheFileFilter1);
        CacheFileFilter cacheFileFilter2 = new CacheFileFilter(true, false, tempFileNames);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee CACHE_VIDEO_RECORD_EDIT 開始刪除……: " );
        deleteFilesByFilter(FileUtil2.getRecordEditCacheDir(context), cacheFileFilter2);
        CacheFileFilter cacheFileFilter3 = new CacheFileFilter(false, configCachePaths);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee VIDEO_EDIT_DRAFT executeDeleteVideo開始刪除……: " );
        deleteFilesByFilter(FileUtil2.getDraftCacheDir(context), cacheFileFilter3);
        CacheFileFilter cacheFileFilter4 = new CacheFileFilter(false, configUrls);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee VIDEO_EDIT_JSON executeDeleteVideo開始刪除……: " );
        deleteFilesByFilter(FileUtil2.getJsonCacheDir(), cacheFileFilter4);
        //无过滤条件，全部删除
        deleteFilesByFilter(FileUtil2.getTempCacheDir(context), null);
    }

    /**
     * Same null and empty rules as sumFilteredFileSize. A failed file delete is only logged.
     * Directories are removed with FileUtil2.deleteDirectory.
     */
    private void deleteFilesByFilter(String fileRootPath, CacheFileFilter cacheFileFilter) {
        if (TextUtils.isEmpty(fileRootPath)) {
            return;
        }
        File rootFilePath = new File(fileRootPath);
        if (!rootFilePath.exists() || !rootFilePath.isDirectory()) {
            return;
        }
        File[] files;
        if (cacheFileFilter == null) {
            files = rootFilePath.listFiles();
        } else {
            files = rootFilePath.listFiles(cacheFileFilter);
        }
        if (files != null && files.length > 0) {
            for (File file : files) {
                Log.d("VideoCacheController", "file : " + file.getAbsolutePath());
                if (file.isFile() && file.exists()) {
                    LannetroLog.logInfoWithTag("VideoCacheController", "snubee 要删除的文件: " + file.getAbsolutePath());
                    boolean isDeleteFile = file.delete();
                    LannetroLog.logInfoWithTag("VideoCacheController", "snubee deleteFileByFilter 删除符合条件前缀的文件" + (isDeleteFile ? "成功~" : "失败！"));
                } else if (file.isDirectory()) {
                    LannetroLog.logInfoWithTag("VideoCacheController", "snubee 要删除的文件夹: " + file.getAbsolutePath());
                    FileUtil2.deleteDirectory(file);
                }
            }
        }
    }

    /**
     * Returns at once; the work is handed to FileUtil2.runInBackground, and needDeleteCache
     * becomes the isDelete argument of collectCacheNames.
     */
    public void deleteVideo(final Context context, final boolean needDeleteCache, final AfUploadVideoInfo uploadVideoInfo) {
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee executeDeleteVideo 开始执行删除文件……deleteAll  " + needDeleteCache);

        FileUtil2.runInBackground(()-> doDeleteVideo(uploadVideoInfo, context, needDeleteCache));
    }


    /**
     * uploadVideoInfo must be non-null, because its fields are read here before collectCacheNames
     * reaches its own null check. mvPath is removed first, then the whole parent directory of
     * url_config and of its derived config cache path, each only if that file exists.
     */
    private void doDeleteVideo(AfUploadVideoInfo uploadVideoInfo, final Context context, boolean isDelete) {
        if (!TextUtils.isEmpty(uploadVideoInfo.mvPath)) {
            File file = new File(uploadVideoInfo.mvPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (!TextUtils.isEmpty(uploadVideoInfo.url_config)) {
            File file = new File(uploadVideoInfo.url_config);
            if (file.exists()) {
                // The getParent check rules out a bare name with no parent, where getParentFile
                // would return null.
                if (file.getParent() != null) {
                    FileUtil2.deleteDirectory(file.getParentFile());
                }
            }
            File configCache = new File(FileUtil2.getConfigCachePath(context, uploadVideoInfo.url_config));
            if (configCache.exists()) {
                if (configCache.getParent() != null) {
                    FileUtil2.deleteDirectory(configCache.getParentFile());
                }
            }
        }

        // Overwrites the lists shared with refreshCacheLists, so a refresh or size pass running at
        // the same time would see this record's names in place of the pending uploads.
        this.resetFilterLists();

        LannetroLog.logInfoWithTag("VideoCacheController", "snubee executeDeleteVideo 开始添加过滤条件……deleteAll  " + isDelete);
        collectCacheNames(uploadVideoInfo, isDelete);

        // These filters pass true as the first flag, and the record-edit filter passes true as its
        // second, unlike the false flags in calculateCacheSize and clearAllCaches; the temp
        // directory is not cleaned on this path.
        CacheFileFilter cacheFileFilter1 = new CacheFileFilter(true, cachedVideoFiles);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee CACHE_VIDEO_COMPOSE executeDeleteVideo開始刪除……: " );
        deleteFilesByFilter(FileUtil2.getComposeCacheDir(context), cacheFileFilter1);
        CacheFileFilter cacheFileFilter2 = new CacheFileFilter(true, true, tempFileNames);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee CACHE_VIDEO_RECORD_EDIT executeDeleteVideo開始刪除……: " );
        deleteFilesByFilter(FileUtil2.getRecordEditCacheDir(context), cacheFileFilter2);
        CacheFileFilter cacheFileFilter3 = new CacheFileFilter(true, configCachePaths);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee CACHE_VIDEO_DRAFT executeDeleteVideo開始刪除……: " );
        deleteFilesByFilter(FileUtil2.getDraftCacheDir(context), cacheFileFilter3);
        final CacheFileFilter cacheFileFilter4 = new CacheFileFilter(true, configUrls);
        LannetroLog.logInfoWithTag("VideoCacheController", "snubee VIDEO_EDIT_JSON executeDeleteVideo開始刪除……: " );
        deleteFilesByFilter(FileUtil2.getJsonCacheDir(), cacheFileFilter4);
    }

}
