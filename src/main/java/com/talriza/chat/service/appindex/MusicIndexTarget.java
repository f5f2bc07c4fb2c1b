/*
 * Publishes one music collection entry as a music recording in the app search index and builds a
 * "Viewed music" action for it. Both need a non-null record, a non-empty music_id and a non-empty
 * name. The deep link is the web_music type keyed by that id, not the topic link used by the duet
 * and invest targets.
 */
package com.talriza.chat.service.appindex;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.firebase.appindexing.Indexable;
import com.lannetro.common.me.bean.AfMusicColletInfo;

public class MusicIndexTarget extends IndexTarget<AfMusicColletInfo> {
    public MusicIndexTarget(AfMusicColletInfo afMusicColletInfo) {
        super(afMusicColletInfo);
    }

    @Override
    void index() {
        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.music_id)) {
            return;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // This uses the music-recording builder, while the other targets use the video-object or
        // digital-document builder, so the builder differs from theirs.
        com.google.firebase.appindexing.builders.Indexables.MusicRecordingBuilder builder = com.google.firebase.appindexing.builders.Indexables.musicRecordingBuilder()
                .setName(name) // basic indexing info
                .setUrl(buildUrl(info.music_id));

        // A null or malformed picture_url is skipped, leaving the entry without an image.
        if (URLUtil.isValidUrl(info.picture_url)) {
            builder.setImage(info.picture_url);
        }

        Indexable indexable = builder.build();

        com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(indexable);
    }

    /**
     * Uses only the title and the creator's name, joined by a space when both are present: "Rain"
     * and "Lee" give "Rain Lee", either alone gives itself, and neither gives null. Reads info
     * unchecked, so callers test it first.
     */
    private String buildIndexName() {
        String title = info.title;
        String userName = (info.userInfo == null) ? "" : info.userInfo.name;

        String name = title;
        if (TextUtils.isEmpty(name)) {
            name = null;
        }
        if (!TextUtils.isEmpty(userName)) {
            name = name == null ? userName : name + " " + userName;
        }

        return name;
    }

    /**
     * Returns null under the same conditions as index; start and stop then report nothing.
     */
    @Override
    com.google.firebase.appindexing.Action buildAction(String tag) {
        if (info == null) {
            return null;
        }

        if (TextUtils.isEmpty(info.music_id)) {
            return null;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        com.google.firebase.appindexing.Action action =
                new com.google.firebase.appindexing.Action.Builder("Viewed music")
                        .setName(name)
                        .setUrl(buildUrl(info.music_id))
                        .build();

        return action;
    }

    /**
     * The id is appended to the muiscid query parameter as is, with no encoding.
     */
    private String buildUrl(String muisc_id) {
        return "lannetro://com.talriza/notify?type=web_music&muiscid=" + muisc_id;
    }
}
