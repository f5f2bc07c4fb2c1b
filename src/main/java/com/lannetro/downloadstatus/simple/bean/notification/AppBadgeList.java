/*
 * Groups one AppBadge each for WhatsApp, Facebook, Instagram and Twitter, built from four counts
 * passed to the constructor. TIKTOK and OTHER get no badge here. EMPTY_RANDOM fills all four with
 * random sentinel values.
 */
package com.lannetro.downloadstatus.simple.bean.notification;

import kotlin.random.Random;

public class AppBadgeList {

    /**
     * Built once when the class initializes, so its four random values stay fixed for as long as
     * the class is loaded. Each slot is drawn independently.
     */
    public static final AppBadgeList EMPTY_RANDOM = new AppBadgeList(getRandomCount(), getRandomCount(),
            getRandomCount(), getRandomCount());

    private AppBadge waAppBadge;

    private AppBadge facebookAppBadge;

    private AppBadge insAppBadge;

    private AppBadge twitterAppBadge;

    public AppBadgeList(int waCount, int facebookCount, int insCount, int twitterCount) {
        this.waAppBadge = new AppBadge(StatusApp.WHATSAPP, waCount);
        this.facebookAppBadge = new AppBadge(StatusApp.FACEBOOK, facebookCount);
        this.insAppBadge = new AppBadge(StatusApp.INSTAGRAM, insCount);
        this.twitterAppBadge = new AppBadge(StatusApp.TWITTER, twitterCount);
    }

    // Yields either BADGE_GONE or BADGE_NEWS.
    public static int getRandomCount() {
        // Kotlin's Random.nextInt(1, 3) excludes the upper bound and returns 1 or 2; subtracting 3
        // turns these into -2 or -1.
        return Random.Default.nextInt(1, 3) - 3;
    }

    public AppBadge getWaAppBadge() {
        return waAppBadge;
    }

    public AppBadge getFacebookAppBadge() {
        return facebookAppBadge;
    }

    public AppBadge getInsAppBadge() {
        return insAppBadge;
    }

    public AppBadge getTwitterAppBadge() {
        return twitterAppBadge;
    }

    @Override
    public String toString() {
        return "AppBadgeList{" +
                "waAppBadge=" + waAppBadge +
                ", facebookAppBadge=" + facebookAppBadge +
                ", insAppBadge=" + insAppBadge +
                ", twitterAppBadge=" + twitterAppBadge +
                '}';
    }
}
