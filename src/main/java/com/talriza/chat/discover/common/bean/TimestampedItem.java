/*
 * Immutable record of a name, count, index and timestamp, each set once in the constructor; only
 * the timestamp is readable from outside.
 */
package com.talriza.chat.discover.common.bean;

public final class TimestampedItem {

    private final String name;

    private final int count;

    private final int index;

    private final long timestamp;

    public TimestampedItem(String name, int count, int index, long timestamp) {
        this.name = name;
        this.count = count;
        this.index = index;
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
