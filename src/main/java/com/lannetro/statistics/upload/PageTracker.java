/*
 * Tracks which page is current and which came before it, fed by page-start callbacks. onPageStart
 * passes only pages whose logPageType is 0 to trackPage. trackPage records a start only when
 * something changed, and pushPageId moves the current id into the previous slot and adds it to a
 * bounded history. findPreviousPageId reads that history back.
 */
package com.lannetro.statistics.upload;

import android.text.TextUtils;

import com.lannetro.statistics.open.LogInfoExtra;
import com.lannetro.statistics.open.PageTrackable;

import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedList;

public final class PageTracker {
    public static final Companion Companion = new Companion();
    private volatile LinkedList<String> pageIdList = new LinkedList<>();
    private String prePageName = "";
    private String prePageId = "0";
    private String lastPageName = "";
    private String lastPageId = "0";
    private LogInfoExtra lastCallback;

    public final String getCurrentPageId() {
        return lastPageId;
    }

    public final String getPreviousPageId(String pageId) {
        return findPreviousPageId(pageId);
    }

    // Keeps the 20 most recent page ids, newest first.
    private final void pushPageId(String pageId) {
        // The order matters: prePageId must copy lastPageId before lastPageId is overwritten.
        this.prePageId = this.lastPageId;
        this.lastPageId = pageId;
        this.pageIdList.addFirst(pageId);
        if (this.pageIdList.size() > 20) {
            this.pageIdList.removeLast();
        }
    }

    /**
     * Scans the newest-first history for the first match that has an older entry and returns that
     * entry. For history [c, b, a], asking for b gives a. A null id, no match, or a match only in
     * the oldest slot falls back to prePageId.
     */
    private final String findPreviousPageId(String pageId) {
        if (pageId == null) {
            return this.prePageId;
        }
        int size = this.pageIdList.size();
        for (int i = 0; i < size; i++) {
            if (Intrinsics.areEqual((Object) pageId, this.pageIdList.get(i)) && i + 1 < size) {
                String previousId = this.pageIdList.get(i + 1);
                return previousId;
            }
        }
        return this.prePageId;
    }

    /**
     * Two nulls count as different, so a start with no extra data always passes the change check
     * in trackPage, even when it repeats the same page.
     */
    private final boolean isSameCallback(LogInfoExtra first, LogInfoExtra second) {
        if (first == null || second == null) {
            return false;
        }
        return first == second || Intrinsics.areEqual(first, second);
    }

    public void onPageStart(PageTrackable pageTrackable) {
        if (pageTrackable != null && pageTrackable.logPageType() == 0) {
            trackPage(pageTrackable.getPageName(), pageTrackable.getPageId2(), pageTrackable.getPageDetail());
        }
    }

    public void onPageStop(PageTrackable pageTrackable) {
        if (pageTrackable != null) {
            pageTrackable.logPageType();
        }
    }

    private final void trackPage(String pageId, String pageName, LogInfoExtra extra) {
        // While prePageName is empty, every start is recorded, even a repeat. That covers at least
        // the first two starts, because prePageName only takes over the previous lastPageName.
        if (!Intrinsics.areEqual((Object) this.lastPageId, (Object) pageId) || !Intrinsics.areEqual((Object) this.lastPageName, (Object) pageName) || TextUtils.isEmpty(this.prePageName) || !isSameCallback(extra, this.lastCallback)) {
            this.prePageName = this.lastPageName;
            this.lastPageName = pageName;
            this.lastCallback = extra;
            pushPageId(pageId);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
