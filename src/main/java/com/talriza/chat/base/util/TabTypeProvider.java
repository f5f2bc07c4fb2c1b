/*
 * Static, non-instantiable reader of the stored tab type; it returns 0 when none is saved.
 */
package com.talriza.chat.base.util;

import com.talriza.chat.util2.UserPreferences;

/**
 * The action type of the WhatsApp status tab (0 = default, 2 and 3 = the alternative actions).
 */
public class TabTypeProvider {

    private TabTypeProvider() {
    }

    public static int getTabType() {
        return UserPreferences.getInstance().getVshowInt("status_tab_type", 0);
    }
}
