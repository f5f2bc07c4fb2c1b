/*
 * Posted once, 60 seconds after tracking starts, on the helper's handler thread; it is removed if
 * tracking stops first.
 */
package com.talriza.chat.data;

import com.lannetro.statistics.open.StatisticsSdk;

/**
 * Task responsible for {@link StatisticsSdk#sessionTimeOut}
 */
final class SessionTimeoutTask implements Runnable {
    public static final SessionTimeoutTask INSTANCE = new SessionTimeoutTask();

    @Override
    public final void run() {
        StatisticsSdk.INSTANCE.sessionTimeOut();
    }
}
