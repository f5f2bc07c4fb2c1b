/*
 * Gson-mapped, Serializable music record with a collect flag, an optional AfUserInfo and helpers
 * that build share and cover URLs. parseFromJson maps one JSON element twice, once into this class
 * and once into AfUserInfo, so user fields at the same level fill userInfo.
 */
package com.lannetro.common.me.bean;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;

@Keep
public class AfMusicColletInfo implements Serializable {

    @SerializedName("author_id")
    public String author_id;

    @SerializedName("created_time")
    public long created_time;

    @SerializedName("duration")
    public long duration;      // 音频时长

    @SerializedName("edit_status")
    public int edit_status;

    @SerializedName("hot")
    public int hot;

    /**
     * alternate lets Gson accept either key spelling; if both appear, the one read last wins.
     */
    @SerializedName(value = "logo_url", alternate = "logoUrl")
    public String logo_url;

    @SerializedName(value = "music_id", alternate = "musicId")
    public String music_id;

    @SerializedName(value = "music_join_num", alternate = "musicJoinNum")
    public int music_join_num;

    @SerializedName("music_source")
    public int music_source;

    @SerializedName(value = "music_type", alternate = "musicType")
    public int music_type;

    @SerializedName("music_url")
    public String music_url;

    @SerializedName("music_view_num")
    public int music_view_num;

    @SerializedName(value = "picture_url", alternate = "pictureUrl")
    public String picture_url;

    @SerializedName("position")
    public int position;

    @SerializedName("subscribe_id")
    public String subscribe_id;

    @SerializedName("title")
    public String title;

    @SerializedName("video_id")
    public String video_id;

    /**
     * 1：已收藏 2: 未收藏
     */
    private int collect_status;

    public AfUserInfo userInfo;

    /**
     * collect_status maps under its own name; only 1 counts as collected, so both 2 and the unset
     * value 0 return false.
     */
    public boolean isCollect() {
        return collect_status == 1;
    }

    /**
     * Writes 1 or 2, never 0.
     */
    public void setCollect(boolean collect) {
        if (collect) {
            collect_status = 1;
        } else {
            collect_status = 2;
        }
    }

    public AfMusicColletInfo() {

    }

    public String getMusicShareUrl(int from) {

        String shareUrl;


        // Example: music_id "42", from 3 and a userInfo with userid "7" give
        // musicid=42&type=3&userid=7, prefixed by the base and "/music?". A null music_id or base
        // is concatenated as the text null.
        String path = "musicid=" + music_id + "&type=" + from;
        path = userInfo != null ? path + "&userid=" + userInfo.userid : path;
        shareUrl = AutoPlayStrings.downCountText + "/" + "music" + "?" + path;

        return shareUrl;
    }

    public String getCoverShareUrl(boolean testEnv) {
        if (TextUtils.isEmpty(picture_url)) {
            return "";
        }

        // Without a base URL, testEnv yields an empty string; otherwise the raw picture_url is
        // returned.
        if (TextUtils.isEmpty(AutoPlayStrings.browserGuideLayout)) {
            return testEnv ? "" : picture_url;
        } else {
            Uri baseUri = Uri.parse(AutoPlayStrings.browserGuideLayout);

            String coverUrl = picture_url;
            // Replacement runs only when the base parses with a host, and String.replace swaps
            // every occurrence of the fixed CDN host literal for that host.
            if (!TextUtils.isEmpty(baseUri.getHost())) {
                coverUrl = coverUrl.replace("cdn.media-host.example", baseUri.getHost());
            }
            return coverUrl;
        }
    }

    public static AfMusicColletInfo parseFromJson(JsonElement jsonObject) {
        AfMusicColletInfo result = null;
        if (jsonObject != null) {
            // Null input returns null. Exceptions are printed and swallowed, so a failing first
            // mapping returns null, while a failing second mapping still returns result.
            try {
                result = JsonUtils.fromJson(jsonObject, AfMusicColletInfo.class);
                if (result != null) {
                    result.userInfo = JsonUtils.fromJson(jsonObject, AfUserInfo.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
