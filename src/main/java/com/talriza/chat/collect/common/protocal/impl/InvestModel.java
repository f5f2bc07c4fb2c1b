/*
 * Sends the investor screen's network requests through one UseOkHttp instance and turns each reply
 * into a call on the InvestCallback given at construction. Detail loads pass a pair of method
 * references for success and error; follow, follow check and share link pass this object, so their
 * replies come back to AfOnResult, which branches on the request code and parses the JSON body. A
 * non-zero error code goes to onFailure with no parsing.
 */
package com.talriza.chat.collect.common.protocal.impl;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.JsonElement;
import com.network.callback.AfHttpResultListener;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.collect.common.protocal.InvestContract;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.util.ArrayList;
import java.util.List;

public class InvestModel implements AfHttpResultListener, InvestContract {
    private InvestCallback callback;
    /**
     * Owned by this model and created in the constructor.
     */
    private UseOkHttp http;

    public InvestModel(InvestCallback callback) {
        this.callback = callback;

        if (http == null) {
            http = new UseOkHttp();
        }
    }

    @Override
    public void loadInvestDetail(String userId) {
        // Success receives an already parsed AfInvestInfo and failure a code and message; neither
        // goes through AfOnResult.
        http.getInvestDetial(userId, this::onInvestDetail, this::onInvestError);
    }

    private void onInvestDetail(AfInvestInfo info) {
        callback.onInvestInfo(info);
    }

    private void onInvestError(int code, String msg) {
        // Tags the failure with 27, the same number AfOnResult handles in its investor-detail
        // branch, and showError receives it as businessCode.
        callback.onFailureWithCode(code, msg, 27);
    }

    @Override
    public void follow(String userId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("userId", userId);
        //0表示关注
        jsonObject.put("reqType", 0);
        String param = jsonObject.toJSONString();
        // The same JSON text goes in as both of the first two arguments.
        http.Follow(param, param, this);
    }

    @Override
    public void getShareUrl(String id, int shareType, int createType) {
        // The reply reaches AfOnResult, whose case 88 casts the extra object back to int as the
        // share type.
        http.getCommonShareUrl(id, shareType, createType, this);
    }

    @Override
    public void loadDuetDetail(String id) {
        http.getDuetDetial(id, this::onDuetDetail, this::onDuetError);
    }

    private void onDuetDetail(AfDuetInfo info) {
        callback.onDuetInfo(info);
    }

    private void onDuetError(int code, String msg) {
        // Duet failures carry 72 instead of 27, so showError can tell them apart from investor
        // failures.
        callback.onFailureWithCode(code, msg, 72);
    }

    @Override
    public void checkFollow(String userId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        JSONArray userQueries = new JSONArray();
        userQueries.add(userId);
        // Body is a one-element list, e.g. {"user_id_list":["u1"]} for userId u1.
        jsonObject.put("user_id_list", userQueries);
        String param = jsonObject.toJSONString();
        // userId is the second argument; case 8 reports a follow state only when the extra object
        // is non-null.
        http.checkIsFollow(param, userId, this);
    }

    @Override
    public void AfOnResult(int requestCode, int errCode, String errMsg, Object response, Object inObjet) {
        // Only errCode 0 reaches the switch; request codes without a case are ignored.
        if (errCode == 0) {
            switch (requestCode) {
                // hands the request's extra object back as a message
                case 4:
                    callback.onMessage((String) inObjet);
                    break;
                // galas info
                case 28:
                    try {
                        // Reads the "data" object; a null parse result is not reported.
                        GalasInfo summary = GalasInfo.parseFromJson(JsonUtils.parse((String) response).getAsJsonObject("data"));
                        if (summary != null) {
                            callback.onGalasInfo(summary);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // investor detail
                case 27:
                    try {
                        // Unlike case 28, a null result is still passed on.
                        AfInvestInfo info = AfInvestInfo.parseFromJson(JsonUtils.parse((String) response).getAsJsonObject("data"));
                        callback.onInvestInfo(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // video list
                case 26:
                    try {
                        List<AfVideoInfo> list = new ArrayList<>();
                        // Each element of the "data" array becomes one AfVideoInfo; one failing
                        // element drops the whole list, since the exception skips onVideoList.
                        for (JsonElement element : JsonUtils.parse((String) response).getAsJsonArray("data")) {
                            list.add(AfVideoInfo.parseFromJson(element, true));
                        }
                        // The extra object must be a Boolean here; it becomes isFinish.
                        callback.onVideoList(list, (boolean) inObjet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // share url
                case 88: {
                    try {
                        org.json.JSONObject jsonObj = new org.json.JSONObject((String) response);
                        org.json.JSONObject jsonData = jsonObj.getJSONObject("data");
                        // Reads "share_page_h5_url"; the music model reads "short_url" instead.
                        String shareUrl = jsonData.getString("share_page_h5_url");
                        callback.onShareUrl(shareUrl, (int) inObjet);
                    } catch (Exception e) {
                        // ignored
                    }
                }
                break;
                // follow check
                case 8: {
                    try {
                        org.json.JSONObject jsonObj = new org.json.JSONObject((String) response);
                        org.json.JSONObject jsonData = jsonObj.getJSONObject("data");
                        // A missing "data" or "followeds" key throws, and the catch below ends the
                        // branch with no callback.
                        org.json.JSONArray followed = jsonData.getJSONArray("followeds");
                        if (inObjet == null) {
                            List<String> followedList = new ArrayList<>();
                            if (followed.length() > 0) {
                                for (int i = 0; i < followed.length(); i++) {
                                    followedList.add(followed.get(i).toString());
                                }
                            }
                        } else {
                            //是否已经关注
                            boolean isFollow = false;
                            // Any entry counts as followed: ["u1"] gives true, [] gives false.
                            if (followed.length() > 0) {
                                isFollow = true;
                            }
                            callback.onFollowStatus(isFollow);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
                break;
            }
        } else {
            // These failures carry no business code, so the presenter shows them with -1.
            callback.onFailure(errCode, errMsg);
        }
    }
}
