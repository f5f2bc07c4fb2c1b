/*
 * Callback contract that receives the reports EventReporter forwards once it is installed.
 */
package com.talriza.analytics;

public interface ReportSink {
    void onEvent(final String subject, final long errorCode, final int errorCode2, final String errorMsg);
    void onDuration(final String subject, final long workloadSize, final long duration);
}
