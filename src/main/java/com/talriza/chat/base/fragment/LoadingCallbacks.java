/*
 * Loading-state hooks that all default to no-ops, so an implementer overrides only what it uses.
 */
package com.talriza.chat.base.fragment;

public interface LoadingCallbacks {
    default void setDefaultView(boolean isNeedDefaltView) {
    }

    default void setEmptyViewType(int type) {
    }

    default void setLoadMoreEnabled(boolean enable) {
    }

    default void onLoadStarted() {
    }

    default void onLoadFinished() {
    }
}
