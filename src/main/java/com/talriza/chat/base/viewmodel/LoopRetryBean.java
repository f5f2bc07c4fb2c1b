/*
 * Serializable value object describing a retry state: an int type, a retry flag, an optional
 * payload and an optional linked bean. equals, hashCode and toString follow Kotlin data-class
 * style. The constructors chain down to the four-argument one, and the shortest defaults retry to
 * true and both payload and link to null.
 */
package com.talriza.chat.base.viewmodel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.io.Serializable;

@Metadata
public final class LoopRetryBean implements Serializable {
    private final int type;
    private final boolean retry;
    private final Serializable any;
    /**
     * The only mutable field; changing it after the bean is used as a hash key changes its
     * hashCode.
     */
    private LoopRetryBean other;

    public LoopRetryBean(int networkState, boolean doRetry, Serializable any) {
        this(networkState, doRetry, any, null);
    }


    public LoopRetryBean(int networkState, boolean doRetry) {
        this(networkState, doRetry, null);
    }

    public LoopRetryBean(int networkState) {
        this(networkState, true);
    }

    public LoopRetryBean(int networkState, boolean doRetry, Serializable any, LoopRetryBean other) {
        this.type = networkState;
        this.retry = doRetry;
        this.any = any;
        this.other = other;
    }


    public final int getType() {
        return type;
    }

    public final boolean getRetry() {
        return retry;
    }

    public final Serializable getAny() {
        return any;
    }

    public final LoopRetryBean getOther() {
        return other;
    }

    public final void setOther(LoopRetryBean loopRetryBean) {
        this.other = loopRetryBean;
    }


    @Override
    public boolean equals(Object o) {
        // Identical references are equal at once. Otherwise all four fields are compared, and
        // other is compared recursively, so two chains are equal only when every linked bean
        // matches.
        if (this != o) {
            return o instanceof LoopRetryBean
                    && this.type == ((LoopRetryBean) o).type
                    && this.retry == ((LoopRetryBean) o).retry
                    && Intrinsics.areEqual(this.any, ((LoopRetryBean) o).any)
                    && Intrinsics.areEqual(this.other, ((LoopRetryBean) o).other);
        }
        return true;
    }


    @Override
    public int hashCode() {
        // Example: type 2, retry true, any and other null gives 2*31 = 62, then (62+1)*31 = 1953,
        // then (1953+0)*31 = 60543, plus 0 = 60543.
        int result = Integer.hashCode(this.type);
        result *= 31;
        boolean retry = this.retry;
        result = (result + (retry ? 1 : 0)) * 31;
        Serializable any = this.any;
        result = (result + (any != null ? any.hashCode() : 0)) * 31;
        LoopRetryBean other = this.other;
        result += other != null ? other.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        // Embeds other's toString, so a linked chain prints as nested LoopRetryBean(...) text.
        return "LoopRetryBean(type=" + this.type + ", retry=" + this.retry + ", any=" + this.any + ", other=" + this.other + ")";
    }
}
