/*
 * Burns a logo image and an account text line into a video through the transcoder, and reports
 * progress and the result through a ComposeCallBack. There are two layouts. One sizes and places
 * the marks inside a centred square of the frame; the other scales by frame width and places the
 * marks against the full frame's edges. Each layout has one entry that takes the file from the
 * info's videoFile and one that takes an explicit file. The account text is "ID:" plus the user
 * ID, replaced by the other ID when both exist, and empty when there is no user ID.
 */
package com.talriza.chat.camera.recorder.common.util;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.galviza.mobileffmpeg.Statistics;
import com.galviza.mobileffmpeg.Transcoder;
import com.galviza.lannetro.ComposeCallBack;
import com.lannetro.common.video.AfUploadVideoInfo;

public class WaterMarkUtils {


    /**
     * Uses the info's own videoFile; a null file reports error 99 at once without starting the
     * transcoder.
     */
    public void addWatermark(AfUploadVideoInfo videoInfo, String outputPath, ComposeCallBack callBack) {
        if (videoInfo.videoFile == null) {
            callBack.onComposeError("videoFile file is null", 99);
            return;
        }

        addWatermarkToFile(videoInfo, videoInfo.videoFile, outputPath, callBack);
    }

    public void addWatermarkToFile(AfUploadVideoInfo videoInfo, String videoFile,
                                   String outputPath, ComposeCallBack callBack) {
        if (videoFile == null) {
            callBack.onComposeError("videoFile file is null", 99);
            return;
        }

        int width = videoInfo.width;
        int height = videoInfo.height;
        // Layout works inside the centred square whose side is the shorter dimension, scaled
        // against a 540-pixel reference.
        int size = Math.min(width, height);

        float standardSize = 540f;
        float scaleFactor = (size * 1.0f) / standardSize;

        Log.i("VsWaterMark", "addText: " + videoInfo.width + "x" + videoInfo.height);

        String acountInfo = "";
        // Lannetro ID replaces the plain ID, but only when a user ID exists.
        if (!TextUtils.isEmpty(videoInfo.userId)) {
            acountInfo = "ID:" + videoInfo.userId;
            if (!TextUtils.isEmpty(videoInfo.lannetroId)) {
                acountInfo = "LannetroID:" + videoInfo.lannetroId;
            }
        }

        //logo 像素
        int iconWidth = (int) (128f * scaleFactor);
        int iconHeight = (int) (50 * scaleFactor);

        //logo 和名字右边边距
        int margin = (int) (32f * scaleFactor);
        //logo 和名字的上边边距
        int topMargin = (int) (24f * scaleFactor);

        //偏移量
        int w_offset = (width - size) / 2;
        // Example for 1080x1920: size 1080, scale 2, icon 256x100, margin 64, top margin 48,
        // offsets 0 and 420, font 32.
        int h_offset = (height - size) / 2;

        int fontSize = (int) (16f * scaleFactor);
        // The column is as wide as the wider of the logo and the measured text, so a long ID moves
        // the mark left.
        int textWidth = (int) Math.max(iconWidth, measureTextWidth(acountInfo, fontSize));

        // With textWidth 256, right is 0 + 1080 - 256 - 64 = 760, and bottom is 420 + 1080 - 16 -
        // 8 - 48 - 100 = 1328.
        int right_point = w_offset + size - textWidth - margin;
        int bottom_point = h_offset + size - 16 - 8 - topMargin - iconHeight;

        String water_path = WatermarkText.getWatermark();


        Log.e("VsWaterMark", "targetWidth " + textWidth);
        Log.e("VsWaterMark", "bottomX " + right_point);
        Log.e("VsWaterMark", "bottomY " + bottom_point);
        Log.e("VsWaterMark", "water mark: " + water_path + ", video file:" + videoFile + ", text:'" + acountInfo + "'");
        // Passes the logo file, 5, the logo size, the font size, a position at the square's
        // top-left margins, the computed right and bottom position and the text, with progress and
        // result going to the two helpers below.
        Transcoder.addLannetroLogo(videoFile, water_path,
                5, iconWidth, iconHeight, fontSize, w_offset + margin,
                h_offset + topMargin, right_point, bottom_point,
                acountInfo,
                outputPath,
                statistics -> reportLogoProgress(callBack, videoInfo, statistics),
                (code, msg) -> reportLogoResult(callBack, code, msg));
    }

