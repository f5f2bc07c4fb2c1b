// Stand-in for the Transsion Athena SDK (com.transsion.athena.core.data.model.ReportConfig); only the members the app calls.
package com.transsion.athena.core.data.model;

/** Schedule of the global config: sync period, next pull time, retries, config path. */
public class ReportConfig {
    private long syncPeriod;
    private long npt;
    private int retryCount;
    private byte[] pathBytes;

    public ReportConfig(long syncPeriod, byte[] pathBytes) {
        this.syncPeriod = syncPeriod;
        this.pathBytes = pathBytes;
    }

    public long getSyncPeriod() {
        return syncPeriod;
    }

    public long getNpt() {
        return npt;
    }

    /** Sets the next pull time and clears the retries. */
    public void resetNptAndRetry(long npt) {
        this.npt = npt;
        this.retryCount = 0;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public byte[] getPathBytes() {
        return pathBytes;
    }
}
