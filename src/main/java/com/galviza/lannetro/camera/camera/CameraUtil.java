package com.galviza.lannetro.camera.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera1 helpers: preview size choice, focus modes and tap-to-focus metering.
 */
public class CameraUtil {

    private CameraUtil() {
    }

    /**
     * The supported size closest in aspect ratio to expectWidth x expectHeight (either
     * orientation), and among those the closest in area.
     */
    public static Camera.Size choosePreviewSize(List<Camera.Size> sizes, int expectWidth, int expectHeight) {
        int longSide = Math.max(expectWidth, expectHeight);
        int shortSide = Math.min(expectWidth, expectHeight);
        float expectRatio = shortSide == 0 ? 0 : (float) longSide / shortSide;
        Camera.Size best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int l = Math.max(size.width, size.height);
            int s = Math.min(size.width, size.height);
            float ratioDiff = Math.abs((float) l / s - expectRatio);
            long areaDiff = Math.abs((long) l * s - (long) longSide * shortSide);
            if (ratioDiff < bestRatioDiff - 0.01f || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f && areaDiff < bestAreaDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    /** Continuous video focus when supported, else auto focus. */
    public static void setFocusModes(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    /**
     * Focuses and meters on the tapped point (x, y in screen pixels): the point is turned into
     * the camera's -1000..1000 area space, by the sensor orientation and mirrored for the front
     * camera.
     */
    public static void handleFocusMetering(Camera camera, float x, float y, int focusWH, int previewWH,
                                           int sensorOrientation, int screenWidth, int screenHeight, int cameraId) {
        Camera.Parameters params = camera.getParameters();
        Rect focusRect = calculateTapArea(x, y, focusWH, sensorOrientation, screenWidth, screenHeight, cameraId);
        Rect meteringRect = calculateTapArea(x, y, previewWH, sensorOrientation, screenWidth, screenHeight, cameraId);
        camera.cancelAutoFocus();
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 800));
            params.setFocusAreas(focusAreas);
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(meteringRect, 800));
            params.setMeteringAreas(meteringAreas);
        }
        final String currentFocusMode = params.getFocusMode();
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            camera.setParameters(params);
            camera.autoFocus((success, cam) -> {
                Camera.Parameters p = cam.getParameters();
                p.setFocusMode(currentFocusMode);
                cam.setParameters(p);
            });
        } catch (RuntimeException e) {
            // focus is best effort
        }
    }

    private static Rect calculateTapArea(float x, float y, int size, int sensorOrientation,
                                         int screenWidth, int screenHeight, int cameraId) {
        float nx = screenWidth == 0 ? 0 : x / screenWidth * 2000 - 1000;
        float ny = screenHeight == 0 ? 0 : y / screenHeight * 2000 - 1000;
        float cx;
        float cy;
        switch (sensorOrientation) {
            case 90:
                cx = ny;
                cy = -nx;
                break;
            case 180:
                cx = -nx;
                cy = -ny;
                break;
            case 270:
                cx = -ny;
                cy = nx;
                break;
            default:
                cx = nx;
                cy = ny;
                break;
        }
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cx = -cx;
        }
        int half = size / 2;
        int left = clamp((int) cx - half);
        int top = clamp((int) cy - half);
        return new Rect(left, top, clamp(left + size), clamp(top + size));
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