    /**
     * Percent of the info's time: a time of 5000 against an info time of 10000 gives 500000 /
     * 10000 = 50.
     */
    private static void reportLogoProgress(ComposeCallBack callBack, AfUploadVideoInfo videoInfo, Statistics statistics) {
        Log.e("VsWaterMark", "bitrate " + statistics.getBitrate());
        if (callBack != null) {
            callBack.onComposeProgress((int) ((statistics.getTime() * 100) / videoInfo.time));
        }
    }

    /**
     * Code 0 is success; any other code goes to onComposeError with the transcoder's message, and
     * a null callback drops the result.
     */
    private static void reportLogoResult(ComposeCallBack callBack, int code, String msg) {
        Log.e("VsWaterMark", "return " + code + ", " + msg);
        if (callBack != null) {
            if (code != 0) {
                callBack.onComposeError(msg, code);
            } else {
                callBack.onComposeCompleted();
            }
        }
    }


    public void addLogoWatermark(AfUploadVideoInfo videoInfo, String outputPath, ComposeCallBack callBack) {
        if (videoInfo.videoFile == null) {
            callBack.onComposeError("videoFile file is null", 99);
            return;
        }

        addLogoWatermarkToFile(videoInfo, videoInfo.videoFile, outputPath, callBack);
    }

    public void addLogoWatermarkToFile(AfUploadVideoInfo videoInfo, String videoFile,
                                       String outputPath, ComposeCallBack callBack) {
        if (videoFile == null) {
            callBack.onComposeError("videoFile file is null", 99);
            return;
        }

        int width = videoInfo.width;
        int height = videoInfo.height;

        Log.i("VsWaterMark", "addText: " + videoInfo.width + "x" + videoInfo.height);

        String acountInfo = "";
        if (!TextUtils.isEmpty(videoInfo.userId)) {
            acountInfo = "ID:" + videoInfo.userId;
            if (!TextUtils.isEmpty(videoInfo.lannetroId)) {
                acountInfo = "LannetroID:" + videoInfo.lannetroId;
            }
        }

        // Scale follows width only, with 540 as the reference; at 1080 wide, scale 2 gives margins
        // of 32, an icon of 264x108 and font 32.
        float scale = width / 540f;

        int marginH = (int) (16 * scale);
        int marginV = (int) (16 * scale);

        int iconWidth = (int) (132f * scale);
        int iconHeight = (int) (54f * scale);

        int fontSize = (int) (16f * scale);
        int textWidth = (int) Math.max(iconWidth, measureTextWidth(acountInfo, fontSize));

        String water_path = WatermarkText.getWatermark();

        // Example for 1080x1920 with text no wider than the icon: right is 1080 - 264 - 32 = 784,
        // and bottom is 1920 - 108 - 32 = 1780.
        int right_point = width - textWidth - marginH;
        Log.e("VsWaterMark", "right point " + right_point);

        int bottom_point = height - iconHeight - marginV;
        Log.e("VsWaterMark", "bottom point " + bottom_point);

        Log.e("VsWaterMark", "water mark: " + water_path + ", video file:" + videoFile + ", text:'" + acountInfo + "'");
        // The bottom position is raised by a further marginH + 8 pixels, 40 in the example, so
        // 1740 is passed on.
        Transcoder.addLannetroLogo(videoFile, water_path,
                5, iconWidth, iconHeight, fontSize, marginH, marginV,
                right_point, bottom_point - (marginH + 8),
                acountInfo,
                outputPath,
                statistics -> reportWatermarkProgress(callBack, videoInfo, statistics),
                (code, msg) -> reportWatermarkResult(callBack, code, msg));
    }

    private static void reportWatermarkProgress(ComposeCallBack callBack, AfUploadVideoInfo videoInfo, Statistics statistics) {
        Log.e("VsWaterMark", "bitrate " + statistics.getBitrate());
        if (callBack != null) {
            callBack.onComposeProgress((int) ((statistics.getTime() * 100) / videoInfo.time));
        }
    }

    /**
     * Same mapping as reportLogoResult: 0 completes, any other code is an error, and a null
     * callback drops it.
     */
    private static void reportWatermarkResult(ComposeCallBack callBack, int code, String msg) {
        Log.e("VsWaterMark", "return " + code + ", " + msg);
        if (callBack != null) {
            if (code != 0) {
                callBack.onComposeError(msg, code);
            } else {
                callBack.onComposeCompleted();
            }
        }
    }

    /**
     * Pixel width of the text at the given size, measured with a default Paint; an empty account
     * line measures 0, so the icon width wins.
     */
    private float measureTextWidth(String text, int size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        return paint.measureText(text);
    }
}
