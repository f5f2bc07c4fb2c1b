/*
 * Single source of wall-clock milliseconds, via System.currentTimeMillis.
 */
package com.netease.mam.agent.util;

/**
 * Clock of the agent's timings (milliseconds).
 */
public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }
}
