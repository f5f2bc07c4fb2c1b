/*
 * Applies an 8-bit alpha mask to an input texture and renders the result into a private
 * framebuffer texture sized mWidth by mHeight. drawMask uploads the mask bytes into an alpha
 * texture that is created once and reused. It binds the input at unit 0 and the mask at unit 1,
 * then draws a four-vertex triangle strip. The output color is the input RGB scaled by the mask
 * alpha, with the mask alpha as the output alpha. The framebuffer and its texture are built on
 * demand and rebuilt only when the requested size differs from the last one. release deletes them,
 * then the program through the superclass, and then the mask texture.
 */
package com.galviza.lannetro.effect.program;

import android.content.Context;
import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.GlUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 利用获取的mask，对图像进行遮罩
 */
public class ImageMaskProgram extends ShaderProgram {

    /**
     * This is the size the current framebuffer was built for. Both fields start at 0, and
     * initFrameBufferIfNeed compares against them.
     */
    protected int mFrameBufferHeight;
    protected int mFrameBufferWidth;
    /**
     * This is the number of framebuffers and textures generated and deleted together; drawMask
     * only uses index 0.
     */
    protected int FRAME_BUFFER_NUM = 1;
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;

    private final int mPositionLocation;

    private final int mCoordinatLocation;

    private final int mOriginColorLocation;

    private final int mMaskTextureLocation;

    /**
     * -1 means the mask texture has not been generated yet, and the first drawMask call creates
     * it.
     */
    private final int[] mMaskTextureId = {-1};

    /**
     * The vertex shader flips the vertical texture coordinate, e.g. an input y of 0.25 is sampled
     * at 0.75. Positions pass through unchanged.
     */
    private final static String PORTRAIT_FRAGMENT_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main()\n" +
                    "{\n" +
                    "\ttextureCoordinate = vec2(inputTextureCoordinate.x, 1.0 - inputTextureCoordinate.y);\n" +
                    "\tgl_Position = position;\n" +
                    "}";

    /**
     * The fragment shader multiplies the color by the mask alpha: origin (0.8, 0.6, 0.4) with mask
     * alpha 0.5 gives (0.4, 0.3, 0.2, 0.5), and mask alpha 0 gives transparent black.
     */
    private final static String FRAGMENT_PORTRAIT =
            "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 originColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    lowp vec4 maskColor = texture2D(inputImageTexture2, textureCoordinate);\n" +
                    "    gl_FragColor = vec4(originColor.rgb * maskColor.a, maskColor.a);\n" +
                    "}";

    public ImageMaskProgram(Context context, int width, int height) {
        super(context, PORTRAIT_FRAGMENT_VERTEX_SHADER, FRAGMENT_PORTRAIT, width, height);
        this.mPositionLocation = GLES20.glGetAttribLocation(mProgram, "position");
        this.mCoordinatLocation = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        this.mOriginColorLocation = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        this.mMaskTextureLocation = GLES20.glGetUniformLocation(mProgram, "inputImageTexture2");
    }

