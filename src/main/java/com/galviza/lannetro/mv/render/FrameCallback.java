package com.galviza.lannetro.mv.render;

import java.nio.ByteBuffer;

/**
 * get texture callback interface
 */
public interface FrameCallback {

    /**
     * Receives the pixels read back from the rendered frame; the buffer is already rewound to
     * position 0 when it arrives.
     */
    void onFrameCallback(ByteBuffer byteBuffer);
}
