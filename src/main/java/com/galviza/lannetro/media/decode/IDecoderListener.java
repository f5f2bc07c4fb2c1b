/*
 * Receives decoder events: prepared stream info, input progress in percent, end of stream with the
 * last output timestamp, and failure.
 */
package com.galviza.lannetro.media.decode;

import com.galviza.lannetro.media.utils.RenderEnum;

public interface IDecoderListener {
    void onPrepared(RenderEnum render, DecodeInfo info);

    void onProgress(RenderEnum render, int progress);

    void onFinished(RenderEnum render, long endPresentationTimeUs);

    void onFailed();
}
