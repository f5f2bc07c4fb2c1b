/*
 * Feed-item form of AfVideoInfo whose equality and hash use only vid, parsed from JSON by
 * parseVideoFeed, which also attaches user info, marks owner videos and records the scene.
 */
package com.talriza.chat.ui.activity.home.feed;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.util.JsonUtils;

public class VideoFeedInfo  extends AfVideoInfo implements FeedEntity.FeedMarker {
    @Override
    public boolean equals(Object obj) {
        // Matches any AfVideoInfo with the same vid, not only VideoFeedInfo instances.
        if (obj instanceof AfVideoInfo) {
            String itemVid = ((AfVideoInfo) obj).vid;
            return vid.equals(itemVid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return vid.hashCode();
    }

    public static VideoFeedInfo parseVideoFeed(JsonElement json, boolean isOwner, String scene) {
        VideoFeedInfo info = null;
        if (json != null) {
            try {
                info = JsonUtils.fromJson(json, VideoFeedInfo.class);
                if (info != null) {
                    info.mUserinfo = JsonUtils.fromJson(json, AfUserInfo.class);
                    // The duet's user is read from the duet_video_detail object; if json is not a
                    // JsonObject the cast fails, the error is printed and the duet user is left
                    // unset by this step.
                    if (info.mDuetViedoinfo != null) {
                        JsonObject duetVideoJson = null;
                        try {
                            duetVideoJson = ((JsonObject) json).getAsJsonObject("duet_video_detail");
                            info.mDuetViedoinfo.mUserinfo = JsonUtils.fromJson(duetVideoJson, AfUserInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Owner views force video_status to 4, overriding the parsed value.
                    if (isOwner) {
                        info.video_status = 4;
                    }
                    if (!TextUtils.isEmpty(scene)) {
                        info.scene = scene;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Null input or a parse failure yields a placeholder video instead of null.
        if (info == null) {
            info = new VideoFeedInfo();
            info.tips = "#dummy video";
            info.mUserinfo.name = "Dummy";
        }
        return info;
    }
}
