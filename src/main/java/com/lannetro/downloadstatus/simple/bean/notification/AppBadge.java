/*
 * Pairs an app with a badge count, where two negative values mark special states that
 * checkShowNews and checkGone test for.
 */
package com.lannetro.downloadstatus.simple.bean.notification;

public class AppBadge {

    /**
     * Negative sentinels, distinct from each other and from any zero or positive count.
     */
    public final static int BADGE_NEWS = -1;

    public final static int BADGE_GONE = -2;

    private final StatusApp statusApp;

    private final int badgeCount;

    public AppBadge(StatusApp statusApp, int badgeCount) {
        this.statusApp = statusApp;
        this.badgeCount = badgeCount;
    }

    public StatusApp getStatusApp() {
        return statusApp;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public boolean checkShowNews() {
        return badgeCount == BADGE_NEWS;
    }

    public boolean checkGone() {
        return badgeCount == BADGE_GONE;
    }

    /**
     * Reads statusApp.getName(), so an AppBadge built with a null app throws a
     * NullPointerException here.
     */
    @Override
    public String toString() {
        return "{name=" + statusApp.getName() + " badgeCount=" + badgeCount + "}";
    }
}
