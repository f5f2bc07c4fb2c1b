/*
 * Holds the settings and upload state of one created video or photo set, and converts to JSON and
 * back. The build methods hash each composed file into a FileUploadInfo entry, with one entry per
 * name. getNextUploadFile returns the entries that still lack a remote URL. Resume offsets come
 * back through updateUploadFile or setUploadBytes, and setRemoteUrl marks an entry complete.
 * Progress is split into two phases: getComposePress maps the compose phase to 0 to 63, and
 * getFileUploadProcess maps the upload phase to 63 to 99. is_uploading tracks the state through
 * the UPLOAD_* constants, and clientVideoUniqueId identifies the job for equals.
 */
package com.lannetro.common.video;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.lannetro.common.me.bean.HashTagInfo;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.JsonUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Keep
public class AfUploadVideoInfo implements Serializable {

    /**
     * Per-file upload record. A file counts as done once remoteUrl is non-empty, and uploadBytes
     * is then pinned to fileSize - 1 so the progress math reaches exactly fileSize.
     */
    @Keep
    public static class FileUploadInfo implements Serializable {
        String name;
        String path;
        String md5;
        String remoteUrl;
        long fileSize;
        /**
         * Bytes sent so far. The setters keep it at most fileSize - 1, and getFileUploadProcess
         * counts the final byte.
         */
        long uploadBytes = 0L;
        @Deprecated
        String uploadHost;
        /**
         * Counter for isWearOut, reset only by the constructor and resetRetryTimes.
         */
        short retry;
        String sessionId;
        String range;

        String suffix;

        /**
         * Accumulated upload time in ms. startUploadTs is the elapsedRealtime start of the current
         * run, or -1 once that run has been added.
         */
        long uploadElapsedMs;
        long startUploadTs;


        public FileUploadInfo(String name, String path, long fileSize, String md5, String suffix) {
            this.name = name;
            this.path = path;
            this.fileSize = fileSize;
            this.md5 = md5;
            retry = 0;
            this.suffix = suffix;
        }
        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Maps the fixed entry names to upload file names. For example, coverFile becomes
         * coverFile.webp and whatsappFile gets suffix appended with no separator, so suffix .mp4
         * gives whatsappFile.mp4. Any other name is returned unchanged.
         */
        public String getFileName() {
            switch (name){
                case "videoFile":
                    return "videoFile.mp4";
                case "coverFile":
                    return "coverFile.webp";
                case "musicFile":
                    return "musicFile.mp3";
                case "imageFile":
                    return "imageFile.zip";
                case "whatsappFile":
                    return "whatsappFile"+suffix;

            }
            return name;
        }
        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }

