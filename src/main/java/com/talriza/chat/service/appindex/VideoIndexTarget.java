/*
 * Publishes one video as a video object in the app search index and builds a "Viewed videos"
 * action for it. Both paths need a non-null record, a non-empty vid and a non-empty name from
 * buildIndexName, and both link to the appIndexVideo deep link for that vid. The name mixes
 * creator, caption, music title and invest_title. Ad stream fields take priority over the video's
 * own creator and caption when present.
 */
package com.talriza.chat.service.appindex;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.firebase.appindexing.Indexable;
import com.lannetro.common.me.bean.AfVideoInfo;

public class VideoIndexTarget extends IndexTarget<AfVideoInfo> {
    public VideoIndexTarget(AfVideoInfo afVideoInfo) {
        super(afVideoInfo);
    }

    @Override
    void index() {

        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.vid)) {
            return;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // Video entries use the video builder, unlike the other targets.
        com.google.firebase.appindexing.builders.Indexables.VideoObjectBuilder builder = com.google.firebase.appindexing.builders.Indexables.videoObjectBuilder()
                .setName(name) // basic indexing info
                .setUrl(buildUrl(info.vid))
                ;
        // img_url is attached as the image only when URLUtil accepts it.
        String picUrl = info.img_url;
        if (URLUtil.isValidUrl(picUrl)) {
            builder.setImage(picUrl);
        }
        Indexable indexable = builder.build();

        com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(indexable);
    }

    /**
     * The creator name is looked up only when mUserinfo is non-null, so an ad stream name is
     * ignored for a video without user info. Parts are joined in the order creator, caption, music
     * title, invest_title, skipping empty ones: "Ann", "#dance", "Song" and an empty invest_title
     * give "Ann #dance Song"; all empty gives null.
     */
    private String buildIndexName() {
        String userName = (info.mUserinfo == null) ? "" : getCreatorName(info);

        String hashTag = getDisplayTitle(info);

        String musicName = (info.music_detail == null) ? "" : info.music_detail.title;

        String name = info.invest_title;

        if (TextUtils.isEmpty(userName)) {
            userName = null;
        }
        if (!TextUtils.isEmpty(hashTag)) {
            userName = userName == null ? hashTag : userName + " " + hashTag;
        }
        if (!TextUtils.isEmpty(musicName)) {
            userName = userName == null ? musicName : userName + " " + musicName;
        }
        if (!TextUtils.isEmpty(name)) {
            name = userName == null ? name : userName + " " + name;
        } else {
            name = userName;
        }

        return name;
    }

    /**
     * Returns a non-empty ad stream name first, then the user info name, then an empty string.
     */
    private String getCreatorName(AfVideoInfo info) {
        if (info == null) {
            return "";
        }
        if (info.adStreamInfo != null && !TextUtils.isEmpty(this.info.adStreamInfo.getName())) {
            return info.adStreamInfo.getName();
        }
        return info.mUserinfo == null ? "" : info.mUserinfo.name;
    }

    /**
     * Returns a non-empty ad stream title first, else tips, which may be null; buildIndexName
     * treats null as empty.
     */
    private String getDisplayTitle(AfVideoInfo info) {
        if (info == null) {
            return "";
        }
        if (info.adStreamInfo != null && !TextUtils.isEmpty(info.adStreamInfo.getTitle())) {
            return info.adStreamInfo.getTitle();
        }
        return info.tips;
    }

    /**
     * Returns null under the same conditions that stop index, so start and stop then report
     * nothing.
     */
    @Override
    com.google.firebase.appindexing.Action buildAction(String tag) {

        if (info == null) {
            return null;
        }

        if (TextUtils.isEmpty(info.vid)) {
            return null;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Log.d("AppIndex", "getVideoAction, tag = " + tag + ", indexName = " + name
                + ", vid = " + info.vid);
        com.google.firebase.appindexing.Action action =
                new com.google.firebase.appindexing.Action.Builder("Viewed videos")
                        .setName(name)
                        .setUrl(buildUrl(info.vid))
                        .build();

        return action;
    }

    private String buildUrl(String vid) {
        return "lannetro://com.talriza/notify?type=appIndexVideo&videoId=" + vid;
    }
}
