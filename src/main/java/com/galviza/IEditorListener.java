package com.galviza;

/**
 * Playback events of an editor session. playerCode tells which player the event comes from.
 */
public interface IEditorListener {
    void onPlayEnd(int playerCode);

    void onPlayStart(int playerCode);

    void onPlayPrepared();

    void onPlayError(int playerCode);

    void onPlayState(boolean state);

    /** A transition between clipIndex and the next clip begins. */
    default void onTransitionStart(Clip clip, int clipIndex) {
    }

    default void onTransitionEnd(Clip clip, int clipIndex) {
    }

    void onSeekCompleted();
}
