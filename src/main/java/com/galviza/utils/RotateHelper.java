/*
 * Takes a point given as fractions of an image's width and height and finds where it lands when
 * the image turns a quarter turn about its centre. The rotation is done in pixel space, and each
 * coordinate is divided by the original width or height. The results are then clamped into 0 to 1,
 * with a small tolerance.
 */
package com.galviza.utils;

import android.graphics.PointF;

public class RotateHelper {

    private static final float MinCenterPoint = 0;
    private static final float MaxCenterPoint = 1;
    private static final float ErrorAccuracy = 0.0001f;
    public static final float CENTER_RATE = 0.5f;
    public static final float ROTATION_0 = 0.0f;
    public static final float ROTATION_90 = 90.0f;
    public static final float ROTATION_180 = 180.0f;
    public static final float ROTATION_270 = 270.0f;


    /**
     * 根据图片中心在图片中的比例以及图片宽高，计算旋转后中心点所占比例
     *
     * @param width       原图宽
     * @param height      原图高
     * @param posFromLast 原图中心点
     * @param angle       未使用，固定按90度旋转
     * @return 旋转后中心点比例
     */
    public static PointF countCenterXYAfterRotate(int width, int height, PointF posFromLast, float angle) {
        PointF pointF = new PointF();

        // 原中心点位置
        float centerOriX = width * CENTER_RATE;
        float centerOriY = height * CENTER_RATE;

        // 原目标位置
        float oriObjX = width * posFromLast.x;
        float oriObjY = height * posFromLast.y;

        //需要旋转的角度数
        float gapAngle = ROTATION_90;

        //角度转弧度
        double number = Math.PI * gapAngle / 180.0;

        //计算目标点旋转后当前的坐标位置
        pointF.x = (float) (centerOriX + (oriObjX - centerOriX) * Math.cos(number)
                - (oriObjY - centerOriY) * Math.sin(number));
        pointF.y = (float) (centerOriY + (oriObjX - centerOriX) * Math.sin(number)
                + (oriObjY - centerOriY) * Math.cos(number));

        // Example: 200x100 with position (0.25, 0.5) gives an object at (50, 50) and a centre at
        // (100, 50). That rotates to (100, 0), which is (0.5, 0). Position (1, 0.5) gives y = 150,
        // so 1.5, which is clamped to 1.
        pointF.x = checkCenterPointLimit(pointF.x / width);
        pointF.y = checkCenterPointLimit(pointF.y / height);

        return pointF;
    }

    /**
     * 控制中心点限制
     *
     * @param centerPoint 中心点
     * @return 中心点
     */
    public static float checkCenterPointLimit(float centerPoint) {
        // The tolerance absorbs float error, such as cos(π/2) not being exactly zero. So 1.00005
        // passes through unchanged, while 1.001 becomes 1.
        if (centerPoint - MaxCenterPoint > ErrorAccuracy) {
            centerPoint = MaxCenterPoint;
        } else if (centerPoint - MinCenterPoint < -ErrorAccuracy) {
            centerPoint = MinCenterPoint;
        }
        return centerPoint;
    }

}
