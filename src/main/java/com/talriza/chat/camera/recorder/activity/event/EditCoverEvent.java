/*
 * Event object that carries the path of an edited cover image.
 */
package com.talriza.chat.camera.recorder.activity.event;

import androidx.annotation.Keep;

@Keep
public class EditCoverEvent {
    public String mCoverPath;

    public EditCoverEvent(String mCoverPath) {
        this.mCoverPath = mCoverPath;
    }
}
