/*
 * Static, shared record of server ip strings that other code can test for membership; insertion
 * order decides which address is evicted once the limit is passed.
 */
package com.netease.mam.agent.instrumentation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Server addresses seen by the Java HTTP tracing, kept for the native socket hooks (at most 64,
 * oldest dropped first).
 */
public class JNIEventBridge {
    private static final int MAX_IPS = 64;
    private static final Set<String> knownIps = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void mayAddIp(String ip) {
        if (ip == null || ip.isEmpty()) {
            return;
        }
        // The explicit lock makes the add, the size check and the removal one atomic step.
        synchronized (knownIps) {
            // add returns false for a known ip, so a repeat neither reorders nor evicts anything.
            // For example, the 65th distinct ip removes the first one added.
            if (knownIps.add(ip) && knownIps.size() > MAX_IPS) {
                knownIps.remove(knownIps.iterator().next());
            }
        }
    }

    public static boolean isKnownIp(String ip) {
        return knownIps.contains(ip);
    }
}
