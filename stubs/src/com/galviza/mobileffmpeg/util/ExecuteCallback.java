// Stand-in for mobile-ffmpeg (renamed com.galviza.mobileffmpeg): ExecuteCallback.
package com.galviza.mobileffmpeg.util;

/**
 * Receives the return code and the output of an FFmpeg command that ran asynchronously.
 */
public interface ExecuteCallback {
    void apply(int returnCode, String commandOutput);
}
