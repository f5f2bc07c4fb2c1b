/*
 * Wraps the app's notice and messaging HTTP endpoints. Each method takes the token, user id or
 * last seen notice id from UserPreferences, builds a URL or JSON body, and hands it to the shared
 * HttpUtils instance. Replies arrive asynchronously in one of two ways. Some go to an
 * AfHttpResultListener tagged with a numeric request code (32 to 35), so one listener can tell the
 * replies apart. Others go to a DataCallback2 and ErrorCallback pair that receives a parsed bean.
 * The JSON-body variants share createPostParams to attach the token.
 */
package com.talriza.chat.net;

import android.net.Uri;
import android.util.Log;

import com.network.request.RequestHandle;
import com.network.request.RequestPriority;
import com.network.callback.AfHttpResultListener;
import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.TutorialInfo;
import com.talriza.chat.net.request.NoticeDeleteRequest;
import com.talriza.chat.net.request.NoticeRequest;
import com.talriza.chat.net.response.NoticeFcmConfigResponse;
import com.talriza.chat.net.response.UnreadNoticeCount;
import com.talriza.chat.ui.activity.home.bean.OperationMessageV2;
import com.talriza.chat.util2.UserPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds no instance fields, so one instance can serve any caller and calls may run in any order;
 * all per-user state is read from UserPreferences at call time.
 */
public final class NoticeService {

    /**
     * Both LannetroLog and android Log use this tag, so filtering by it shows the fetch, list and
     * delete requests issued here.
     */
    private static final String TAG = "MessageService";


    public static final Companion Companion = new Companion();

    /**
     * Asks for notices newer than the stored latest notification id, sending token, user id and
     * that id as query parameters. The body is passed on unparsed with request code 35 and error
     * code 0 on success, or with the server's code, description and null data on failure.
     * getLatestNotice(listener) sends the same request and differs only in its log text.
     */
    public final void getNotification(final AfHttpResultListener httpCallback) {
        String token = UserPreferences.getInstance().getToken();
        String myUserId = UserPreferences.getInstance().getMyUserId();
        long latestNotificationMessageId = UserPreferences.getInstance().getLatestNotificationMessageId();
        LannetroLog.logInfoWithTag(TAG, "getNotification " + latestNotificationMessageId);
        // Code 35 is given to HttpUtils and repeated in each AfOnResult call, so the listener can
        // match this reply.
        HttpUtils.getInstance().get("https://api.chat.example/lannetro/msg/message/v3/getlatest?token=" + token + "&userId=" + myUserId + "&messageId=" + latestNotificationMessageId, 35, new HttpUtils.HttpCallback<Object>() {
            @Override
            public void onSuccess(String data) {
                httpCallback.AfOnResult(35, 0, "", data, null);
            }

            @Override
            public void onError(int errCode, String desc) {
                httpCallback.AfOnResult(35, errCode, desc, null, null);
            }
        });
    }

    /**
     * Fetches the per-user notice record detail; the listener receives the result under code 34.
     * getUnreadNoticeCount uses the same path and code but parses the body into UnreadNoticeCount
     * instead.
     */
    public final void getNoticeStatus(AfHttpResultListener httpCallback) {
        String getNoticeUrl = UseOkHttp.getServiceUrl("lannetro/msg/record/getdetail", "https://api.chat.example/");
        HttpUtils.getInstance().get(getNoticeUrl, 34, new HttpUtils.HttpCallback(httpCallback, 34));
    }

    /**
     * Reports that notices of one type up to lastMessageId are deleted. The NoticeDeleteRequest is
     * serialized as the body and also handed to the callback together with code 33.
     */
    public final void deleteNotices(NoticeInfo.NoticeType type, long lastMessageId, final AfHttpResultListener httpCallback) {
        String myUserId = UserPreferences.getInstance().getMyUserId();
        NoticeDeleteRequest noticeDeleteRequest = new NoticeDeleteRequest(myUserId, type, lastMessageId);
        Log.i(TAG, "delete notice type : " + type + " , lastMessageId : " + lastMessageId);
        HttpUtils.getInstance().postJson(UseOkHttp.getServiceUrl("lannetro/msg/record/report", "https://api.chat.example/"), noticeDeleteRequest.toJson(), new HttpUtils.HttpCallback(httpCallback, 33, noticeDeleteRequest));
    }

    public final void getLatestNotice(DataCallback2<List<NoticeInfo>> dataCallback, ErrorCallback errorCallback) {
    }

    public final RequestHandle getOfficialNews(long cursor, DataCallback2<Collection<NewsInfo>> dataCallback, ErrorCallback errorCallback) {
        return null;
    }

