package com.galviza.recommend.fragment;

import androidx.annotation.NonNull;

import com.galviza.recommend.bean.TabBean;
import com.talriza.chat.base.fragment.AbstractStatPage;

import java.util.HashMap;

public final class RecommendFragment$logTabConfig$2$1 extends AbstractStatPage {
    final RecommendFragment$logTabConfig$2 owner;

    @NonNull
    public String logGetTabName() {
        // Names the tab at the logged position, not the position, so the name matches the page
        // start and end calls.
        TabBean tab = this.owner.fragment.getSelectedTab(this.owner.fragment.logTabSelectedPosition);
        String title = tab != null ? tab.getTab_title() : null;
        if (title == null)
            title = "";
        // For example, class name "RecommendFragment" with tab title "HOT" gives
        // "RecommendFragment_HOT"; a missing tab gives a trailing underscore.
        return this.getClsName() + '_' + title;
    }

    @NonNull
    @Override
    public String logGetTabId() {
        int pageId = this.getPageId();
        // For example, page 1 with tab id 5 gives "105"; when no tab is selected the result is
        // "100".
        int base = pageId * 100;
        TabBean tab = this.owner.fragment.getSelectedTab(this.owner.fragment.logTabSelectedPosition);
        return String.valueOf(base + (tab != null ? tab.getTab_id() : 0));
    }

    @NonNull
    @Override
    public HashMap<String, String> eventObjectId() {
        HashMap<String, String> map = new HashMap<>();
        // Only the keys with non-null values are added, so the map can be empty.
        String value = this.owner.fragment.getLogInfoModel().getSourceId();
        if (value != null) {
            map.put("source_app", value);
        }

        value = this.owner.fragment.getLogInfoModel().getPageName();
        if (value != null) {
            map.put("source_url", value);
        }

        value = this.owner.fragment.getLogInfoModel().getExtra();
        if (value != null) {
            map.put("source_message_id", value);
        }

        return map;
    }

    RecommendFragment$logTabConfig$2$1(RecommendFragment$logTabConfig$2 owner, int pageId, String clsName, int pageType) {
        super(pageId, clsName, pageType);
        this.owner = owner;
    }
}
