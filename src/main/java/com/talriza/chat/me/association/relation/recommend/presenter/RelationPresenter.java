/*
 * Sends follow and recommendation requests through a UseOkHttp client and turns the replies into
 * calls on a RelationView. Recommended users come back through lambdas given to getRecommendUsers,
 * while any request that names this presenter as listener reports to AfOnResult, where the request
 * code decides how result or ext is unpacked. Errors go to the view's onFailure, except error
 * 110005 on request 15, which is shown as a following count of zero.
 */
package com.talriza.chat.me.association.relation.recommend.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.network.callback.AfHttpResultListener;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.me.association.relation.recommend.contract.RelationContract;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.request.FollowRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationPresenter implements AfHttpResultListener, RelationContract {
    private UseOkHttp http;
    private RelationContract.RelationView view;

    public RelationPresenter(RelationView view) {
        this.view = view;
        if (http == null) {
            http = new UseOkHttp();
        }
    }

    public void followUser(String follow_user_id,boolean followed) {
        sendFollow(follow_user_id,followed, 0);
    }

    /**
     * The request is built from followId and followed, serialised to JSON and sent with this
     * presenter as listener; code is passed through to Follow, and followUser always uses 0.
     */
    public void sendFollow(String followId, boolean followed, int code) {
        FollowRequest request = new FollowRequest(followId, followed);
        String jsonString = request.toJson();
        http.Follow(jsonString, followId, this, code);
    }

    /**
     * isContact is captured by the success lambda, so the view learns which kind of search the
     * users came from.
     */
    public void loadRecommendUsers(boolean isContact) {
        http.getRecommendUsers(isContact,
                value -> deliverUsers(isContact, value),
                (error, message) -> deliverError(error, message));
    }

    private void deliverUsers(boolean isContactSearch, List<AfUserInfo> value) {
        view.onUsersLoaded(value, isContactSearch);
    }

    private void deliverError(int error, String message) {
        view.onFailure(error, message);
    }


    @Override
    public void AfOnResult(int requestCode, int errorCode, String message, Object result, Object ext) {
        // Zero means success; codes 9, 15 and 2 parse result as a JSON string, while 18 and 4 read
        // only ext.
        if (errorCode == 0) {
            switch (requestCode) {
                case 18:
                    // ext must hold a List of String ids; the cast is unchecked.
                    view.onFollowedIdsLoaded((List<String>) ext);
                    break;

                case 9:
                    try {
                        JSONObject res = new JSONObject((String) result);
                        JSONObject data = res.getJSONObject("data");
                        JSONArray creationArray = data.getJSONArray("creation_id_list");
                        // An empty creation list produces no callback at all, and a parse failure
                        // is only printed, so in both cases the view hears nothing.
                        if(creationArray.length()>0){
                            List<String> creationIdList = new ArrayList<>();
                            for(int i=0;i<creationArray.length();i++){
                                creationIdList.add(creationArray.get(i).toString());
                            }
                            view.onCreationIdsLoaded(creationIdList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 15:
                    try {
                        JSONObject res = new JSONObject((String) result);

                        JSONObject dataobj = res.getJSONObject("data");
                        JSONArray followlist = dataobj.getJSONArray("followings");
                        // The count is the length of the followings array; any parse failure, such
                        // as a missing data object, reports 0 instead.
                        int length = followlist.length();
                        view.showFollowingCount(length);
                    } catch (Exception e) {
                        view.showFollowingCount(0);
                    }
                    break;
                case 2: {
                    ArrayList<AfVideoInfo> list = new ArrayList<>();
                    try {
                        JsonObject object = JsonUtils.parseJsonObject((String) result);
                        // If the videos array is missing or an item fails to parse, the items
                        // parsed so far are still delivered; the outer catch covers a failed JSON
                        // parse and a failed Boolean cast of ext.
                        try {
                            JsonArray array = object.getAsJsonObject("data")
                                    .getAsJsonArray("videos");
                            for (JsonElement child : array) {
                                AfVideoInfo item = AfVideoInfo.parseFromJson(child, true);
                                list.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        view.onVideosLoaded(list, (Boolean) ext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 4:
                    // ext carries the user id for request 4.
                    view.onUserIdReceived((String) ext);
                    break;
                default:
                    break;
            }
        } else {
            if (requestCode == 15 && errorCode == 110005){
                view.showFollowingCount(0);
            }else {
                view.onFailure(errorCode, message);
            }
        }
    }
}
