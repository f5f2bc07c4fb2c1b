/*
 * Singleton that writes the server's AliveInfo into a private preferences file whose name and keys
 * LeoricEnv reads back.
 */
package com.drarivio.leoric;

import android.content.Context;
import android.content.SharedPreferences;

import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.ui.activity.home.bean.AliveInfo;

/**
 * Keeps the server's keep-alive settings (switch and daily window) so every process can read them.
 */
public class LeoricManager {
    /**
     * Shared with LeoricEnv through package access; renaming a key on one side only breaks the
     * lookup.
     */
    static final String PREFS = "leoric_alive";
    static final String KEY_ENABLE = "enable";
    static final String KEY_START = "start_time";
    static final String KEY_END = "end_time";

    private static volatile LeoricManager instance;

    private LeoricManager() {
    }

    public static LeoricManager getInstance() {
        if (instance == null) {
            synchronized (LeoricManager.class) {
                if (instance == null) {
                    instance = new LeoricManager();
                }
            }
        }
        return instance;
    }

    public void updateAliveInfo(AliveInfo aliveInfo) {
        Context context = BaseApplication.getInstance();
        // Nothing is written without info or an application instance, so the earlier values stay.
        if (aliveInfo == null || context == null) {
            return;
        }
        // apply writes to disk asynchronously, but reads in the same process see the new values at
        // once.
        getPreferences(context).edit()
                .putBoolean(KEY_ENABLE, aliveInfo.isEnableStatus())
                .putLong(KEY_START, aliveInfo.getStartTime())
                .putLong(KEY_END, aliveInfo.getEndTime())
                .apply();
    }

    static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