        /**
         * A non-empty URL marks the file uploaded and sets uploadBytes to fileSize - 1. An empty
         * or null URL leaves uploadBytes unchanged.
         */
        public void setRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
            if (!TextUtils.isEmpty(remoteUrl))
                uploadBytes = fileSize - 1;
        }

        public void resetRetryTimes() {
            retry = 0;
        }

        /**
         * Counts one retry and returns true on every threshold-th call. With threshold 3, calls 1
         * and 2 return false, call 3 returns true, then call 6, and so on. A threshold of 0 always
         * returns true without counting.
         */
        public boolean isWearOut(int threshold) {
            if (threshold == 0)
                return true;

            retry++;
            return retry % threshold == 0;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public long getUploadBytes() {
            return uploadBytes;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        /**
         * Caps the value at fileSize - 1. With fileSize 1000, passing 1000 or 1500 stores 999,
         * while 400 stays 400.
         */
        public void setUploadBytes(long uploadBytes) {
            this.uploadBytes = uploadBytes >= fileSize ? (fileSize - 1) : uploadBytes;
        }

        public long getElapsedMs() {
            return uploadElapsedMs;
        }

        /**
         * Starts a timing run from now. Pass true to also discard the time from earlier runs.
         */
        public void resetUploadElapsedTimes(boolean totalReset) {
            startUploadTs = SystemClock.elapsedRealtime();
            if (totalReset)
                uploadElapsedMs = 0;
        }

        /**
         * Adds the time since the last reset and then clears the start mark, so a second call
         * without a new reset adds nothing. Before the first reset startUploadTs is 0, so nothing
         * is added.
         */
        public void addUploadElapsedTimes() {
            if (startUploadTs > 0 && SystemClock.elapsedRealtime() >= startUploadTs) {
                uploadElapsedMs += SystemClock.elapsedRealtime() - startUploadTs;
                startUploadTs = -1;
            }
        }

        /**
         * Pending means a local path is set but there is no remote URL yet. An entry with no path
         * is neither pending nor uploaded.
         */
        boolean isPendingUpload() {
            return TextUtils.isEmpty(remoteUrl) && !TextUtils.isEmpty(path);
        }

        boolean isUploaded() {
            return !TextUtils.isEmpty(remoteUrl) && !TextUtils.isEmpty(path);
        }

        @Deprecated
        public String getUploadHost() {
            return uploadHost;
        }

        @Deprecated
        public void setUploadHost(String uploadHost) {
            this.uploadHost = uploadHost;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }
    }

    /**
     * Returns false when no file list exists and true for an empty list. Otherwise it returns true
     * only when no entry is still pending, skipping null entries.
     */
    public boolean isUploadedFiles() {
        if (uploadInfo == null)
            return false;

        for (FileUploadInfo fi : uploadInfo) {
            if (fi == null)
                continue;

            if (fi.isPendingUpload())
                return false;
        }

        return true;
    }

    /**
     * Looks the entry up by name and checks that it has both a path and a remote URL.
     */
    public boolean isVideoFileUpload(String fileName) {
        FileUploadInfo videoFile = getUploadFile(fileName);
        if (videoFile == null)
            return false;

        return videoFile.isUploaded();
    }

    public void setVideoId(String videoId) {
        vid = videoId;
    }

    public String getVideoId() {
        return vid;
    }

    public String getUploadId() {
        return clientVideoUniqueId;
    }

    /**
     * Hashes videoFile on first use and caches the result in md5, so later calls and getMd5 return
     * the cached value without rereading the file.
     */
    public String getDataLog() {
        if (TextUtils.isEmpty(md5))
            md5 = FileUtils2.fileMd5(new File(videoFile));

        return md5;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Always replaces the job id, unlike setUploadId, which fills it in only when it is empty. The
     * id also drives equals.
     */
    public void updateUploadId() {
        clientVideoUniqueId = UUID.randomUUID().toString();
    }

    public void setUploadId() {
        if (!TextUtils.isEmpty(clientVideoUniqueId))
            return;

        clientVideoUniqueId = UUID.randomUUID().toString();
    }

    public void setUploadSuccess() {
        is_uploading = UPLOAD_SUCCESS;
    }

    public boolean isDraft() {
        return draft_or_upload == 1;
    }

    public void setAsDraft() {
        draft_or_upload = 1;
    }

    public void setFormalVideo() {
        draft_or_upload = 0;
    }

    /**
     * Keeps at most one entry per name. An entry with a matching name replaces the old one at the
     * same position; otherwise the new entry is appended. Null input is ignored.
     */
    public void addUploadFile(FileUploadInfo info) {
        if (info == null)
            return;

        if (uploadInfo == null)
            uploadInfo = new ArrayList<>();

        for (int i = 0; i < uploadInfo.size(); i++) {
            if (TextUtils.equals(uploadInfo.get(i).name, info.name)) {
                uploadInfo.set(i, info);
                return;
            }
        }

        uploadInfo.add(info);
    }

    public boolean canUploadFile() {
        return uploadInfo != null && uploadInfo.size() > 0;
    }

    public void setPostProgress(int progress) {
        upload_progress = progress;
    }

    public int getPostProgress() {
        return upload_progress;
    }

    /**
     * For a non-empty list of non-zero total size, the file progress starts at 63, so this returns
     * 63. With no list it returns 0.
     */
    @Deprecated
    public int getStartUploadProcess() {
        return Math.min((int) COMPOSE_MAX_PROGRESS, getFileUploadProcess());
    }

    /**
     * Sums sizes and sent bytes over all entries, adding 1 for each entry that has sent anything,
     * so a finished entry at fileSize - 1 counts as its full size. Example: one 1000-byte file
     * with 500 sent gives 501 * 36 / 1000 + 63 = 81; once finished, it gives 1000 * 36 / 1000 + 63
     * = 99.
     */
    public int getFileUploadProcess() {
        if (uploadInfo == null)
            return 0;

        long uploadedSize = 0L;
        long totalFilesSize = 0L;

        for (FileUploadInfo info : uploadInfo) {
            totalFilesSize += info.getFileSize();
            uploadedSize += info.getUploadBytes();
            if (info.getUploadBytes() > 0)
                ++uploadedSize;
        }
        // uploading maps onto the range after composing, from COMPOSE_MAX_PROGRESS up to 99
        return (int) ((uploadedSize * (99.0 - COMPOSE_MAX_PROGRESS)) / totalFilesSize + COMPOSE_MAX_PROGRESS);
    }

    /**
     * Counts only the entry named videoFile, so cover and music bytes are excluded.
     */
    public long getUploadBytes() {
        if (uploadInfo == null)
            return 0;

        long uploadedSize = 0L;

        for (FileUploadInfo info : uploadInfo) {
            if ("videoFile".equals(info.getName()))
                uploadedSize += info.getUploadBytes();
        }
        return uploadedSize;
    }

    /**
     * Total of the per-file timing runs that addUploadElapsedTimes has closed.
     */
    public long getUploadElapseMs() {
        if (uploadInfo == null)
            return 0;

        long elapsedMs = 0;
        for (FileUploadInfo info : uploadInfo) {
            elapsedMs += info.getElapsedMs();
        }
        return elapsedMs;
    }

    public long getUploadTimestamp() {
        return upload_ts;
    }

    /**
     * Wall-clock ms, unlike the elapsedRealtime values used for per-file timing.
     */
    public void setUploadTimestamp() {
        upload_ts = System.currentTimeMillis();
    }

    /**
     * Returns the first pending entry in list order, which after buildUploadInfo is video, then
     * cover, then music. Returns null when every entry is done or no list exists.
     */
    public FileUploadInfo getNextUploadFile() {
        if (uploadInfo == null)
            return null;

        for (FileUploadInfo fileInfo : uploadInfo) {
            if (fileInfo == null)
                continue;

            if (fileInfo.isPendingUpload())
                return fileInfo;
        }

        return null;
    }

    /**
     * Copies range and sent bytes only onto the entry with the same name and the same md5, so
     * offsets reported for different file content are dropped. The sent bytes still pass through
     * the fileSize - 1 cap.
     */
    public void updateUploadFile(FileUploadInfo newInfo) {
        if (uploadInfo == null || newInfo == null)
            return;

        for (FileUploadInfo fileInfo : uploadInfo) {
            if (TextUtils.equals(newInfo.getName(), fileInfo.getName())) {
                if (TextUtils.equals(fileInfo.getMd5(), newInfo.getMd5())) {
                    fileInfo.setRange(newInfo.getRange());
                    fileInfo.setUploadBytes(newInfo.getUploadBytes());
                }
            }
        }
    }

    public FileUploadInfo getUploadFile(String fileName) {
        if (uploadInfo == null)
            return null;

        for (FileUploadInfo fileInfo : uploadInfo) {
            if (TextUtils.equals(fileName, fileInfo.getName()))
                return fileInfo;
        }

        return null;
    }

    /**
     * True only when no music_id is set and choose_audio names an existing file.
     */
    public boolean isUploadMusicFile() {
        if (!TextUtils.isEmpty(music_id))
            return false;

        if (TextUtils.isEmpty(choose_audio))
            return false;

        return new File(choose_audio).exists();
    }

    public void setStatus(int status) {
        is_uploading = status;
    }

    public int getStatus() {
        return is_uploading;
    }

    public void setResumed() {
        is_uploading = UPLOAD_GOING;
    }

    public void setFailed() {
        is_uploading = UPLOAD_FAILED;
    }

    public boolean isUploadFailed() {
        return is_uploading == UPLOAD_FAILED;
    }

    /**
     * Entering compose also resets upload_progress to 0 for the new phase.
     */
    public void setCompose() {
        is_uploading = UPLOAD_COMPOSE;
        upload_progress = 0;
    }

    /**
     * Cancel counts as done alongside success; failed does not.
     */
    public final boolean isUploadDone() {
        return is_uploading == UPLOAD_SUCCESS || is_uploading == UPLOAD_CANCEL;
    }

    public final boolean isOngoing() {
        return is_uploading == UPLOAD_GOING;
    }

    public final boolean isUnderHandling() {
        return isOngoing() || is_uploading == UPLOAD_COMPOSE;
    }

    /**
     * True for any non-square frame of known size. 720 by 1280 gives true, while 720 by 720 or a
     * zero dimension gives false.
     */
    public boolean isRectangleVideo() {
        return width != height && width > 0 && height > 0;
    }

    /**
     * Values of is_uploading. A new object holds 0, which reads as UPLOAD_FAILED until a status is
     * set.
     */
    public static final int UPLOAD_FAILED = 0;
    public static final int UPLOAD_GOING = 1;
    public static final int UPLOAD_SUCCESS = 2;
    public static final int UPLOAD_CANCEL = 3;
    public static final int UPLOAD_COMPOSE = 4;

    /**
     * Upper end of the compose phase on the 0 to 99 progress scale; uploading fills the rest.
     */
    private static final float COMPOSE_MAX_PROGRESS = 63.0f;

    //中介字段
    public int ratioType = 0;
    public int width, height;
    public int m_music_time;
    public int m_during_time;
    public int m_start_time;

    public List<CameraEffectTypeId> mCameraEffect;
    public List<Integer> mPostChartletIdList;
    public List<Integer> mTextColorIdList;
    public int mCanvasBgId;
    public List<String> mTempFilePaths;
    public String mOriginalVideoName;

    public String pasterId; // 贴纸
    public int mComposeState = 0;         // 0:未合成 1:合成中 2:合成完毕

    public boolean isCroping = false;
    public int mComposeCount = 0;
    public boolean m_need_crop;
    private int upload_progress;
    public boolean needSave = false;


    public String music_url;
    public String music_title;
    public String music_id;
    public String music_cover_url;
    public String music_crop;

    public String url_config;
    public int frontChartletId;
    public String icon_group_id;
    public String tag;
    public String lannetroId;
    public String duetVideoId;

    public int duetCameraType=0;
    public String title;
    public long ts;
    public long time;
    public String userId;
    public int orientation;
    public String videoFile;
    public String extras;
    public String logPathId;
    public int logPicNum;
    public boolean logSaveSuccess;
    private String vid;
    private String clientVideoUniqueId;
    public String choose_audio;
    public int is_origin_video;
    public int musicClassify;
    public String activity_title;
    public String origin_path;
    public String recordPath;
    public String postSourceType;
    public int uploadSourceType;
    public String camera_from;

    public String picFile;
    /**
     * Per-file upload entries, created lazily by addUploadFile and kept unique by name.
     */
    private List<FileUploadInfo> uploadInfo;
    private long upload_ts;
    /**
     * Holds one of the UPLOAD_* constants.
     */
    private int is_uploading;
    /**
     * 1 marks a draft and 0 a formal video; isDraft reads it.
     */
    private int draft_or_upload;
    public String choose_flag;
    public List<HashTagInfo> hashTags;
    public int origin_width;
    public int origin_height;
    public int postSaveType=-1;
    public String mvId;
    public String mvPath;
    public String mvFromType=null;
    private String md5;
    private int mVisibility;
    private List<AfPhotoInfo> photoInfoList;
    public boolean mDisableMicPhone = false;
    public int creationType = 2; //1:图文 2:视频

    public static final int CREATION_TYPE_PHOTO = 1;
    public static final int CREATION_TYPE_VIDEO = 2;


    public String getMvId() {
        return mvId;
    }

    public CharSequence getStickerId() {
        return pasterId;
    }

    public int getVisibility() {
        return mVisibility;
    }
    public void setVisibility(int visibility) {
        mVisibility = visibility;
    }

    /**
     * File length in bytes, or -1 when videoFile is empty or the file does not exist.
     */
    public long getVideoRealSize(){
        long realSize = -1;
        if (!TextUtils.isEmpty(videoFile)) {
            File file = new File(videoFile);
            if (file.exists()){
                realSize = file.length();
            }
        }
        return realSize;
    }

    /**
     * Marks composing finished, stamps ts, and reads size and duration from the video. It then
     * registers the video and cover entries, plus a music entry when isUploadMusicFile holds. A
     * missing file yields no entry, because getFileInfo returns null and addUploadFile skips it.
     */
    public void buildUploadInfo() {
        mComposeState = 2;                        // 合成完毕
        ts = System.currentTimeMillis();
        analyzeVideo();
        addUploadFile(getFileInfo("videoFile", videoFile));
        addUploadFile(getFileInfo("coverFile", picFile));

        if (isUploadMusicFile())
            addUploadFile(getFileInfo("musicFile", choose_audio));
    }

    /**
     * Registers the file at videoFile under the imageFile name, whose upload name is
     * imageFile.zip. analyzeVideo is not run here.
     */
    public void buildUploadPhotoInfo(){
        mComposeState = 2;                        // 合成完毕
        ts = System.currentTimeMillis();
        addUploadFile(getFileInfo("imageFile", videoFile));
    }

    public void buildUploadWhatsappFileInfo(String suffix){
        mComposeState = 2;                        // 合成完毕
        ts = System.currentTimeMillis();
        addUploadFile(getFileInfo("whatsappFile", videoFile, suffix));
    }

    /**
     * Fills width, height and time from the container metadata, and does nothing if the file is
     * absent. A missing key makes parsing throw, which is logged, and any fields read before that
     * keep their new values.
     */
    public void analyzeVideo() {
        if (TextUtils.isEmpty(videoFile) || !new File(videoFile).exists())
            return;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFile);
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            time = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            Log.e("analyzeVideo", "get video info error");
            e.printStackTrace();
        }
    }

    private FileUploadInfo getFileInfo(String fileName, String filePath) {
        return getFileInfo(fileName, filePath, "");
    }

    /**
     * Hashes the whole file to build the entry. Returns null when the path is empty or the file is
     * missing.
     */
    private FileUploadInfo getFileInfo(String fileName, String filePath, String suffix) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                String md5 = FileUtils2.fileMd5(file);
                return new FileUploadInfo(fileName, filePath, file.length(), md5, suffix);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    /**
     * Returns null for null input or when parsing throws.
     */
    public static AfUploadVideoInfo parseFromJson(String json) {
        AfUploadVideoInfo uploadInfo = null;

        try {
            if (json != null) {
                Type type = AfUploadVideoInfo.class;
                uploadInfo = JsonUtils.fromJson(json, type);
            }
        } catch (Exception e) {
            return null;
        }
        return uploadInfo;
    }

    @Override
    public int hashCode() {
        // Objects with the same upload id are equal even when file, size and duration differ,
        // and those fields are the only other basis of equality, so all share one hash code.
        return 17;
    }

    /**
     * Matches first on a shared non-empty job id. Otherwise it requires this videoFile to be
     * non-null and equal to the other's, along with matching width, height and duration.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof AfUploadVideoInfo))
            return false;

        AfUploadVideoInfo other = (AfUploadVideoInfo) obj;
        if (!TextUtils.isEmpty(clientVideoUniqueId) && TextUtils.equals(this.clientVideoUniqueId, other.clientVideoUniqueId))
            return true;

        boolean ret = false;
        if (videoFile != null) {
            ret = videoFile.equals(other.videoFile);
            ret = ret && width == other.width;
            ret = ret && height == other.height;
            ret = ret && time == other.time;
        }
        return ret;
    }

    public List<AfPhotoInfo> getPhotoInfoList() {
        return photoInfoList;
    }

    public void setPhotoInfoList(List<AfPhotoInfo> photoInfoList) {
        this.photoInfoList = photoInfoList;
    }

    /**
     * Maps compose progress onto 0 to 63. 50 gives 31 and 100 gives 63. Any value above 100 is
     * first set to 99, giving 62.
     */
    public int getComposePress(int progress) {
        if(progress > 100) {
            progress = 99;
        }
        return (int) (progress * COMPOSE_MAX_PROGRESS / 100);
    }

}
