/*
 * Holds the log tag that IpManager uses for its debug messages.
 */
package com.talriza.chat.net.dns.internal;


/**
 * IpManager.kt 文件中的一些常用变量
 */
public final class IpManagerKt {

    public static final String TAG = "IpManager";
}
