package com.talriza.chat.service.appindex;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.firebase.appindexing.g_2;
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
        // This goes through d_2.c() and its builder type e_2, while the other targets use b() or
        // a(), so the builder differs from theirs.
        com.google.firebase.appindexing.a.e_2 builder = com.google.firebase.appindexing.a.d_2.c()
                .a(name) // basic indexing info
                .b(buildUrl(info.music_id));

        // The picture is attached only when it parses as a URL.
        if (URLUtil.isValidUrl(info.picture_url)) {
            builder.c(info.picture_url);
        }

        g_2 indexable1 = builder.a();

        com.google.firebase.appindexing.b_2.a().a(indexable1);
    }

    private String buildIndexName() {
        // Only title and user name are joined, with a space, e.g. "Song" and "Bo" give "Song Bo";
        // both empty gives null.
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

    @Override
    com.google.firebase.appindexing.a_2 buildAction(String tag) {
        // Null here matches the cases where index() skips, so start and stop get no action for
        // entries that were never indexed.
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
        com.google.firebase.appindexing.a_2 action =
                new com.google.firebase.appindexing.a_2.a_3("Viewed music")
                        .b(name)
                        .a(buildUrl(info.music_id))
                        .a();

        return action;
    }

    /**
     * The query key reads muiscid, so any handler of this link has to read that exact key.
     */
    private String buildUrl(String muisc_id) {
        return "lannetro://com.talriza/notify?type=web_music&muiscid=" + muisc_id;
    }
}
