/*
 * ExoPlayer LoadControl that decides when to keep loading media and when to start playback.
 * Loading uses hysteresis between a minimum and maximum buffered duration, and the allocator's
 * byte target is sized from the selected tracks. While loading is active it holds priority 0 in
 * the given PriorityTaskManager and releases it when loading stops or the player stops, is
 * released or is prepared. Start of playback needs a buffered duration that is raised when
 * MediaDownloadManager reports low bandwidth. onTracksSelected sets the byte target used by
 * shouldContinueLoading.
 */
package com.talriza.chat.player;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

public final class CustomLoadControl implements LoadControl {
    private final DefaultAllocator allocator;
    private final long bufferForPlaybackUs;
    private final long bufferForPlaybackAfterRebufferUs;
    private final long minBufferUs;
    private final long maxBufferUs;
    private final PriorityTaskManager listener;
    /**
     * True exactly while priority 0 is held in the listener, which keeps the add and remove calls
     * paired.
     */
    private boolean isBuffering;
    private int targetBufferBytes;

    public CustomLoadControl(PriorityTaskManager listener) {
        // Defaults are 64 KiB allocation segments, a 1 s minimum and 15 s maximum buffer, 100 ms
        // of buffer to start, and 2 s of buffer after a rebuffer.
        this(new DefaultAllocator(true, 65536), 1000, 15000, 100L, 2000L, listener);
    }

    public CustomLoadControl(
            DefaultAllocator allocator,
            int minBufferMs,
            int maxBufferMs,
            long bufferForPlaybackMs,
            long bufferForPlaybackAfterRebufferMs,
            PriorityTaskManager listener) {
        this.allocator = allocator;
        // Multiplying by 1000L widens to long before the product is formed, so large millisecond
        // values cannot overflow an int.
        this.bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
        this.minBufferUs = minBufferMs * 1000L;
        this.maxBufferUs = maxBufferMs * 1000L;
        this.bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
        this.listener = listener;
    }

    @Override
    public void onPrepared() {
        // Unlike stop and release, preparing keeps the allocator's memory.
        resetState(false);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        // Recomputed from zero on every selection, so an audio and a video track give the sum of
        // both default sizes. trackSelections must be at least as long as renderers.
        targetBufferBytes = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelections[i] != null) {
                targetBufferBytes += defaultBufferSize(renderers[i].getTrackType());
            }
        }
        allocator.setTargetBufferSize(targetBufferBytes);
    }

    @Override
    public void onStopped() {
        resetState(true);
    }

    @Override
    public void onReleased() {
        resetState(true);
    }

    @Override
    public long getBackBufferDurationUs() {
        // No media behind the playback position is kept.
        return 0;
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        int bufferState = getBufferState(bufferedDurationUs);
        boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferBytes;
        boolean wasBuffering = isBuffering;
        // With the defaults, 0.5 s buffered gives state 2 and loads. 8 s gives state 1 and keeps
        // loading only if loading already and the allocated bytes are under target. 16 s gives
        // state 0 and stops.
        isBuffering = bufferState == 2 || (bufferState == 1 && wasBuffering && !targetBufferSizeReached);
        // Acting only on changes keeps each add matched by exactly one remove.
        if (listener != null && isBuffering != wasBuffering) {
            if (isBuffering) {
                listener.add(0);

            } else {
                listener.remove(0);

            }
        }
        return isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        long bytesDownloadPerSec = MediaDownloadManager.getInstance().getBandwidthKbps();
        long minBufferDurationUs = bufferForPlaybackUs;
        // A reported rate from 1 to 120 raises the threshold to 0.3 s, for example 80 needs 300000
        // us. A rate of 0 is ignored and keeps the default threshold.
        if (bytesDownloadPerSec <= 120 && bytesDownloadPerSec != 0) {
            minBufferDurationUs = 300000;
        }

        // Rebuffering overrides the bandwidth rule whatever the reported rate.
        if (rebuffering) {
            minBufferDurationUs = bufferForPlaybackAfterRebufferUs;
        }
        // A zero or negative threshold starts playback at once.
        return minBufferDurationUs <= 0 || bufferedDurationUs >= minBufferDurationUs;
    }

    private int getBufferState(long bufferedDurationUs) {
        // Above the maximum gives 0, stop. Below the minimum gives 2, must load. Anything between,
        // including exactly the maximum, gives 1.
        return (bufferedDurationUs > maxBufferUs) ? 0
                : ((bufferedDurationUs < minBufferUs) ? 2 : 1);
    }

    private void resetState(boolean resetAllocator) {
        targetBufferBytes = 0;
        // Releases priority 0 if it is held, so the manager is not left holding this player's
        // entry.
        if (listener != null && isBuffering) {
            listener.remove(0);

        }
        isBuffering = false;
        if (resetAllocator) {
            allocator.reset();
        }
    }

    /** Default buffer bytes for one track of the given type, as ExoPlayer's DefaultLoadControl sizes them. */
    private static int defaultBufferSize(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_DEFAULT:
                return DefaultLoadControl.DEFAULT_MUXED_BUFFER_SIZE;
            case C.TRACK_TYPE_AUDIO:
                return DefaultLoadControl.DEFAULT_AUDIO_BUFFER_SIZE;
            case C.TRACK_TYPE_VIDEO:
                return DefaultLoadControl.DEFAULT_VIDEO_BUFFER_SIZE;
            case C.TRACK_TYPE_TEXT:
                return DefaultLoadControl.DEFAULT_TEXT_BUFFER_SIZE;
            case C.TRACK_TYPE_METADATA:
                return DefaultLoadControl.DEFAULT_METADATA_BUFFER_SIZE;
            case C.TRACK_TYPE_CAMERA_MOTION:
                return DefaultLoadControl.DEFAULT_CAMERA_MOTION_BUFFER_SIZE;
            default:
                // Track types not listed here add nothing to the target.
                return 0;
        }
    }
}
