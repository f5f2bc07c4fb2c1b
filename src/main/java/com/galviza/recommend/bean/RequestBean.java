/*
 * Holds the mutable parameters for a video list request, read and written through getters and
 * setters. The source starts as RECOMMEND, sink starts at 2 and userId starts as an empty string.
 * The remaining numeric fields start at zero and investId starts as null. The setters for source
 * and userId reject null with an exception, while investId accepts null.
 */
package com.galviza.recommend.bean;

import com.galviza.recommend.manager.VideoSourceEnum;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class RequestBean {
    private VideoSourceEnum source = VideoSourceEnum.RECOMMEND;
    /**
     * Starts at 2, the same value as the DOUBLE constant below.
     */
    private int sink = 2;
    private int orderType;
    /**
     * Never null, because its only setter rejects null values.
     */
    private String userId = "";
    private long timestamp;
    private int tabId;
    private int page;
    /**
     * Has no default, so getInvestId returns null until a value is set.
     */
    private String investId;
    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    /**
     * The companion holds no members; SINGLE and DOUBLE are static fields on RequestBean itself.
     */
    public static final RequestBean.Companion Companion = new RequestBean.Companion((DefaultConstructorMarker)null);

    public final VideoSourceEnum getSource() {
        return this.source;
    }

    public final void setSource(VideoSourceEnum source) {
        Intrinsics.checkNotNullParameter(source, "<set-?>");
        this.source = source;
    }

    public final int getPage() {
        return this.page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final int getTabId() {
        return this.tabId;
    }

    public final void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public final int getSink() {
        return this.sink;
    }

    public final void setSink(int sink) {
        this.sink = sink;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        Intrinsics.checkNotNullParameter(userId, "<set-?>");
        this.userId = userId;
    }

    public final String getInvestId() {
        return this.investId;
    }

    public final void setInvestId(String investId) {
        this.investId = investId;
    }

    public final int getOrderType() {
        return this.orderType;
    }

    public final void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
