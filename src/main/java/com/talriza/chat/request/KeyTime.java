/*
 * Stores a string key and a long time privately, with no accessors.
 */
package com.talriza.chat.request;

public class KeyTime {
    private String key;
    private long timeMillis;

    public KeyTime(String key, long time) {
        this.key = key;
        this.timeMillis = time;
    }
}
