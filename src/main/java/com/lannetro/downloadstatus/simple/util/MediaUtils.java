/*
 * Reads the pixel size of images, and the width, height and duration of videos, from local paths
 * without decoding the full content. Both methods return arrays, never null, and an empty path
 * gives all zeros.
 */
package com.lannetro.downloadstatus.simple.util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.IOException;

public class MediaUtils {

    /**
     * Returns {width, height}. A bounds-only decode reads just the header. If that fails, outWidth
     * and outHeight are -1 and EXIF tags are tried, where a missing tag counts as 1. If reading
     * EXIF throws, the -1 values are returned unchanged.
     */
    public static int[] getImageSize(String path) {
        int[] size = new int[2];
        if (TextUtils.isEmpty(path)) {
            return size;
        }

        int width = 0;
        int height = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outHeight == -1 || options.outWidth == -1) {

            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(path);
                width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                options.outWidth = width;
                options.outHeight = height;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }

    /**
     * Returns {width, height, durationMs}. A rotation of 90 or 270 swaps width and height, so a
     * 1920x1080 video stored rotated by 90 yields {1080, 1920, duration}. Any failure, including a
     * missing key whose null value makes parseLong throw, is logged and gives {0, 0, 0}. The
     * retriever is released on every path.
     */
    public static long[] getMediaDimensions(String fileUrl) throws IOException {
        if (TextUtils.isEmpty(fileUrl)) {
            return new long[3];
        }
        long width = 0;
        long height = 0;
        long duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(fileUrl);
            width = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)); //宽度
            height = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)); //高度
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); //时长
            String trueVideoRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if ("90".equals(trueVideoRotation) || "270".equals(trueVideoRotation)) {
                long temp = width;
                width = height;
                height = temp;
            }
            return new long[]{width, height, duration};
        } catch (Exception e) {
            AppLogger.error("MediaUtils", fileUrl, e);
        } finally {
            mmr.release();
        }
        return new long[3];
    }

}
