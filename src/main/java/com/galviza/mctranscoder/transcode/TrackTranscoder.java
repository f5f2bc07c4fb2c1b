package com.galviza.mctranscoder.transcode;

import android.media.MediaFormat;

/**
 * A track transcoder takes data from a {@link com.galviza.mctranscoder.source.DataSource},
 * pushes it through the proper video/audio decoder, obtain frames and renders them through the
 * {@link com.galviza.mctranscoder.sink.DataSink}.
 *
 * Although a transcoder might have nothing to do (e.g. no video track), we require subclasses
 * to conform to some rules. Namely:
 * - one should call all set up methods for the transcoding process to work
 * - one should release all resources through the {@link #release()} method
 * - one should NOT call drain and feed methods if {@link #isFinished()} is true
 */
public interface TrackTranscoder {

    /**
     * Sets up this track transcoder, passing the decoded format.
     */
    void setUp(MediaFormat decodedFormat);

    /**
     * Called after {@link #setUp(MediaFormat)}.
     *
     * Drains the decoder. Does nothing if the decoder has no new
     * frames currently available. Otherwise, obtains the frame and render it into the sink.
     * Return true if data is rendered (which must go down the pipeline).
     */
    boolean transcode(boolean mustWait) throws InterruptedException;

    /**
     * Called when we are no longer interested in this track. Should release
     * all resources and clear state.
     */
    void release();

    /**
     * Returns true if this track transcoder is finished and has nothing more to do.
     */
    boolean isFinished();
}
