/*
 * Turns raw JSON responses into typed results and forwards them to a single callback. AfOnResult
 * is the entry point: it branches on the request id, parses the string payload for that id and
 * calls the matching callback method, while failures go to onRequestFailed except for request 21.
 * Feed parsing goes through parseVideoList, which builds markers item by item with parseItem and
 * also writes paging and scene values from the top-level object into UserPreferences as a side
 * effect.
 */
package com.talriza.chat.recommend.popular.protocol.impl;

import android.text.TextUtils;

import com.network.callback.AfHttpResultListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.recommend.popular.protocol.PopularContract;
import com.talriza.chat.ui.activity.home.feed.FeedEntity;
import com.talriza.chat.ui.activity.home.feed.InvestFeedInfo;
import com.talriza.chat.ui.activity.home.feed.VideoFeedInfo;
import com.talriza.chat.util2.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularDataFetcher implements AfHttpResultListener, PopularContract {

    /**
     * Receiver of every parsed result and failure; it is set once in the constructor and called
     * without a null check.
     */
    private PopularCallback callback;
    private UseOkHttp httpClient;

    public PopularDataFetcher(PopularCallback callback) {
        this.callback = callback;
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
    }

    @Override
    public void AfOnResult(int requestId, int retCode, String msg, Object data, Object object) {
        // Any non-zero code is a failure: the payload is not parsed and the method returns before
        // the success branches.
        if (retCode != 0) {
            switch (requestId) {
                // failures of the config request are not reported
                case 21:
                    break;

                default:
                    callback.onRequestFailed(retCode, msg, requestId);
                    break;
            }
            return;
        }
        // request success
        switch (requestId) {
            // Ids 0 and 101 share the feed parser; the extra object is passed through unchanged,
            // and an empty list is still delivered.
            case 0:
            case 101:
                List<FeedEntity.FeedMarker> feedMarkers = parseVideoList((String)data);
                callback.onVideosLoaded(feedMarkers,object);
                break;
            case 9:
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    JSONObject dataArray = jsonObject.getJSONObject("data");
                    JSONArray likesArray = dataArray.getJSONArray("likes");
                    // An empty likes array produces no callback, and a parse error such as a
                    // missing data or likes key is dropped silently, so the receiver hears nothing
                    // in either case.
                    if (likesArray.length() > 0) {
                        List<String> vids = new ArrayList<String>();
                        for (int i = 0; i < likesArray.length(); i++) {
                            String vid = likesArray.get(i).toString();
                            vids.add(vid);
                        }
                        callback.onLikesLoaded(vids);
                    }
                } catch (Exception e) {
                }
                break;
            case 28:
                try {
                    JsonObject jsonObject = JsonUtils.parseObject((String) data);
                    JsonObject subJsonObject = jsonObject.getAsJsonObject("data");
                    GalasInfo galasInfo = GalasInfo.parseFromJson(subJsonObject);
                    // A null parse result is not forwarded, and parse exceptions are only printed,
                    // never reported as failures.
                    if (null != galasInfo) {
                        callback.onGalasInfoLoaded(galasInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    JSONObject dataArray = jsonObject.getJSONObject("data");
                    // Copies four strings into static AutoPlayStrings fields, appending '?' to the
                    // activity server address. If a key is missing, getString throws and the
                    // fields assigned before it keep their new values while the later ones keep
                    // their old ones.
                    AutoPlayStrings.downCountText = dataArray.getString("share_server_addr");
                    AutoPlayStrings.browserGuideLayout = dataArray.getString("share_resource_addr");
                    AutoPlayStrings.folderIcon = dataArray.getString("about_us_addr");
                    AutoPlayStrings.shareActivityServerAddr = dataArray.getString("share_activity_server_addr") + "?";

                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Chooses the marker type per item: is_activity equal to 1 builds an InvestFeedInfo, and
     * anything else, including a missing key treated as 0, builds a VideoFeedInfo tagged with the
     * response's scene text. Returns null if the element is not an object or parsing throws.
     */
    private FeedEntity.FeedMarker parseItem(JsonElement jsonElement, String sceneText) {
        FeedEntity.FeedMarker marker = null;
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            int isActivity = 0;
            if (jsonObject.has("is_activity")) {
                isActivity = jsonObject.getAsJsonPrimitive("is_activity").getAsInt();
            }
            if (isActivity == 1) {
                marker = InvestFeedInfo.parseInvestFeed(jsonElement);
            } else {
                marker = VideoFeedInfo.parseVideoFeed(jsonElement,true, sceneText);
            }
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
        return marker;
    }

    /**
     * Items that fail to parse are skipped; if the loop itself throws, the items gathered so far
     * are still returned. Text that does not parse to an object gives an empty list and no
     * preference writes.
     */
    private List<FeedEntity.FeedMarker> parseVideoList(String result) {
        JsonObject jsonObject = JsonUtils.parseObject(result);
        List<FeedEntity.FeedMarker> list = new ArrayList<>();
        if (jsonObject == null) {
            return list;
        }
        try {
            // Scene defaults to empty text when absent, and that same value is passed to every
            // item.
            String sceneText = "";
            if (jsonObject.has("scene")){
                sceneText = jsonObject.get("scene").getAsString();
            }
            JsonArray data = jsonObject.getAsJsonArray("data");
            if (null != data && data.size() > 0) {
                for (JsonElement jsonElement : data) {
                    FeedEntity.FeedMarker item = parseItem(jsonElement, sceneText);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
        // The metadata below is read outside the try, so it is stored even when item parsing
        // failed; each key is written only when present.
        JsonPrimitive expressId = jsonObject.getAsJsonPrimitive("express_id");
        if (expressId != null) {
            UserPreferences.getInstance().setPopularExpressId(expressId.getAsInt());
        }

        JsonPrimitive forceAppend = jsonObject.getAsJsonPrimitive("force_append");
        if (forceAppend != null) {
            UserPreferences.getInstance().setPopularForceAppend(forceAppend.getAsInt());
        }

        JsonPrimitive scene = jsonObject.getAsJsonPrimitive("scene");
        if (scene != null){
            String sceneText = scene.getAsString();
            // Empty scene text is never stored, and device info is refreshed only when
            // setPopularScene returns true.
            if (!TextUtils.isEmpty(sceneText) && UserPreferences.getInstance().setPopularScene(sceneText)){
                VshowApplication.deviceInfo.updateJsonText();
            }
        }

        JsonPrimitive hotTs = jsonObject.getAsJsonPrimitive("hot_ts");
        if (hotTs != null) {
            UserPreferences.getInstance().setPopularHotTs(hotTs.getAsInt());
        }

        return list;
    }
}
