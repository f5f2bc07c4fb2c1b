/*
 * Reads LeoricManager's preferences and compares the current local time of day with the stored
 * start and end.
 */
package com.drarivio.leoric;

import android.content.Context;
import android.content.SharedPreferences;

import com.talriza.chat.ui.activity.home.bean.AliveInfo;

import java.util.Calendar;

/**
 * Whether keep-alive work may run now: the server switch is on and the time of day lies in its window.
 */
public class LeoricEnv {

    public static boolean isEnabled(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = LeoricManager.getPreferences(context);
        if (!sp.getBoolean(LeoricManager.KEY_ENABLE, false)) {
            return false;
        }
        // The AliveInfo constants serve as defaults when no window has been saved.
        long start = sp.getLong(LeoricManager.KEY_START, AliveInfo.TIME_AT_7_CLOCK);
        long end = sp.getLong(LeoricManager.KEY_END, AliveInfo.TIME_AT_23_CLOCK);
        Calendar now = Calendar.getInstance();
        // Milliseconds since local midnight; 7:30:15, for example, gives ((7*60+30)*60+15)*1000 =
        // 27015000.
        long sinceMidnight = ((now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60L
                + now.get(Calendar.SECOND)) * 1000L;
        // Both ends are inclusive; a window whose start is after its end never matches.
        return sinceMidnight >= start && sinceMidnight <= end;
    }
}
