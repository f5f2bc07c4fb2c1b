/*
 * Builds an on-device search entry and a view action for one invest record. Both paths need a
 * non-null record, a non-empty invest_id and a non-empty name. Both use the appIndexTopic deep
 * link from buildUrl, so a search result and a logged view lead to the same place.
 */
package com.talriza.chat.service.appindex;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.firebase.appindexing.Indexable;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

public class InvestIndexTarget extends IndexTarget<AfInvestInfo> {
    public InvestIndexTarget(AfInvestInfo afInvestInfo) {
        super(afInvestInfo);
    }

    /**
     * Called through indexAsync on the app executor; a failed guard returns without indexing
     * anything.
     */
    @Override
    void index() {
        if (info == null) {
            return;
        }

        if (TextUtils.isEmpty(info.invest_id)) {
            return;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        com.google.firebase.appindexing.builders.Indexables.DigitalDocumentBuilder builder = com.google.firebase.appindexing.builders.Indexables.digitalDocumentBuilder()
                .setName(name) // basic indexing info
                .setUrl(buildUrl(info.invest_id))
                ;
        // The music cover is used as the entry image only when URLUtil reports it as a valid URL;
        // otherwise the entry has no image.
        String picUrl = info.music_cover_url;
        if (URLUtil.isValidUrl(picUrl)) {
            builder.setImage(picUrl);
        }
        Indexable indexable = builder.build();

        com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(indexable);
    }

    private String buildUrl(String invest_id) {
        return "lannetro://com.talriza/notify?type=appIndexTopic&activityid=" + invest_id;
    }

    /**
     * Dereferences info directly, so it relies on the null checks in its callers. Joins title,
     * creator name and invest text with single spaces, skipping empty ones: empty title, user
     * "Kim" and text "hi" give "Kim hi"; all three empty give null.
     */
    private String buildIndexName() {
        String hashTag = info.invest_title;
        String userName = (info.mUserinfo == null) ? "" : info.mUserinfo.name;
        String tips = info.invest_info;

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

    /**
     * Returns null under the same conditions that stop index, which makes start and stop skip
     * reporting.
     */
    @Override
    com.google.firebase.appindexing.Action buildAction(String tag) {
        if (info == null) {
            return null;
        }

        if (TextUtils.isEmpty(info.invest_id)) {
            return null;
        }

        String name = buildIndexName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        Log.d("AppIndex", "getTopicAction, tag = " + tag + ", indexName = " + name
                + ", invest_id = " + info.invest_id);
        com.google.firebase.appindexing.Action action =
                new com.google.firebase.appindexing.Action.Builder("Viewed topic")
                        .setName(name)
                        .setUrl(buildUrl(info.invest_id))
                        .build();

        return action;
    }
}
