// Stand-in for the Transsion Athena SDK (com.transsion.athena.core.data.model.ReportBatch); only the members the app calls.
package com.transsion.athena.core.data.model;

/** Schedule of one app type's config: next pull time, retries, dimension. */
public class ReportBatch {
    private final int type;
    private int dimension;
    private long npt;
    private int retryCount;

    public ReportBatch(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public long getNpt() {
        return npt;
    }

    /** Sets the next pull time and clears the retries. */
    public void resetNpt(long npt) {
        this.npt = npt;
        this.retryCount = 0;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
