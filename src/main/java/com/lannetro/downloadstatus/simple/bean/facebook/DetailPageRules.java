/*
 * Serializable rule table made of a version number and a SiteRules block, which in turn holds a
 * checksum string and a list of SiteSupportRules. Both classes are plain value holders with public
 * fields, setters, toString and value-based equals and hashCode, so two tables with the same
 * version, checksum and equal site lists compare equal.
 */
package com.lannetro.downloadstatus.simple.bean.facebook;

import java.io.Serializable;
import java.util.List;

/**
 * 对应规则表。
 */
public class DetailPageRules implements Serializable {
    public static final long serialVersionUID = -6880903033737770101L;
    public int version;
    public SiteRules siteRules;

    public DetailPageRules() {
    }

    public DetailPageRules(int version, SiteRules siteRules) {
        this.version = version;
        this.siteRules = siteRules;
    }

    /**
     * Subclasses may override this to refuse equality; equals calls it on the other object, so a
     * plain instance and a subclass with extra state are not judged equal from one side only.
     */
    public boolean canEqual(Object other) {
        return other instanceof DetailPageRules;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DetailPageRules)) return false;
        DetailPageRules other = (DetailPageRules) o;
        // Asking other.canEqual(this), not this.canEqual(other), keeps equals symmetric when one
        // side is a subclass.
        if (!other.canEqual(this)) return false;
        if (getVersion() != other.getVersion()) return false;
        SiteRules this$siteRules = getSiteRules();
        SiteRules other$siteRules = other.getSiteRules();
        // Null-safe field comparison: two null siteRules count as equal, and a null on only one
        // side makes the objects differ.
        if (this$siteRules == null) {
            if (other$siteRules != null) return false;
        } else if (!this$siteRules.equals(other$siteRules)) return false;
        return true;
    }

    public SiteRules getSiteRules() {
        return siteRules;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        int result = 1;
        SiteRules $siteRules = getSiteRules();
        // Each field is folded in as result*31 + hash; for version 3 and null siteRules this gives
        // (1*31+3)*31+0 = 1054.
        result = result * 31 + getVersion();
        result = result * 31 + ($siteRules == null ? 0 : $siteRules.hashCode());
        return result;
    }

    public void setSiteRules(SiteRules siteRules) {
        this.siteRules = siteRules;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "DetailPageRules(version=" + getVersion() + ", siteRules=" + getSiteRules() + ")";
    }

    /**
     * Its equals compares the checksum and then the whole site list, so list order and each
     * SiteSupportRules element's own equals decide the outcome.
     */
    public static class SiteRules implements Serializable {
        public static final long serialVersionUID = 3808111470817263587L;
        public String checkSum;
        public List<SiteSupportRules> siteList;

        public SiteRules() {
        }

        public SiteRules(String checkSum, List<SiteSupportRules> siteList) {
            this.checkSum = checkSum;
            this.siteList = siteList;
        }

        public boolean canEqual(Object other) {
            return other instanceof SiteRules;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof SiteRules)) return false;
            SiteRules other = (SiteRules) o;
            if (!other.canEqual(this)) return false;
            Object this$checkSum = getCheckSum();
            Object other$checkSum = other.getCheckSum();
            if (this$checkSum == null ? other$checkSum != null : !this$checkSum.equals(other$checkSum))
                return false;
            Object this$siteList = getSiteList();
            Object other$siteList = other.getSiteList();
            if (this$siteList == null ? other$siteList != null : !this$siteList.equals(other$siteList))
                return false;
            return true;
        }

        public String getCheckSum() {
            return checkSum;
        }

        public List<SiteSupportRules> getSiteList() {
            return siteList;
        }

        @Override
        public int hashCode() {
            int PRIME = 31;
            int result = 1;
            Object $checkSum = getCheckSum();
            // Uses the same 31-multiplier fold as the outer class, with each null field
            // contributing 0.
            result = result * PRIME + ($checkSum == null ? 0 : $checkSum.hashCode());
            Object $siteList = getSiteList();
            result = result * PRIME + ($siteList == null ? 0 : $siteList.hashCode());
            return result;
        }

        public void setCheckSum(String checkSum) {
            this.checkSum = checkSum;
        }

        public void setSiteList(List<SiteSupportRules> siteList) {
            this.siteList = siteList;
        }

        @Override
        public String toString() {
            return "DetailPageRules.SiteRules(checkSum=" + getCheckSum() + ", siteList=" + getSiteList() + ")";
        }
    }
}
