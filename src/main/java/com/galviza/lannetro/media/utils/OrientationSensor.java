/*
 * Keeps one process-wide OrientationEventListener that rounds the device angle to the nearest
 * multiple of 90 degrees and stores it in a static field for the getters. start() does nothing
 * while a listener exists, and stop() disables and drops it so a later start() can create a new
 * one. Until a reading arrives, or when the device cannot detect orientation, the stored value
 * stays at its last value, initially 0.
 */
package com.galviza.lannetro.media.utils;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.galviza.lannetro.tool.constants.EffectConstants;

public class OrientationSensor {

    private static OrientationEventListener mOrientationListener;
    /**
     * Holds only 0, 90, 180 or 270, and persists across stop() and start() calls.
     */
    private static int mOrientation = 0;

    public static void start(Context context) {
        if (mOrientationListener != null) {
            return;
        }

        mOrientationListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_NORMAL) {
            // Rounds to the nearest quadrant: 44 gives 89/90*90 = 0, 46 gives 90, and 350 gives
            // 360 % 360 = 0.
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                //每90度切换一次
                int or = ((orientation + 45) / 90 * 90) % 360;
                if (or != mOrientation) {
                    mOrientation = or;
                }
            }
        };

        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            // Dropping the listener lets a later start() try again instead of returning early.
            mOrientationListener = null;
        }
    }

    public static void stop() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        mOrientationListener = null;
    }

    public static int getSensorOrientation() {
        return mOrientation;
    }

    public static EffectConstants.Rotation getOrientation() {
        switch (mOrientation) {
            case 0:
                return EffectConstants.Rotation.CLOCKWISE_ROTATE_0;
            case 90:
                return EffectConstants.Rotation.CLOCKWISE_ROTATE_90;
            case 180:
                return EffectConstants.Rotation.CLOCKWISE_ROTATE_180;
            case 270:
                return EffectConstants.Rotation.CLOCKWISE_ROTATE_270;
            default:
                // Unreachable with the stored values, which are always one of the four cases, but
                // it falls back to no rotation.
                return EffectConstants.Rotation.CLOCKWISE_ROTATE_0;
        }
    }
}
