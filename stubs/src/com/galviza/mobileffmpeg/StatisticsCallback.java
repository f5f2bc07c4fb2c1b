// Stand-in for mobile-ffmpeg (renamed com.galviza.mobileffmpeg): StatisticsCallback.
package com.galviza.mobileffmpeg;

/**
 * Receives the progress of the running FFmpeg command.
 */
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
