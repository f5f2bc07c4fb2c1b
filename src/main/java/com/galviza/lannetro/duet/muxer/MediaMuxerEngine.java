/*
 * Writes encoded media samples into one MPEG-4 file through Android's MediaMuxer. The constructor
 * picks the output path and creates the muxer. Callers register each track with addFormat and call
 * start after each registration, so the muxer starts once the expected number of formats has
 * arrived. Samples then go through writeSampleData, and stop finishes the file. The mStart flag
 * gates writes, and the synchronized start, stop and writeSampleData keep that flag and the muxer
 * consistent across threads.
 */
package com.galviza.lannetro.duet.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.galviza.lannetro.duet.DuetApplication;
import com.galviza.lannetro.duet.utils.FileUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.io.File;
import java.nio.ByteBuffer;

@Metadata
public final class MediaMuxerEngine {
    /**
     * Number of addFormat calls that must happen before start does anything; it defaults to two,
     * such as one audio and one video track, and must be changed before that count is reached.
     */
    private int FORMAT_COUNT = 2;
    private MediaMuxer mMediaMuxer;
    private boolean mStart;
    /**
     * Static, so each new engine overwrites the path that Companion.getMPath returns; it always
     * names the most recently constructed engine's file.
     */
    private static String mPath = "";
    /**
     * Counts every addFormat call, including calls with a null format that add no track.
     */
    private int mFormatCount;

    public static final String TAG = "MediaMuxerEngine";
    public static final Companion Companion = new Companion(null);

    public MediaMuxerEngine() {
        try {
            // Output goes into a V_record_edit subfolder of the directory that
            // FileUtils.createFileDir returns for the application instance.
            File dirs = new File(FileUtils.createFileDir(DuetApplication.Companion.getMInstance()).toString() + File.separator + "V_record_edit");
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            mPath = dirs.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
            mMediaMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        } catch (Exception e) {
            // A failure here is only printed and leaves mMediaMuxer null; start and stop then skip
            // their muxer calls.
            e.printStackTrace();
        }
    }

    public final boolean getMStart() {
        return this.mStart;
    }

    public final void setMStart(boolean mStart) {
        this.mStart = mStart;
    }

    public final int getFORMAT_COUNT() {
        return FORMAT_COUNT;
    }

    public final void setFORMAT_COUNT(int formatCount) {
        FORMAT_COUNT = formatCount;
    }

    public final synchronized void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        // Samples that arrive before start or after stop are dropped without error.
        if (mStart) {
            Log.i(TAG, trackIndex + ":" + info.presentationTimeUs + ":" + info.size);
            MediaMuxer mediaMuxer = mMediaMuxer;
            if (mediaMuxer == null) {
                Intrinsics.throwNpe();
            }
            if (buffer == null) {
                Intrinsics.throwNpe();
            }
            mediaMuxer.writeSampleData(trackIndex, buffer, info);
        }
    }

    public final int addFormat(MediaFormat format) {
        // A null format adds no track and yields -1, yet it still counts toward FORMAT_COUNT
        // below.
        int trackIndex = format != null ? mMediaMuxer.addTrack(format) : -1;
        Log.i(TAG, "addformat:" + format);
        ++mFormatCount;
        return trackIndex;
    }

    public final synchronized void start() {
        // With FORMAT_COUNT 2, the call after the first addFormat sees a count of 1 and does
        // nothing; the call after the second sees 2 and starts the muxer, and mStart then blocks
        // repeats.
        if(mFormatCount == FORMAT_COUNT && !mStart) {
            Log.i(TAG, "startRecord");
            if(mMediaMuxer != null)    mMediaMuxer.start();
            mStart = true;
        }
    }

    public final synchronized void stop() {
        if(mStart) {
            Log.i(TAG, "stopRecord");
            // Cleared before stopping, so a writeSampleData waiting on the lock finds the engine
            // stopped and drops its sample.
            mStart = false;
            try {
                if(mMediaMuxer != null)    mMediaMuxer.stop();
                if(mMediaMuxer != null)    mMediaMuxer.release();
            } catch (Exception e) {
                // Errors from stop or release are ignored.
                ;
            }

        }
    }

    @Metadata
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getMPath() {
            return MediaMuxerEngine.mPath;
        }

        public final void setMPath(String v) {
            Intrinsics.checkNotNullParameter(v, "<set-?>");
            MediaMuxerEngine.mPath = v;
        }
    }

}
