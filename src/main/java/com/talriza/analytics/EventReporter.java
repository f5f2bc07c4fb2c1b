/*
 * Static relay that forwards event and duration reports to one installed ReportSink. Reports made
 * before setDelegate is called, or after it is given null, are silently dropped.
 */
package com.talriza.analytics;

public class EventReporter {

    /**
     * One sink shared process-wide. Each setDelegate call replaces it, and null turns forwarding
     * off.
     */
    private static ReportSink delegate;

    public static void setDelegate(ReportSink delegate) {
        EventReporter.delegate = delegate;
    }

    public static void logException(Exception e)
    {

    }

    public static void reportDuration(final String subject, final long workloadSize, final long duration){
        if (delegate != null)
            delegate.onDuration(subject, workloadSize, duration);
    }

    public static void reportEvent(final String subject, final long errorCode, final int errorCode2, final String errorMsg){
        if(delegate!=null)
            delegate.onEvent(subject, errorCode, errorCode2, errorMsg);
    }

}
