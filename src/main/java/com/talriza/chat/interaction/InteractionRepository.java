/*
 * Wraps the interaction HTTP calls and turns their raw results into typed callback events. Each
 * public method builds a request, often a fastjson body, and hands it to UseOkHttp with a new
 * ResponseListener. When the HTTP layer gives that listener its RequestHandle, the handle joins a
 * shared pending list so cancelAll can cancel it. When the result arrives, the handle is removed
 * and the result goes to onResult, which dispatches on a numeric function code. Most successful
 * string responses are parsed into org.json objects on the RxJava io scheduler, and their handlers
 * run on the Android main thread.
 */
package com.talriza.chat.interaction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.network.request.RequestHandle;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.net.AfHttpResultCancelListener;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InteractionRepository implements InteractionApi {
    /**
     * Created in the constructor; the field has no initializer, so the null check there always
     * passes.
     */
    private UseOkHttp http;
    /**
     * May be null, in which case onResult drops every result.
     */
    private InteractionCallback callback;
    /**
     * Guarded by this instance's monitor through the three synchronized methods; becomes null
     * permanently after cancelAll.
     */
    private List<RequestHandle> pendingRequests;

    public InteractionRepository(InteractionCallback callback) {
        this.callback = callback;
        this.pendingRequests = new ArrayList<>();
        if (http == null) {
            http = new UseOkHttp();
        }
    }

    /**
     * Sends {"user_id_list":[userId]} and passes userId as user data. The non-null user data makes
     * onCheckFollowingResult take the single-user path and report onFollowingStatus.
     */
    public void checkFollowing(String userId) {
        String requetString;
        JSONObject userInfoObj = new JSONObject();
        JSONArray  userIdArray = new JSONArray();
        userIdArray.add(userId);
        userInfoObj.put("user_id_list", userIdArray);
        requetString =  userInfoObj.toJSONString();
        http.checkIsFollow(requetString, userId, new ResponseListener());
    }


    /**
     * Passes null user data on purpose, so the result takes the batch path and arrives through
     * onFollowingChecked. An empty list sends an empty array.
     */
    public void checkFollowingList(ArrayList<String> users) {
        String requetString;
        JSONObject userInfoObj = new JSONObject();
        JSONArray  userIdArray = new JSONArray();
        for (int i = 0; i < users.size(); i++) {
            userIdArray.add(users.get(i));
        }

        userInfoObj.put("user_id_list", userIdArray);
        requetString =  userInfoObj.toJSONString();
        http.checkIsFollow(requetString, null, new ResponseListener());
    }

    /**
     * The creationId passed as user data is not read by onCheckLikedResult; the answer comes only
     * from whether the returned creation_id_list is empty.
     */
    public void checkLiked(String creationId) {
        String requetString;
        JSONObject userInfoObj = new JSONObject();
        JSONArray  userIdArray = new JSONArray();
        userIdArray.add(creationId);
        userInfoObj.put("creation_id_list", userIdArray);
        requetString =  userInfoObj.toJSONString();
        http.checkIsLike(requetString, creationId, new ResponseListener());
    }

    /**
     * Sends reqType 0, where unfollow sends 1. The same JSON string is passed both as the body and
     * as the second argument.
     */
    public void follow(String userId) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userId", userId);
        jsonObj.put("reqType", 0);
        String requetString = jsonObj.toJSONString();
        http.Follow(requetString, jsonObj.toJSONString(), new ResponseListener());
    }

    public void unfollow(String userId) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userId", userId);
        jsonObj.put("reqType", 1);
        String requetString =  jsonObj.toJSONString();
        http.Follow(requetString, jsonObj.toJSONString(), new ResponseListener());
    }


    /**
     * Differs from unlike only in the value passed, 1 here and 2 there.
     */
    public void like(String creationId) {
        http.likeOrUnLikeV2(creationId, 1, new ResponseListener());
    }


    public void unlike(String creationId) {
        http.likeOrUnLikeV2(creationId, 2, new ResponseListener());
    }

    public void loadVideoDetail(String videoId, int apiFuncCode) {
        http.getVideoDetail(videoId, apiFuncCode, new ResponseListener());
    }


    public void deleteVideo(String creationId) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("creation_id", creationId);
        String requetString =  jsonObj.toJSONString();
        http.DeleteVideo(requetString, 20, creationId, new ResponseListener());
    }



    public void loadComments(String creation_id, String parent_id, String replyed_user_id, int page_size, long cursor) {
        http.getCommetList(creation_id, parent_id, replyed_user_id, page_size, cursor, new ResponseListener());
    }


    public void postComment(String creation_id, String parent_id, String replyed_user_id, String content){
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("creation_id", creation_id);
        jsonObj.put("parent_id", parent_id);
        jsonObj.put("replyed_user_id", replyed_user_id);
        jsonObj.put("content", content);
        String requetString =  jsonObj.toJSONString();
        http.postCommet(requetString, new ResponseListener());
    }


    public void reportVideo(String creationId, int fromType) {
        http.getReportVideo(creationId, fromType, new ResponseListener());
    }


    public void dislike(String creationId) {
        http.dislikeV2(creationId, new ResponseListener());
    }

    public void likeComment(String commentId, int reqType) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("comment_id", commentId);
        jsonObj.put("req_type", reqType);
        String requetString = jsonObj.toJSONString();
        http.postCommetLike(requetString, new ResponseListener());
    }

    public void fetchShareUrl() {
        http.getShareUrl(new ResponseListener());
    }


    public void deleteComment(String commentId) {
        http.deleteComment(commentId, new ResponseListener());
    }


    public void loadMvDetail(String mvId) {
        http.mvDetail(mvId, new ResponseListener());
    }


    public void switchVideoPin(String creationId, int pinFlag) {
        http.videoSwitchPin(creationId, pinFlag, new ResponseListener());
    }



    /**
     * Null handles are ignored, and after cancelAll nothing is tracked.
     */
    private synchronized void addRequest(RequestHandle request) {
        if (request == null || pendingRequests == null) {
            return;
        }
        pendingRequests.add(request);
    }

    /**
     * Removing a handle that is not in the list, including null, leaves the list unchanged.
     */
    private synchronized void removeRequest(RequestHandle request) {
        if (pendingRequests == null) {
            return;
        }
        pendingRequests.remove(request);
    }

    /**
     * Synchronized like add and remove. After this call the list is null, so requests made
     * later can no longer be cancelled.
     */
    public synchronized void cancelAll() {

        if (pendingRequests != null) {
            for (RequestHandle item : pendingRequests) {
                item.cancel(true);
            }
            pendingRequests.clear();
            pendingRequests = null;
        }
    }


    /**
     * Order matters here. Code 62 is dropped even before the null-callback check. Code 95 bypasses
     * the error check, so a failing pin request still reaches onPinChanged with its errorCode as
     * the flag. Any other non-zero errorCode becomes onFailureWithCode(errorCode, error,
     * funcCode), and only success reaches the switch. For example, funcCode 10, errorCode 0 and
     * userData "abc" give onLiked("abc"). With errorCode 3 they give onFailureWithCode(3, error,
     * 10).
     */
    private void onResult(int funcCode, int errorCode, String error, Object respObj, Object userData) {

        if (funcCode == 62){
            return;
        }

        if (callback == null) return;

        // 置顶结果直接把 errorCode 交给 PinListener
        if (funcCode == 95) {
            if (callback instanceof PinListener) {
                ((PinListener) callback).onPinChanged(errorCode);
            }
            return;
        }

        if (errorCode != 0) {
            callback.onFailureWithCode(errorCode, error, funcCode);
            return;
        }

        // 按功能码分发成功结果
        switch (funcCode) {
            // These direct cases cast userData to String, so they rely on each request having
            // passed a string or null as user data.
            case 4:
                callback.onFollowed((String) userData);
                break;

            case 19:
                callback.onFollowChanged((String) userData);
                break;

            case 20:
                callback.onUnliked((String)userData);
                break;

            case 10:
                callback.onLiked((String)userData);
                break;

            case 83:
                callback.onDeleted((String)userData);
                break;

            case 25:
                // Any exception thrown by onCancelled is swallowed here.
                try {
                    callback.onCancelled();
                } catch (Exception e) {

                }
                break;

            // Cases 6 and 7 take the like count from the response. userData is the fallback when
            // the response lacks data.likes.
            case 6:
                javaGetById((String) respObj).subscribe((result) ->  onLikeResult(userData, result));
                break;

            case 7:
                javaGetById((String) respObj).subscribe(result ->   onUnlikeResult(userData, result));
                break;

            case 11:
                // Parsed on the app executor rather than through javaGetById, so onVideoDetail
                // runs on that executor's thread, not the main thread.
                ExecutorManager.getInstance().getAppExecutor().submit(() -> {
                    parseVideoDetail(respObj);
                });
                break;

            case 22:
                javaGetById((String) respObj).subscribe(result ->   onCommentsLoaded(result));
                break;

            case 23:
                javaGetById((String) respObj).subscribe((result) ->  onCommentPosted(result));
                break;

            case 21:
                // Copies server-provided addresses into static AutoPlayStrings fields shared by
                // the whole app.
                javaGetById((String) respObj).subscribe(result -> applyServerConfig(result));
                break;

            case 8:
                // userData decides the branch: null means a batch check, and a user id means a
                // single check.
                javaGetById((String) respObj).subscribe((result) ->  onCheckFollowingResult(userData, result));
                break;

            case 9:
                javaGetById((String) respObj).subscribe((object) ->  onCheckLikedResult(object));
                break;

            case 88:
                // userData must be an Integer; anything else throws inside onShareUrlResult, and
                // nothing is delivered.
                javaGetById((String) respObj).subscribe((object) ->  onShareUrlResult(userData, object));
                break;

            case 75:
                // This is the only case with an error consumer. A parse failure in parseMvDetail
                // goes to ignoreError, and onMvDetail is not called.
                javaGetById((String)respObj).map(object -> parseMvDetail(object)).subscribe(info -> onMvDetailLoaded(info), e -> ignoreError(e));
                break;

            case 110:
                // An Integer 1 means enabled and any other Integer means disabled. Non-Integer
                // user data produces no callback.
                if (userData instanceof Integer) {
                    if (((Integer)userData).intValue() == 1) {
                        callback.onEnabled();
                    } else {
                        callback.onDisabled();
                    }
                }
                break;

            case 111:
                // Passes the response body, not the user data, as the creation id.
                callback.onDisliked((String) respObj);
                break;

            default:
                // Successful results with any other function code produce no callback.
                break;
        }

    }

    /**
     * The four fields are assigned in order, so a missing key leaves the earlier fields updated
     * and the later ones unchanged. For example, if about_us_addr is absent, the first two are set
     * and the last two keep their old values. The activity address always ends up with "?"
     * appended.
     */
    private static void applyServerConfig(org.json.JSONObject jsonObject) throws Exception {
        try {
            org.json.JSONObject data = jsonObject.getJSONObject("data");
            AutoPlayStrings.downCountText = data.getString("share_server_addr");
            AutoPlayStrings.browserGuideLayout = data.getString("share_resource_addr");
            AutoPlayStrings.folderIcon = data.getString("about_us_addr");
            AutoPlayStrings.shareActivityServerAddr = data.getString("share_activity_server_addr") + "?";
        } catch (Exception e) {

        }

    }

    /**
     * All three URLs must be present; a missing key or non-Integer user data is swallowed, and no
     * callback fires.
     */
    private void onShareUrlResult(Object userData, org.json.JSONObject object) throws Exception {
        try {
            org.json.JSONObject tmpJsonObj = object.getJSONObject("data");
            String shortUrl = tmpJsonObj.getString("short_url");
            String commonWaterUrl = tmpJsonObj.getString("common_water_url");
            String insWaterUrl = tmpJsonObj.getString("ins_water_url");
            callback.onShareUrl(shortUrl, commonWaterUrl, insWaterUrl, (Integer)userData);
        } catch (Exception e) {

        }

    }

    /**
     * data.user_id_list holds the ids the server returned. In batch mode each element is converted
     * with toString, and an empty array still delivers an empty list. In single mode a non-empty
     * array means following. Any parse error only prints a stack trace, and no callback fires.
     */
    private void onCheckFollowingResult(Object userData, org.json.JSONObject object) throws Exception {
        try {
            org.json.JSONObject tmpJsonObj = object.getJSONObject("data");
            org.json.JSONArray arr = tmpJsonObj.getJSONArray("user_id_list");
            if (userData == null)
            {
                // 批量获取
                ArrayList<String> users = new ArrayList<String>();
                if (arr.length() > 0)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        users.add(arr.get(i).toString());
                    }
                }

                callback.onFollowingChecked(users);
            }
            else
            {
                if (arr.length() > 0)// 单个获取
                {
                    callback.onFollowingStatus(true);
                } else {
                    callback.onFollowingStatus(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A non-empty creation_id_list means liked. A parse failure delivers nothing.
     */
    private void onCheckLikedResult(org.json.JSONObject object) throws Exception {
        try {
            org.json.JSONObject tmpJsonObj = object.getJSONObject("data");
            org.json.JSONArray arr = tmpJsonObj.getJSONArray("creation_id_list");
            {
                if (arr.length() > 0)// 单个获取
                {
                    callback.onLikeStatus(true);
                } else {
                    callback.onLikeStatus(false);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Reports the video like count from data.likes. If that is missing, it falls back to the user
     * data the request carried, which may be null.
     */
    private void onUnlikeResult(Object userData, org.json.JSONObject object) throws Exception {
        try {
            org.json.JSONObject tmpJsonObj = object.getJSONObject("data");
            String likes = tmpJsonObj.getString("likes");
            callback.onVideoLikeChanged(likes);
        } catch (Exception e) {
            callback.onVideoLikeChanged((String)userData);
        }
    }

    /**
     * Same shape as onUnlikeResult, but it reports through onCommentLikeChanged.
     */
    private void onLikeResult(Object userData, org.json.JSONObject object) throws Exception {
        try {
            org.json.JSONObject tmpJsonObj = object.getJSONObject("data");
            String likes = tmpJsonObj.getString("likes");
            callback.onCommentLikeChanged(likes);
        } catch (Exception e) {
            callback.onCommentLikeChanged((String)userData);
        }
    }


    /**
     * Any failure, including a missing "data" member or a non-string response, is swallowed, and
     * onVideoDetail is not called.
     */
    private void parseVideoDetail(Object respObj) {
        try {
            AfVideoInfo videoInfo = AfVideoInfo.parseFromJson(JsonUtils.parseObject((String)respObj).getAsJsonObject("data"), false);
            callback.onVideoDetail(videoInfo);
        } catch (Exception e) {

        }
    }

    /**
     * Calls onCommentsLoaded exactly once, with whatever was parsed before any failure. A missing,
     * null or non-array "data" gives an empty list. If the third top-level entry fails to parse,
     * the list holds the first two. Sub-comments are read only when sub_count > 0 and sub_comments
     * is present. A failing sub-comment stops that parent's remaining sub-comments, but the parent
     * is still added.
     */
    private void onCommentsLoaded(org.json.JSONObject result) throws Exception {
        List<AfCommentInfo> commentInfoList = new ArrayList<AfCommentInfo>();
        try {
            if (result.has("data") && !result.isNull("data")) {
                org.json.JSONArray commentListJson;
                AfCommentInfo parentCommentInfo = null, subcommentInfo = null;
                commentListJson = result.optJSONArray("data");
                if (commentListJson != null && commentListJson.length() > 0) {
                    for (int i = 0; i < commentListJson.length(); i++) {
                        org.json.JSONObject parentJson = commentListJson.getJSONObject(i);
                        parentCommentInfo = AfCommentInfo.parseFromJson(parentJson.toString());
                        if (parentCommentInfo.sub_count > 0 && parentJson.has("sub_comments") && !parentJson.isNull("sub_comments")) {
                            try {
                                org.json.JSONArray subcommentListJson = parentJson.getJSONArray("sub_comments");
                                if (subcommentListJson.length() > 0) {
                                    for (int j = 0; j < subcommentListJson.length(); j++) {
                                        subcommentInfo = AfCommentInfo.parseFromJson(subcommentListJson.getJSONObject(j).toString());
                                        parentCommentInfo.subcommentInfoList.add(subcommentInfo);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        commentInfoList.add(parentCommentInfo);
                    }
                }
            }
            callback.onCommentsLoaded(commentInfoList);
        } catch (Exception e) {
            callback.onCommentsLoaded(commentInfoList);
        }



    }

    /**
     * On any failure the callback receives null, so implementers must handle a null comment.
     */
    private void onCommentPosted(org.json.JSONObject resp) throws Exception {
        try {
            org.json.JSONObject tmpJsonObj = resp.getJSONObject("data");
            AfCommentInfo commentInfo = AfCommentInfo.parseFromJson(tmpJsonObj.toString());
            callback.onCommentPosted(commentInfo);
        } catch (Exception e) {
            callback.onCommentPosted(null);
        }
    }
    /**
     * Throws when "data" is missing; case 75 routes that throw to ignoreError.
     */
    private static MvDetailInfo parseMvDetail(org.json.JSONObject object) throws Exception {
        String data = object.getString("data");
        return (MvDetailInfo) JsonUtils.parseObject(data, (Type) MvDetailInfo.class);
    }
    private void onMvDetailLoaded(MvDetailInfo result) throws Exception {
        callback.onMvDetail(result);
    }

    // 在 io 线程把响应字符串解析成 JSON，解析失败时给空对象，结果回到主线程
    private Single<org.json.JSONObject> javaGetById(String id) {
        return Single.just(id).map((Function<String, org.json.JSONObject>) org.json.JSONObject::new).onErrorReturn(e -> {
            return emptyJsonOnError(e);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
    /**
     * An empty object has no "data", so the handlers that receive it fall into their catch
     * branches. For example, a non-JSON comment response ends as onCommentPosted(null).
     */
    private static  org.json.JSONObject emptyJsonOnError(Throwable throwable) throws Exception {
        return new org.json.JSONObject();
    }
    /**
     * Swallows MV detail failures so the subscription does not raise an unhandled error.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    // 登记请求以便取消，结果回来后移除并分发
    private class ResponseListener extends AfHttpResultCancelListener {
        /**
         * Stays null if setResult is never called; removeRequest then has nothing to remove.
         */
        private RequestHandle request;

        @Override
        public void AfOnResult(int func_code, int errorcode, String error, Object data, Object requestData) {
            // Removing first means a result that is already being handled is no longer cancelled
            // by cancelAll.
            removeRequest(request);
            onResult(func_code, errorcode, error, data, requestData);
        }

        @Override
        public void setResult(RequestHandle request) {
            this.request = request;
            // Has no effect once cancelAll has set the pending list to null.
            addRequest(request);
        }
    }

}
