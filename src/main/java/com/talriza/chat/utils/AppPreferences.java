/*
 * Adds nothing to UserPreferences. The constructor is private and the class never calls it, so
 * callers use only inherited static members.
 */
package com.talriza.chat.utils;

import com.talriza.chat.util2.UserPreferences;

/**
 * The app preferences under the name some callers use; getInstance() is UserPreferences'.
 */
public final class AppPreferences extends UserPreferences {

    private AppPreferences() {
    }
}
