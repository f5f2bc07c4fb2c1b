/*
 * Eager singleton that re-reads the stored login type on every call.
 */
package com.talriza.chat.base.util;

import com.talriza.chat.util2.UserPreferences;

/**
 * Login configuration: the login method saved on this device ("login_type"; 2 when none).
 */
public class ConfigHolder {

    public static final ConfigHolder instance = new ConfigHolder();

    private ConfigHolder() {
    }

    public int getLoginType() {
        return UserPreferences.getInstance().getVshowInt("login_type", 2);
    }
}
