/*
 * Holds two private booleans set by the constructor, with no accessors.
 */
package com.talriza.chat.request;

public class PairFlags {
    private boolean first = false;
    private boolean second = false;

    public PairFlags(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