    /**
     * Each id is optional: only a positive value is sent, so passing 0 leaves that field out. For
     * example, readId 120 and clearId 0 give a body holding token, type and read_id 120 but no
     * clear_id.
     */
    public final void reportNoticeStatus(NoticeInfo.NoticeType noticeType, long readId, long clearId, DataCallback2<String> dataCallback, ErrorCallback errorCallback) {
        Map<String, Object> createPostParams = createPostParams();
        createPostParams.put("type", noticeType.getValue());
        if (readId > 0L) {
            createPostParams.put("read_id", readId);
        }
        if (clearId > 0L) {
            createPostParams.put("clear_id", clearId);
        }
        String serviceUrl = UseOkHttp.getServiceUrl("lannetro/msg/record/v2/report", "https://api.chat.example/");
        HttpUtils.getInstance().postJson(serviceUrl, JsonUtils.toJson(createPostParams), new HttpUtils.StringCallback(dataCallback, errorCallback, true));
    }

    /**
     * Pages notices of one type by posting page_size, type and message_id plus the token;
     * ListDataCallback turns the reply into a list of NoticeInfo. Unlike reportNoticeStatus,
     * message_id is sent even when it is 0.
     */
    public final void getNotice(NoticeInfo.NoticeType noticeType, int pageSize, long messageId, DataCallback2<List<NoticeInfo>> dataCallback, ErrorCallback errorCallback) {
        Map<String, Object> createPostParams = createPostParams();
        createPostParams.put("page_size", pageSize);
        createPostParams.put("type", noticeType.getValue());
        createPostParams.put("message_id", Long.valueOf(messageId));
        String serviceUrl = UseOkHttp.getServiceUrl("lannetro/msg/message/list", "https://api.chat.example/");
        HttpUtils.getInstance().postJson(serviceUrl, JsonUtils.toJson(createPostParams), new HttpUtils.ListDataCallback((Type) NoticeInfo.class, dataCallback, errorCallback));
    }


    /**
     * Listener-based paging variant: NoticeRequest carries user id, type, page size, last message
     * id and time, and is serialized once for the log and again for the body. Replies come back
     * under code 32, with the request object attached.
     */
    public final void getNotice(NoticeInfo.NoticeType noticeType, int pageSize, long lastMessageId, long time, final AfHttpResultListener httpCallback) {
        String myUserId = UserPreferences.getInstance().getMyUserId();
        NoticeRequest noticeRequest = new NoticeRequest(myUserId, noticeType, pageSize, lastMessageId, time);
        LannetroLog.logInfoWithTag(TAG, "notice request " + noticeRequest.toJson());
        HttpUtils.getInstance().postJson(UseOkHttp.getServiceUrl("lannetro/msg/message/v3/getlist", "https://api.chat.example/"), noticeRequest.toJson(), new HttpUtils.HttpCallback(httpCallback, 32, noticeRequest));
    }


    /**
     * Same request as getNotification: notices newer than the stored latest id, raw body forwarded
     * under code 35.
     */
    public final void getLatestNotice(final AfHttpResultListener httpCallback) {
        String token = UserPreferences.getInstance().getToken();
        String myUserId = UserPreferences.getInstance().getMyUserId();
        long latestNotificationMessageId = UserPreferences.getInstance().getLatestNotificationMessageId();
        LannetroLog.logInfoWithTag(TAG, "getLatestNotice " + latestNotificationMessageId);
        HttpUtils.getInstance().get("https://api.chat.example/lannetro/msg/message/v3/getlatest?token=" + token + "&userId=" + myUserId + "&messageId=" + latestNotificationMessageId, 35, new HttpUtils.HttpCallback<Object>() {
            @Override
            public void onSuccess(String data) {
                httpCallback.AfOnResult(35, 0, "", data, null);
            }

            @Override
            public void onError(int errCode, String desc) {
                httpCallback.AfOnResult(35, errCode, desc, null, null);
            }
        });
    }



    public final void getUnreadNoticeCount(DataCallback2<UnreadNoticeCount> dataCallback, ErrorCallback errorCallback) {
        // The unread counts per type come with the notice status (lannetro/msg/record/getdetail).
        String serviceUrl = UseOkHttp.getServiceUrl("lannetro/msg/record/getdetail", "https://api.chat.example/");
        // Overriding parseResponse lets the shared callback hand dataCallback a typed
        // UnreadNoticeCount, built by fromJson from the raw body.
        HttpUtils.getInstance().get(serviceUrl, 34, new HttpUtils.HttpCallback<UnreadNoticeCount>(dataCallback, errorCallback) {
            @Override
            protected UnreadNoticeCount parseResponse(String body) {
                return UnreadNoticeCount.fromJson(body);
            }
        });
    }


    /**
     * Pulls operation messages for the given version, which is sent in the query string. On
     * success the body is deserialized into OperationMessageV2. Either callback may be null, and
     * each is checked before use, so a caller can ignore errors or results.
     */
    public final void getOperationMessage(long version, final DataCallback2<OperationMessageV2> dataCallback, final ErrorCallback errorCallback) {
        HttpUtils.getInstance().get("https://api.chat.example/omp/message/v2/pull?ver=" + version, new HttpUtils.HttpCallback<Object>(true) {
            @Override
            public void onSuccess(String data) {
                if (dataCallback != null) {
                    dataCallback.onDone(JsonUtils.fromJson(data, (Type) OperationMessageV2.class));
                }
            }

            @Override
            public void onError(int errCode, String desc) {
                if (errorCallback != null) {
                    errorCallback.onError(errCode, desc);
                }
            }
        }, RequestPriority.MEDIUM, false, true, null, false);
    }

