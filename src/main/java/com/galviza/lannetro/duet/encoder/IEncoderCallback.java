/*
 * Receives encoder events: the input surface at init, progress, stop, complete and finish times,
 * encoded output buffers, and cancellation. DefaultImpls supplies an empty onEncoderCancel.
 */
package com.galviza.lannetro.duet.encoder;

import android.view.Surface;

import java.nio.ByteBuffer;

public interface IEncoderCallback {

    /**
     * BaseVideoEncoder calls this before starting its codec, passing the surface it currently
     * holds.
     */
    public void onEncoderInit(Surface surface);

    public long onEncoderProgress(long time);

    public void onEncoderStop(long time);

    public void onEncoderComplete(long time);

    public void onEncoderFinish(long time);

    public void onEncoderResult(ByteBuffer buffer);

    public void onEncoderCancel();

    public final static class DefaultImpls {

        public static void onEncoderCancel(IEncoderCallback encoderCallback) {

        }

    }
}