    /**
     * data holds one byte per mask pixel, row by row, for maskWidth x maskHeight. vertex and
     * textureCoord each supply four x,y pairs for the strip. The returned texture belongs to this
     * program: the next drawMask overwrites it and release deletes it.
     */
    public int drawMask(byte[] data, int maskWidth, int maskHeight, FloatBuffer vertex, FloatBuffer textureCoord, int inputTextureId) {
        GlUtil.checkGlError("draw start");

        //bind to screen
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // 按需创建与输出大小一致的fbo
        initFrameBufferIfNeed(mWidth, mHeight);
        GlUtil.checkGlError("initFrameBufferIfNeed");
        useProgram();
        // position坐标
        ((Buffer) vertex).position(0);
        // Each vertex has two floats, tightly packed (stride 0), read from the buffer's start.
        GLES20.glVertexAttribPointer(mPositionLocation, 2,
                GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(mPositionLocation);

        // texture坐标
        ((Buffer) textureCoord).position(0);
        GLES20.glVertexAttribPointer(mCoordinatLocation, 2,
                GLES20.GL_FLOAT, false, 0, textureCoord);
        GLES20.glEnableVertexAttribArray(mCoordinatLocation);

        // wrap keeps the caller's array as the backing store, so data must not change until
        // glTexImage2D below has read it.
        ByteBuffer maskByteBuffer = ByteBuffer.wrap(data);
        ((Buffer) maskByteBuffer).position(0);
        // The texture name and its parameters are set up only once, and later calls just rebind
        // it. Linear filtering smooths a mask whose size differs from the output, and
        // clamp-to-edge keeps the borders from wrapping around.
        if (mMaskTextureId[0] == -1) {
            GLES20.glGenTextures(1, mMaskTextureId, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTextureId[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTextureId[0]);
        }
        // The mask is uploaded on every call as a single-channel alpha texture, so its size may
        // differ from call to call.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, maskWidth, maskHeight, 0, GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, maskByteBuffer);

        //fbo输出
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");
        // Set reference texture index
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Texture unit 0 holds the source image, matching the sampler value 0 given to
        // inputImageTexture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureId);
        GLES20.glUniform1i(mOriginColorLocation, 0);

        // Set mask texture index
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTextureId[0]);
        // Unit 1 holds the mask and matches the sampler value 1. Both units must be bound before
        // the draw.
        GLES20.glUniform1i(mMaskTextureLocation, 1);

        // The target is cleared to transparent first so pixels not covered by the strip keep alpha
        // 0. The viewport then matches the mWidth x mHeight size the framebuffer was built with.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, mWidth, mHeight);

        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 解绑
        GLES20.glDisableVertexAttribArray(mPositionLocation);
        GLES20.glDisableVertexAttribArray(mCoordinatLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Unbinding the framebuffer and program here leaves later GL calls on the default target
        // with no program in use.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        return mFrameBufferTextures[0];
    }

    @Override
    public void release() {
        // Framebuffers are deleted before the superclass releases the program. The mask texture is
        // deleted only if drawMask ever created it.
        destroyFrameBuffers();
        super.release();
        if (mMaskTextureId[0] != -1) {
            GLES20.glDeleteTextures(1, mMaskTextureId, 0);
        }
    }

    /**
     * Nothing is done while the size is unchanged. A new size deletes the old pair and builds one
     * fresh framebuffer with its texture at that size.
     */
    private void initFrameBufferIfNeed(int width, int height) {
        if (mFrameBufferWidth == width && mFrameBufferHeight == height) {
            return;
        }
        mFrameBufferWidth = width;
        mFrameBufferHeight = height;
        // The old GL names are freed before new ones are generated, so a resize does not keep both
        // sets alive.
        destroyFrameBuffers();

        mFrameBuffers = new int[FRAME_BUFFER_NUM];
        mFrameBufferTextures = new int[FRAME_BUFFER_NUM];

        GLES20.glGenFramebuffers(FRAME_BUFFER_NUM, mFrameBuffers, 0);
        GLES20.glGenTextures(FRAME_BUFFER_NUM, mFrameBufferTextures, 0);

        bindFrameBuffer(mFrameBufferTextures[0], mFrameBuffers[0], mFrameBufferWidth, mFrameBufferHeight);
    }


    /**
     * Allocates empty RGBA storage at the given size (null data) and attaches it as color
     * attachment 0 of the framebuffer. It unbinds both afterwards so the caller's state isn't left
     * pointing at them.
     */
    private void bindFrameBuffer(int textureId, int frameBuffer, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * The null checks let this run before anything was built and when called twice in a row;
     * nulling the arrays marks the objects as gone.
     */
    private void destroyFrameBuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(FRAME_BUFFER_NUM, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(FRAME_BUFFER_NUM, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }
}
