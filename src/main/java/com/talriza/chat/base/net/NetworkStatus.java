/*
 * Singleton whose isEnabled reports a private static enabled flag, which defaults to false.
 */
package com.talriza.chat.base.net;

import kotlin.Metadata;

@Metadata
public final class NetworkStatus {

    public static final NetworkStatus INSTANCE = new NetworkStatus();

    private NetworkStatus() {
    }

    private static boolean enabled;

    /**
     * 是否启用
     */
    public final boolean isEnabled() {
        return enabled;
    }
}
