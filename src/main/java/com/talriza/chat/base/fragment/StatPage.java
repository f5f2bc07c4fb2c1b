/*
 * Adapts a page to the statistics library's PageTrackable by mapping its own id and class name
 * onto the library getters and building the anchor map sent with events. The mapping crosses over:
 * getPageName returns the numeric page id as text, while getPageId2 returns the class name. The
 * popup, panel and tab ids default to null and enter the anchors only when an implementer returns
 * a value.
 */
package com.talriza.chat.base.fragment;

import com.lannetro.statistics.open.PageTrackable;
import com.lannetro.statistics.open.StatisticsSdk;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata
public interface StatPage extends PageTrackable {
    String getClsName();

    int getPageId();

    @Override
    default String getPageId2() {
        return getClsName();
    }

    @Override
    default String getPageName() {
        return String.valueOf(getPageId());
    }

    @Override
    default boolean isTrackable() {
        return pvEnable();
    }

    boolean pvEnable();

    default String getPopupId() {
        return null;
    }

    default String getPanelId() {
        return null;
    }

    default String logGetTabId() {
        return null;
    }

    /**
     * Always puts page_id and previous_page_id, looking the latter up in the StatisticsSdk stored
     * values by the page-id string; for example, page id 12 looks up "12". Builds a new map on
     * each call.
     */
    @Override
    default HashMap<String, String> getEventAnchors() {
        HashMap<String, String> pageAnchor = new HashMap<>();
        pageAnchor.put("page_id", getPageName());
        pageAnchor.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue(getPageName()));
        String panelId = getPanelId();
        if (panelId != null) {
            pageAnchor.put("panel_id", panelId);
        }
        String popupId = getPopupId();
        if (popupId != null) {
            pageAnchor.put("popup_id", popupId);
        }
        String tabId = logGetTabId();
        if (tabId != null) {
            pageAnchor.put("tab_id", tabId);
        }
        return pageAnchor;
    }

    @Override
    default HashMap<String, String> eventObjectId() {
        return null;
    }

    @Override
    default HashMap<String, String> eventResultSet() {
        return null;
    }

    @Override
    default int logPageType() {
        return 10;
    }
}
