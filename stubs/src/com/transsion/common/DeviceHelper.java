// Stand-in for the Transsion common SDK (com.transsion.common.DeviceHelper); only the members the app calls.
package com.transsion.common;

import com.transsion.athena.core.data.model.ReportBatch;

/** Told when configs arrive; getInstance() is null until one is installed. */
public class DeviceHelper {
    private static volatile DeviceHelper instance;

    public static DeviceHelper getInstance() {
        return instance;
    }

    public static void setInstance(DeviceHelper helper) {
        instance = helper;
    }

    public void onConfigReady(ReportBatch store) {
    }

    public void onGlobalConfigReady(String config) {
    }
}
