/*
 * Opens a media file with MediaExtractor and returns the frame rate declared in a video track's
 * format. It returns 0 when no video track declares one, or when opening or reading the source
 * throws an IOException.
 */
package com.talriza.chat.camera.project;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class VideoFrameRateReader {

    public static int getFrameRate(String videoPath) {
        int frameRate = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            int trackCount = extractor.getTrackCount();
            // The loop does not stop at the first match, so when several video tracks declare a
            // rate, the last one wins.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null) {
                    if (mime.startsWith("video/")) {
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Release runs on both the success and the failure path, freeing the extractor's
            // native resources.
            extractor.release();
        }

        return frameRate;
    }
}
