/*
 * Holds one account event as a mutable bean. The four account strings start empty, and the
 * timestamp is set at construction from the device clock plus the SDK's offset. An event number is
 * drawn from the SDK counter only when the boolean constructor receives true. The Gson annotations
 * split fields into payload keys and local bookkeeping, and id, uploadState and pid start at zero
 * and change only through their setters.
 */
package com.lannetro.statistics.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lannetro.statistics.open.StatisticsSdk;

/**
 * One queued account event. Only the four account strings and event_num are sent; row id, uploadState,
 * retry count and timestamp stay local.
 */
public final class AccountRecord {
    @Expose(serialize = false, deserialize = false)
    private long id;

    @Expose(serialize = false, deserialize = false)
    private int uploadState;

    @Expose(serialize = false, deserialize = false)
    private int pid;

    /**
     * The JSON key "id" holds the account id, not the row id above. Because the row id is excluded
     * from JSON, the two never collide in the payload.
     */
    @Expose
    @SerializedName("id")
    private String accountId;

    @Expose
    @SerializedName("account_type")
    private String accountType;

    @Expose
    @SerializedName("registration_type")
    private String registrationType;

    @Expose
    @SerializedName("visitor_account_association")
    private String visitorAssociation;

    @Expose(serialize = false, deserialize = false)
    @SerializedName("update_timestamp")
    private long updateTimestamp;

    /**
     * Boxed so it can be absent. It stays null after the no-arg constructor or
     * AccountRecord(false), and Gson by default omits null fields, so event_num is then missing
     * from the output.
     */
    @Expose
    @SerializedName("event_num")
    private Long eventNum;

    public final long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setEventNum(Long eventNum) {
        this.eventNum = eventNum;
    }

    public final Long getEventNum() {
        return this.eventNum;
    }

    public final void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public final long getUpdateTimestamp() {
        return this.updateTimestamp;
    }

    /**
     * Empty strings rather than null, so the getters return non-null values unless a setter is
     * later passed null.
     */
    public AccountRecord() {
        this.accountId = "";
        this.accountType = "";
        this.registrationType = "";
        this.visitorAssociation = "";
        // Local time shifted by the SDK's time adjustment
        this.updateTimestamp = System.currentTimeMillis() + StatisticsSdk.INSTANCE.getAdjustTimeDiff();
    }

    /**
     * this() runs first, so the timestamp is stamped before the number is drawn. Each true call
     * takes one number from the SDK's shared counter, while false leaves eventNum null.
     */
    public AccountRecord(boolean withEventNum) {
        this();
        if (withEventNum) {
            this.eventNum = StatisticsSdk.INSTANCE.nextEventNum();
        }
    }

    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public final String getAccountType() {
        return this.accountType;
    }

    public final void setRegistrationType(String registrationType) {
        this.registrationType = registrationType;
    }

    public final String getRegistrationType() {
        return this.registrationType;
    }

    public final void setVisitorAssociation(String visitorAssociation) {
        this.visitorAssociation = visitorAssociation;
    }

    public final String getVisitorAssociation() {
        return this.visitorAssociation;
    }

    public final void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public final int getUploadState() {
        return this.uploadState;
    }

    public final void setPid(int pid) {
        this.pid = pid;
    }

    public final int getPid() {
        return this.pid;
    }
}
