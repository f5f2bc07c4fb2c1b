/*
 * Publishes one user profile to the app search index and builds a "Viewed user" action for it.
 * Both need a record whose getUserId is non-empty and a non-empty name. The deep link is keyed by
 * getUserId, while the searchable name includes getId, so the two values serve different roles.
 */
package com.talriza.chat.service.appindex;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.firebase.appindexing.Indexable;
import com.lannetro.common.me.bean.AfUserInfo;

public class UserIndexTarget extends IndexTarget<AfUserInfo> {
    public UserIndexTarget(AfUserInfo afUserInfo) {
        super(afUserInfo);
    }

    @Override
    void index() {

        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        com.google.firebase.appindexing.builders.Indexables.DigitalDocumentBuilder builder = com.google.firebase.appindexing.builders.Indexables.digitalDocumentBuilder()
                .setName(name) // basic indexing info
                .setUrl(buildUrl(info.getUserId()));

        // The avatar is attached only when it passes URLUtil.isValidUrl.
        String picUrl = info.getAvatarUrl();
        if (URLUtil.isValidUrl(picUrl)) {
            builder.setImage(picUrl);
        }
        Indexable indexable = builder.build();

        com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(indexable);
    }

    /**
     * Carries its own record check, so it returns null rather than throwing on a null record.
     * Joins name, getId and bio with spaces, skipping empty ones: name "Sam", id "s01" and an
     * empty bio give "Sam s01".
     */
    private String buildIndexName() {
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return null;
        }
        String userName = info.getName();
        String id = info.getId();
        String bio = info.getUser_bio();
        String name = userName;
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

    /**
     * A null result here makes start and stop skip reporting to FirebaseUserActions.
     */
    @Override
    com.google.firebase.appindexing.Action buildAction(String tag) {
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return null;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        com.google.firebase.appindexing.Action action =
                new com.google.firebase.appindexing.Action.Builder("Viewed user")
                        .setName(name)
                        .setUrl(buildUrl(info.getUserId()))
                        .build();

        return action;
    }

    /**
     * User links use the appIndexUser type and the appIndexUserId parameter, unlike the content
     * links of the other targets.
     */
    private String buildUrl(String userId) {
        return "lannetro://com.talriza/notify?type=appIndexUser&appIndexUserId=" + userId;
    }
}
