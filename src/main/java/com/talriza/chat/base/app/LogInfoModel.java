/*
 * Serializable record of where a page was entered from: an EntryFrom origin plus an optional path
 * id, with three free-form string fields alongside. Equality, hashing and toString cover only the
 * origin and the path id. Two models that differ only in sourceId, pageName or extra therefore
 * compare equal and print the same.
 */
package com.talriza.chat.base.app;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.io.Serializable;

@Metadata
public final class LogInfoModel implements Serializable {
    private EntryFrom logComeFrom;
    private String logPathId;
    private String sourceId; //来源id
    private String pageName; //来源页面
    private String extra; //拓展，预留字段

    public LogInfoModel(EntryFrom logComeFrom, String logPathId) {
        Intrinsics.checkParameterIsNotNull(logComeFrom, "logComeFrom");
        this.logComeFrom = logComeFrom;
        this.logPathId = logPathId;
    }

    public final void setLogComeFrom(EntryFrom entryFrom) {
        Intrinsics.checkParameterIsNotNull(entryFrom, "<set-?>");
        logComeFrom = entryFrom;
    }

    public final EntryFrom getLogComeFrom() {
        return logComeFrom;
    }

    public final void setLogPathId(String pathId) {
        logPathId = pathId;
    }

    public final String getLogPathId() {
        return logPathId;
    }

    /**
     * Delegates with a null path id; the delegated constructor already rejects a null origin
     * before the check here repeats it.
     */
    public LogInfoModel(EntryFrom entryFrom) {
        this(entryFrom, null);
        Intrinsics.checkParameterIsNotNull(entryFrom, "logComeFrom");
    }

    public final String getSourceId() {
        return sourceId;
    }

    public final void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public final String getPageName() {
        return pageName;
    }

    public final void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LogInfoModel) {
                LogInfoModel model = (LogInfoModel) other;
                // areEqual treats two nulls as equal, so two models whose path ids are both null
                // match.
                return Intrinsics.areEqual(logComeFrom, model.logComeFrom) && Intrinsics.areEqual(logPathId, model.logPathId);
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        EntryFrom from = logComeFrom;
        // Standard 31-multiplier combination; for example, a null origin with a null path id gives
        // 0 * 31 + 0 = 0.
        int result = (from != null ? from.hashCode() : 0) * 31;
        String pathId = logPathId;
        return result + (pathId != null ? pathId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LogInfoModel(logComeFrom=" + logComeFrom + ", logPathId=" + logPathId + ")";
    }
}
