/*
 * Subclass of MaskProgram whose fragment shader paints one solid color. The color's alpha is
 * scaled by the mask texture's alpha. The color is set from the constructor's array each time
 * onBindData runs.
 */
package com.galviza.lannetro.effect.program;

import android.content.Context;
import android.opengl.GLES20;

/**
 * 为头发区域添加一个颜色遮罩
 */
public class HairMaskProgram extends MaskProgram {

    private int mMaskColorLocation;
    private float[] mMaskColor;

    public HairMaskProgram(Context context, int width, int height, float[] maskColor) {
        super(context, width, height, FRAGMENT_PORTRAIT);
        mMaskColorLocation = GLES20.glGetUniformLocation(mProgram, "maskColor");
        // The array reference is kept, not copied, so later edits to the caller's array change the
        // next draw. It must hold four floats (r, g, b, a).
        this.mMaskColor = maskColor;
    }

    /**
     * Example: maskColor (1, 0, 0, 0.5) with a mask alpha of 0.8 gives the fragment (1, 0, 0,
     * 0.4). Where the mask alpha is 0, the fragment is fully transparent.
     */
    private final static String FRAGMENT_PORTRAIT =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputMaskTexture;\n" +
            "uniform vec4 maskColor;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     float maska = texture2D(inputMaskTexture, textureCoordinate).a;\n" +
            "     gl_FragColor = vec4(maskColor.rgb ,  maska * maskColor.a);\n" +
            "}";

    @Override
    protected void onBindData() {
        // This reads indices 0 to 3, so a shorter array throws ArrayIndexOutOfBoundsException
        // here.
        GLES20.glUniform4f(mMaskColorLocation, mMaskColor[0], mMaskColor[1], mMaskColor[2], mMaskColor[3]);
    }

}
