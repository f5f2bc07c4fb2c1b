/*
 * Eager singleton whose one query reads the stored source mode on every call, so a newly saved
 * value is used on the next call.
 */
package com.talriza.chat.base.util;

import com.talriza.chat.util2.UserPreferences;

/**
 * Status-saver configuration: the source mode of the download page (1 shows the guide first;
 * 2, the default, goes straight to the content), as the server's common config last gave it
 * (TabConfigLoader, key status_source_mode).
 */
public class ChatConfig {

    public static final ChatConfig instance = new ChatConfig();

    private ChatConfig() {
    }

    public int sourceMode() {
        return UserPreferences.getInstance().getVshowInt("status_source_mode", 2);
    }
}
