/*
 * Runs a VideoDecoder on its own looper thread, so every decoder call happens in posted order on
 * one thread. The constructor starts the thread and blocks until run has created the handler, so
 * the public methods can post right away. onPrepare must be sent first, since it creates the
 * decoder the other messages use. release sends a quit that frees the decoder and stops the
 * looper, after which run clears the handler and the running state. Input feeding runs separately
 * on the decoder's own thread, while frameAvailable messages drain output here.
 */
package com.galviza.lannetro.media.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.media.utils.RenderEnum;

import java.lang.ref.WeakReference;
import java.util.Objects;

public final class VideoRender implements Runnable {
    private static final String TAG = "VideoRender";

    private static final int MSG_PREPARE_DECODER = 0;
    private static final int MSG_START_DECODER = 1;
    private static final int MSG_STOP_DECODER = 2;
    private static final int MSG_FRAME_AVAILABLE = 3;
    private static final int MSG_QUIT = 4;

    private VideoDecodeHandler mHandler;
    /**
     * Guards mReady, mRunning and mHandler between the constructing thread and the render thread.
     */
    private final Object mReadyFence = new Object();
    private boolean mReady;
    private boolean mRunning;
    private final Surface mSurface;
    private final String mVideoPath;
    private final IDecoderListener mIDecoderListener;
    private final RenderEnum mRender;
    private VideoDecoder mVideoDecoder;

    public VideoRender(Surface surface, String videoPath, IDecoderListener decoderListener, RenderEnum render) {
        mSurface = surface;
        mVideoPath = videoPath;
        mIDecoderListener = decoderListener;
        mRender = render;
        synchronized (mReadyFence) {
            if (mRunning) {
                LogHelper.w(TAG, "VideoRender thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, TAG).start();
            // Loops on mReady rather than waiting once, so a spurious wakeup or an interrupt just
            // waits again until run has published the handler.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
    }

    public void onPrepare() {
        // mHandler is null once the thread has exited after release, and only release checks for
        // that.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PREPARE_DECODER));
    }

    public void onStart() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_DECODER));
    }

    public void onStop() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_DECODER));
    }

    public void frameAvailable() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE));
    }

    public void release() {
        if (null != mHandler) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (mReadyFence) {
            // Created after Looper.prepare on this thread, so the handler is bound to this
            // thread's looper.
            mHandler = new VideoDecodeHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        // Blocks here, processing messages, until MSG_QUIT quits the looper.
        Looper.loop();

        LogHelper.d(TAG, "Video decode thread exiting");
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    private static class VideoDecodeHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the VideoRender alive. If it has
         * been collected, messages are dropped.
         */
        private final WeakReference<VideoRender> mWeakRecorder;

        public VideoDecodeHandler(VideoRender render) {
            mWeakRecorder = new WeakReference<>(render);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            VideoRender recorder = mWeakRecorder.get();
            if (recorder == null) {
                LogHelper.w(TAG, "VideoDecodeHandler is null");
                return;
            }
            switch (what) {
                case MSG_PREPARE_DECODER:
                    recorder.onPrepareDecoder();
                    break;
                case MSG_START_DECODER:
                    recorder.onStartDecoder();
                    break;
                case MSG_STOP_DECODER:
                    recorder.onStopDecoder();
                    break;
                case MSG_FRAME_AVAILABLE:
                    recorder.onFrameAvailable();
                    break;
                case MSG_QUIT:
                    recorder.onReleaseDecoder();
                    // quit discards any messages still queued behind this one and refuses later
                    // posts, so nothing reaches the released decoder.
                    Objects.requireNonNull(Looper.myLooper()).quit();
                    break;
                default:
                    // Reached only by a what value outside the five constants above.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    private void onPrepareDecoder() {
        mVideoDecoder = new VideoDecoder(mSurface, mIDecoderListener, mVideoPath, mRender);
        // Failures reach the listener through onFailed, which prepare calls before returning
        // false.
        mVideoDecoder.prepare();
    }

    private void onStartDecoder() {
        mVideoDecoder.start();
    }

    private void onStopDecoder() {
        mVideoDecoder.stop();
    }

    private void onFrameAvailable() {
        // Drains at most one output buffer per message, waiting up to 1000 us in
        // dequeueOutputBuffer.
        mVideoDecoder.frameAvailable();
    }

    private void onReleaseDecoder() {
        mVideoDecoder.release();
    }

}
