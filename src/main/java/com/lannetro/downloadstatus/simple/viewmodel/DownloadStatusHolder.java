/*
 * Holds one shared instance reporting two states: isLocked returns false on every call, and
 * isEnabled returns a static flag initialised to false.
 */
package com.lannetro.downloadstatus.simple.viewmodel;

import com.lannetro.downloadstatus.simple.dao.StatusHistory;

import java.util.ArrayList;

public final class DownloadStatusHolder {

    public static final DownloadStatusHolder INSTANCE = new DownloadStatusHolder();
    private static boolean flag = false;
    private static final ArrayList<StatusHistory> cache = new ArrayList<StatusHistory>();

    private DownloadStatusHolder() {
    }

    public final boolean isLocked() {
        return false;
    }

    public final boolean isEnabled() {
        return flag;
    }
}
