// Stand-in for the Transsion Athena SDK (com.transsion.athena.core.data.model.ReportPayload).
package com.transsion.athena.core.data.model;

/** Where an event upload goes: url and timeout (ms). */
public class ReportPayload {
    private final String url;
    private final long timeout;

    public ReportPayload(String url, long timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public String getUrl() {
        return url;
    }

    public long getTimeout() {
        return timeout;
    }
}
