/*
 * Holds one decoded audio chunk with its decoder index, timestamp and end flag.
 */
package com.galviza.mctranscoder.transcode.internal;

import java.nio.ShortBuffer;

class AudioBuffer {
    int decoderBufferIndex = -1;
    long decoderTimestampUs = 0;
    ShortBuffer decoderData = null;
    boolean isEndOfStream = false;
}