    public final RequestHandle getTutorial(long cursor, DataCallback2<Collection<TutorialInfo>> dataCallback, ErrorCallback errorCallback) {
        return null;
    }
    public final RequestHandle getPostVideoNotice(DataCallback2<String> dataCallback, ErrorCallback errorCallback) {
        return null;
    }


    /**
     * Returns the RequestHandle from HttpUtils so the caller can hold on to the request. The body
     * becomes a NoticeFcmConfigResponse through the parseResponse override, under code 68.
     */
    public final RequestHandle getNoticePushSettings(DataCallback2<NoticeFcmConfigResponse> dataCallback, ErrorCallback errorCallback) {
        Uri.Builder serviceUrlBuilder = UseOkHttp.getServiceUrlBuilder("msg/fcm/notify/config/getlist", "https://api.chat.example/");
        return HttpUtils.getInstance().get(serviceUrlBuilder.toString(), 68, new HttpUtils.HttpCallback<NoticeFcmConfigResponse>(dataCallback, errorCallback) {
            @Override
            protected NoticeFcmConfigResponse parseResponse(String body) {
                return NoticeFcmConfigResponse.fromJson(body);
            }
        });
    }

    /**
     * Turns the map into a JSON list with one object per non-null key, holding notify_type and
     * effect_status (1 or 0). For example, LIKE mapped to false yields an entry with LIKE's value
     * and effect_status 0. Entries follow the map's key iteration order, and an empty map still
     * posts a request with an empty list.
     */
    public final RequestHandle updateNoticePushSettings(Map<NoticeInfo.NoticeType, Boolean> map, DataCallback2<BaseResponse> dataCallback, ErrorCallback errorCallback) {
        Uri.Builder serviceUrlBuilder = UseOkHttp.getServiceUrlBuilder("msg/fcm/notify/config/update", "https://api.chat.example/");
        List arrayList = new ArrayList();
        for (NoticeInfo.NoticeType noticeType : map.keySet()) {
            // Null keys are skipped because getValue could not be called on them.
            if (noticeType != null) {
                Map hashMap = new HashMap();
                hashMap.put("notify_type", noticeType.getValue());
                Boolean enabled = map.get(noticeType);
                // A type without a stored value counts as enabled
                hashMap.put("effect_status", Integer.valueOf(enabled == null || enabled.booleanValue() ? 1 : 0));
                arrayList.add(hashMap);
            }
        }
        HttpUtils.HttpCallback<BaseResponse> baseResponseCallback = new HttpUtils.BaseResponseCallback(dataCallback, errorCallback);
        baseResponseCallback.setIgnoreCancelError(false);
        return HttpUtils.getInstance().postJson(serviceUrlBuilder.toString(), JsonUtils.toJson(arrayList), baseResponseCallback);
    }

    /**
     * Pulls corner-marker messages for a scene code. Unlike getOperationMessage, the body is
     * passed to dataCallback as a raw string without parsing, and each callback is optional.
     */
    public final void getCornerMessage(int sceneCode, final DataCallback2<String> dataCallback, final ErrorCallback errorCallback) {
        HttpUtils.getInstance().get("https://api.chat.example/omp/message/corner-marker/pull?scene_code=" + sceneCode, new HttpUtils.HttpCallback<Object>(true) {
            @Override
            public void onSuccess(String data) {
                if (dataCallback != null) {
                    dataCallback.onDone(data);
                }
            }

            @Override
            public void onError(int errCode, String desc) {
                if (errorCallback != null) {
                    errorCallback.onError(errCode, desc);
                }
            }
        }, RequestPriority.MEDIUM, false, true, null, false);
    }
    /**
     * Submits 1000 tasks (i from 0 to 999 inclusive) to a pool of 1000 threads. Each task calls
     * the listener-based getNotice for LIKE with page size 20, ids 0 and a null listener.
     */
    public final void testHttpMaximum() {
        Executor newFixedThreadPool = Executors.newFixedThreadPool(1000);
        for (int i = 0; i <= 999; i++) {
            newFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    getNotice(NoticeInfo.NoticeType.LIKE, 20, 0L, 0L, null);
                }
            });
        }
    }

    /**
     * The private constructor means the static Companion field is the only instance; the class has
     * no members.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    // Only adds the token when one is stored
    private final Map<String, Object> createPostParams() {
        Map<String, Object> hashMap = new HashMap<>();
        String token = UserPreferences.getInstance().getToken();
        if (token.length() > 0) {
            hashMap.put("token", token);
        }
        return hashMap;
    }
}
