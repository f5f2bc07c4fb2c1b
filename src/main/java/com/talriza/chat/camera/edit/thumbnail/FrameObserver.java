/*
 * Receives provider updates: one frame by global slot index, or whole clip.
 */
package com.talriza.chat.camera.edit.thumbnail;

import android.graphics.Bitmap;

public interface FrameObserver {

    void onFrameUpdated(Bitmap frame, int index);

    void onDataChanged(VideoClip clip);
}
