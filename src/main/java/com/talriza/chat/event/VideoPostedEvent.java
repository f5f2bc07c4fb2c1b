/*
 * Immutable event carrying the wall-clock time, in epoch milliseconds, at which it was created.
 */
package com.talriza.chat.event;

/** Posted on the event bus when a video has been published. */
public final class VideoPostedEvent {
    private final long time;

    /**
     * Private, so every instance comes from create() and holds the moment it was made.
     */
    private VideoPostedEvent(long time) {
        this.time = time;
    }

    public static VideoPostedEvent create() {
        return new VideoPostedEvent(System.currentTimeMillis());
    }

    public long getTime() {
        return time;
    }
}
