/*
 * Sends the music collection screen's requests through its own UseOkHttp and reports results to
 * the MusicCollectCallback given at construction. The detail load passes method references for
 * success and error; follow, follow check, share link and subscribe pass this object, so their
 * replies reach AfOnResult, which branches on the request code. Follow, follow-check and share
 * handling mirror InvestModel, except that the share link is read from "short_url" and the create
 * type is fixed to the music value.
 */
package com.talriza.chat.collect.common.protocal.impl;

import com.alibaba.fastjson.JSONArray;
import com.network.callback.AfHttpResultListener;
import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.collect.common.protocal.MusicCollectContract;
import com.talriza.chat.net.UseOkHttp;

import java.util.ArrayList;
import java.util.List;

public class MusicCollectModel implements AfHttpResultListener, MusicCollectContract {
    private MusicCollectCallback callback;
    private UseOkHttp http;

    public MusicCollectModel(MusicCollectCallback callback) {
        this.callback = callback;

        if (http == null) {
            http = new UseOkHttp();
        }
    }

    public void loadMusicDetail(String musicId) {
        // Success receives a parsed AfMusicColletInfo and failure a code and message; neither goes
        // through AfOnResult.
        http.getMusicCollectDetial(musicId, this::onMusicDetail, this::onDetailError);
    }

    private void onMusicDetail(AfMusicColletInfo info) {
        callback.onMusicInfo(info);
    }

    private void onDetailError(int code, String msg) {
        // 45 matches the music-detail case in AfOnResult and reaches showError as businessCode.
        callback.onFailureWithCode(code, msg, 45);
    }

    public void follow(String userId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("userId", userId);
        //0表示关注
        jsonObject.put("reqType", 0);
        String param = jsonObject.toJSONString();
        // The same JSON text goes in as both of the first two arguments.
        http.Follow(param, param, this);
    }


    public void checkFollow(String userId) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        JSONArray userQueries = new JSONArray();
        userQueries.add(userId);
        jsonObject.put("user_id_list", userQueries);
        String param = jsonObject.toJSONString();
        // Body is {"user_id_list":[userId]}; userId is also the second argument, and case 8
        // reports a follow state only for a non-null extra object.
        http.checkIsFollow(param, userId, this);
    }

    public void getShareUrl(String id , int shareType) {
        // createType is always SHARE_CREATE_TYPE_MUSIC, so callers choose only the id and share
        // type.
        http.getCommonShareUrl(id ,shareType , AutoPlayStrings.SHARE_CREATE_TYPE_MUSIC , this);
    }

    public void subscribe(String musicId) {
        // The reply comes back to AfOnResult.
        http.bookMusic(musicId, this);
    }

    @Override
    public void AfOnResult(int requestCode, int errCode, String errMsg, Object response, Object inObjet) {
        // Only errCode 0 is parsed; request codes without a case are ignored.
        if (errCode == 0) {
            switch (requestCode) {
                // hands the request's extra object back as a message
                case 4:
                    callback.onMessage((String) inObjet);
                    break;
                // follow check
                case 8: {
                    try {
                        org.json.JSONObject jsonObj = new org.json.JSONObject((String) response);
                        org.json.JSONObject jsonData = jsonObj.getJSONObject("data");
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
                            // A non-empty "followeds" means followed: ["u1"] gives true, [] gives
                            // false.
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
                // music detail
                case 45: {
                    try {
                        AfMusicColletInfo info = AfMusicColletInfo.parseFromJson(JsonUtils.parse((String) response).getAsJsonObject("data"));
                        // A null parse result is still passed on.
                        callback.onMusicInfo(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // share url
                case 88: {
                    try {
                        org.json.JSONObject jsonObj = new org.json.JSONObject((String) response);
                        org.json.JSONObject jsonData = jsonObj.getJSONObject("data");
                        String shortUrl = jsonData.getString("short_url");
                        // The extra object is cast back to int as the share type.
                        callback.onShareUrl(shortUrl, (int) inObjet);
                    } catch (Exception e) {
                        // ignored
                    }
                }
                break;
                // This branch needs no body: onDone fires without reading the response.
                case 89:
                    try {
                        callback.onDone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // subscribe confirmation text
                case 98:
                    try {
                        org.json.JSONObject jsonObj = new org.json.JSONObject((String) response);
                        org.json.JSONObject jsonData = jsonObj.getJSONObject("data");
                        // A missing "data" or key throws JSONException, which is printed, and no
                        // callback fires.
                        String desc = jsonData.getString("subscribe_confirm_desc");
                        callback.onSubscribeDesc(desc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // No business code here, so the presenter shows -1.
            callback.onFailure(errCode, errMsg);
        }
    }
}
