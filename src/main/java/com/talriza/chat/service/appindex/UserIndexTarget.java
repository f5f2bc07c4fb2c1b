package com.talriza.chat.service.appindex;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.firebase.appindexing.g_2;
import com.lannetro.common.me.bean.AfUserInfo;

public class UserIndexTarget extends IndexTarget<AfUserInfo> {
    public UserIndexTarget(AfUserInfo afUserInfo) {
        super(afUserInfo);
    }

    @Override
    void index() {

        // The user id is the deep-link key, so an entry without it is skipped.
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        com.google.firebase.appindexing.a.b_2 builder = com.google.firebase.appindexing.a.d_2.b()
                .a(name) // basic indexing info
                .b(buildUrl(info.getUserId()));

        // The avatar is attached only when it parses as a URL.
        String picUrl = info.getAvatarUrl();
        if (URLUtil.isValidUrl(picUrl)) {
            builder.c(picUrl);
        }
        g_2 indexable1 = builder.a();

        com.google.firebase.appindexing.b_2.a().a(indexable1);
    }

    private String buildIndexName() {
        // The guard is repeated here, so this method returns null on its own for a missing user.
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return null;
        }
        // Name, id and bio are joined by single spaces, empty ones skipped, e.g. "Kim", "k01" and
        // no bio give "Kim k01".
        String name1 = info.getName();
        String id = info.getId();
        String bio = info.getUser_bio();
        String name = name1;
        if (TextUtils.isEmpty(name)) {
            name = null;
        }
        if (!TextUtils.isEmpty(id)) {
            name = name == null ? id : name + " " + id;
        }
        if (!TextUtils.isEmpty(bio)) {
            name = name == null ? bio : name + " " + bio;
        }
        return name;
    }

    @Override
    com.google.firebase.appindexing.a_2 buildAction(String tag) {
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return null;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        com.google.firebase.appindexing.a_2 action =
                new com.google.firebase.appindexing.a_2.a_3("Viewed user")
                        .b(name)
                        .a(buildUrl(info.getUserId()))
                        .a();

        return action;
    }

    private String buildUrl(String userId) {
        return "lannetro://com.talriza/notify?type=appIndexUser&appIndexUserId=" + userId;
    }
}
