package com.galviza;

/**
 * Told when the preview enters and leaves a transition between two clips.
 */
public interface IEditorTransitionListener {
    void onTransitionStart(Clip clip, int clipIndex);

    void onTransitionEnd(Clip clip, int clipIndex);
}
