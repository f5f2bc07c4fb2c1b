// Stand-in for Umeng common SDK (com.umeng.commonsdk.UMConfigure): only the members the app calls.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    /**
     * Empty here, while Umeng's init starts the SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
