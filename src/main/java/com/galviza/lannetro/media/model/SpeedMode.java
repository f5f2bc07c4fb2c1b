/*
 * Lists five recording speeds, each with an integer type from 1 to 5 and a speed factor from one
 * third to three.
 */
package com.galviza.lannetro.media.model;

/**
 * Recording speed: the recorded clip plays back this many times faster (or slower).
 */
public enum SpeedMode {
    MODE_EXTRA_SLOW(1, 1.0f / 3),
    MODE_SLOW(2, 0.5f),
    MODE_NORMAL(3, 1.0f),
    MODE_FAST(4, 2.0f),
    MODE_EXTRA_FAST(5, 3.0f);

    private final int type;
    private final float speed;

    SpeedMode(int type, float speed) {
        this.type = type;
        this.speed = speed;
    }

    public int getType() {
        return type;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Matches by exact float equality, so 0.33f does not find MODE_EXTRA_SLOW (1.0f / 3). Any
     * speed that does not match falls back to MODE_NORMAL.
     */
    public static SpeedMode valueOf(float speed) {
        for (SpeedMode mode : values()) {
            if (mode.speed == speed) {
                return mode;
            }
        }
        return MODE_NORMAL;
    }
}
