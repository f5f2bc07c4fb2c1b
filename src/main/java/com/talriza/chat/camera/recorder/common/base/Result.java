/*
 * Holds a numeric code and message; @Keep preserves field names under shrinking.
 */
package com.talriza.chat.camera.recorder.common.base;

import androidx.annotation.Keep;

@Keep
public class Result {
    public int    code;
    public String msg;
}
