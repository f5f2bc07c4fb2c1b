/*
 * Turns any object into its toString text, with a fallback for missing values.
 */
package com.lannetro.downloadstatus.simple.util;

public final class TextUtils2 {
    public static final TextUtils2 INSTANCE = new TextUtils2();

    private TextUtils2() {
    }

    public final String toSafeString(Object obj) {
        // Returns "" for a null object or a null toString result.
        if (obj != null) {
            String text = obj.toString();
            if (text != null) {
                return text;
            }
        }
        return "";
    }
}
