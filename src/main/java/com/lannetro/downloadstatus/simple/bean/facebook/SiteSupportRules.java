/*
 * Describes which pages of a host count as video pages, using a host suffix plus a list of pattern
 * strings. It is Serializable with a fixed serialVersionUID and is compared by value over both
 * fields through equals and hashCode.
 */
package com.lannetro.downloadstatus.simple.bean.facebook;

import java.io.Serializable;
import java.util.List;

public class SiteSupportRules implements Serializable {

    /**
     * Fixed serialization version; if it changes, streams written under the old value fail to
     * deserialize with an InvalidClassException.
     */
    public static final long serialVersionUID = 2498959746735057187L;

    public String hostSuffix;

    public List<String> videoPagePatternList;

    public SiteSupportRules() {
    }

    /**
     * Keeps the given list reference as is, so later changes to the caller's list show up in this
     * object, including in equals and hashCode.
     */
    public SiteSupportRules(String hostSuffix, List<String> videoPagePatternList) {
        this.hostSuffix = hostSuffix;
        this.videoPagePatternList = videoPagePatternList;
    }

    public boolean canEqual(Object o) {
        return o instanceof SiteSupportRules;
    }

    /**
     * The list comparison uses List.equals, which needs the same elements in the same order. A
     * null list only matches another null list.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SiteSupportRules)) {
            return false;
        }
        SiteSupportRules other = (SiteSupportRules) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String hostSuffix = getHostSuffix();
        String otherHostSuffix = other.getHostSuffix();
        if (hostSuffix != null ? !hostSuffix.equals(otherHostSuffix) : otherHostSuffix != null) {
            return false;
        }
        List<String> videoPagePatternList = getVideoPagePatternList();
        List<String> otherVideoPagePatternList = other.getVideoPagePatternList();
        if (videoPagePatternList != null) {
            return videoPagePatternList.equals(otherVideoPagePatternList);
        }
        return otherVideoPagePatternList == null;
    }

    public String getHostSuffix() {
        return hostSuffix;
    }

    public List<String> getVideoPagePatternList() {
        return videoPagePatternList;
    }

    /**
     * Combines hostSuffix and the list with the 31-multiplier scheme, with null counting as 0.
     * When both fields are null the steps are 31 and then 961.
     */
    @Override
    public int hashCode() {
        int result = 1;
        String hostSuffix = getHostSuffix();
        result = result * 31 + (hostSuffix == null ? 0 : hostSuffix.hashCode());
        List<String> videoPagePatternList = getVideoPagePatternList();
        result = result * 31 + (videoPagePatternList == null ? 0 : videoPagePatternList.hashCode());
        return result;
    }

    public void setHostSuffix(String hostSuffix) {
        this.hostSuffix = hostSuffix;
    }

    public void setVideoPagePatternList(List<String> videoPagePatternList) {
        this.videoPagePatternList = videoPagePatternList;
    }

    @Override
    public String toString() {
        return "SiteSupportRules{hostSuffix='" + hostSuffix + "', videoPagePatternList=" + videoPagePatternList + "}";
    }
}
