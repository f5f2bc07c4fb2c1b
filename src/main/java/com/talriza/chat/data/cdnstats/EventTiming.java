/*
 * Holds one OkHttp listener event: the monotonic elapsedRealtime reading, the wall-clock reading,
 * and an optional detail such as a domain name, byte count or exception text.
 */
package com.talriza.chat.data.cdnstats;

import java.util.Objects;

public final class EventTiming {
    private final long startTime1;
    private final long startTime2;
    private Object obj;

    /**
     * Returns the monotonic reading, so durations found by subtracting two of these are unaffected
     * by wall-clock changes.
     */
    public final long getStartTime() {
        return this.startTime1;
    }


    @Override
    public String toString() {
        return "startTime1:" + startTime1 + ", startTime2:" + startTime2 + ", obj:" + obj;
    }

    public EventTiming(long startTime1, long startTime2, Object obj) {
        this.startTime1 = startTime1;
        this.startTime2 = startTime2;
        this.obj = obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventTiming)) {
            return false;
        }
        EventTiming other = (EventTiming) o;
        return startTime1 == other.startTime1 && startTime2 == other.startTime2 && Objects.equals(obj, other.obj);
    }

    @Override
    public int hashCode() {
        int result = (Long.hashCode(startTime1) * 31 + Long.hashCode(startTime2)) * 31;
        return result + (obj != null ? obj.hashCode() : 0);
    }

}
