/*
 * Receives the outcome of EventUploader.report: the long returned by the DAO insert, or -1 when
 * monkey runs skip storing.
 */
package com.talriza.chat.room.event;

public interface ReportCallback {

    void onResult(long result);

}
