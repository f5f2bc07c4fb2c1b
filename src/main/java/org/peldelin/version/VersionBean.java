/*
 * Gson-mapped upgrade offer that stays read-only once parsed. @Keep preserves the fields for
 * Gson's reflection after shrinking, and several JSON names differ from the field names.
 */
package org.peldelin.version;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Upgrade offer from the upgrade-check response ("data"): whether a newer build exists, its
 * version, notes and download page, and the update type (0 none, 1 offered, 2 forced).
 */
@Keep
public class VersionBean {
    @SerializedName("hasUpdate")
    private boolean hasUpdate;
    /**
     * The JSON latestVersionCode fills versionCode, which VersionChecker compares with its own
     * build code.
     */
    @SerializedName("latestVersionCode")
    private long versionCode;
    @SerializedName("versionName")
    private String publishVersion;
    @SerializedName("description")
    private String updateDesc;
    @SerializedName("downloadUrl")
    private String downloadUrl;
    @SerializedName("updateType")
    private int updateType;

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getPublishVersion() {
        return publishVersion;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getUpdateType() {
        return updateType;
    }

    /**
     * "1" for a forced update, "0" otherwise.
     */
    public String getUpgradeStrategy() {
        // Maps updateType to a two-value flag: 2 gives "1", while 0, 1 or any other value gives
        // "0".
        return updateType == 2 ? "1" : "0";
    }
}
