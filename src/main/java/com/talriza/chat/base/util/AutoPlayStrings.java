/*
 * Static constants and mutable values shared across screens: dialog, share, crop, page-mode and
 * request-code numbers, plus host strings that are set at runtime.
 */
package com.talriza.chat.base.util;

/**
 * Shared constants and the share/about host addresses given by the server config
 * (share_server_addr, share_resource_addr, about_us_addr, share_activity_server_addr).
 */
public final class AutoPlayStrings {

    private AutoPlayStrings() {
    }

    // ConfirmDialog types: 2 emphasises the right button, 1 the left one.
    public static final int refreshWhat = 2;
    /**
     * Like the line above, every constant through FIRST_UPLOAD_TAG equals 2, so a receiver cannot
     * tell them apart by value.
     */
    public static final int fragmentsNotified = 2;
    public static final int handler = 2;
    public static final int DIALOG_STYLE = 2;
    public static final int DIALOG_TYPE_PERMISSION = 2;
    public static final int CONFIRM_DIALOG_OPTION = 2;
    public static final int CONFIRM_DIALOG_TAG = 2;
    public static final int CONFIRM_DIALOG_TYPE = 2;
    public static final int FIRST_UPLOAD_TAG = 2;

    // share_h5_type of UseOkHttp.getCommonShareUrl.
    public static final int statusViewModel = 1;
    public static final int webEnabled = 2;
    public static final int shrinkAnimator = 3;
    public static final int flightAnimator = 4;
    /**
     * An alias of webEnabled, so it always equals 2 and moves with it.
     */
    public static final int SHARE_CREATE_TYPE_MUSIC = webEnabled;

    // LannetroTranscoder.needCrop results.
    public static final int CROP_NEEDED = 1;
    public static final int CROP_NOT_NEEDED = 2;
    public static final int CROP_FILE_MISSING = 3;

    // BgmBookTypePage modes: connect a phone, or log in.
    public static final int fromType = 1;
    public static final int thirdType = 2;

    // Request codes.
    public static final int Companion = 3001;
    /**
     * Codes 3001 to 3003 differ, so a single result callback can tell which request returned.
     */
    public static final int selectedTab = 3002;
    public static final int viewPager = 3003;

    // Media selection mode of VideoItemHolder: cacheMode looks for a cached copy first (a video without
    // one goes to MediaPickerViewModel.getItem(), which no picker here handles); the mode in use picks
    // the media directly.
    public static final int cacheMode = 1;
    /**
     * Mutable and starts at 0, which matches neither cacheMode nor any other mode constant here,
     * until something assigns it.
     */
    public static int currentMode = 0;

    /** share_server_addr */
    public static String downCountText = "";
    /** share_resource_addr */
    public static String browserGuideLayout = "";
    /** about_us_addr */
    public static String folderIcon = "";
    /** share_activity_server_addr followed by "?" */
    public static String shareActivityServerAddr = "";
}
