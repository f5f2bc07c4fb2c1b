/*
 * Queues transcodes on one shared background thread, so jobs run one at a time in the order
 * submitted. transcode wraps the caller's listener so every callback is posted to the looper of
 * the thread that called transcode, or to the main looper when that thread has none. Cancelling
 * the returned Future with interruption makes the running engine stop between steps and report
 * onTranscodeCanceled.
 */
package com.galviza.mctranscoder;

import android.os.Handler;
import android.os.Looper;

import com.galviza.mctranscoder.engine.TranscoderEngine;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Entry point of the MediaCodec transcoder: MCTranscoder.into(path) builds the options, and
 * transcode() runs them on a background thread. The listener is called on the main thread.
 */
public class MCTranscoder {
    /**
     * Completion codes: TRANSCODED after output was written, NOT_NEEDED when the validator
     * declined and nothing was written.
     */
    public static final int SUCCESS_TRANSCODED = 0;
    public static final int SUCCESS_NOT_NEEDED = 1;

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile MCTranscoder sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private MCTranscoder() {
    }

    public static MCTranscoder getInstance() {
        if (sInstance == null) {
            synchronized (MCTranscoder.class) {
                if (sInstance == null) {
                    sInstance = new MCTranscoder();
                }
            }
        }
        return sInstance;
    }

    public static TranscoderOptions.Builder into(String outPath) {
        return new TranscoderOptions.Builder(outPath);
    }

    public Future<Void> transcode(final TranscoderOptions options) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        final TranscoderListener listener = options.getListener();
        final TranscoderListener posting = new TranscoderListener() {
            @Override
            public void onTranscodeProgress(final double progress) {
                handler.post(() -> listener.onTranscodeProgress(progress));
            }

            @Override
            public void onTranscodeCompleted(final int code) {
                handler.post(() -> listener.onTranscodeCompleted(code));
            }

            @Override
            public void onTranscodeCanceled() {
                handler.post(listener::onTranscodeCanceled);
            }

            @Override
            public void onTranscodeFailed(final Throwable exception) {
                handler.post(() -> listener.onTranscodeFailed(exception));
            }
        };
        // The engine is created inside the task, so all its work, cleanup included, runs on the
        // executor thread.
        return mExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                TranscoderEngine engine = new TranscoderEngine(options, posting);
                engine.transcode();
                return null;
            }
        });
    }
}
