/*
 * Maps the device's SIMO support string to a mode: null or any value other than "1" gives 1.
 */
package com.talriza.chat.base.util;

/**
 * Device mode: 2 on devices with the SIMO (skyroam) feature, else 1.
 */
public class DeviceConfig {

    public static final DeviceConfig instance = new DeviceConfig();

    private DeviceConfig() {
    }

    public int getSimoMode() {
        return "1".equals(DeviceUtils.getSimoSupport()) ? 2 : 1;
    }
}
