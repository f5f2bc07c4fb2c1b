package com.talriza.chat.net.dns.internal;

import f.n;

/**
 * IpManager.kt 文件中的一些常用变量
 */

@n
public final class IpManagerKt {

    /**
     * Log tag shared by IpManager's debug output.
     */
    public static final String TAG = "IpManager";
}
