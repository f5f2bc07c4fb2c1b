/*
 * Plain event holder that carries one file path in a public field.
 */
package com.talriza.chat.camera.recorder.event;

import androidx.annotation.Keep;

@Keep
public class CoverFinishEvent {
    public String mFilePath;
}
