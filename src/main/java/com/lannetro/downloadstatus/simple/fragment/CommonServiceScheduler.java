/*
 * Singleton that hands ServiceCallA or ServiceCallB to ThreadUtils.postDelayed with a 3000 ms
 * delay; the common service is looked up only when the runnable fires.
 */
package com.lannetro.downloadstatus.simple.fragment;

import com.talriza.chat.base.util.ThreadUtils;

/**
 * Calls the main common service after a 3 second delay.
 */
public final class CommonServiceScheduler {

    private CommonServiceScheduler() {
    }

    public void scheduleServiceCallA() {
        ThreadUtils.postDelayed(ServiceCallA.INSTANCE, 3_000L);
    }

    public void scheduleServiceCallB() {
        ThreadUtils.postDelayed(ServiceCallB.INSTANCE, 3_000L);
    }

    public static final CommonServiceScheduler INSTANCE = new CommonServiceScheduler();
}
