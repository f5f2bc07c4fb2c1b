package com.talriza.chat;

/**
 * Build-wide switches.
 */
public class AppConfig {

    /** Hides the third-party (Google, Facebook) login methods; they are shown in this build. */
    public static boolean thirdPartyLoginHidden = false;
}
