/*
 * Times how long a trackable page is shown and turns that time into a page-view event. onPageStart
 * records a start time and onPageEnd records an end time; onPageEnd then builds and adds the event
 * through StatisticsSdk before forwarding the page to the SDK. The two times are instance fields,
 * so start must come before end on the same tracker. Both are reset to zero after every end,
 * whether or not an event was sent.
 */
package com.lannetro.statistics.open;

import android.os.SystemClock;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PageTracker {
    /**
     * Zero means no start is recorded; elapsedRealtime is monotonic, so changing the wall clock
     * does not alter the measured duration.
     */
    private long pageStartTime;
    private long pageEndTime;

    public void onPageStart(PageTrackable page) {
        if (page == null || !page.isTrackable()) {
            return;
        }

        pageStartTime = SystemClock.elapsedRealtime();
        StatisticsSdk.INSTANCE.onPageStart(page);
    }

    public void onPageEnd(PageTrackable page) {
        if (page == null || !page.isTrackable()) {
            return;
        }

        this.pageEndTime = SystemClock.elapsedRealtime();
        this.flushPageView(page);
        StatisticsSdk.INSTANCE.onPageEnd(page);
    }

    private void flushPageView(PageTrackable page) {
        String pageName = pageTypeToName(page != null ? page.logPageType() : 10);
        // No event when no start was recorded, when end is not after start, or when the page type
        // has no name, e.g. type 10 maps to the empty string.
        if (this.pageStartTime == 0L || this.pageEndTime <= this.pageStartTime || pageName.length() == 0) {
            this.pageStartTime = 0L;
            this.pageEndTime = 0L;
        } else {
            StatisticsEvent pageViewEvt = new StatisticsEvent();
            pageViewEvt.setEventName(pageName);
            HashMap<String, String> map;
            pageViewEvt.setEventParams(map = new HashMap<>());
            // Duration in milliseconds, e.g. a start of 5000 and an end of 8200 give "3200".
            map.put("view_duration", String.valueOf(this.pageEndTime - this.pageStartTime));
            pageViewEvt.setEventObjectId(page != null ? page.eventObjectId() : null);
            pageViewEvt.setEventResultSet(page != null ? page.eventResultSet() : null);
            pageViewEvt.setEventAnchors(page != null ? page.getEventAnchors() : null);
            // Only full-page views are tagged with page type 4; that field is kept out of the
            // serialized event.
            if (Intrinsics.areEqual("page_page_view", pageName)) {
                pageViewEvt.setPageType(4);
            }

            StatisticsSdk.INSTANCE.add(pageViewEvt);
            this.pageStartTime = 0L;
            this.pageEndTime = 0L;
        }
    }

    /**
     * Types 0 to 3 map to event names; any other value returns the empty string, which suppresses
     * the event.
     */
    private String pageTypeToName(int pageType) {
        String name = "";
        switch (pageType) {
            case 0:
                name = "page_page_view";
                break;
            case 1:
                name = "page_panel_view";
                break;
            case 2:
                name = "page_popup_view";
                break;
            case 3:
                name = "page_tab_view";
        }

        return name;
    }


    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
