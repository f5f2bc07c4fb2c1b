/*
 * Wraps the system clipboard service, reached through the application context. One method writes a
 * plain-text clip under a fixed label. The other reads the first item of the primary clip and
 * returns an empty string when there is no service, no clip or no item.
 */
package com.lannetro.downloadstatus.simple.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.talriza.chat.base.app.BaseApplication;

public class ClipboardUtils {

    public static void copyToClipboard(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) BaseApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("snaptube", content);
        clipboardManager.setPrimaryClip(clipData);
    }

    public static String getClipboardText() {
        ClipboardManager cm = (ClipboardManager) BaseApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && cm.hasPrimaryClip()) {
            ClipData clip = cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item item = clip.getItemAt(0);
                if (item == null) {
                    return "";
                } else {
                    // String.valueOf receives a CharSequence here, so an item whose text is null
                    // comes back as the string "null", not as an empty string.
                    return String.valueOf(item.getText());
                }
            }
        }
        return "";
    }
}
