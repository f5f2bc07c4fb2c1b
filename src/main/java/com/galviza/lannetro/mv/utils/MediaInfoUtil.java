/*
 * Reads video properties from a media file path with Android's MediaExtractor. Each public method
 * calls getVideoFormat, which opens a fresh extractor, takes the first track whose MIME type
 * starts with "video/", and releases the extractor before returning, so no state is kept between
 * calls. A file without a video track gives 0 from every getter. Frame rate falls back to 30 when
 * it can't be read, while width, height, duration and bitrate have no fallback, so an exception
 * from the format reaches the caller.
 */
package com.galviza.lannetro.mv.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class MediaInfoUtil {
    /**
     * 获取视频帧数
     */
    public static int getVideoFrameCount(String path) throws IOException {
        // Frame count is seconds times frame rate, rounded, e.g. 30 fps and 2,500,000 us gives
        // 30 * 2.5 = 75.
        MediaFormat format = getVideoFormat(path) ;
        int frameRate = 0 ;
        float duration = 0;
        if (format != null) {
            try {
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (Exception e) {
                // Any failure reading the rate, such as an absent key, means 30 fps is assumed.
                frameRate = 30;
            }
            try {
                // The stored value is in microseconds, and float division keeps fractional seconds
                // instead of truncating them.
                duration = format.getLong(MediaFormat.KEY_DURATION) / 1000000f;
            } catch (Exception e) {
                // Duration then stays 0, so the frame count returned is 0.
                e.printStackTrace();
            }
            return Math.round(frameRate * duration);
        }
        return 0 ;
    }
    /**
     * 获取视频帧速率
     */
    public static int getVideoFrameRate(String path) throws IOException {
        MediaFormat format = getVideoFormat(path);
        int frameRate = 0 ;
        if (format != null) {
            try {
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (Exception e) {
                frameRate = 30;
            }
        }
        return frameRate;
    }

    /**
     * 获取宽度
     */
    public static int getVideoWidth(String path) throws IOException {
        int width = 0 ;
        MediaFormat format = getVideoFormat(path);
        if (format != null) {
            width = format.getInteger(MediaFormat.KEY_WIDTH) ;
        }
        return width ;
    }

    /**
     * 获取高度
     */
    public static int getVideoHeight(String path) throws IOException {
        int height = 0 ;
        MediaFormat format = getVideoFormat(path);
        if (format != null) {
            height = format.getInteger(MediaFormat.KEY_HEIGHT) ;
        }
        return height ;
    }

    /**
     * 获取时长
     */
    public static long getVideoDuration(String path) throws IOException {
        long duration = 0 ;
        MediaFormat format = getVideoFormat(path);
        if (format != null) {
            // Converts microseconds to whole milliseconds by long division, e.g. 2,500,999 us
            // gives 2500.
            duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
        }
        return duration ;
    }
    public static int getVideoBitrate(String path) throws IOException {
        int bitrate = 0 ;
        MediaFormat format = getVideoFormat(path);
        if (format != null) {
            bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE) ;
        }
        return bitrate ;
    }

    /**
     * Returns null when no track is video; the loop stops at the first match, so any later video
     * tracks are ignored.
     */
    private static MediaFormat getVideoFormat(String path) throws IOException
    {
        MediaExtractor extractor = new MediaExtractor();
        try {
        extractor.setDataSource(path);
        int trackCount = extractor.getTrackCount() ;
        int videoTrack = -1 ;
        for (int i =0 ;i<trackCount ;i++ ) {
            MediaFormat format = extractor.getTrackFormat(i) ;
            String mime = format.getString(MediaFormat.KEY_MIME) ;
            if (mime.startsWith("video/")) {
                videoTrack = i ;
                break;
            }
        }
        if (videoTrack >= 0) {
            MediaFormat format = extractor.getTrackFormat(videoTrack) ;
            return format ;
        }
        return null ;
        } finally {
            // Runs on every exit, including when setDataSource throws, so the extractor is
            // released in all cases.
            extractor.release();
        }
    }
}
