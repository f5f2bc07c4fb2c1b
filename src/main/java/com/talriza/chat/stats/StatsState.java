/*
 * Mutable holder of a position plus enabled and paused flags; position starts at -1 on
 * construction.
 */
package com.talriza.chat.stats;

public class StatsState {
    public int position = -1;
    public boolean enabled = false;
    public boolean paused = false;

    public StatsState(boolean enabled, boolean paused) {
        this.enabled = enabled;
        this.paused = paused;
        position = -1;
    }
}
