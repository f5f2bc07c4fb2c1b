/*
 * Builds an on-device search entry and a view action for one duet record. index and buildAction
 * both need a non-null record, a non-empty duetVideoid and a non-empty name from buildIndexName.
 * Both point at the same deep link from buildUrl, so a search hit and a logged view open the same
 * place.
 */
package com.talriza.chat.service.appindex;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.firebase.appindexing.Indexable;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;

public class DuetIndexTarget extends IndexTarget<AfDuetInfo> {
    public DuetIndexTarget(AfDuetInfo afDuetInfo) {
        super(afDuetInfo);
    }

    /**
     * When called through indexAsync this runs on the app executor; each guard returns silently,
     * so an unusable record is simply never indexed.
     */
    @Override
    void index() {

        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.duetVideoid)) {
            return;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        com.google.firebase.appindexing.builders.Indexables.DigitalDocumentBuilder builder = com.google.firebase.appindexing.builders.Indexables.digitalDocumentBuilder()
                .setName(name) // basic indexing info
                .setUrl(buildUrl(info.duetVideoid))
                ;
        // The cover becomes the entry image only when URLUtil accepts it as a URL; a null or
        // malformed value leaves the entry without an image instead of failing the build.
        String picUrl = info.duet_cover_url;
        if (URLUtil.isValidUrl(picUrl)) {
            builder.setImage(picUrl);
        }
        Indexable indexable = builder.build();

        com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(indexable);
    }

    /**
     * Produces the same appIndexTopic link shape that InvestIndexTarget builds, keyed here by the
     * duet id.
     */
    private String buildUrl(String duetVideoid) {
        return "lannetro://com.talriza/notify?type=appIndexTopic&activityid=" + duetVideoid;
    }

    /**
     * Reads info without a null check, so callers must reject a null record first. Joins title,
     * creator name and duet text with single spaces, skipping empty parts: title "Dance", no user
     * and text "fun" give "Dance fun", and all three empty give null.
     */
    private String buildIndexName() {
        String hashTag = info.duet_title;
        String userName = (info.mUserinfo == null) ? "" : info.mUserinfo.name;
        String tips = info.duet_info;

        String name = hashTag;
        if (TextUtils.isEmpty(name)) {
            name = null;
        }
        if (!TextUtils.isEmpty(userName)) {
            name = name == null ? userName : name + " " + userName;
        }
        if (!TextUtils.isEmpty(tips)) {
            name = name == null ? tips : name + " " + tips;
        }

        return name;
    }

    @Override
    com.google.firebase.appindexing.Action buildAction(String tag) {
        if (info == null) {
            return null;
        }

        if (TextUtils.isEmpty(info.duetVideoid)) {
            return null;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        Log.d("AppIndex", "getTopicAction, tag = " + tag + ", indexName = " + name
                + ", invest_id = " + info.duetVideoid);
        com.google.firebase.appindexing.Action action =
                new com.google.firebase.appindexing.Action.Builder("Viewed topic")
                        .setName(name)
                        .setUrl(buildUrl(info.duetVideoid))
                        .build();

        return action;
    }
}
