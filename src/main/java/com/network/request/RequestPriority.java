/*
 * Priority levels in ascending ordinal, LOW to IMMEDIATE; RequestHandle.compareTo puts higher
 * ordinals first.
 */
package com.network.request;

/** Order in which queued requests are started; IMMEDIATE first. */
public enum RequestPriority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
