/*
 * Handler callback posted 10 seconds after tracking starts; it enters the helper's recurring
 * duration-update loop.
 */
package com.talriza.chat.data;

/**
 * Task responsible for {@link AppStatisticsHelper#rescheduleBackgroundCheck}
 */
final class BackgroundCheckTask implements Runnable {
    public static final BackgroundCheckTask INSTANCE = new BackgroundCheckTask();

    @Override
    public final void run() {
        AppStatisticsHelper.onBackgroundCheck(AppStatisticsHelper.INSTANCE);
    }
}
