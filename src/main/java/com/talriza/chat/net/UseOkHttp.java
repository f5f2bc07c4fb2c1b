/*
 * Builds request URLs and JSON or form bodies for the app's backend and hands them to the
 * HttpUtils singleton. Each response goes back to the caller in one of two ways: through
 * AfHttpResultListener.AfOnResult, tagged with a fixed integer request code, or through a typed
 * DataCallback2/ErrorCallback pair. Most methods read the current token and user id from
 * UserPreferences. Some do this through the getServiceUrl, getServiceUrlBuilder and
 * createPostParams helpers; others write the values into the token and Userid fields just before
 * building a URL. The private postJson and get overloads also hand the RequestHandle to listeners
 * that implement AfHttpResultCancelListener. Upload support covers checking a file by md5, sending
 * it in segments and saving a creation from the remote URLs stored on its upload records.
 */
package com.talriza.chat.net;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.network.callback.AfHttpResultListener;
import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.network.request.RequestHandle;
import com.network.request.RequestPriority;
import com.network.upload.UploadCallback;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannetro.common.me.bean.AfListNumInfo;
import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.HashTagInfo;
import com.lannetro.common.video.AfPhotoInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.bean.MvListBean;
import com.talriza.chat.data.bean.OperationActivityInfo;
import com.talriza.chat.data.bean.PopularReqInfo;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.discover.common.bean.AfCollectInfo;
import com.talriza.chat.discover.common.bean.TimestampedItem;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.net.response.FileUploadStatus;
import com.talriza.chat.net.response.FunctionConfigData;
import com.talriza.chat.net.response.SaveVideoResponse;
import com.talriza.chat.net.response.UserDuetResponse;
import com.talriza.chat.net.response.VideoUploadStatus;
import com.talriza.chat.net.response.VideosResponse;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserPortrait;
import com.talriza.chat.ui.activity.home.bean.SelectedContentLabelGroup;
import com.talriza.chat.util.CodeChecker;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UseOkHttp {
    private static final String TAG = "UseOkHttp";
    /**
     * Base for nearly every endpoint. It ends with a slash, so paths appended to it are written
     * without a leading one; for example HOST + "user/follow" yields the base followed directly by
     * user/follow.
     */
    public static final String HOST = "https://api.video-share.example/";
    /**
     * Scratch copy of the login token, overwritten from UserPreferences at the start of each
     * method that uses it. Because every such method rewrites it before reading, it only holds
     * whatever the most recent caller loaded.
     */
    private String token;
    /**
     * Scratch copy of the current user id, refreshed from UserPreferences alongside token in the
     * same methods and read right after within the same call.
     */
    private String Userid;

    /**
     * Delegates to FileUtils2. uploadVideo uses the result both as the fileMd5 query value and as
     * part of the sign string, so both must come from the same call.
     */
    public static String getFileMD5(File file) {
        return FileUtils2.fileMd5(file);
    }

    /**
     * Delegates to FileUtils2. saveUploadVideo and uploadVideo use it to turn a concatenated
     * credential string into the sign value.
     */
    public static String getStringMD5(String string) {
        return FileUtils2.md5String(string);
    }

    /**
     * Uses form encoding, so spaces become plus signs and reserved characters are percent-escaped;
     * for example "a b&c" becomes "a+b%26c". If UTF-8 is rejected, the input is returned unchanged
     * so callers still get a usable string.
     */
    public static String encodeStringUrl(String msg) {
        String retMsg = msg;
        try {
            retMsg = URLEncoder.encode(msg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retMsg;
    }

    /**
     * Reverses encodeStringUrl, turning plus signs back into spaces. If UTF-8 is rejected, the
     * result stays null rather than falling back to the input.
     */
    public static String decodeStringUrl(String msg) {
        String retMsg = null;
        try {
            retMsg = URLDecoder.decode(msg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return retMsg;
    }

    /**
     * Concatenates host, path and a query holding the current token and user id, without encoding
     * either value. Callers add more parameters by appending "&name=value"; for example path
     * "create/file/check" gives HOST + "create/file/check?token=T&userId=U" before "&md5=..." is
     * added.
     */
    public static String getServiceUrl(String url, String host) {
        return host + url + "?token=" + UserPreferences.getInstance().getToken() + "&userId=" + UserPreferences.getInstance().getMyUserId();
    }

    /**
     * Instance shortcut used by submitReport and submitFeedback, which always target HOST.
     */
    private String getServiceUrl(String url) {
        return getServiceUrl(url, HOST);
    }

    /**
     * Unlike getServiceUrl, this adds only the token, and only when it is non-empty. It adds no
     * user id. appendEncodedPath keeps the slashes in path as they are, while appendQueryParameter
     * percent-encodes values, so callers can safely add user text through the returned builder.
     */
    public static Uri.Builder getServiceUrlBuilder(String path, String host) {
        String token = UserPreferences.getInstance().getToken();
        Uri.Builder builder = Uri.parse(host).buildUpon();
        builder.appendEncodedPath(path);
        if (!token.isEmpty()) {
            builder.appendQueryParameter("token", token);
        }
        return builder;
    }

    /**
     * Starts each JSON body as a new map so entries never leak between requests. The token key is
     * present only when a token is stored, leaving anonymous requests without it.
     */
    private Map<String, Object> createPostParams() {
        Map<String, Object> postParams = new HashMap<>();
        String token = UserPreferences.getInstance().getToken();
        if (!token.isEmpty()) {
            postParams.put("token", token);
        }
        return postParams;
    }

    /**
     * Sends the log file to a fixed upload endpoint through HttpUtils.uploadLog. When the path
     * does not exist, nothing is sent and the callback is not called.
     */
    public void uploadLog(final String filePath, String detectionResult, HttpUtils.HttpCallback callback) {
        File log = new File(filePath);
        if (log.exists()) {
            String httpUrl = "https://api.video-share.example/create/error-log/upload";
            HttpUtils.getInstance().uploadLog(httpUrl, log, detectionResult, callback);
        }
    }

    /**
     * Chooses the endpoint from the upload record's name: a record named "imageFile" goes to the
     * album zip upload, and every other record goes to the file-slice upload. The file's md5 is
     * appended so the server can match slices of the same file.
     */
    public void uploadFileSegment(AfUploadVideoInfo.FileUploadInfo fileUploadInfo, String mediaType, UploadCallback callback) {
        String url = getServiceUrl((TextUtils.equals(fileUploadInfo.getName(), "imageFile") ? "create/pic-album-zip/upload" : "create/file-slice/upload"), HOST);
        url += "&md5=" + fileUploadInfo.getMd5();
        File file = new File(fileUploadInfo.getPath());
        // the query carries the user token, so only the path is logged
        LannetroLog.logInfoWithTag(TAG, "upload file " + mediaType + " to " + url.substring(0, url.indexOf('?')));

        // Resume offset handed to HttpUtils. It stays 0 when the record has no range, so the
        // upload starts from the beginning.
        long start = 0;
        String range = fileUploadInfo.getRange();
        if (!TextUtils.isEmpty(range)) {
            // For a range holding several comma-separated parts, only the text before the first
            // comma is converted by DeviceUtils.getRangeValue; the remaining parts do not affect
            // the start offset.
            if (range.contains(",")) {
                String[] starts = range.split(",");
                if (starts.length > 0) {
                    start = DeviceUtils.getRangeValue(starts[0]);
                }

            } else {
                start = DeviceUtils.getRangeValue(range);
            }
        }

        // The local path, the server-side file name and the computed start offset all come from
        // the same FileUploadInfo, so the record must describe the file being sent.
        HttpUtils.getInstance().uploadFileSegment(url, mediaType, file, fileUploadInfo.getFileName(), start, callback);
    }

    /**
     * Saves a creation that consists only of an already uploaded file stored under the
     * "whatsappFile" key. Its remote URL is posted together with the token. When that record is
     * absent, the method returns without calling either result or error.
     */
    public void saveUploadWhatsAppVideo(AfUploadVideoInfo afUploadVideoInfo, final DataCallback2<SaveVideoResponse> result, ErrorCallback error) {
        String url = getServiceUrl("create/upload-content/save", HOST);
        Map<String, Object> postParams = createPostParams();

        AfUploadVideoInfo.FileUploadInfo whatsappFile = afUploadVideoInfo.getUploadFile("whatsappFile");
        if (whatsappFile == null) {
            return;
        }
        postParams.put("url", whatsappFile.getRemoteUrl());

        HttpUtils.getInstance().postJson(url, JsonUtils.toJson(postParams), new HttpUtils.DataCallback<>(SaveVideoResponse.class, result, error));
    }

    /**
     * Assembles the save request for a finished upload from the metadata in afUploadVideoInfo and
     * the remote URLs on its upload records. The result is parsed into SaveVideoResponse. Missing
     * files are reported through error with code 1 before any request is made.
     */
    public void saveUploadVideo(AfUploadVideoInfo afUploadVideoInfo, final DataCallback2<SaveVideoResponse> result, ErrorCallback error) {
        String url = getServiceUrl("create/creation/save", HOST);

        // sign=md5(token+ts+[视频标题]+userId) 注意:最前面的token为普通字符串,并非签名
        long ts = System.currentTimeMillis();
        // Null titles become "" so that the sign string, title and videoTitle all see the same
        // value.
        final String title = afUploadVideoInfo.title == null ? "" : afUploadVideoInfo.title;
        int videoHeight = afUploadVideoInfo.height;
        int videoWidth = afUploadVideoInfo.width;
        long videoDuration = afUploadVideoInfo.time;

        // Original dimensions replace the edited ones only for an original video whose origin
        // height equals its origin width. For example, an origin of 720 by 720 sends 720 and 720,
        // while 720 by 1280 keeps height and width from the edit.
        if (afUploadVideoInfo.is_origin_video == 1 && afUploadVideoInfo.origin_height == afUploadVideoInfo.origin_width) {
            videoHeight = afUploadVideoInfo.origin_height;
            videoWidth = afUploadVideoInfo.origin_width;
        }

        // Read once here so that the sign, the token entry and user_id use identical values even
        // if preferences change during the call.
        String token = UserPreferences.getInstance().getToken();
        String userId = UserPreferences.getInstance().getMyUserId();

        AfUploadVideoInfo.FileUploadInfo videoFileInfo = afUploadVideoInfo.getUploadFile("videoFile"); // 相册视频的值
        AfUploadVideoInfo.FileUploadInfo coverVideoFileInfo = afUploadVideoInfo.getUploadFile("coverFile");  //相册视频的封面
        AfUploadVideoInfo.FileUploadInfo audioFileInfo = afUploadVideoInfo.getUploadFile("musicFile");//音频路径
        AfUploadVideoInfo.FileUploadInfo imageFileInfo = afUploadVideoInfo.getUploadFile("imageFile");//图片
        // An image-album upload is accepted without video files. Otherwise both the video file and
        // its cover must have upload records; if either is missing, the error callback fires and
        // nothing is posted.
        if (imageFileInfo == null) {
            if (videoFileInfo == null || coverVideoFileInfo == null) {
                LannetroLog.logErrorWithPrefix(TAG, "music or video file not upload successfully");
                error.onError(1, "music or video file not found");
                return;
            }
        }

        // mv_id is always sent. It stays 0 when no id is set or when the stored id is not a valid
        // integer, in which case the exception is only printed.
        int mvId = 0;
        if (!TextUtils.isEmpty(afUploadVideoInfo.getMvId())) {
            try {
                mvId = Integer.parseInt(afUploadVideoInfo.getMvId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        // Concatenates the plain token, ts, title and user id before hashing. For example, token
        // "t", ts 1000, title "" and user id "u" hash the string "t1000u", so the server must use
        // the same ts value posted below.
        String sign = getStringMD5(token + ts + title + userId);
        Map<String, Object> postParams = createPostParams();
        postParams.put("creation_type", afUploadVideoInfo.creationType);
        // Writes the same token createPostParams may already have added, so the body carries it
        // even when stored as empty.
        postParams.put("token", token);
        postParams.put("ts", ts);
        postParams.put("title", title);
        postParams.put("user_id", userId);
        postParams.put("sign", sign);
        postParams.put("video_height", videoHeight);
        postParams.put("video_width", videoWidth);
        postParams.put("video_duration", videoDuration);
        postParams.put("mv_id", mvId);
        if (videoFileInfo != null) {
            postParams.put("video_url", videoFileInfo.getRemoteUrl());
        }
        if (coverVideoFileInfo != null) {
            postParams.put("video_cover_url", coverVideoFileInfo.getRemoteUrl());
        }
        // Cover dimensions default to the video's size. The album branch below replaces them with
        // the first photo's size.
        postParams.put("pic_cover_height", videoHeight);
        postParams.put("pic_cover_width", videoWidth);
        if (!TextUtils.isEmpty(afUploadVideoInfo.extras)) {
            postParams.put("source_h5_link", afUploadVideoInfo.extras);
        }

        if (afUploadVideoInfo.creationType == 2) {

        } else if (afUploadVideoInfo.creationType == 1) {
            // For album creations, every photo's remote URL goes into pic_album in list order.
            // When the list is null, the album keys are omitted and the video-size cover values
            // remain.
            List<AfPhotoInfo> photoInfoList = afUploadVideoInfo.getPhotoInfoList();
            if (photoInfoList != null) {
                int size = photoInfoList.size();
                String[] urls = new String[size];
                for (int i = 0; i < size; i++) {
                    urls[i] = photoInfoList.get(i).getRemoteUrl();
                }

                postParams.put("pic_album", urls);
                // The first photo determines the reported cover height and width, overwriting the
                // defaults set above.
                postParams.put("pic_cover_height", photoInfoList.get(0).getHeight());
                postParams.put("pic_cover_width", photoInfoList.get(0).getWidth());
            }
        }
        postParams.put("source_type", "ugc");
        postParams.put("visibility", afUploadVideoInfo.getVisibility());
        postParams.put("videoTitle", title);
        // A chosen library track (music_id set) takes precedence over an uploaded audio file. Both
        // paths send a fixed musicDuration of 15000, and only the uploaded-audio path sends
        // musicUrl.
        if (!TextUtils.isEmpty(afUploadVideoInfo.music_id)) {
            postParams.put("musicId", afUploadVideoInfo.music_id);
            postParams.put("musicTitle", afUploadVideoInfo.music_title);
            postParams.put("musicDuration", 15000);
        } else if (audioFileInfo != null) {
            // For user-recorded audio, the cached user's name is appended to music_title. For
            // example, music_title "original sound - " and name "Ann" give "original sound - Ann".
            String nickName = CacheManager.getInstance().getUserInfo().getName();
            postParams.put("musicTitle", afUploadVideoInfo.music_title + nickName);
            postParams.put("musicDuration", 15000);
            postParams.put("musicUrl", audioFileInfo.getRemoteUrl());
        }

        // The duet camera type is sent only together with a duet video id.
        if (!TextUtils.isEmpty(afUploadVideoInfo.duetVideoId)) {
            postParams.put("duetVideoId", afUploadVideoInfo.duetVideoId);
            postParams.put("duetCameraType", afUploadVideoInfo.duetCameraType);
        }

        // Objects.toString with a null default keeps a null sticker id as null instead of the text
        // "null", so the emptiness check skips it.
        String stickerId = java.util.Objects.toString(afUploadVideoInfo.getStickerId(), null);
        if (!TextUtils.isEmpty(stickerId)) {
            postParams.put("chartletId", stickerId);
        }
        // Zero means no front sticker, and the key is then omitted.
        if (afUploadVideoInfo.frontChartletId != 0) {
            postParams.put("frontChartletId", afUploadVideoInfo.frontChartletId);
        }
        if (!TextUtils.isEmpty(afUploadVideoInfo.getUploadId())) {
            postParams.put("clientVideoUniqueId", afUploadVideoInfo.getUploadId());
        }
        // create galas
        if (!TextUtils.isEmpty(afUploadVideoInfo.choose_flag)) {
            postParams.put("activityIconItemID", afUploadVideoInfo.choose_flag);
        }
        // Each hashtag becomes a map with its title, id and start and end positions. A null or
        // empty list sends no hashtag_list key.
        if (afUploadVideoInfo.hashTags != null && afUploadVideoInfo.hashTags.size() > 0) {
            List<Map<String, Object>> hashTagList = new ArrayList<>();
            for (HashTagInfo hashTagInfo : afUploadVideoInfo.hashTags) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("hashtag_title", hashTagInfo.getName());
                itemInfo.put("hashtag_id", hashTagInfo.getId());
                itemInfo.put("start", hashTagInfo.getStart());
                itemInfo.put("end", hashTagInfo.getEnd());


                hashTagList.add(itemInfo);
            }

            postParams.put("hashtag_list", hashTagList);
        }

        // These id lists are posted whenever they are non-null, including when they are empty.
        if (null != afUploadVideoInfo.mTextColorIdList) {
            postParams.put("textColorIdList", afUploadVideoInfo.mTextColorIdList);
        }

        if (null != afUploadVideoInfo.mPostChartletIdList) {
            postParams.put("postChartletIdList", afUploadVideoInfo.mPostChartletIdList);
        }

        // canvasBgId is sent unconditionally, so its default value reaches the server when no
        // background was chosen.
        postParams.put("canvasBgId", afUploadVideoInfo.mCanvasBgId);
        HttpUtils.getInstance().postJson(url, JsonUtils.toJson(postParams), new HttpUtils.DataCallback<>(SaveVideoResponse.class, result, error));
    }

    /**
     * Legacy single-request upload that sends the video, cover image and optional audio together.
     * All metadata goes in the query string instead of a JSON body.
     */
    @Deprecated
    public void uploadVideo(AfUploadVideoInfo info, final HttpUtils.HttpCallback callback) {
        File file = new File(info.videoFile);
        File imgFile = new File(info.picFile);
        long ts = System.currentTimeMillis();
        String videoTitle = info.title;
        int videoHeight = info.height;
        int videoWidth = info.width;
        long videoDuration = info.time;
        String encodedTitle;
        // The title is URL-encoded only for the query string. The sign below hashes the raw title,
        // so the server must decode before verifying.
        if (!TextUtils.isEmpty(videoTitle)) {
            encodedTitle = encodeStringUrl(videoTitle);
        } else {
            encodedTitle = "";
        }
        // Stored in the shared fields because the sign and URL lines below read them.
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();

        String fileMd5 = getFileMD5(file);
        String sign;
        // The title takes part in the sign only when non-empty. For example, an empty title hashes
        // token+ts+md5+height+width+duration+userId, while title "hi" inserts "hi" right after the
        // file md5.
        if (TextUtils.isEmpty(videoTitle)) {
            sign = getStringMD5(token + ts + fileMd5 + videoHeight + videoWidth + videoDuration + Userid);
        } else {
            sign = getStringMD5(token + ts + fileMd5 + videoTitle + videoHeight + videoWidth + videoDuration + Userid);
        }


        // Token, sign and user id are appended raw, and the other parameters are added below in
        // the same "&name=value" form.
        String url = "https://api.video-share.example/vshow/v3/upload/imgAndVideo?ts=" + ts + "&fileMd5=" + fileMd5
                + "&token=" + token + "&userId=" + Userid + "&sign=" + sign
                + "&videoTitle=" + encodedTitle + "&videoHeight=" + videoHeight
                + "&videoWidth=" + videoWidth + "&videoDuration=" + videoDuration;
        if (!TextUtils.isEmpty(info.tag)) {
            url += "&activityID=" + info.tag;
        }
        if (!TextUtils.isEmpty(info.choose_flag)) {
            url += "&activityIconItemID=" + info.choose_flag;
        }

        // A library track adds only query parameters. A local audio file is attached only if it
        // exists on disk; otherwise audioFile is reset to null and no music parameters are added.
        File audioFile = null;
        if (!TextUtils.isEmpty(info.music_id)) {
            url += "&musicId=" + info.music_id;
            url += "&musicTitle=" + info.music_title;
            url += "&musicDuration=" + "15000";
        } else if (!TextUtils.isEmpty(info.choose_audio)) {
            audioFile = new File(info.choose_audio);
            if (audioFile.exists()) {
                String nickName = CacheManager.getInstance().getUserInfo().getName();
                url += "&musicTitle=" + info.music_title + nickName;
                url += "&musicDuration=" + "15000";
            } else {
                audioFile = null;
            }
        }
        if (!TextUtils.isEmpty(info.duetVideoId)) {
            url += "&duetVideoId=" + info.duetVideoId;
        }
        if (!TextUtils.isEmpty(info.getUploadId())) {
            url += "&clientVideoUniqueId=" + info.getUploadId();
        }
        if (!TextUtils.isEmpty(info.getMvId())) {
            url += "&mvId=" + info.getMvId();
        }
        String stickerId = java.util.Objects.toString(info.getStickerId(), null);
        if (!TextUtils.isEmpty(stickerId)) {
            url += "&chartletId=" + stickerId;
        }
        // the query carries the user token and sign, so only the path is logged
        Log.w("HttpUtils", "video upload url:=" + url.substring(0, url.indexOf('?')));
        // A null audioFile means the upload carries only the video and cover files.
        HttpUtils.getInstance().upload(url, file, imgFile, audioFile, callback);
    }

    /**
     * Asks whether a file with this md5 is already stored. The status is parsed into
     * FileUploadStatus with request code 77.
     */
    public void checkFileUpload(String md5, DataCallback2<FileUploadStatus> result, ErrorCallback error) {
        String url = getServiceUrl("create/file/check", HOST);
        url += "&md5=" + md5;

        HttpUtils.getInstance().get(url, 77, new HttpUtils.DataCallback<>(FileUploadStatus.class, result, error));
    }

    /**
     * Asks whether a creation with the client-generated unique id already exists, so the caller
     * can avoid a duplicate save. Uses request code 76.
     */
    public void checkVideoUpload(String uniqueId, DataCallback2<VideoUploadStatus> result, ErrorCallback error) {
        String url = getServiceUrl("vshow/video/exists/check", HOST);
        url += "&client_video_unique_id=" + uniqueId;

        HttpUtils.getInstance().get(url, 76, new HttpUtils.DataCallback<>(VideoUploadStatus.class, result, error));
    }

    /**
     * Requests the share server configuration without token or user id. Both outcomes reach the
     * listener under code 21 with null extra data.
     */
    public void getShareUrl(final AfHttpResultListener result) {
        HttpUtils.getInstance().get(HOST + "play/creation/share-server/get", 21, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(21, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(21, code, error, null, null);
            }
        });
    }

    /**
     * Posts the long URL in a small JSON body. The listener receives code 70 and gets shareType
     * back as extra data in both outcomes.
     */
    public void getShortShareUrl(final String url, final int shareType, final AfHttpResultListener result) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", url);

        HttpUtils.getInstance().postJson(HOST + "shorturl/get", jsonObject.toString(), new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(70, 0, "", msg, shareType);
                LannetroLog.logDebugWithPrefix(TAG, "response: " + msg);
            }

            @Override
            public void onError(int code, String error) {
                // On failure, the message argument carries the original long url rather than the
                // error text.
                result.AfOnResult(70, code, url, null, shareType);
                LannetroLog.logDebugWithPrefix(TAG, "call fail" + code + error);
            }
        });
    }

    /**
     * @param id        hashtag_id
     * @param shareType 分享类型
     * @param h5Type    分享h5页面的类型
     * @param result    http回调
     */
    public void getCommonShareUrl(final String id, final int shareType, int h5Type, final AfHttpResultListener result) {
        String url = HOST;
        if (h5Type == AutoPlayStrings.statusViewModel) {

        } else if (h5Type == AutoPlayStrings.webEnabled) {
            // For this h5 type, the path carries the hashtag id, share type and h5 type as query
            // values.
            url += "play/creation/share-info/get?hashtag_id=" + id + "&type=" + shareType + "&share_h5_type=" + h5Type;
        } else if (h5Type == AutoPlayStrings.shrinkAnimator) {

        } else if (h5Type == AutoPlayStrings.flightAnimator) {

        }

        // Both outcomes report under code 88 and pass shareType back as extra data.
        HttpUtils.getInstance().get(url, 88, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(88, 0, "", msg, shareType);
                LannetroLog.logDebugWithPrefix(TAG, "response: " + msg);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(88, code, error, null, shareType);
                LannetroLog.logDebugWithPrefix(TAG, "call fail" + code + error);
            }
        });
    }

    /**
     * Subscribes the user to a track. The token goes in the query with no user id, and results
     * report under code 89.
     */
    public void bookMusic(final String musicId, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();

        String url = HOST + "lannetro/video/music/subscribe?token=" + token + "&music_id=" + musicId;
        HttpUtils.getInstance().get(url, 89, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(89, 0, "", msg, null);
                LannetroLog.logDebugWithPrefix(TAG, "response: " + msg);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(89, code, error, null, null);
                LannetroLog.logDebugWithPrefix(TAG, "call fail" + code + error);
            }
        });
    }

    /**
     * Queries subscription state without adding token or user id to the query; results report
     * under code 98.
     */
    public void checkbookMusic(String musicId, final AfHttpResultListener result) {
        String url = HOST + "/lannetro/video/music/subscribed/check?music_id=" + musicId;
        HttpUtils.getInstance().get(url, 98, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(98, 0, "", msg, null);
                LannetroLog.logDebugWithPrefix(TAG, "response: " + msg);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(98, code, error, null, null);
                LannetroLog.logDebugWithPrefix(TAG, "call fail" + code + error);
            }
        });
    }

    /**
     * Sends app version, SIM count, dual-SIM support, virtual SIM status and the current playback
     * quality's definition type in a single GET.
     */
    public void getCommonConfig(boolean isInit, HttpUtils.HttpCallback callback) {
        String simoSupport = DeviceUtils.getSimoSupport();
        String simoStatus = "";
        // An empty support value is sent as "-1" and a value of "1" triggers a virtual SIM status
        // lookup. Any other value is sent unchanged with an empty vsimStatus.
        if (!TextUtils.isEmpty(simoSupport)) {
            if (simoSupport.equals("1")) {
                simoStatus = DeviceUtils.getVsimStatus();
            }
        } else {
            simoSupport = "-1";
        }
        String url = HOST + "vms/app/init-config/get?version=" + VshowApplication.deviceInfo.getVersioncode() + "&simCount=" + VshowApplication.deviceInfo.getSimCount() +
                "&supportSimo=" + simoSupport + "&vsimStatus=" + simoStatus + "&definitionType=" + QualityManagerImpl.getInstance().getCurrentQuality().getDefinitionType();
        // The init call goes through the plain GET with code 41. Later refreshes use the overload
        // that takes HttpUtils.PRIORITY and the extra flags.
        if (isInit) {
            HttpUtils.getInstance().get(url, 41, callback);
        } else {
            HttpUtils.getInstance().get(url, callback, HttpUtils.PRIORITY, false, false, null, true);
        }
    }

    /**
     * Posts the caller-built string as the raw JSON body, without adding a token; results report
     * under code 61.
     */
    public void reportGoogleUtm(String params, final AfHttpResultListener result) {
        String url = HOST + "sh_v/push";
        HttpUtils.getInstance().postJson(url, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(61, 0, "", msg, null);
                LannetroLog.logDebugWithPrefix(TAG, "response: " + msg);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(61, code, error, null, null);
                LannetroLog.logDebugWithPrefix(TAG, "call fail" + code + error);
            }
        });
    }

    /**
     * Routes feed requests by type. Types 1 and 2 fetch the latest and following feeds directly.
     * Types 0 and 101 share the popular feed path below, and other types return without sending
     * anything or calling result.
     */
    public void AfGetVideoList(long page, final int type, final Object data, final boolean isBackground, SelectedContentLabelGroup tags, final AfHttpResultListener result) {
        switch (type) {
            case 0:
            case 101:
                break;
            case 1: {
                String url = HOST + "vshow/videos/latest?page=" + page;
                HttpUtils.getInstance().get(url, 1, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        // The latest feed echoes the caller's data object, unlike the following
                        // feed, which returns isBackground.
                        result.AfOnResult(type, 0, "", msg, data);
                    }

                    @Override
                    public void onError(int code, String error) {
                        result.AfOnResult(type, code, error, null, data);
                    }
                });
                return;
            }
            case 2: {
                token = UserPreferences.getInstance().getToken();
                Userid = UserPreferences.getInstance().getMyUserId();
                // The following feed reuses page as a timestamp cursor and carries token and user
                // id in the query.
                String url = HOST + "vshow/following/videolist?token=" + token + "&timestamp=" + page + "&userId=" + Userid;
                HttpUtils.getInstance().get(url, 2, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        result.AfOnResult(type, 0, "", msg, isBackground);
                    }

                    @Override
                    public void onError(int code, String error) {

                        result.AfOnResult(type, code, error, null, isBackground);
                    }
                });
                return;
            }
            default:
                return;
        }

        // Builds the extra query suffix for the popular feed. For example, with data true, express
        // id "e1", no portrait, ddl "a b" and type 0, the suffix is
        // "&express_id=e1&ddl=a%20b&loss_type=0".
        String expressId = "";
        // For types 0 and 101, data must be a non-null Boolean, since it is unboxed here to decide
        // whether the stored popular express id is sent.
        boolean isMyMind = (boolean) data;
        if (isMyMind) {
            expressId = "&express_id=" + UserPreferences.getInstance().getPopularExpressId();
        }
        // The portrait is captured before the request so that popularSuccess can clear it
        // afterwards. This way a portrait is sent until one popular response succeeds.
        final AfUserPortrait userPortrait = CacheManager.getInstance().getUserPortrait();
        if (userPortrait != null) {
            String extra = JsonUtils.toJson(userPortrait.getPortrait());
            if (!TextUtils.isEmpty(extra)) {
                // Uri.encode escapes the JSON so that its braces, quotes and ampersands cannot
                // break the query string.
                expressId += "&extra=" + Uri.encode(extra);
            }
        }
        String ddl = UserPreferences.getInstance().getPopularDdl();
        if (!TextUtils.isEmpty(ddl)) {
            expressId += "&ddl=" + Uri.encode(ddl);
        }
        // Type 101 is sent as loss_type 1 and type 0 as loss_type 0; this is the only difference
        // between the two types on the wire.
        if (type == 101) {
            expressId += "&loss_type=1";
        } else if (type == 0) {
            expressId += "&loss_type=0";
        }
        // The map is always non-null by the time the request is made. It holds the selected tag
        // JSON only when tags were given.
        Map<String, String> headers = null;
        if (tags != null) {
            headers = new HashMap<>();
            headers.put("Selected-Preference-Tags", JsonUtils.toJson(tags));
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        Boolean popularDisplay = null;

        // When the timeout config knows the popular layout, it is sent as a JSON header. The same
        // value is also kept in popularDisplay so the response hook does not need to read it back.
        if (HttpTimeOutConfig.getInstance().isHasPopularType()) {
            JSONObject jsonTemp = new JSONObject();
            popularDisplay = HttpTimeOutConfig.getInstance().isDoubleType();
            jsonTemp.put("popular_double_display", popularDisplay);
            headers.put("Lannetro-ABTest-Profile", jsonTemp.toString());
        }

        String url = HOST + "lannetro/v3/videos/popular?page=" + page + expressId;
        // The start time in elapsedRealtime is used for timing reports and as the last fallback
        // when computing the request's cost.
        final long st = SystemClock.elapsedRealtime();

        final Boolean finalIsDouble = popularDisplay;
        // The true flag asks for the hook methods below. The final argument also passes st to
        // getPopular.
        HttpUtils.getInstance().getPopular(url, new HttpUtils.HttpCallback(true) {

            // Reports the response timing under event id 100047 and returns false, leaving error
            // handling to onError.
            @Override
            public boolean onHookError(Response response) {
                EventReporter.getInstance().reportResponseTiming(100047, st, response);
                return false;
            }

            // Builds a PopularReqInfo with network speed and timing from the raw OkHttp response.
            // It returns false without delivering anything when the response, request or headers
            // are missing, or when the client header, its net_speed value or the body is missing.
            @Override
            public boolean onHookSuccess(Response response) {
                if (response == null) {
                    return false;
                }
                Request request = response.request();
                if (request == null) {
                    return false;
                }
                Headers headers = request.headers();
                if (headers == null) {
                    return false;
                }
                String startTimeHeader = request.header("X-Trassnet-Time");
                String wallTimeHeader = request.header("X-Trassnet-Time2");
                // The request tag, if any, is forwarded as the config string in PopularReqInfo.
                Object extra = request.tag();
                String headersString = "";
                if (extra != null) {
                    headersString = extra.toString();
                }
                // Cost is computed from the first source that parses. It starts from the monotonic
                // X-Trassnet-Time header, then falls back to the wall-clock X-Trassnet-Time2
                // header, then to this method's own st. For example, a header of 5000 read at
                // elapsedRealtime 5300 gives 300. A missing header reaches parseLong as null,
                // which throws NumberFormatException and moves to the next source.
                long costTime = -2;
                long now = SystemClock.elapsedRealtime();
                try {
                    costTime = now - Long.parseLong(startTimeHeader);
                } catch (NumberFormatException e) {
                    try {
                        long wallNow = System.currentTimeMillis();
                        costTime = wallNow - Long.parseLong(wallTimeHeader);
                    } catch (NumberFormatException e1) {
                        costTime = SystemClock.elapsedRealtime() - st;
                    }
                }
                // The client header's JSON must contain an integer net_speed. Without it, no
                // result is delivered from this hook.
                String contentJson = headers.get("X-Trassnet-Client");
                if (TextUtils.isEmpty(contentJson)) {
                    return false;
                }
                JsonObject jsonContentObject = JsonUtils.parseJsonObject(contentJson);
                if (jsonContentObject == null) {
                    return false;
                }
                Integer netSpeed = JsonUtils.getInteger(jsonContentObject, "net_speed");
                if (netSpeed == null) {
                    return false;
                }
                ResponseBody bt = response.body();
                if (null == bt) {
                    return false;
                }
                String rst = "";
                try {
                    // OkHttp's ResponseBody.string reads and closes the body, so the body can be
                    // consumed only once in this hook. An IOException leaves rst empty and ends
                    // the hook with false.
                    rst = bt.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(rst)) {
                    return false;
                }


                // A layout value set when the request was made takes precedence. Otherwise it is
                // read from the response's Lannetro-ABTest-Profile header; for example,
                // {"popular_double_display":true} yields true. A missing header, an unparsable
                // header or a missing key yields false, because the resulting null dereference is
                // caught.
                Boolean finalDoubleDisplay = finalIsDouble;
                if (finalDoubleDisplay == null) {
                    String content = response.header("Lannetro-ABTest-Profile", "");
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            JsonObject resultObject = JsonUtils.parseJsonObject(content);
                            if (null != resultObject) {
                                finalDoubleDisplay = resultObject.get("popular_double_display").getAsBoolean();
                            } else {
                                finalDoubleDisplay = false;
                            }
                        } catch (Exception e) {
                            finalDoubleDisplay = false;
                            e.printStackTrace();
                        }
                    } else {
                        finalDoubleDisplay = false;
                    }
                }


                popularSuccess("", rst, netSpeed, costTime, headersString, finalDoubleDisplay);
                return true;
            }

            // Clears the cached portrait only if one was sent with this request. It then reports
            // success with a PopularReqInfo carrying isBackground, speed, cost, config, layout and
            // the original type.
            private void popularSuccess(String message, String msg, int netSpeed, long costTime, String config, boolean isDoubleDisplay) {
                if (userPortrait != null) {
                    CacheManager.getInstance().clearUserPortrait();
                }
                result.AfOnResult(type, 0, message, msg, new PopularReqInfo(isBackground, netSpeed, costTime, config, isDoubleDisplay, type));
            }

            @Override
            public void onSuccess(String msg) {
                // Fallback when the hook did not deliver a result: it uses -2 for speed and cost,
                // a null config and single-column layout. An empty body produces no callback at
                // all.
                if (!TextUtils.isEmpty(msg)) {
                    popularSuccess("", msg, -2, -2, null, false);
                }
            }

            @Override
            public void onError(int code, String error) {
                // Failures pass isBackground as extra data instead of a PopularReqInfo, so the
                // listener must check the extra object's type.
                result.AfOnResult(type, code, error, null, isBackground);
            }
        }, HttpUtils.PRIORITY, false, CodeChecker.isValidCode(type), headers, false, st);
    }

    /**
     * When jumpWhere is 1, the apply-upload list is requested and page is ignored in the URL. Both
     * outcomes report code 74 and pass page back as extra data.
     */
    public void AfGetMvList(int page, int jumpWhere, final AfHttpResultListener result) {
        String url;
        if (jumpWhere == 1) {
            url = HOST + "lannetro/video/mv/list?is_apply_upload=1";
        } else {
            url = HOST + "lannetro/video/mv/list?page_id=" + page;
        }
        HttpUtils.getInstance().get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(74, 0, "", msg, page);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(74, code, error, null, page);
            }
        }, RequestPriority.MEDIUM, false, CodeChecker.isValidCode(74), null, false);
    }


    /**
     * Loads a user's own videos (type 13) or liked videos (type 14). Both go through HttpCallback
     * subclasses that parse into VideosResponse, and any other type returns without sending
     * anything.
     */
    public void AfGetPersonVideoList(long page, String userid, int type, final DataCallback2<VideosResponse> result, final ErrorCallback error) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        switch (type) {
            case 13: {
                // The video list is requested only with a token. If the second read from
                // preferences is still empty, the method returns without calling result or error.
                if (TextUtils.isEmpty(token)) {
                    token = UserPreferences.getInstance().getToken();
                    if (TextUtils.isEmpty(token)) {
                        return;
                    }
                }

                String url = HOST + "lannetro/video/v3/users/videos?token=" + token + "&timestamp=" + page + "&userId=" + Userid + "&otherid=" + userid;
                HttpUtils.getInstance().get(url, 13, new HttpUtils.HttpCallback<VideosResponse>(result, error) {
                    @Override
                    public VideosResponse parseResponse(String msg) {
                        // When the requested user is the logged-in user, the response is parsed
                        // with the variant for the user's own videos; any other id uses the plain
                        // parser.
                        return UserPreferences.isCurrentUserId(userid) ?
                                VideosResponse.fromJsonForMyself(msg) : VideosResponse.fromJson(msg);
                    }
                });

                break;
            }
            case 14: {
                // Unlike the video list, the likes list is requested even when the token is empty.
                if (TextUtils.isEmpty(token)) {
                    token = UserPreferences.getInstance().getToken();
                }
                String url = HOST + "lannetro/video/v3/users/likes?token=" + token + "&timestamp=" + page + "&userId=" + Userid + "&otherid=" + userid;
                HttpUtils.getInstance().get(url, 14, new HttpUtils.HttpCallback<VideosResponse>(result, error) {
                    @Override
                    public VideosResponse parseResponse(String msg) {
                        return VideosResponse.fromJson(msg);
                    }
                });
                break;
            }
            default:
        }
    }

    /**
     * Posts page as the timestamp cursor together with the target user id. The token goes only in
     * the query, and the response is parsed into UserProfileResponse.
     */
    public void getUserProfileVideos(long page, String userId, final DataCallback2<UserProfileResponse>
            result, final ErrorCallback error) {
        token = UserPreferences.getInstance().getToken();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("timestamp", page);
        jsonObject.addProperty("user_id", userId);
        String url = "https://api.video-share.example/vms/user-profile/list-creation?token=" + token;
        HttpUtils.getInstance().postJson(url, jsonObject.toString(), new HttpUtils.HttpCallback<UserProfileResponse>(
                result, error) {

            @Override
            protected UserProfileResponse parseResponse(String msg) {
                return UserProfileResponse.fromJson(msg);
            }
        });
    }

    /**
     * Same request shape as getUserProfileVideos, but against the liked-creations list.
     */
    public void getUserLikeVideos(long page, String userId, final DataCallback2<UserProfileResponse>
            result, final ErrorCallback error) {
        token = UserPreferences.getInstance().getToken();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("timestamp", page);
        jsonObject.addProperty("user_id", userId);
        String url = "https://api.video-share.example/vms/user-profile/list-like?token=" + token;
        HttpUtils.getInstance().postJson(url, jsonObject.toString(), new HttpUtils.HttpCallback<UserProfileResponse>(
                result, error) {

            @Override
            protected UserProfileResponse parseResponse(String msg) {
                return UserProfileResponse.fromJson(msg);
            }
        });
    }

    /**
     * Fetches another user's videos by id with no token or user id in the query, reusing request
     * code 13 and the plain VideosResponse parser.
     */
    public void AfGetPersonVideoListbyid(long page, String otherid, final DataCallback2<VideosResponse>
            result, final ErrorCallback error) {
        String url = HOST + "lannetro/video/v3/users/videos?timestamp=" + page + "&otherid=" + otherid;
        HttpUtils.getInstance().get(url, 13, new HttpUtils.HttpCallback<VideosResponse>(result, error) {
            @Override
            public VideosResponse parseResponse(String msg) {
                return VideosResponse.fromJson(msg);
            }
        });

    }

    /**
     * Type 15 loads the following list and type 16 the follower list. Both use page as a timestamp
     * cursor and echo data back, and any other type sends nothing.
     */
    public void AfGetPersonFollowList(long page, final String otherid, final int type, final Object data, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        switch (type) {
            case 15: {
                if (TextUtils.isEmpty(token)) {
                    token = UserPreferences.getInstance().getToken();
                }
                String url = HOST + "user/following-list/get?token=" + token + "&timestamp=" + page + "&userId=" + Userid + "&otherid=" + otherid;
                HttpUtils.getInstance().get(url, 15, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        result.AfOnResult(type, 0, "", msg, data);
                    }

                    @Override
                    public void onError(int code, String error) {
                        result.AfOnResult(type, code, error, null, data);
                    }
                });
                break;
            }
            case 16: {
                if (TextUtils.isEmpty(token)) {
                    token = UserPreferences.getInstance().getToken();
                }
                String url = HOST + "user/follower-list/get?token=" + token + "&timestamp=" + page + "&userId=" + Userid + "&otherid=" + otherid;
                HttpUtils.getInstance().get(url, 16, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        result.AfOnResult(type, 0, "", msg, data);
                    }

                    @Override
                    public void onError(int code, String error) {
                        result.AfOnResult(type, code, error, null, data);
                    }
                });
                break;
            }
            default:
        }
    }

    /**
     * Posts the third-party account fields as a JSON body; email is included only when non-empty.
     * Both outcomes report code 3 and echo data.
     */
    public void VShowLogin(String access_token, String gender, String icon, String name, String id, String
            email, final Object data, final AfHttpResultListener result) {
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("access_token", access_token);
        jsonObjectContent.put("gender", gender);
        jsonObjectContent.put("avatar", icon);
        jsonObjectContent.put("name", name);
        jsonObjectContent.put("id", id);
        if (!TextUtils.isEmpty(email)) {
            jsonObjectContent.put("email", email);
        }
        HttpUtils.getInstance().postJson(HOST + "user/facebook/login", jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(3, 0, "", msg, data);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(3, code, error, null, data);
            }
        });
    }

    /**
     * Uses error-handling mode 0, which constructs the callback with a false flag.
     */
    public void Follow(String url, Object data, final AfHttpResultListener result) {
        Follow(url, data, result, 0);
    }


    /**
     * The caller supplies the body, which goes to user/follow with the token and user id in the
     * query. The request is sent as code 4 with doNotCheckLogin 0.
     */
    public void Follow(String url, Object data, final AfHttpResultListener result, int errorHandleMode) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        // Marks a cancel-capable listener as not cancellable before the request starts. postJson
        // still hands it the RequestHandle, but the get overload below skips that step while the
        // flag stays false.
        cancelEnable(result);
        postJson(getServiceUrl("user/follow", HOST), url, data, result, 4, 0, errorHandleMode);
    }

    /**
     * Has an effect only for listeners that implement AfHttpResultCancelListener; plain listeners
     * are left untouched.
     */
    private void cancelEnable(final AfHttpResultListener result) {
        if (result instanceof AfHttpResultCancelListener) {
            ((AfHttpResultCancelListener) result).setCancelEnable(false);
        }
    }


    /**
     * Posts the caller-built body with token and user id in the query; both outcomes report code
     * 18 and echo data.
     */
    public void FollowList(String requestBody, final Object data, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String url = HOST + "vshow/user/followlist?token=" + token + "&userId=" + Userid;
        HttpUtils.getInstance().postJson(url, requestBody, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(18, 0, "", msg, data);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(18, code, error, null, data);
            }
        });
    }

    public void getRecommendUsersLite(final String source, final DataCallback2<List<AfUserInfo>> result, final ErrorCallback error) {
    }

    /**
     * Parses the list into AfUserInfo items through ListDataCallback under request code 63.
     */
    public void getRecommendUsers(boolean isLogin, final DataCallback2<List<AfUserInfo>> result, final ErrorCallback error) {
        String url = getServiceUrl("lannetro/recommend/v2/following", HOST);
        HttpUtils.getInstance().get(url, 63, new HttpUtils.ListDataCallback<>(AfUserInfo.class, result, error));
    }


    /**
     * The caller's type doubles as the request code reported back to the listener, so callers pick
     * their own code for like, unlike or view.
     */
    public void LikeorUnLikeorView(String requestBody, final int type, final Object data, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String url = HOST + "vshow/videos/like?token=" + token + "&userId=" + Userid;
        postJson(url, requestBody, data, result, type);
    }


    /**
     * Builds the body from the creation id and req_type. Results report code 110 with the type as
     * extra data, and a null listener is tolerated.
     */
    public void likeOrUnLikeV2(String id, int type, final AfHttpResultListener result) {
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("creation_id", id);
        requestJson.addProperty("req_type", type);
        HttpUtils.getInstance().postJson(HOST + "play/creation/like", requestJson.toString(), new HttpUtils.HttpCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                if (null != result) {
                    result.AfOnResult(110, 0, "ok", msg, type);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (null != result) {
                    result.AfOnResult(110, code, error, null, type);
                }
            }
        });
    }


    /**
     * The request is always sent, but results reach the listener only when type is 20. For any
     * other type, both success and failure are silently dropped.
     */
    public void DeleteVideo(String requestBody, final int type, final Object data, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String url = HOST + "play/creation/delete?token=" + token + "&userId=" + Userid;
        HttpUtils.getInstance().postJson(url, requestBody, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                if (type == 20) {
                    result.AfOnResult(20, 0, "", msg, data);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (type == 20) {
                    result.AfOnResult(20, code, error, null, data);
                }
            }
        });
    }

    /**
     * Uses the priority overload with priority 3 and request code 8, so the listener's AfOnResult
     * sees 8.
     */
    public void checkIsFollow(String requestBody, final Object data, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String url = HOST + "play/check-follow?token=" + token + "&userId=" + Userid;

        // The argument order is url, body, data, priority, listener, type; the int before the
        // listener is the priority, not a request code.
        postJson(url, requestBody, data, 3, result, 8);
    }


    /**
     * Convenience overloads fill in defaults down the chain: priority 0 and errorHandleMode 0 when
     * not given.
     */
    private void postJson(String url, String requestBody, final Object data, final AfHttpResultListener result, final int type, final int doNotCheckLogin) {
        postJson(url, requestBody, data, result, type, doNotCheckLogin, 0);
    }

    private void postJson(String url, String requestBody, final Object data, final int priority, final AfHttpResultListener result, final int type, final int doNotCheckLogin) {
        postJson(url, requestBody, data, priority, result, type, doNotCheckLogin, 0);
    }

    /**
     * Central POST helper without priority. Priority is fixed at 0, and only errorHandleMode 1
     * turns on the callback's flag.
     */
    private void postJson(String url, String requestBody, final Object data, final AfHttpResultListener result, final int type, final int doNotCheckLogin, final int errorHandleMode) {
        RequestHandle requestHandle = HttpUtils.getInstance().postJson(url, requestBody, doNotCheckLogin, 0, new HttpUtils.HttpCallback(errorHandleMode == 1) {
            @Override
            public void onSuccess(String msg) {
                // Success and failure both report the caller's type and echo data; only the
                // success path passes the response body.
                result.AfOnResult(type, 0, "", msg, data);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(type, code, error, null, data);
            }
        });
        // The handle is handed over whether or not cancelEnable was cleared, so cancel-capable
        // listeners can always cancel POSTs made here.
        if (result instanceof AfHttpResultCancelListener) {
            ((AfHttpResultCancelListener) result).setResult(requestHandle);
        }

    }


    /**
     * Same as the helper above, except that the caller's priority is forwarded to HttpUtils.
     */
    private void postJson(String url, String requestBody, final Object data, final int priority, final AfHttpResultListener result, final int type, final int doNotCheckLogin, final int errorHandleMode) {
        RequestHandle requestHandle = HttpUtils.getInstance().postJson(url, requestBody, doNotCheckLogin, priority, new HttpUtils.HttpCallback(errorHandleMode == 1) {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(type, 0, "", msg, data);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(type, code, error, null, data);
            }
        });
        if (result instanceof AfHttpResultCancelListener) {
            ((AfHttpResultCancelListener) result).setResult(requestHandle);
        }

    }


    private void postJson(String url, String requestBody, final Object data, final AfHttpResultListener result, final int type) {
        postJson(url, requestBody, data, result, type, 0);
    }

    private void postJson(String url, String requestBody, final Object data, final int priority, final AfHttpResultListener result, final int type) {
        postJson(url, requestBody, data, priority, result, type, 0);
    }

    /**
     * Delegates with isOnline false.
     */
    private void get(String url, final AfHttpResultListener result, final int type) {
        get(url, result, type, false);
    }

    /**
     * Wraps the listener in HttpUtils.HttpCallback with the given type and sends through
     * getForCache with isOnline passed unchanged.
     */
    private void get(String url, final AfHttpResultListener result, final int type, boolean isOnline) {
        RequestHandle requestHandle = HttpUtils.getInstance().getForCache(url, new HttpUtils.HttpCallback(result, type), isOnline);
        if (result instanceof AfHttpResultCancelListener) {
            AfHttpResultCancelListener cancelListener = (AfHttpResultCancelListener) result;
            // A cancel-capable listener receives the handle only while its cancel flag is set, so
            // a listener disabled by Follow is not given GET handles.
            if (cancelListener.isCancelEnable()) {
                cancelListener.setResult(requestHandle);
            }
        }
    }

    /**
     * The local named requestBody holds the endpoint URL and the url parameter is sent as the
     * body, matching postJson's url-then-body order. Priority is 3 and the request code is 9.
     */
    public void checkIsLike(String url, final Object data, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String requestBody = HOST + "play/check-like?token=" + token + "&userId=" + Userid;

        postJson(requestBody, url, data, 3, result, 9);
    }

    /**
     * Adds the source parameter only for positive values, so 0 or a negative source sends just the
     * video id. The result arrives through the cached get helper with code 11.
     */
    public void getVideoDetail(final String videoId, int source, final AfHttpResultListener result) {
        String url = HOST + "lannetro/video/v3/videos/detail?videoId=" + videoId;
        if (source > 0) {
            url += "&source=" + source;
        }
        get(url, result, 11);
    }


    /**
     * An empty otherid asks for the logged-in user's own counts; otherwise the target is appended
     * as otherid. The counts are parsed into AfListNumInfo under code 12.
     */
    public void getPersonListNum(String otherid, final DataCallback2<AfListNumInfo> result, final
    ErrorCallback error) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String url;
        if (TextUtils.isEmpty(otherid)) {
            url = HOST + "user/self-info/get?token=" + token + "&userId=" + Userid;
        } else {
            url = HOST + "user/self-info/get?token=" + token + "&userId=" + Userid + "&otherid=" + otherid;
        }
        HttpUtils.getInstance().get(url, 12, new HttpUtils.DataCallback(AfListNumInfo.class, result, error));
    }

    /**
     * Refreshes the shared fields, but the URL carries only user_id; the token and user id are not
     * placed in the query.
     */
    public void getPersonListNumbyid(String userId, final DataCallback2<AfListNumInfo> result, final
    ErrorCallback error) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String url = HOST + "user/user-info/get?user_id=" + userId;
        HttpUtils.getInstance().get(url, 12, new HttpUtils.DataCallback(AfListNumInfo.class, result, error));
    }

    /**
     * The body is parsed as a Long with request code 0, and the target user is appended after the
     * service query.
     */
    public void getUserReceiveLikes(String userId, final DataCallback2<Long> result, ErrorCallback error) {
        String url = getServiceUrl("user/receivelikes/get", HOST) + "&user_id=" + userId;
        HttpUtils.getInstance().get(url, 0, new HttpUtils.DataCallback(Long.class, result, error));
    }

    /**
     * Posts caller-prepared device JSON without a token; results report code 100.
     */
    public void postMobileInfo(String postdata, final AfHttpResultListener result) {
        String url = HOST + "user/device-info/report";
        HttpUtils.getInstance().postJson(url, postdata, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(100, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(100, code, error, null, null);
            }
        });
    }

    /**
     * The email is posted in a JSON body without a token; results report code 77.
     */
    public void emailCheck(String email, final AfHttpResultListener result) {
        String url = HOST + "user/email/account/check";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("email", email);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(77, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(77, code, error, null, null);
            }
        });
    }

    /**
     * The username argument is sent under the email key, name is sent empty, and is_secret is
     * fixed at 1. Results report code 78.
     */
    public void emailRegister(String username, String password, String email_access_token, final AfHttpResultListener
            result) {
        String url = HOST + "user/email/register";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("email", username);
        jsonObjectContent.put("password", password);
        jsonObjectContent.put("name", "");
        jsonObjectContent.put("email_access_token", email_access_token);
        jsonObjectContent.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(78, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(78, code, error, null, null);
            }
        });
    }

    /**
     * Posts email, password and is_secret 1 with no token; results report code 79.
     */
    public void emailLogin(String email, String password, final AfHttpResultListener result) {
        String url = HOST + "user/email/login";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("email", email);
        jsonObjectContent.put("password", password);
        jsonObjectContent.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(79, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(79, code, error, null, null);
            }
        });
    }

    /**
     * Asks the server to send a code to the address; results report code 80.
     */
    public void emailCode(String email, final AfHttpResultListener result) {
        String url = HOST + "user/email/code/get";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("email", email);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(80, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(80, code, error, null, null);
            }
        });
    }

    /**
     * Posts the new password with the verification code and access token, with is_secret 1;
     * results report code 81.
     */
    public void emailResetPwd(String email, String password, String code, String email_access_token, final
    AfHttpResultListener result) {
        String url = HOST + "user/email/password/reset";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("email", email);
        jsonObjectContent.put("password", password);
        jsonObjectContent.put("code", code);
        jsonObjectContent.put("email_access_token", email_access_token);
        jsonObjectContent.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(81, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(81, code, error, null, null);
            }
        });
    }

    /**
     * Verifies a code for the address; results report code 86.
     */
    public void emailCheckCode(String email, String code, final AfHttpResultListener result) {
        String url = HOST + "user/email/code/check";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("email", email);
        jsonObjectContent.put("code", code);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(86, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(86, code, error, null, null);
            }
        });
    }

    /**
     * The getSmsCode flag is sent unchanged under no_sms_code, along with phone, pcc and the
     * request type. Results report code 82.
     */
    public void phoneCheck(String phoneNum, String areaCode, int request_type, boolean getSmsCode, final
    AfHttpResultListener result) {
        String url = HOST + "user/phone/account/check";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("phone", phoneNum);
        jsonObjectContent.put("pcc", areaCode);
        jsonObjectContent.put("type", request_type);
        jsonObjectContent.put("no_sms_code", getSmsCode);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(82, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(82, code, error, null, null);
            }
        });
    }

    /**
     * The page argument is sent as page_size and ts as start_time. The optional context is sent as
     * comment_id only when non-empty. The result comes through the cached get helper with code 22.
     */
    public void getCommetList(String id, String pid, String context, int page, long ts, final AfHttpResultListener
            result) {
        String url = HOST + "play/creation/list-comment?" + "creation_id=" + id
                + "&parent_id=" + pid + "&page_size=" + page + "&start_time=" + ts;
        if (!TextUtils.isEmpty(context)) {
            url = url + "&comment_id=" + context;
        }
        get(url, result, 22);
    }

    /**
     * Posts the caller-built comment body with token and user id in the query; results report code
     * 23.
     */
    public void postCommet(String requestBody, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String url = HOST + "play/creation/comment?token=" + token + "&userId=" + Userid;
        HttpUtils.getInstance().postJson(url, requestBody, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(23, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(23, code, error, null, null);
            }
        });
    }

    /**
     * Same shape as postCommet against the comment-like endpoint; results report code 62.
     */
    public void postCommetLike(String requestBody, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String url = HOST + "play/creation/like-comment?token=" + token + "&userId=" + Userid;
        HttpUtils.getInstance().postJson(url, requestBody, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(62, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(62, code, error, null, null);
            }
        });
    }

    /**
     * Sends the report as a GET whose query carries the creation id and report type; results
     * report code 25.
     */
    public void getReportVideo(String videoid, int report, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String url = HOST + "play/creation/inform?token=" + token +
                "&userId=" + Userid + "&creation_id=" + videoid + "&report_type=" + report;
        HttpUtils.getInstance().get(url, 25, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(25, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(25, code, error, null, null);
            }
        });
    }

    /**
     * Uses a local user id instead of the shared Userid field. Results report code 111 with null
     * extra data, and a null listener is tolerated.
     */
    public void dislikeV2(String id, AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        String userId = UserPreferences.getInstance().getMyUserId();
        String url = HOST + "play/creation/dislike?token=" + token +
                "&userId=" + userId + "&creation_id=" + id;
        HttpUtils.getInstance().get(url, 111, new HttpUtils.HttpCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                if (null != result) {
                    result.AfOnResult(111, 0, "", msg, null);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (null != result) {
                    result.AfOnResult(111, code, error, null, null);
                }
            }
        });
    }


    /**
     * Lists a hashtag's creations by page and order type, parsed into UserProfileResponse under
     * code 26.
     */
    public void getInvestVideoList(String hashtag_id, int page_id, int order_type, final DataCallback2<UserProfileResponse>
            result, final ErrorCallback error) {
        String url = HOST + "vms/search/hashtag/list-creation?hashtag_id=" + hashtag_id + "&page_id=" + page_id + "&order_type=" + order_type;
        HttpUtils.getInstance().get(url, 26, new HttpUtils.HttpCallback<UserProfileResponse>(result, error) {
            @Override
            public UserProfileResponse parseResponse(String msg) {
                return UserProfileResponse.fromJson(msg);
            }
        });
    }

    /**
     * Parses the "data" member into AfInvestInfo; unparsable JSON yields null from parseResponse.
     */
    public void getInvestDetial(String hashtag_id, final DataCallback2<AfInvestInfo> result, final ErrorCallback error) {
        String url = HOST + "vms/search/hashtag/get?hashtag_id=" + hashtag_id;
        HttpUtils.getInstance().get(url, 27, new HttpUtils.HttpCallback<AfInvestInfo>(result, error) {
            @Override
            public AfInvestInfo parseResponse(String msg) {
                JsonObject jsonObject = JsonUtils.parseJsonObject(msg);
                if (jsonObject == null) {
                    return null;
                }

                return AfInvestInfo.parseFromJson(jsonObject.get("data"));
            }
        });
    }

    /**
     * Same pattern as getInvestDetial for a duet record, under code 72.
     */
    public void getDuetDetial(String  duet_video_id, final DataCallback2<AfDuetInfo> result, final ErrorCallback error) {
        String url = HOST + "lannetro/video/duet/detail?" + "duet_video_id=" + duet_video_id;
        HttpUtils.getInstance().get(url, 72, new HttpUtils.HttpCallback<AfDuetInfo>(result, error) {
            @Override
            public AfDuetInfo parseResponse(String msg) {
                JsonObject jsonObject = JsonUtils.parseJsonObject(msg);
                if (jsonObject == null) {
                    return null;
                }

                return AfDuetInfo.parseFromJson(jsonObject.get("data"));
            }
        });
    }

    /**
     * Uses IMMEDIATE priority and passes true as the first flag of the extended get, unlike most
     * lookups here.
     */
    public void getHelperMenu(int type, final DataCallback2<List<HelperInfo>> result, final ErrorCallback error) {
        String url = getServiceUrl("user/inform/config/list", HOST) + "&data_type=" + type;
        HttpUtils.getInstance().get(url, new HttpUtils.ListDataCallback<>(HelperInfo.class, result, error), RequestPriority.IMMEDIATE, true, false, null, false);
    }

    /**
     * Sends a multipart form with text fields and numbered file parts, and returns the
     * RequestHandle so the caller can cancel the submission.
     */
    public RequestHandle submitReport(int reportType, String description, String creationId, String contact, List<File> files
            , DataCallback2<BaseResponse> result, ErrorCallback error) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("inform_type", String.valueOf(reportType));
        parameters.put("description", description);
        if (!TextUtils.isEmpty(creationId)) {
            parameters.put("creation_id", creationId);
        }
        if (!TextUtils.isEmpty(contact)) {
            parameters.put("contact", contact);
        }

        Map<String, File> fileParameters = new HashMap<>();
        // Files are named file1, file2 and so on in list order; for example, two files become
        // file1 and file2, grouped under "fileparam".
        int i = 1;
        for (File file : files) {
            fileParameters.put("file" + (i++), file);
        }

        return HttpUtils.getInstance().postForm(getServiceUrl("play/creation/inform"), parameters, "fileparam", fileParameters, new HttpUtils.BaseResponseCallback(result, error));
    }

    @Deprecated
    public void submitFeedback(int reportType, String description, String contact, List<File> files, int score, final AfHttpResultListener result) {
        //FIXME do not use in future.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("type", String.valueOf(reportType));
        parameters.put("description", description);
        // A score is included only when positive, so 0 means no rating.
        if (score > 0) {
            parameters.put("score", String.valueOf(score));
        }
        if (!TextUtils.isEmpty(contact)) {
            parameters.put("contact", contact);
        }

        Map<String, File> fileParameters = new HashMap<>();
        int i = 1;
        for (File file : files) {
            fileParameters.put("file" + (i++), file);
        }

        // BaseHttpCallback reports code 24 with null extra data.
        HttpUtils.getInstance().postForm(getServiceUrl("user/feedback"), parameters, "fileparam", fileParameters, new BaseHttpCallback(24, result));
    }


    /**
     * Loads one icon group and reports through HttpCallback with code 28.
     */
    public void getGalasData(String group_id, AfHttpResultListener result) {
        HttpUtils.getInstance().get(HOST + "lannetro/v2/activityicons?icon_group_id=" + group_id, 28, new HttpUtils.HttpCallback(result, 28));
    }

    /**
     * Adapts HttpCallback to the listener interface by reporting a fixed request code with null
     * extra data for both outcomes. As an inner class, it holds a reference to the enclosing
     * UseOkHttp.
     */
    class BaseHttpCallback extends HttpUtils.HttpCallback<String> {

        private AfHttpResultListener mResult;
        private int mRequest;

        BaseHttpCallback(int mRequest, AfHttpResultListener mResult) {
            this.mResult = mResult;
            this.mRequest = mRequest;
        }

        @Override
        public void onSuccess(String msg) {
            mResult.AfOnResult(mRequest, 0, "", msg, null);
        }

        @Override
        public void onError(int code, String error) {
            mResult.AfOnResult(mRequest, code, error, null, null);
        }
    }

    /**
     * Posts the push token content through the postJson chain with request code 0 and null data.
     */
    public void reportFcmToken(String content, AfHttpResultListener result) {
        postJson(getServiceUrl("msg/fcm/report", HOST), content, null, result, 0);
    }

    /**
     * Language and timezone are always added, and gender only when non-empty. The topic strings
     * are parsed by ListDataCallback under code 67, and the handle is returned for cancellation.
     */
    public RequestHandle getFcmTopics(String language, String timezone, String gender, DataCallback2<List<String>> result, ErrorCallback error) {
        Uri.Builder uriBuilder = getServiceUrlBuilder("msg/fcm/config/topics", HOST);
        uriBuilder.appendQueryParameter("language", language);
        uriBuilder.appendQueryParameter("timezone", timezone);
        if (!TextUtils.isEmpty(gender)) {
            uriBuilder.appendQueryParameter("gender", gender);
        }
        return HttpUtils.getInstance().get(uriBuilder.toString(), 67, new HttpUtils.ListDataCallback<>(String.class, result, error));
    }

    /**
     * Forwards the raw body to result and failures to error, skipping either callback when it is
     * null. The version travels as ver so the server can compare it with what the app holds.
     */
    public void getPermanentNotification(final long version, final DataCallback2<String> result, final ErrorCallback error) {
        HttpUtils.HttpCallback httpCallback = new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                if (result != null) {
                    result.onDone(msg);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (error != null) {
                    error.onError(code, desc);
                }
            }
        };
        HttpUtils.getInstance().get(HOST + "omp/message/permanent/v2/pull?ver=" + version, httpCallback, RequestPriority.MEDIUM, false, true, null, false);
    }

    /**
     * Uses request code 0 and a DataCallback built with an extra false argument.
     */
    public void getFunctionConfig(final DataCallback2<FunctionConfigData> result, final ErrorCallback error) {
        HttpUtils.getInstance().get(HOST + "omp/common/config/pull", 0, new HttpUtils.DataCallback<FunctionConfigData>(FunctionConfigData.class, result, error, false));
    }

    /**
     * Sends the token in the JSON body rather than the query, together with the account id and
     * account token; results report code 40.
     */
    public void reporttoken(String fbToken, String fbId, final AfHttpResultListener result) {
        String url = HOST + "lannetro/recommend/v2/reporttoken";
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("token", token);
        jsonObjectContent.put("fbId", fbId);
        jsonObjectContent.put("fbToken", fbToken);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(40, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(40, code, error, null, null);
            }
        });
    }

    /**
     * Reports event_type 1 for the click id and logs the body before sending. A null ErrorCallback
     * is passed, so failures reach no caller.
     */
    public void sendThirdAppClickAction(String click_id, final DataCallback2<BaseResponse> result) {
        Uri.Builder uriBuilder = getServiceUrlBuilder("lannetro/advert/report/event", HOST);
        Map<String, Object> map = new HashMap<>();
        map.put("click_id", click_id);
        map.put("event_type", 1);
        LannetroLog.logDebugWithPrefix(TAG, "click :  " + JsonUtils.toJson(map));
        HttpUtils.getInstance().postJson(uriBuilder.toString(), JsonUtils.toJson(map), new HttpUtils.BaseResponseCallback(result, null));
    }

    /**
     * Parses the banner list into AfBannerInfo items under code 42.
     */
    public void getBannerList(final DataCallback2<List<AfBannerInfo>> result, final ErrorCallback error) {
        HttpUtils.getInstance().get(HOST + "lannetro/banner/v2/getlist", 42, new HttpUtils.ListDataCallback<>(AfBannerInfo.class, result, error));
    }

    /**
     * Builds a partial profile update in which empty values are omitted through setJson, so only
     * provided fields change on the server.
     */
    public void editProfile(String icon, String nick, String sex, String birthday, String
            userBio, String userVstatusId, final HttpUtils.HttpCallback callback) {
        String url = HOST + "user/profile/update";
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        String userShortId = CacheManager.getInstance().getUserInfo().getId();
        JSONObject jsonObjectContent = new JSONObject();
        setJson(jsonObjectContent, "avatarUrl", icon);
        setJson(jsonObjectContent, "name", nick);
        setJson(jsonObjectContent, "sex", sex);
        setJson(jsonObjectContent, "birthday", birthday);
        setJson(jsonObjectContent, "userBio", userBio);
        setJson(jsonObjectContent, "userVstatusId", userVstatusId);
        // The cached short id is sent as a number; for example, "12345" becomes 12345. A
        // non-numeric id is logged and left out instead of failing the update.
        if (!TextUtils.isEmpty(userShortId)) {
            try {
                jsonObjectContent.put("userShortId", Long.parseLong(userShortId));
            } catch (NumberFormatException e) {
                LannetroLog.logErrorWithPrefix(TAG, "editProfile: " + e);
            }
        }
        setJson(jsonObjectContent, "userId", Userid);
        HttpUtils.getInstance().postJson(url + "?token=" + token, jsonObjectContent.toJSONString(), callback);
    }

    /**
     * Posts a log batch with caller headers at MEDIUM priority; results report code 51.
     */
    public void uploadLog1Min(String requestBody, Map<String, String> headers, final AfHttpResultListener result) {
        String url = HOST + "lannetro/server/report/log";

        HttpUtils.getInstance().postJson(url, requestBody, 0L, 0, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(51, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(51, code, error, null, null);
            }
        }, RequestPriority.MEDIUM, headers);
    }

    /**
     * Same as uploadLog1Min except for the client log path. Both report code 51, so the listener
     * cannot tell them apart by code.
     */
    public void uploadLog1MinX(String requestBody, Map<String, String> headers, final AfHttpResultListener result) {
        String url = HOST + "lannetro/client/report/log";
        HttpUtils.getInstance().postJson(url, requestBody, 0L, 0, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(51, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(51, code, error, null, null);
            }
        }, RequestPriority.MEDIUM, headers);
    }

    /**
     * Parses the "data" member into AfMusicColletInfo under code 45, returning null when the body
     * is not JSON.
     */
    public void getMusicCollectDetial(String musicId, final DataCallback2<AfMusicColletInfo> result, final ErrorCallback error) {
        HttpUtils.getInstance().get(HOST + "lannetro/video/music/detail?music_id=" + musicId, 45, new HttpUtils.HttpCallback<AfMusicColletInfo>(result, error) {
            @Override
            public AfMusicColletInfo parseResponse(String msg) {
                JsonObject jsonObject = JsonUtils.parseJsonObject(msg);
                if (jsonObject == null) {
                    return null;
                }

                return AfMusicColletInfo.parseFromJson(jsonObject.get("data"));
            }
        });
    }

    public void addMusicCollect(String videoId, int updateTime, AfHttpResultListener result) {
    }

    /**
     * Pages through videos using a track, parsed through VideosResponse, and hands the caller just
     * its data list under code 46.
     */
    public void getMusicCollectVideoList(String videoId, String musicId, int pageId, int order_type
            , final DataCallback2<List<AfVideoInfo>> result, final ErrorCallback error) {
        HttpUtils.getInstance().get(HOST + "lannetro/video/music/videolist?video_id=" + videoId + "&music_id=" + musicId + "&page_id=" + pageId + "&order_type=" + order_type, 46, new HttpUtils.HttpCallback<List<AfVideoInfo>>(result, error) {
            @Override
            public List<AfVideoInfo> parseResponse(String msg) {
                VideosResponse response = VideosResponse.fromJson(msg);

                return response.getData();
            }
        });
    }

    /**
     * Builds the URL from the duet id, page and order type, and parses it the same way as
     * getMusicCollectVideoList under code 73.
     */
    public void getDuetVideoList(String videoId, String duetVideoId, int pageId, int order_type
            , final DataCallback2<List<AfVideoInfo>> result, final ErrorCallback error) {
        HttpUtils.getInstance().get(HOST + "lannetro/video/duet/videolist?duet_video_id="+ duetVideoId + "&page_id=" + pageId + "&order_type=" + order_type, 73, new HttpUtils.HttpCallback<List<AfVideoInfo>>(result, error) {
            @Override
            public List<AfVideoInfo> parseResponse(String msg) {
                VideosResponse response = VideosResponse.fromJson(msg);

                return response.getData();
            }
        });
    }

    /**
     * The token goes in the query and the id and new title in the body; results report code 47.
     */
    public void updateMusicTitle(String musicId, String title, final AfHttpResultListener result) {
        String url = HOST + "lannetro/video/music/updatetitle";
        token = UserPreferences.getInstance().getToken();
        Userid = UserPreferences.getInstance().getMyUserId();
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("music_id", musicId);
        jsonObjectContent.put("title", title);
        HttpUtils.getInstance().postJson(url + "?token=" + token, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(47, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(47, code, error, null, null);
            }
        });
    }

    /**
     * Returns an empty list when the body is not JSON.
     */
    public void getCollectList(int page, final DataCallback2<List<AfCollectInfo>> data, final ErrorCallback error) {
        String url = HOST + "lannetro/video/v2/aggs/aggslist?page_id=" + page;
        HttpUtils.getInstance().get(url, 49, new HttpUtils.HttpCallback<List<AfCollectInfo>>(data, error) {
            @Override
            public List<AfCollectInfo> parseResponse(String msg) {
                List<AfCollectInfo> collectInfos = new ArrayList<>();

                JsonObject jsonObject = JsonUtils.parseJsonObject(msg);
                if (jsonObject == null) {
                    return collectInfos;
                }

                // A missing or non-array data member, or a bad item, ends the loop with its
                // exception caught.
                try {
                    for (JsonElement item : jsonObject.getAsJsonArray("data")) {
                        collectInfos.add(AfCollectInfo.parseFromJson(item));
                    }
                } catch (Exception e) {
                    // items parsed before the failure are kept
                }

                return collectInfos;
            }

        });
    }

    /**
     * The query is form-encoded before use; if encoding fails, the raw text is sent. Both outcomes
     * report code 50 with a TimestampedItem that echoes the search arguments.
     */
    public void searchList(final String searchStr, final int tab_index, final int size, final long page, final AfHttpResultListener result) {
        String tag_encode = searchStr;
        try {
            tag_encode = URLEncoder.encode(searchStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = HOST + "vms/search/search-keyword?query=" + tag_encode + "&dataType=" + tab_index + "&pageSize=" + size
                + "&pageIndex=" + page;
        HttpUtils.getInstance().get(url, 50, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(50, 0, "", msg,
                        new TimestampedItem(searchStr, tab_index, size, page));
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(50, code, error, null,
                        new TimestampedItem(searchStr, tab_index, size, page));
            }
        });
    }

    /**
     * Sends one image with its index through HttpUtils.uploadImage, with the token in the query.
     */
    public void uploadImage(File file, int index, HttpUtils.HttpCallback callback) {
        String url = HOST + "create/file/upload";
        String token = UserPreferences.getInstance().getToken();
        HttpUtils.getInstance().uploadImage(url + "?token=" + token, file, index, callback);
    }

    /**
     * Skips null and empty values, so callers can pass optional fields without checking them
     * first.
     */
    public void setJson(JSONObject jsonObjectContent, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            jsonObjectContent.put(key, value);
        }
    }

    /**
     * Reports a click with activity type and event index; failures go to no caller.
     */
    public void reportActivityEvent(int index, int activity_id, final DataCallback2<BaseResponse> result) {
        Uri.Builder uriBuilder = getServiceUrlBuilder("lannetro/operate/activity/report/event", HOST);
        Map<String, Object> map = new HashMap<>();
        map.put("activity_type", activity_id);
        map.put("event_type", index);
        LannetroLog.logDebugWithPrefix(TAG, "click :  " + JsonUtils.toJson(map));
        HttpUtils.getInstance().postJson(uriBuilder.toString(), JsonUtils.toJson(map), new HttpUtils.BaseResponseCallback(result, null));
    }

    /**
     * The body starts from createPostParams, so the token appears both in the query and in the
     * body, next to the copied code and an empty display_id.
     */
    public void reportInviteCode(String code, final DataCallback2<BaseResponse> data, final ErrorCallback error) {
        Uri.Builder uriBuilder = getServiceUrlBuilder("lannetro/operate/activity/week/report/user/copy", HOST);
        Map<String, Object> map = createPostParams();

        map.put("user_copy", code);
        map.put("event_type", 1);
        map.put("display_id", "");
        HttpUtils.getInstance().postJson(uriBuilder.toString(), JsonUtils.toJson(map), new HttpUtils.BaseResponseCallback(data, error));
    }

    /**
     * Parses the config into OperationActivityInfo under code 69 and returns the handle.
     */
    public RequestHandle getOperationActivity(final DataCallback2<OperationActivityInfo> result, final ErrorCallback error) {
        Uri.Builder uriBuilder = getServiceUrlBuilder("lannetro/operate/activity/common/config", HOST);
        return HttpUtils.getInstance().get(uriBuilder.toString(), 69, new HttpUtils.DataCallback<>
                (OperationActivityInfo.class, result, error));
    }

    /**
     * Reports the reward config through HttpCallback with code 36 and returns the handle.
     */
    public RequestHandle getLotteryInfo(AfHttpResultListener result) {
        Uri.Builder uriBuilder = getServiceUrlBuilder("lannetro/operate/activity/reward/config", HOST);
        return HttpUtils.getInstance().get(uriBuilder.toString(), 36, new HttpUtils.HttpCallback(result, 36));
    }

    /**
     * The task type is always sent, and share_id only when extraId is non-empty; results report
     * code 37.
     */
    public RequestHandle addLotteryOpportunity(int type, String extraId, AfHttpResultListener result) {
        Uri.Builder uriBuilder = getServiceUrlBuilder("lannetro/operate/activity/reward/getchance", HOST);
        uriBuilder.appendQueryParameter("task_type", String.valueOf(type));
        if (!TextUtils.isEmpty(extraId)) {
            uriBuilder.appendQueryParameter("share_id", extraId);
        }
        return HttpUtils.getInstance().get(uriBuilder.toString(), 37, new HttpUtils.HttpCallback(result, 37));
    }

    /**
     * Uses the cached get helper with code 48 and passes isOnline through to getForCache.
     */
    public void getMusicList(int curPage, AfHttpResultListener result, boolean isOnline) {
        String url = HOST + "lannetro/video/music/online?page_id=" + curPage;
        get(url, result, 48, isOnline);
    }

    /**
     * Requests an SMS code with a fixed package value in the body; results report code 54.
     */
    public void getSMSCode(String pcc, String phone, int type, final AfHttpResultListener result) {
        String url = HOST + "user/sms/code/get";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("pcc", pcc);
        jsonObjectContent.put("phone", phone);
        jsonObjectContent.put("type", type);
        jsonObjectContent.put("package", "com.lannetro.status");
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(54, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(54, code, error, null, null);
            }
        });
    }

    /**
     * Checks the SMS code for the phone and type; results report code 55.
     */
    public void checkSMSCode(String pcc, String phone, String code, int type, final AfHttpResultListener result) {
        String url = HOST + "user/sms/code/check";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("pcc", pcc);
        jsonObjectContent.put("phone", phone);
        jsonObjectContent.put("code", code);
        jsonObjectContent.put("type", type);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(55, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(55, code, error, null, null);
            }
        });
    }

    /**
     * The username goes under name with is_secret 1 and the SMS access token; results report code
     * 56.
     */
    public void phoneRegister(String username, String password, String sms_access_token, final AfHttpResultListener
            result) {
        String url = HOST + "user/phone/register";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("name", username);
        jsonObjectContent.put("password", password);
        jsonObjectContent.put("sms_access_token", sms_access_token);
        jsonObjectContent.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(56, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(56, code, error, null, null);
            }
        });
    }

    /**
     * Posts pcc, phone and password with is_secret 1; results report code 57.
     */
    public void phoneLogin(String pcc, String phone, String password, final AfHttpResultListener result) {
        String url = HOST + "user/phone/login";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("pcc", pcc);
        jsonObjectContent.put("phone", phone);
        jsonObjectContent.put("password", password);
        jsonObjectContent.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(57, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(57, code, error, null, null);
            }
        });
    }

    /**
     * The SMS access token identifies the account, so no phone number is sent; results report code
     * 58.
     */
    public void phoneResetPassword(String password, String sms_access_token, final AfHttpResultListener result) {
        String url = HOST + "user/password/reset";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("password", password);
        jsonObjectContent.put("sms_access_token", sms_access_token);
        jsonObjectContent.put("is_secret", 1);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(58, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(58, code, error, null, null);
            }
        });
    }

    /**
     * Password and is_secret are added only when a password is given, so binding can happen
     * without setting one; results report code 59.
     */
    public void phoneBind(String password, String sms_access_token, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        String url = HOST + "user/phone/bind";
        JSONObject jsonObjectContent = new JSONObject();
        jsonObjectContent.put("sms_access_token", sms_access_token);
        if (!TextUtils.isEmpty(password)) {
            jsonObjectContent.put("password", password);
            jsonObjectContent.put("is_secret", 1);
        }
        HttpUtils.getInstance().postJson(url + "?token=" + token, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(59, 0, "", msg, null);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(59, code, error, null, null);
            }
        });
    }

    /**
     * Same optional-password rule as phoneBind; results report code 104, and a null listener is
     * tolerated.
     */
    public void emailBind(String password, String email_access_token, String email, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        String url = HOST + "user/email/bind";
        JsonObject jsonObjectContent = new JsonObject();
        jsonObjectContent.addProperty("email", email);
        jsonObjectContent.addProperty("email_access_token", email_access_token);
        if (!TextUtils.isEmpty(password)) {
            jsonObjectContent.addProperty("password", password);
            jsonObjectContent.addProperty("is_secret", 1);
        }
        HttpUtils.getInstance().postJson(url + "?token=" + token, jsonObjectContent.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                if (null != result) {
                    result.AfOnResult(104, 0, "", msg, null);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (null != result) {
                    result.AfOnResult(104, code, error, null, null);
                }
            }
        });
    }

    /**
     * Posts the external account fields without adding a token to the URL; results report code
     * 105, and a null listener is tolerated.
     */
    public void facebookBind(String access_token, String gender, String avatar, String name, String id, final AfHttpResultListener result) {
        String url = HOST + "user/facebook/bind?";
        JsonObject jsonObjectContent = new JsonObject();
        jsonObjectContent.addProperty("access_token", access_token);
        jsonObjectContent.addProperty("gender", gender);
        jsonObjectContent.addProperty("avatar", avatar);
        jsonObjectContent.addProperty("name", name);
        jsonObjectContent.addProperty("id", id);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                if (null != result) {
                    result.AfOnResult(105, 0, "", msg, null);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (null != result) {
                    result.AfOnResult(105, code, error, null, null);
                }
            }
        });
    }

    /**
     * Same pattern with email included; results report code 106.
     */
    public void googleBind(String access_token, String avatar, String name, String id, String email, AfHttpResultListener result) {
        String url = HOST + "user/google/bind?";
        JsonObject jsonObjectContent = new JsonObject();
        jsonObjectContent.addProperty("access_token", access_token);
        jsonObjectContent.addProperty("avatar", avatar);
        jsonObjectContent.addProperty("name", name);
        jsonObjectContent.addProperty("id", id);
        jsonObjectContent.addProperty("email", email);
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                if (null != result) {
                    result.AfOnResult(106, 0, "", msg, null);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (null != result) {
                    result.AfOnResult(106, code, error, null, null);
                }
            }
        });
    }

    /**
     * The comment id is sent in the query and echoed back as extra data in both outcomes under
     * code 83.
     */
    public void deleteComment(String comment_id, final AfHttpResultListener result) {
        token = UserPreferences.getInstance().getToken();
        String url = HOST + "play/creation/delete-comment?token=" + token + "&comment_id=" + comment_id;
        HttpUtils.getInstance().get(url, 83, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(83, 0, "", msg, comment_id);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(83, code, error, null, comment_id);
            }
        });
    }

    /**
     * Null fields are left out of the body, and email is left out when empty. Both outcomes report
     * code 60 and echo data.
     */
    public void googleLogin(String access_token, String gender, String avatar, String name, String id, String
            email, final Object data, final AfHttpResultListener result) {
        String url = HOST + "user/google/login";
        JSONObject jsonObjectContent = new JSONObject();
        if (access_token != null) {
            jsonObjectContent.put("access_token", access_token);
        }

        if (gender != null) {
            jsonObjectContent.put("gender", gender);
        }

        if (avatar != null) {
            jsonObjectContent.put("avatar", avatar);
        }

        if (name != null) {
            jsonObjectContent.put("name", name);
        }

        if (id != null) {
            jsonObjectContent.put("id", id);
        }
        if (!TextUtils.isEmpty(email)) {
            jsonObjectContent.put("email", email);
        }
        HttpUtils.getInstance().postJson(url, jsonObjectContent.toJSONString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(60, 0, "", msg, data);
            }

            @Override
            public void onError(int code, String error) {
                result.AfOnResult(60, code, error, null, data);
            }
        });
    }

    /**
     * Records a statistics event before the request, and a result event afterwards in both
     * outcomes, even when the listener is null. The result event carries code "0" on success, or
     * the error code and message on failure.
     */
    public void visitorLogin(final AfHttpResultListener result) {
        StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("dev_user_visitor_login");
        StatisticsSdk.INSTANCE.add(statisticsEvent);
        String url = HOST + "user/visitor/login";
        HttpUtils.getInstance().postJson(url, "{}", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                if (null != result) {
                    result.AfOnResult(102, 0, "", msg, null);
                }
                StatisticsEvent statisticsEvent = new StatisticsEvent();
                statisticsEvent.setEventName("dev_user_visitor_login_result");
                HashMap<String, String> maps = new HashMap<>();
                maps.put("code", "0");
                statisticsEvent.setEventParams(maps);
                StatisticsSdk.INSTANCE.add(statisticsEvent);
            }

            @Override
            public void onError(int code, String error) {
                if (null != result) {
                    result.AfOnResult(102, code, error, null, null);
                }
                StatisticsEvent statisticsEvent = new StatisticsEvent();
                statisticsEvent.setEventName("dev_user_visitor_login_result");
                HashMap<String, String> maps = new HashMap<>();
                maps.put("code", String.valueOf(code));
                maps.put("msg", error);
                statisticsEvent.setEventParams(maps);
                StatisticsSdk.INSTANCE.add(statisticsEvent);
            }
        });
    }

    /**
     * Posts the bind type and info to check an existing visitor binding; results report code 103.
     */
    public void visitorCheck(int bind_type, String bind_info, final AfHttpResultListener result) {
        JsonObject jsonObjectContent = new JsonObject();
        jsonObjectContent.addProperty("bind_type", bind_type);
        jsonObjectContent.addProperty("bind_info", bind_info);

        HttpUtils.getInstance().postJson(HOST + "user/visitor/check-bind",
                jsonObjectContent.toString(), new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        if (null != result) {
                            result.AfOnResult(103, 0, "", msg, null);
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (null != result) {
                            result.AfOnResult(103, code, error, null, null);
                        }
                    }
                });
    }

    /**
     * Parses into MvListBean. When parsing yields null, a placeholder with code -100 and message
     * "invalid response" is returned instead. The raw body is always attached as origin data.
     */
    public void mvList(final DataCallback2<MvListBean> dataCallback, final ErrorCallback errorCallback) {
        String url = HOST + "lannetro/video/mv/list";
        HttpUtils.getInstance().get(url, new HttpUtils.HttpCallback<MvListBean>(dataCallback, errorCallback) {
            @Override
            public MvListBean parseResponse(String msg) {
                MvListBean mvListBean = (MvListBean) JsonUtils.fromJson(msg, (Type) MvListBean.class);
                if (mvListBean == null) {
                    mvListBean = new MvListBean();
                    mvListBean.setCode(-100);
                    mvListBean.setMsg("invalid response");
                }
                mvListBean.setOriginData(msg);

                return mvListBean;
            }
        }, RequestPriority.MEDIUM, false, CodeChecker.isValidCode(74), null, false);
    }


    /**
     * Pins or unpins a creation through a GET with video_id and pinned, reported under code 95.
     */
    public void videoSwitchPin(String videoId,int pin,AfHttpResultListener callback){
        String url=HOST+"vms/user-profile/creation/switch-video-pin?video_id="+videoId+"&pinned="+pin;
        HttpUtils.getInstance().get(url,95,new HttpUtils.HttpCallback(callback,95));
    }

    /**
     * Posts the new background URL; results report code 96.
     */
    public void updateBackground(String url,AfHttpResultListener httpCallback){
        JSONObject object=new JSONObject();
        object.put("url",url);
        HttpUtils.getInstance().postJson(HOST+"user/me/background/update",object.toString(),new HttpUtils.HttpCallback(httpCallback,96));
    }

    /**
     * Pages through a user's duet aggregate list, parsed into UserDuetResponse.
     */
    public void getDuetListByUser(String userId,int page,final DataCallback2<UserDuetResponse> dataCallback,final ErrorCallback errorCallback){
        String url=HOST+"user/dueted-agg-list/get?user_id="+userId+"&page="+page;
        HttpUtils.getInstance().get(url,95,new HttpUtils.HttpCallback<UserDuetResponse>(dataCallback,errorCallback){

            @Override
            public UserDuetResponse parseResponse(String msg) {
                return UserDuetResponse.fromJson(msg);
            }
        });
    }

    /**
     * Fetches one template's detail by id; both outcomes report code 75 with null extra data.
     */
    public void mvDetail(String mvId, final AfHttpResultListener result) {
        String url = HOST + "create/mv-detail/get?mv_id="+mvId;
        HttpUtils.getInstance().get(url, 75, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                result.AfOnResult(75, 0,"",msg, null);
            }

            @Override
            public void onError(int errCode, String desc) {
                result.AfOnResult(75,errCode,desc,null, null);
            }
        });
    }

}
