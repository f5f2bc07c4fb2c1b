/*
 * Wraps a single public, mutable boolean set through the constructor.
 */
package com.talriza.chat.request;

public class Flag {
    public boolean enabled = false;

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }
}
