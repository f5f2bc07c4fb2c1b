// Stand-in for the Aliyun svideo SDK (com.aliyun.common.utils.CommonUtil): storage helpers.
package com.aliyun.common.utils;

import android.os.Environment;
import android.os.StatFs;

public final class CommonUtil {
    private CommonUtil() {
    }

    /** Free bytes on the external storage, or -1 when it cannot be read. */
    public static long SDFreeSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
