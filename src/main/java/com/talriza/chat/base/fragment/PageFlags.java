/*
 * Display flags for a page: by default it is not transparent and not full screen, and it is
 * enabled and visible.
 */
package com.talriza.chat.base.fragment;

public interface PageFlags {
    default boolean isTransparent() {
        return false;
    }

    default boolean isFullScreen() {
        return false;
    }

    default boolean isEnabled() {
        return true;
    }

    default boolean isVisible() {
        return true;
    }
}
