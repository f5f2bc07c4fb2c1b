/*
 * The two track kinds; declaration order sets the engine's loop order.
 */
package com.galviza.mctranscoder.engine;

/**
 * The kind of a track.
 */
public enum TrackType {
    VIDEO, AUDIO
}
