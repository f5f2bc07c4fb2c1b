// Stand-in for the Transsion Athena SDK (com.transsion.athena.core.data.model.ReportSwitch).
package com.transsion.athena.core.data.model;

/** Global on/off switch of reporting (on by default). */
public class ReportSwitch {
    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
