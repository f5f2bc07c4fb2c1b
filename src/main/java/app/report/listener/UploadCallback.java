/*
 * Declares callbacks an upload process can use to report per-app counts, messages, the request
 * batch, its results and error codes, and completion.
 */
package app.report.listener;

import com.transsion.athena.core.data.model.ReportBatch;
import com.transsion.athena.data.EventData;

public interface UploadCallback {

    void onRecord(long appId, int eventCount, String appName);

    void onMessage(String info);

    void onRequest(ReportBatch request);

    void onResult(EventData result);

    void onResultCode(EventData result, int errorCode);

    void onFinish();
}
