/*
 * Draws one input texture onto a full-screen quad, either into the current target sized to the
 * display or into the filter's own single framebuffer with a colour texture. The constructor
 * builds the vertex and texture-coordinate buffers and compiles the program at once, so a GL
 * context must be current on the constructing thread. Each draw binds the program, runs any tasks
 * queued with runOnDraw, binds the attributes and the texture on unit 0, and calls the begin, draw
 * and after hooks in that order. initFrameBuffer must come before drawFrameBuffer or
 * saveFrameBuffer; until then those methods pass the input through unchanged or return null.
 */
package com.galviza.lannetro.duet.filter;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.galviza.lannetro.duet.utils.OpenGLUtils;
import com.galviza.lannetro.duet.utils.TextureRotationUtils;
import com.galviza.lannetro.duet.utils.UtilsKt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base filter: draws a 2D texture over a full-screen quad, either on screen or into its own
 * framebuffer. Subclasses change the shaders, the texture type and the uniforms.
 */
public class GLImageFilter {

    /**
     * The default shader declares no uTexMatrix uniform, so its handle looks up as -1 and
     * onDrawFrameBegin skips that matrix.
     */
    protected static final String VERTEX_SHADER = ""
            + "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    textureCoordinate = aTextureCoord.xy;\n"
            + "}\n";

    protected static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n"
            + "}\n";

    protected String TAG = getClass().getSimpleName();

    protected Context mContext;

    /**
     * Tasks queued from any thread and run on the GL thread at the start of the next draw; access
     * is synchronized on the list itself.
     */
    private final LinkedList<Runnable> mRunOnDraw;

    protected String mVertexShader;
    protected String mFragmentShader;

    protected boolean mIsInitialized;
    protected boolean mFilterEnable = true;

    protected int mCoordsPerVertex = TextureRotationUtils.CoordsPerVertex;
    /**
     * Number of vertices for glDrawArrays; for instance, 8 floats at 2 coordinates per vertex
     * would give 4.
     */
    protected int mVertexCount = TextureRotationUtils.CubeVertices.length / mCoordsPerVertex;

    protected float[] mVertexArray = TextureRotationUtils.CubeVertices;
    protected FloatBuffer mVertexBuffer;
    protected FloatBuffer mTextureBuffer;

    protected int mProgramHandle;
    protected int mPositionHandle;
    protected int mTextureCoordinateHandle;
    protected int mInputTextureHandle;
    protected int mMVPMatrixHandle;
    protected int mTransformMatrixHandle;

    protected float[] mMVPMatrix = new float[16];
    protected float[] mTransformMatrix = new float[16];

    protected int mImageWidth;
    protected int mImageHeight;
    protected int mDisplayWidth;
    protected int mDisplayHeight;
    /**
     * -1 marks that no framebuffer exists; destroyFrameBuffer restores it.
     */
    protected int mFrameWidth = -1;
    protected int mFrameHeight = -1;

    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;

