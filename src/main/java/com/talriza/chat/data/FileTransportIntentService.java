/*
 * Runs a video post's upload on the IntentService worker thread, driven by an AfUploadVideoInfo
 * carried in the intent. The intent either asks the server whether the post is complete or starts
 * sending its pending files. Each file goes through uploadNextFile, then uploadSegment for chunked
 * sending under a session id, or uploadFile to ask the server by md5 whether it already holds the
 * file. A finished file moves the chain to the next one, and when none is left saveVideo posts the
 * video. Every network step first runs abortIfNoNetwork, and most failing steps retry once with
 * enableRetry false before reporting to UploadVideoManager.
 */
package com.talriza.chat.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.network.upload.UploadCallback;
import com.network.callback.ErrorCallback;
import com.google.gson.reflect.TypeToken;
import com.lannetro.common.video.AfPhotoInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.data.bean.UploadFileBean;
import com.talriza.chat.data.bean.UploadPhotoResultBean;
import com.talriza.chat.message.UploadTracker;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.FileUploadStatus;
import com.talriza.chat.net.response.SaveVideoResponse;
import com.talriza.chat.net.response.VideoUploadStatus;
import com.talriza.chat.util2.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileTransportIntentService extends IntentService {

    /**
     * Captures the digits between "0-" and "/" in a range value, so "0-1023/4096" yields "1023".
     */
    private static final Pattern RANGE_START_PATTERN = Pattern.compile("(?<=0-)(\\d+)(?=/)");
    /**
     * Matches start-end/total from the string's start, with group 1 the end and group 2 the total,
     * so "0-1023/4096" gives "1023" and "4096".
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile("^\\d+-(\\d+)/(\\d+)");

    private static final String ACTION_UPLOAD_VIDEO = "com.talriza.chat.ui.action.upload.video";
    static final String ACTION_CHECK_VIDEO = "com.talriza.chat.ui.action.check.video";

    private static final String EXTRA_VIDEO_INFO = "com.talriza.chat.ui.extra.video.info";
    /**
     * One client per service instance; every request in the upload chain goes through it.
     */
    private UseOkHttp okHttp = new UseOkHttp();

    public FileTransportIntentService() {
        super("FileTransportIntentService");
    }

    /**
     * Starts this service
     *
     * @see IntentService
     */
    static void startCheckVideo(Context context, AfUploadVideoInfo info) {
        Intent intent = new Intent(context, FileTransportIntentService.class);
        intent.setAction(ACTION_CHECK_VIDEO);
        intent.putExtra(EXTRA_VIDEO_INFO, info);
        // Any exception from startService is logged and dropped, so the caller is not told that
        // the check never started.
        try {
            context.startService(intent);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    /**
     * Starts this service
     *
     * @see IntentService
     */
    static void startUploadVideo(Context context, AfUploadVideoInfo info) {
        Intent intent = new Intent(context, FileTransportIntentService.class);
        intent.setAction(ACTION_UPLOAD_VIDEO);
        intent.putExtra(EXTRA_VIDEO_INFO, info);
        // As in startCheckVideo, a failed start is only logged.
        try {
            context.startService(intent);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
    }

    private static final String TAG = FileTransportIntentService.class.getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent here, and nothing is done then.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // Both actions read the same serializable extra; if it is absent or of another type, the
        // intent does nothing.
        Serializable extra = intent.getSerializableExtra(EXTRA_VIDEO_INFO);

        if (ACTION_UPLOAD_VIDEO.equals(action)) {
            if (extra instanceof AfUploadVideoInfo) {
                AfUploadVideoInfo info = (AfUploadVideoInfo) extra;
                // A post without a music id gets the localized original-sound title before its
                // files are sent.
                if (TextUtils.isEmpty(info.music_id)) {
                    info.music_title = getString(R.string.original_sound);
                }
                // Starts with the first pending file; enableRetry true allows one retry of that
                // file's first request.
                uploadNextFile(info, true);
            }
            return;
        }

        if (ACTION_CHECK_VIDEO.equals(action)
                && extra instanceof AfUploadVideoInfo) {
            checkVideo((AfUploadVideoInfo) extra, true);
        }
    }

    /**
     * Asks the server whether the post with this upload id is complete. The answer goes to
     * onVideoChecked, and failures go to onCheckVideoError, which may call back here once with
     * enableRetry false.
     */
    public void checkVideo(final AfUploadVideoInfo uploadVideoInfo, final boolean enableRetry) {
        if (abortIfNoNetwork(uploadVideoInfo)) {
            return;
        }

        okHttp.checkVideoUpload(uploadVideoInfo.getUploadId(), (status) -> {
            onVideoChecked(uploadVideoInfo, status);
        }, (code, msg) -> {
            onCheckVideoError(uploadVideoInfo, enableRetry, code, msg);
        });
    }

    private void onVideoChecked(AfUploadVideoInfo uploadVideoInfo, VideoUploadStatus status) {
        // A finished post is reported as posted with the server's video id; otherwise the
        // remaining files are uploaded.
        if (status.isUploaded()) {
            UploadVideoManager.getInstance().onPostSuccess(status.getVideoId(), uploadVideoInfo);
        } else {
            uploadNextFile(uploadVideoInfo, true);
        }
    }

    private void onCheckVideoError(AfUploadVideoInfo uploadVideoInfo, boolean enableRetry, int errorCode, String errorMsg) {
        if (abortIfNoNetwork(uploadVideoInfo)) {
            return;
        }

        // Error code 110003 is never retried: handleError shows its message and runs the
        // application's onSetup.
        if (errorCode == 110003) {
            handleError(errorMsg);
            return;
        }

        // Only one retry: the second attempt passes false, so a second failure goes to
        // reportPostRetryError.
        if (enableRetry) {
            checkVideo(uploadVideoInfo, false);
        } else {
            UploadVideoManager.getInstance().reportPostRetryError(errorCode, errorMsg, uploadVideoInfo);
        }
    }

    /**
     * Asks the server by md5 whether it already has the file, then onFileChecked advances, resets
     * or resumes the upload. fromCheck is true when the caller believes every byte was sent, so a
     * negative answer resets the file instead of resuming it.
     */
    public void uploadFile(final AfUploadVideoInfo uploadVideoInfo,
                           final AfUploadVideoInfo.FileUploadInfo fileInfo,
                           final boolean fromCheck, final boolean enableRetry) {
        if (abortIfNoNetwork(uploadVideoInfo)) {
            return;
        }

        okHttp.checkFileUpload(fileInfo.getMd5(), (status) -> {
            onFileChecked(uploadVideoInfo, fileInfo, fromCheck, status);
        }, new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (abortIfNoNetwork(uploadVideoInfo)) {
                    return;
                }

                if (errorCode == 110003) {
                    handleError(errorMsg);
                    return;
                }

                if (enableRetry) {
                    uploadFile(uploadVideoInfo, fileInfo, fromCheck, false);
                } else {
                    UploadVideoManager.getInstance().reportUploadRetryError(errorCode, errorMsg, uploadVideoInfo);
                }
            }

            @Override
            public boolean hookError(Response response) {
                if (response == null) {
                    return false;
                }

                int code = response.code();
                String msg = response.message();
                if (abortIfNoNetwork(uploadVideoInfo)) {
                    return true;
                }

                if (enableRetry) {
                    uploadFile(uploadVideoInfo, fileInfo, fromCheck, false);
                } else {
                    UploadVideoManager.getInstance().reportUploadRetryError(code, msg, uploadVideoInfo);
                }

                return true;
            }
        });
    }

    private void onFileChecked(AfUploadVideoInfo uploadVideoInfo, AfUploadVideoInfo.FileUploadInfo fileInfo, boolean fromCheck, FileUploadStatus status) {
        // A file counts as stored only when the server says so and gives a non-empty URL; a null
        // status takes one of the other branches.
        if (status != null
                && status.isUploaded()
                && !TextUtils.isEmpty(status.getUrl())) {
            onFileAlreadyUploaded(uploadVideoInfo, fileInfo, status.getUrl());
        } else if (fromCheck) {
            resetUpload(uploadVideoInfo, fileInfo, "by checkFile");
        } else {
            uploadSegment(uploadVideoInfo, fileInfo, false);
        }
    }

    /**
     * Shows a non-empty message as a toast, then always calls the application's onSetup.
     */
    private void handleError(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastHelper.getInstance().show(getBaseContext(), errorMsg);
        }
        VshowApplication.getInstance().onSetup();
    }

    /**
     * Once isWearOut(3) reports true, the retry counter is cleared and an unknown error is
     * reported instead of restarting. A restart zeroes the byte count, takes a new upload id and
     * clears the session id, so uploadSegment builds a fresh session id from the md5 and the new
     * upload id.
     */
    private void resetUpload(final AfUploadVideoInfo uploadVideoInfo, final AfUploadVideoInfo.FileUploadInfo fileInfo, final String tag) {
        if (fileInfo.isWearOut(3)) {
            fileInfo.resetRetryTimes();
            UploadVideoManager.getInstance().reportUnknownError("resetUploadLimit_" + tag, uploadVideoInfo);
        } else {
            LannetroLog.logErrorWithPrefix(TAG, "reset upload file" + fileInfo.getPath() + " for " + tag);
            fileInfo.setUploadBytes(0);
            uploadVideoInfo.updateUploadId();
            fileInfo.setSessionId(null);
            // Restarts from uploadNextFile with no retry allowance.
            uploadNextFile(uploadVideoInfo, false);
        }
    }

    /**
     * @return true if no more upload file
     */
    public boolean uploadNextFile(final AfUploadVideoInfo uploadVideoInfo, final boolean enableRetry) {
        AfUploadVideoInfo.FileUploadInfo fileInfo = uploadVideoInfo.getNextUploadFile();
        if (fileInfo == null) {
            // all files have been uploaded
            saveVideo(uploadVideoInfo, true);
            return true;
        }

        // Within 512 KiB (524,288 bytes) of the end the file may already be complete, so the
        // server is asked first. With 9,600,000 of 10,000,000 bytes sent, 9,600,000 + 524,288 >=
        // 10,000,000 takes this branch, while 0 bytes sent goes straight to uploadSegment.
        if (fileInfo.getUploadBytes() > 0 && fileInfo.getUploadBytes() + 512 * 1024 >= fileInfo.getFileSize()) {
            // upload may be succeed, send check file request at first
            uploadFile(uploadVideoInfo, fileInfo, false, enableRetry);
        } else {
            LannetroLog.logDebugWithPrefix(TAG, "upload " + fileInfo.getPath()
                    + " md5=" + fileInfo.getMd5()
                    + ", name=" + fileInfo.getFileName());
            uploadSegment(uploadVideoInfo, fileInfo, enableRetry);
        }
        return false;
    }

    /**
     * Reads the "range" header. With several comma-separated ranges, each pair (element 0 start,
     * element 1 end) counts only when start < end and end > 0, so (0,100) and (200,300) give 200.
     * A single range is taken as end minus start without that check, and a missing header gives 0.
     */
    private long parseUploadedBytes(Response response) {
        // sums the byte ranges listed in the range header
        long uploadBytes = 0;
        String rangeHeader = response.header("range");
        if (rangeHeader != null) {
            if (rangeHeader.contains(",")) {
                String[] list = rangeHeader.split(",");
                for (String e : list) {
                    long[] range = DeviceUtils.parseRangeValues(e);
                    if (range[0] < range[1] && range[1] > 0) {
                        uploadBytes += range[1] - range[0];
                    }
                }
            } else {
                long[] range = DeviceUtils.parseRangeValues(rangeHeader);
                uploadBytes = range[1] - range[0];
            }
        }
        LannetroLog.logDebugWithPrefix(TAG, "header range " + response.header("range") + ", uploadBytes " + uploadBytes);
        return uploadBytes;
    }

    /**
     * Stores a positive total on the file, writes the file back into the video info and pushes the
     * overall progress.
     */
    private void updateUploadedBytes(final AfUploadVideoInfo uploadVideoInfo, final AfUploadVideoInfo.FileUploadInfo fileInfo, final long uploadedTotalBytes) {
        LannetroLog.logDebugWithPrefix(TAG, "header range " +
                ", uploadedTotalBytes " + uploadedTotalBytes +
                ", md5 " + fileInfo.getMd5());
        if (uploadedTotalBytes <= 0) {
            // error response
            return;
        }
        // record uploaded bytes
        fileInfo.setUploadBytes(uploadedTotalBytes);
        uploadVideoInfo.updateUploadFile(fileInfo);

        UploadVideoManager.getInstance().updateProgress(uploadVideoInfo.getFileUploadProcess(), uploadVideoInfo);
    }

    /**
     * Records the file's remote URL and progress, then moves on. When uploadNextFile returns true,
     * it has found no file left and started saveVideo, and markUploadError is then called as well.
     */
    private void onFileAlreadyUploaded(final AfUploadVideoInfo uploadVideoInfo, final AfUploadVideoInfo.FileUploadInfo fileInfo, final String cdnUrl) {
        // update log
        LannetroLog.logDebugWithPrefix(TAG, fileInfo.getPath() + " already uploaded in " + cdnUrl);
        fileInfo.setRemoteUrl(cdnUrl);
        UploadVideoManager.getInstance().updateProgress(uploadVideoInfo.getFileUploadProcess(), uploadVideoInfo);
        // upload next one
        if (uploadNextFile(uploadVideoInfo, true)) {
            UploadVideoManager.getInstance().markUploadError(uploadVideoInfo);
        }
    }

    /**
     * A null or empty list returns without recording anything or moving to the next file.
     * Otherwise the first entry's URL becomes the file's URL. Every photo whose md5 matches an
     * entry gets that entry's URL, so photos that share an md5 all receive it.
     */
    private void onPhotosAlreadyUploaded(final AfUploadVideoInfo uploadVideoInfo, final AfUploadVideoInfo.FileUploadInfo fileInfo,
                                         List<UploadPhotoResultBean> cdnUrlList) {
        if (cdnUrlList == null || cdnUrlList.isEmpty()) {
            return;
        }
        // update log
        LannetroLog.logDebugWithPrefix(TAG, fileInfo.getPath() + " already uploaded in " + cdnUrlList);
        fileInfo.setRemoteUrl(cdnUrlList.get(0).cdnUrl);
        // update images url
        for (UploadPhotoResultBean urlInfo : cdnUrlList) {
            for (AfPhotoInfo photo : uploadVideoInfo.getPhotoInfoList()) {
                if (!TextUtils.equals(urlInfo.md5, photo.getMd5())) {
                    continue;
                }
                photo.setRemoteUrl(urlInfo.cdnUrl);
            }
        }
        UploadVideoManager.getInstance().updateProgress(uploadVideoInfo.getFileUploadProcess(), uploadVideoInfo);
        // upload next one
        if (uploadNextFile(uploadVideoInfo, true)) {
            UploadVideoManager.getInstance().markUploadError(uploadVideoInfo);
        }
    }

    /**
     * Returns the body text, or the literal "EmptyResponse" when there is no response or body; a
     * read that fails with IOException or IllegalStateException also returns that default.
     */
    private String readResponseBody(Response response) {
        String body = "EmptyResponse";
        try {
            if (response != null && response.body() != null) {
                body = response.body().string();
                HttpUtils.getInstance().debug(response, body);
                LannetroLog.logDebugWithPrefix(TAG, "segment response:" + body + ", header range " + response.header("range"));
            }
        } catch (IOException e) {
            // ignored
        } catch (IllegalStateException ignored) {
            // ignored
        }
        return body;
    }

    /**
     * Sends the next chunk of one file and routes the answer. A 200 means the server holds the
     * whole file, a 201 means a part was accepted and the next chunk follows, and anything else is
     * a failure.
     */
    public void uploadSegment(final AfUploadVideoInfo uploadVideoInfo, final AfUploadVideoInfo.FileUploadInfo fileInfo, final boolean enableRetry) {
        if (abortIfNoNetwork(uploadVideoInfo)) {
            return;
        }

        String sessionId = fileInfo.getSessionId();
        // A new session id is built when none exists or nothing was sent yet, so md5 "abc" and
        // upload id 42 give "abc-42". resetUploadElapsedTimes gets true for a fresh session and
        // false for a resume.
        if (TextUtils.isEmpty(sessionId) || fileInfo.getUploadBytes() == 0) {
            sessionId = fileInfo.getMd5() + "-" + uploadVideoInfo.getUploadId();
            fileInfo.setSessionId(sessionId);
            fileInfo.resetUploadElapsedTimes(true);
        } else {
            fileInfo.resetUploadElapsedTimes(false);
        }
        LannetroLog.logDebugWithPrefix(TAG, sessionId + " start from " + fileInfo.getUploadBytes() + " upload " + fileInfo.getFileName());

        // The tracker may know of more bytes than the file info. If it is ahead by more than one
        // byte (2,000,000 against 1,000,000), its count is adopted, progress is pushed and the
        // method restarts, now keeping the session id because the byte count is non-zero.
        long uploadedBytes = UploadTracker.INSTANCE.getUploadedBytes(uploadVideoInfo, fileInfo);
        if (uploadedBytes > 0 && uploadedBytes - fileInfo.getUploadBytes() > 1) {
            fileInfo.setUploadBytes(uploadedBytes);
            UploadVideoManager.getInstance().updateProgress(uploadVideoInfo.getFileUploadProcess(), uploadVideoInfo);
            uploadSegment(uploadVideoInfo, fileInfo, true);
            return;
        }

        // The size is read from disk. With at most one byte left beyond the tracker's count, the
        // file is treated as sent and checked with fromCheck true, so a negative answer resets it.
        // File.length() is 0 for a missing file, which takes this branch when the tracker reports
        // 0.
        long fileSize = new File(fileInfo.getPath()).length();
        if (fileSize - uploadedBytes <= 1) {
            // upload done
            uploadFile(uploadVideoInfo, fileInfo, true, false);
            return;
        }

        // Reports the upload event to the tracker before the request goes out.
        saveUploadState(uploadVideoInfo, fileInfo);

        okHttp.uploadFileSegment(fileInfo, sessionId, new UploadCallback() {
            @Override
            public void onResponse(Response response) {
                // Every answer, including errors, counts toward the file's elapsed-times record.
                fileInfo.addUploadElapsedTimes();

                int statusCode;
                // A null response maps to -1 and is handled as a failure with body
                // "EmptyResponse".
                if (response != null) {
                    statusCode = response.code();
                } else {
                    statusCode = -1;
                }

                switch (statusCode) {
                    case HttpsURLConnection.HTTP_OK:
                        onSegmentResponse(response, fileInfo, uploadVideoInfo);
                        break;
                    case HttpsURLConnection.HTTP_CREATED:
                        // The body is read and logged but not used; progress comes from the range
                        // header.
                        readResponseBody(response);
                        onSegmentPartialResponse(response, fileInfo, uploadVideoInfo);
                        break;
                    default:
                        onSegmentFailed(statusCode, readResponseBody(response),
                                uploadVideoInfo, fileInfo, enableRetry);
                }
            }

            @Override
            public void onError(com.a.d.RequestError e) {
                fileInfo.addUploadElapsedTimes();
                // Request errors carry their code and body into the same retry path as non-2xx
                // answers.
                onSegmentFailed(e.getErrorCode(), e.getErrorBody(), uploadVideoInfo, fileInfo, enableRetry);
            }
        });
    }

    /**
     * The tracker's chunk count is recorded first, even when the network check then aborts. With
     * retry allowed the segment is sent once more with enableRetry false; otherwise
     * reportUploadError gets the code and message.
     */
    private void onSegmentFailed(int errorCode, String errorMsg, AfUploadVideoInfo uploadVideoInfo, AfUploadVideoInfo.FileUploadInfo fileInfo, boolean enableRetry) {
        clearUploadState(uploadVideoInfo, fileInfo);
        if (abortIfNoNetwork(uploadVideoInfo)) {
            return;
        }

        if (enableRetry) {
            uploadSegment(uploadVideoInfo, fileInfo, false);
        } else {
            UploadVideoManager.getInstance().reportUploadError(errorCode, errorMsg, uploadVideoInfo);
        }
    }

    private void onSegmentResponse(Response response, AfUploadVideoInfo.FileUploadInfo fileInfo, AfUploadVideoInfo uploadVideoInfo) {
        String body = readResponseBody(response);
        Type type;
        // creationType 1 expects a list of per-photo results in data; other types expect one URL
        // string.
        if (uploadVideoInfo.creationType == 1) {
            type = new TypeToken<UploadFileBean<List<UploadPhotoResultBean>>>() {
            }.getType();
        } else {
            type = new TypeToken<UploadFileBean<String>>() {
            }.getType();
        }

        UploadFileBean uploadFileBean = JsonUtils.fromJson(body, type);
        if (uploadFileBean != null) {
            switch (uploadFileBean.getCode()) {
                // Code 0 means the server has the whole file, so the range header and the full
                // size are stored. The data's type then decides whether one URL or a photo list is
                // recorded; data of neither type records nothing and does not advance.
                case 0:
                    fileInfo.setRange(response.header("range"));
                    fileInfo.setUploadBytes(fileInfo.getFileSize());
                    saveUploadBytes(uploadVideoInfo, fileInfo,
                            fileInfo.getFileSize());

                    if (uploadFileBean.getData() instanceof String) {
                        String cdnUrl = (String) uploadFileBean.getData();
                        onFileAlreadyUploaded(uploadVideoInfo, fileInfo, cdnUrl);
                    } else if (uploadFileBean.getData() instanceof List) {
                        List<UploadPhotoResultBean> cdnUrlList = (List<UploadPhotoResultBean>) uploadFileBean.getData();
                        onPhotosAlreadyUploaded(uploadVideoInfo, fileInfo, cdnUrlList);
                    }
                    break;
                // 220010 and 220012 restart the file through resetUpload and then, by falling
                // through, also show the message through handleError; 110003 only shows it.
                case 220010:
                case 220012:
                    resetUpload(uploadVideoInfo, fileInfo, "reset_" + uploadFileBean.getCode());
                    // falls through
                case 110003:
                    handleError(uploadFileBean.getMsg());
                    break;
                // Other codes are reported as an unknown error in the form code_message, so 500
                // with "fail" gives "500_fail".
                default:
                    clearUploadState(uploadVideoInfo, fileInfo);
                    UploadVideoManager.getInstance().reportUnknownError(uploadFileBean.getCode() + "_" + uploadFileBean.getMsg(), uploadVideoInfo);
                    break;
            }
        } else {
            // An empty or unparseable body is reported with the prefix "Null_" followed by the raw
            // body.
            clearUploadState(uploadVideoInfo, fileInfo);
            UploadVideoManager.getInstance().reportUnknownError("Null_" + body, uploadVideoInfo);
        }
    }

    private void onSegmentPartialResponse(Response response,
                                          AfUploadVideoInfo.FileUploadInfo fileInfo, AfUploadVideoInfo uploadVideoInfo) {
        // A positive sum stores the header and byte count and sends the next chunk with retry
        // allowed again. A sum of zero or less clears state and asks the server by md5 with
        // fromCheck true.
        long uploadBytes = parseUploadedBytes(response);
        if (uploadBytes > 0) {
            fileInfo.setRange(response.header("range"));
            updateUploadedBytes(uploadVideoInfo, fileInfo, uploadBytes);
            saveUploadBytes(uploadVideoInfo, fileInfo, uploadBytes);
            uploadSegment(uploadVideoInfo, fileInfo, true);
        } else {
            // header range is wrong, restart upload
            clearUploadState(uploadVideoInfo, fileInfo);
            uploadFile(uploadVideoInfo, fileInfo, true, true);
        }
    }

    /**
     * Each of these three helpers makes one UploadTracker call: an event report before a send, the
     * byte count after a success, and the chunk count after a failure.
     */
    private void saveUploadState(AfUploadVideoInfo uploadVideoInfo, AfUploadVideoInfo.FileUploadInfo fileInfo) {
        UploadTracker.INSTANCE.reportUploadEventAsync(uploadVideoInfo, fileInfo);
    }

    private void saveUploadBytes(AfUploadVideoInfo uploadVideoInfo, AfUploadVideoInfo.FileUploadInfo fileInfo, long uploadBytes) {
        UploadTracker.INSTANCE.recordChunkBytes(uploadVideoInfo, fileInfo, uploadBytes);
    }

    private void clearUploadState(AfUploadVideoInfo uploadVideoInfo, AfUploadVideoInfo.FileUploadInfo fileInfo) {
        UploadTracker.INSTANCE.recordChunkCount(uploadVideoInfo, fileInfo);
    }

    /**
     * Returns true when the device is offline, after marking a pending resume and reporting error
     * -99; every caller then returns at once.
     */
    private boolean abortIfNoNetwork(AfUploadVideoInfo uploadVideoInfo) {
        // the connectivity check only runs from Android 5.0 (API level 21)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!CommonUtils.isNetworkAvailable(getBaseContext(), 0L)) {
                UploadVideoManager.getInstance().setPendingResume(true);
                UploadVideoManager.getInstance().reportUploadError(-99, "network no connection", uploadVideoInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * If a file is stored under the key "whatsappFile", the post goes through the WhatsApp save
     * request; otherwise the normal save request is used.
     */
    private void saveVideo(final AfUploadVideoInfo uploadVideoInfo, final boolean enableRetry) {
        if (abortIfNoNetwork(uploadVideoInfo)) {
            return;
        }

        if (uploadVideoInfo.getUploadFile("whatsappFile") != null) {
            okHttp.saveUploadWhatsAppVideo(uploadVideoInfo, (response) -> {
                        onWhatsAppSaved(uploadVideoInfo, response);
                    },
                    (code, msg) -> {
                        onSaveWhatsAppError(uploadVideoInfo, enableRetry, code, msg);
                    });
        } else {
            okHttp.saveUploadVideo(uploadVideoInfo, (response) -> {
                        onVideoSaved(uploadVideoInfo, enableRetry, response);
                    },
                    (code, msg) -> {
                        onSaveVideoError(uploadVideoInfo, enableRetry, code, msg);
                    });
        }
    }

    /**
     * The WhatsApp save counts as success without looking at the response.
     */
    private static void onWhatsAppSaved(final AfUploadVideoInfo uploadVideoInfo, SaveVideoResponse response) {
        uploadVideoInfo.setUploadSuccess();
    }

    private void onSaveWhatsAppError(final AfUploadVideoInfo uploadVideoInfo, final boolean enableRetry, int errorCode, String errorMsg) {
        // Success is marked even on error, before the network check. After the single retry, a
        // second failure is not reported.
        uploadVideoInfo.setUploadSuccess();
        if (abortIfNoNetwork(uploadVideoInfo)) {
            return;
        }

        if (errorCode == 110003) {
            handleError(errorMsg);
            return;
        }

        if (enableRetry) {
            saveVideo(uploadVideoInfo, false);
        }
    }

    private void onVideoSaved(final AfUploadVideoInfo uploadVideoInfo, final boolean enableRetry, SaveVideoResponse response) {
        String creationId = null;
        if (response != null) {
            creationId = response.getCreationId();
        }

        // Success needs a non-empty creation id. A null response or a missing id is retried once,
        // then reported as error -100.
        if (!TextUtils.isEmpty(creationId)) {
            UploadVideoManager.getInstance().onPostSuccess(creationId, uploadVideoInfo);
        } else {
            if (enableRetry) {
                saveVideo(uploadVideoInfo, false);
            } else {
                UploadVideoManager.getInstance().reportPostError(-100, "response error", uploadVideoInfo);
            }
        }
    }

    /**
     * Same order as the other error handlers: network abort, 110003 shown without retry, one
     * retry, then reportPostError.
     */
    private void onSaveVideoError(AfUploadVideoInfo uploadVideoInfo, final boolean enableRetry, int errorCode, String errorMsg) {
        if (abortIfNoNetwork(uploadVideoInfo)) {
            return;
        }

        if (errorCode == 110003) {
            handleError(errorMsg);
            return;
        }

        if (enableRetry) {
            saveVideo(uploadVideoInfo, false);
        } else {
            UploadVideoManager.getInstance().reportPostError(errorCode, errorMsg, uploadVideoInfo);
        }
    }
}
