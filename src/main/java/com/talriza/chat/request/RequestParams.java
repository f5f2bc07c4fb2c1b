/*
 * Mutable parameter bag whose RequestType tags which action it describes, with public fields and
 * predicates that test that tag. Constructors fill only the fields for their action: follow
 * requests carry userId and reqType, check requests a flag, upload and evaluate requests an index,
 * and profile updates a nickname. The follow factories, fromJson and forUser, also update
 * FollowCache as a side effect, so building one records the follow status.
 */
package com.talriza.chat.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.me.common.cache.FollowCache;

public class RequestParams {
    public enum RequestType {
        NONE, // 默认
        CHECK_VIDEO,
        UPLOAD_VIDEO, // 上传视频
        EVALUATE_VIDEO, // 评价视频
        FOLLOWING_USER,
        UPDATE_PROFILE, // 更新个人档案
        UPDATE_COVER // 更新个人封面
    }

    /**
     * -1 means unset, as isReqTypeSet checks; the follow factories map follow to 0 and unfollow to
     * 1.
     */
    public int reqType = -1;
    public String userId;
    public String name;
    public RequestType type = RequestType.NONE;
    public boolean checked;
    public AfUserInfo userInfo = null;
    public boolean visible = true;
    /**
     * Only the private constructor sets it: 1 from forUpload and forEvaluate, -1 from their
     * no-notify and none variants, otherwise 0.
     */
    private int index;
    public String nickname;// 更新个人档案

    public RequestParams() {
    }

    private RequestParams(RequestType type, int index) {
        this.type = type;
        this.index = index;
    }

    /**
     * Stores the name in nickname; the public name field stays null.
     */
    private RequestParams(RequestType type, String name) {
        this.type = type;
        this.nickname = name;
    }

    public RequestParams(String userId, int reqType) {
        this.type = RequestType.FOLLOWING_USER;
        this.reqType = reqType;
        this.userId = userId;
    }

    public RequestParams(boolean checked) {
        this.checked = checked;
        this.type = RequestType.CHECK_VIDEO;
    }

    public AfUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(AfUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static RequestParams fromJson(String json) {
        JSONObject object = JSON.parseObject(json);
        // getIntValue yields 0 when reqType is absent, and 0 is read as a follow by isZeroReqType.
        int reqType = object.getIntValue("reqType");
        String userId = object.getString("userId");
        RequestParams params = new RequestParams(userId, reqType);
        // getUserId turns a null or empty id into an empty string before it reaches FollowCache.
        FollowCache.getInstance().changeFollowStatus(params.getUserId(), params.isZeroReqType());
        return params;
    }

    public static RequestParams forUser(String userId, boolean follow) {
        // follow true gives reqType 0, so FollowCache receives true; false gives 1 and FollowCache
        // receives false.
        RequestParams params = new RequestParams(userId, follow ? 0 : 1);
        FollowCache.getInstance().changeFollowStatus(params.getUserId(), params.isZeroReqType());
        return params;
    }

    public static RequestParams forProfileUpdate(String nickname) {
        return new RequestParams(RequestType.UPDATE_PROFILE, nickname);
    }

    public static RequestParams forUpload() {
        return new RequestParams(RequestType.UPLOAD_VIDEO, 1);
    }

    public static RequestParams forUploadNoNotify() {
        // Hidden upload: visible false and index -1, unlike forUpload's visible true and index 1.
        RequestParams params = new RequestParams(RequestType.UPLOAD_VIDEO, -1);
        params.visible = false;
        return params;
    }

    public static RequestParams forEvaluate() {
        return new RequestParams(RequestType.EVALUATE_VIDEO, 1);
    }

    public static RequestParams forEvaluateNone() {
        return new RequestParams(RequestType.EVALUATE_VIDEO, -1);
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        return userId;
    }

    public boolean isUploadVideo() {
        return type == RequestType.UPLOAD_VIDEO;
    }

    public boolean isEvaluateVideo() {
        return type == RequestType.EVALUATE_VIDEO;
    }

    public int getIndex() {
        return index;
    }

    public boolean isReqTypeSet() {
        return reqType != -1;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isUpdateProfile() {
        return type == RequestType.UPDATE_PROFILE;
    }

    public boolean isUpdateCover() {
        return type == RequestType.UPDATE_COVER;
    }

    public boolean isZeroReqType() {
        return reqType == 0;
    }

}
