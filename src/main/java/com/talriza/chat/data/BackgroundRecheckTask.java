/*
 * Self-repeating handler callback; each run updates the duration record and posts itself again 10
 * seconds later.
 */
package com.talriza.chat.data;

/**
 * Task responsible for {@link AppStatisticsHelper#rescheduleBackgroundCheck}
 */
final class BackgroundRecheckTask implements Runnable {
    public static final BackgroundRecheckTask INSTANCE = new BackgroundRecheckTask();

    @Override
    public final void run() {
        AppStatisticsHelper.onBackgroundCheck(AppStatisticsHelper.INSTANCE);
    }
}
