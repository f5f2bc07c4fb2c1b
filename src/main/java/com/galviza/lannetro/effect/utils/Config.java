/*
 * Runtime permission request codes, each distinct so a result callback can tell which request
 * returned, paired with the Android manifest permission names they ask for.
 */
package com.galviza.lannetro.effect.utils;

public class Config {
    // permission request codes
    public static final int PERMISSION_CODE_STORAGE = 0x00000001;
    public static final int PERMISSION_CODE_CAMERA = 0x00000002;
    public static final int PERMISSION_CODE_AUDIO = 0x00000003;

    public static final String PERMISSION_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    public static final String PERMISSION_AUDIO = "android.permission.RECORD_AUDIO";
}
