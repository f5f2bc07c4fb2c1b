/*
 * IS_BUILTIN is a compile-time constant, so classes that read it inline its value and must be
 * recompiled when it changes.
 */
package com.talriza.chat;

/**
 * Build-time switches of the app.
 */
public final class BuildFlags {

    /** True only for a build preinstalled in a system image; the store build is not. */
    public static final boolean IS_BUILTIN = false;

    private BuildFlags() {
    }
}
