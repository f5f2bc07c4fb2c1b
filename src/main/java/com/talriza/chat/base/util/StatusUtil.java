/*
 * The Companion instance reads the stored "default_mv_status" on each call, with 2 when none is
 * stored.
 */
package com.talriza.chat.base.util;

import com.talriza.chat.util2.UserPreferences;

/**
 * How the bundled default MVs are listed: 2 puts those with a local resource first.
 */
public class StatusUtil {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public int getStatus() {
            return UserPreferences.getInstance().getVshowInt("default_mv_status", 2);
        }
    }
}
