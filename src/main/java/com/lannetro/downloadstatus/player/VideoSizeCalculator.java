/*
 * Scales a video's size to fill the screen while keeping its aspect ratio, and returns {width,
 * height} in pixels.
 */
package com.lannetro.downloadstatus.player;

import android.app.Activity;
import android.content.Context;

import com.talriza.chat.base.util.DeviceUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
@Metadata
public final class VideoSizeCalculator {

    public static final VideoSizeCalculator instance = new VideoSizeCalculator();

    private VideoSizeCalculator() {
    }

    public final int[] computeFittedSize(Activity activity, int videoWidth, int videoHeight) {

        Intrinsics.checkParameterIsNotNull(activity, "activity");
        int screenHeight = DeviceUtils.getUsableScreenHeight(activity);

        int w;
        int h;

        // Narrow screens fit the video to the screen height, others to the screen width.
        if (DeviceUtils.isNarrowScreen((Context) activity) && DeviceUtils.isNarrowRatio(videoWidth, videoHeight)) {

            // Both the screen and the video must be narrow for this branch. The scale is
            // videoHeight / usable height; for example, 540x960 on a 1920-pixel screen gives 0.5,
            // so the result is 1080x1920.
            float height = videoHeight;
            double gap = height / screenHeight;
            w = (int) Math.ceil((float) videoWidth / gap);
            h = (int) Math.ceil(height / gap);
        } else {
            float width = videoWidth;
            // Scale by the real screen width: 2160x1080 on a 1080-wide screen gives 2.0, so the
            // result is 1080x540. Math.ceil rounds up, so a fractional result never falls short of
            // the screen edge.
            double wBase = width / DeviceUtils.getRealScreenWidth(activity);
            h = (int) Math.ceil((float) videoHeight / wBase);
            w = (int) Math.ceil(width / wBase);
        }

        return new int[]{w, h};
    }
}
