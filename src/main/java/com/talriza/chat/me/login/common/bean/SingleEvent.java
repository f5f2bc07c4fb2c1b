/*
 * Wraps a non-null value that can be taken out exactly once.
 */
package com.talriza.chat.me.login.common.bean;

public class SingleEvent<T> {

    private T content;
    private boolean consumed = false;

    public SingleEvent(T content) {
        if (content == null) {
            throw new IllegalArgumentException("null values in Event are not allowed.");
        }
        this.content = content;
    }

    /**
     * The first call returns the content and marks it consumed; every later call returns null, so
     * null means it was already handled.
     */
    public T consume() {
        if (consumed) {
            return null;
        } else {
            consumed = true;
            return content;
        }
    }
}