    public GLImageFilter(Context context) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public GLImageFilter(Context context, String vertexShader, String fragmentShader) {
        mContext = context;
        mRunOnDraw = new LinkedList<>();
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        mVertexBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.CubeVertices);
        mTextureBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.TextureVertices);
        // Runs from the constructor, before subclass field initializers, so an override of
        // initProgramHandle cannot rely on subclass fields.
        initProgramHandle();
    }

    /** Compiles the program and looks up the common attributes and uniforms. */
    public void initProgramHandle() {
        // A null shader source, for example from a failed asset read, leaves the filter
        // uninitialized, and every draw method returns early.
        if (mVertexShader != null && mFragmentShader != null) {
            mProgramHandle = OpenGLUtils.createProgram(mVertexShader, mFragmentShader);
            mPositionHandle = GLES30.glGetAttribLocation(mProgramHandle, "aPosition");
            mTextureCoordinateHandle = GLES30.glGetAttribLocation(mProgramHandle, "aTextureCoord");
            mInputTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "inputTexture");
            mMVPMatrixHandle = GLES30.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
            mTransformMatrixHandle = GLES30.glGetUniformLocation(mProgramHandle, "uTexMatrix");
            mIsInitialized = true;
        } else {
            mPositionHandle = OpenGLUtils.GL_NOT_INIT;
            mTextureCoordinateHandle = OpenGLUtils.GL_NOT_INIT;
            mInputTextureHandle = OpenGLUtils.GL_NOT_TEXTURE;
            mIsInitialized = false;
        }
        // Both matrices are reset to identity, so drawing works before any setter is called.
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(mTransformMatrix, 0);
    }

    public void onInputSizeChanged(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void onDisplaySizeChanged(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /** Fits an image of the given size into the display, keeping its aspect ratio. */
    public void createTextureBuffer(int imageWidth, int imageHeight) {
        // A null result from the helper keeps the previous texture buffer.
        FloatBuffer buffer = UtilsKt.createTextureBuffer(imageWidth, imageHeight, mDisplayWidth, mDisplayHeight);
        if (buffer != null) {
            mTextureBuffer = buffer;
        }
    }

    public void setTextureBuffer(FloatBuffer textureBuffer) {
        mTextureBuffer = textureBuffer;
    }

    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        mVertexBuffer = vertexBuffer;
    }

    public boolean drawFrame(int textureId) {
        return drawFrame(textureId, mVertexBuffer, mTextureBuffer);
    }

    public boolean drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Returns false without touching GL state when there is nothing valid to draw or the
        // filter is disabled.
        if (!mIsInitialized || textureId == OpenGLUtils.GL_NOT_TEXTURE || !mFilterEnable) {
            return false;
        }
        // The viewport uses the display size and clears to opaque black, so both display sizes
        // must be set first.
        GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUseProgram(mProgramHandle);
        // Pending tasks run after glUseProgram, so any uniform they set applies to this filter's
        // program.
        runPendingOnDrawTasks();
        onDrawTexture(textureId, vertexBuffer, textureBuffer);
        return true;
    }

    public int drawFrameBuffer(int textureId) {
        return drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
    }

    /** Draws into the filter's framebuffer and returns its texture, or the input when it cannot. */
    public int drawFrameBuffer(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Returning the input texture unchanged lets a chain of filters go on when this one cannot
        // draw.
        if (textureId == OpenGLUtils.GL_NOT_TEXTURE || mFrameBuffers == null
                || !mIsInitialized || !mFilterEnable) {
            return textureId;
        }
        GLES30.glViewport(0, 0, mFrameWidth, mFrameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES30.glUseProgram(mProgramHandle);
        runPendingOnDrawTasks();
        onDrawTexture(textureId, vertexBuffer, textureBuffer);
        // The default framebuffer is bound again, so later drawFrame calls render to the screen or
        // surface instead of this texture.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];
    }

    /** Draws into the framebuffer and reads the pixels back as RGBA. */
    public ByteBuffer saveFrameBuffer(int textureId) {
        if (mFrameBuffers == null || !mIsInitialized) {
            return null;
        }
        GLES30.glViewport(0, 0, mFrameWidth, mFrameHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES30.glUseProgram(mProgramHandle);
        runPendingOnDrawTasks();
        onDrawTexture(textureId, mVertexBuffer, mTextureBuffer);
        // The buffer holds 4 bytes per pixel; example: 720 × 1280 × 4 = 3,686,400 bytes.
        // glReadPixels fills it starting from the bottom row.
        ByteBuffer buffer = ByteBuffer.allocateDirect(mFrameWidth * mFrameHeight * 4);
        buffer.order(ByteOrder.nativeOrder());
        GLES30.glReadPixels(0, 0, mFrameWidth, mFrameHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buffer);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        // Rewinding puts the position at 0, so the caller reads from the first pixel.
        buffer.rewind();
        return buffer;
    }

    public int getFrameBuffer() {
        return mFrameBuffers == null ? OpenGLUtils.GL_NOT_INIT : mFrameBuffers[0];
    }

    public int getFrameBufferTexture() {
        return mFrameBufferTextures == null ? OpenGLUtils.GL_NOT_TEXTURE : mFrameBufferTextures[0];
    }

    protected void onDrawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Positions are reset to 0 because glVertexAttribPointer reads from the buffer's current
        // position.
        vertexBuffer.position(0);
        GLES30.glVertexAttribPointer(mPositionHandle, mCoordsPerVertex, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(mPositionHandle);
        textureBuffer.position(0);
        GLES30.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES30.GL_FLOAT, false, 0, textureBuffer);
        GLES30.glEnableVertexAttribArray(mTextureCoordinateHandle);

        // The texture is bound to unit 0 and the sampler uniform is set to 0 to match.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(getTextureType(), textureId);
        GLES30.glUniform1i(mInputTextureHandle, 0);
        onDrawFrameBegin();
        onDrawFrame();
        onDrawFrameAfter();

        GLES30.glDisableVertexAttribArray(mPositionHandle);
        GLES30.glDisableVertexAttribArray(mTextureCoordinateHandle);
        // Unbinding the texture and the program leaves no state behind for the next filter in a
        // chain.
        GLES30.glBindTexture(getTextureType(), 0);
        GLES30.glUseProgram(0);
    }

    /** Sets the uniforms before drawing. */
    public void onDrawFrameBegin() {
        // A handle of -1 means the linked program has no such uniform, so the upload is skipped.
        if (mMVPMatrixHandle >= 0) {
            GLES30.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        }
        if (mTransformMatrixHandle >= 0) {
            GLES30.glUniformMatrix4fv(mTransformMatrixHandle, 1, false, mTransformMatrix, 0);
        }
    }

    protected void onDrawFrame() {
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, mVertexCount);
    }

    public void onDrawFrameAfter() {
    }

    /**
     * Subclasses that sample external OES textures override this; both the bind and the unbind in
     * onDrawTexture use it.
     */
    public int getTextureType() {
        return GLES30.GL_TEXTURE_2D;
    }

    public void release() {
        // The framebuffer is destroyed as well; mIsInitialized stays true, so destroyFrameBuffer
        // still runs its deletes.
        if (mIsInitialized) {
            GLES30.glDeleteProgram(mProgramHandle);
            mProgramHandle = OpenGLUtils.GL_NOT_INIT;
        }
        destroyFrameBuffer();
    }

    public void initFrameBuffer(int width, int height) {
        if (!isInitialized()) {
            return;
        }
        // An existing framebuffer is rebuilt only when the size changes; the same size keeps it.
        if (mFrameBuffers != null && (mFrameWidth != width || mFrameHeight != height)) {
            destroyFrameBuffer();
        }
        if (mFrameBuffers == null) {
            mFrameWidth = width;
            mFrameHeight = height;
            mFrameBuffers = new int[1];
            mFrameBufferTextures = new int[1];
            GLES30.glGenFramebuffers(1, mFrameBuffers, 0);
            GLES30.glGenTextures(1, mFrameBufferTextures, 0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mFrameBufferTextures[0]);
            // Null data allocates an uninitialized RGBA texture of the framebuffer size for the
            // colour attachment.
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffers[0]);
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        }
    }

    public void destroyFrameBuffer() {
        // Returns early on an uninitialized filter, because initFrameBuffer never created anything
        // in that case.
        if (!mIsInitialized) {
            return;
        }
        if (mFrameBufferTextures != null) {
            GLES30.glDeleteTextures(1, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES30.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        mFrameWidth = -1;
        mFrameHeight = -1;
    }

    public void setTextureTransformMatrix(float[] matrix) {
        // The array reference is stored, not copied, so later changes by the caller show up on the
        // next draw.
        mTransformMatrix = matrix;
    }

    public void setMVPMatrix(float[] matrix) {
        mMVPMatrix = matrix;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public void setFilterEnable(boolean enable) {
        mFilterEnable = enable;
    }

    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            // The lock is held while tasks run; a task that calls runOnDraw re-enters the lock and
            // its new task runs in this same loop.
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
