/*
 * Wraps common OpenGL ES 2.0 work for the render programs: compiling and linking shaders, making
 * textures and native float buffers, reading a texture back into memory, and building the matrices
 * or quad vertices that place a picture inside a view. Methods that call GLES20 need a current GL
 * context on the calling thread; the matrix, vertex and buffer helpers do not. Shader and program
 * failures are logged and reported as a handle of 0, not thrown.
 */
package com.galviza.lannetro.tool.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES helpers: programs, textures, pixel read-back and the MVP matrices that fit a picture
 * into a view.
 */
public class GlUtil {
    public static final String TAG = "GlUtil";

    /**
     * Filled once in the static block. drawFrame callers pass it as the default texture matrix, so
     * writing into it would change every later draw.
     */
    public static final float[] IDENTITY_MATRIX;

    static {
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private static final int SIZEOF_FLOAT = 4;

    private GlUtil() {
    }

    /**
     * Compiles both shaders with loadShader and then links them. It returns 0 when either shader
     * fails to compile, and also when linking fails, after logging the info log and deleting the
     * program.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e(TAG, "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    /**
     * Returns the shader handle. When compilation fails it logs the compile log, deletes the
     * shader and returns 0.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ":" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /** Logs the GL error, if any, after op. */
    public static void checkGlError(String op) {
        // Each glGetError call returns one queued error flag, so only the first pending error is
        // logged here.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** Logs when an attribute or uniform was not found in the program. */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            Log.e(TAG, "Unable to locate '" + label + "' in program");
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // GL reads vertex data from native memory, so the buffer is direct and uses the platform
        // byte order, at 4 bytes per float.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // Rewinds so GL reads from the first coordinate rather than from the end of the written
        // data.
        fb.position(0);
        return fb;
    }

    /** A texture object of the given target (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES). */
    public static int createTextureObject(int textureTarget) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");
        int texId = textures[0];
        // The texture stays bound when this returns, and createImageTexture relies on that for its
        // upload.
        GLES20.glBindTexture(textureTarget, texId);
        checkGlError("glBindTexture " + texId);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
        return texId;
    }

    public static int getExternalOESTextureID() {
        return createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /** Uploads a bitmap into a new 2D texture. */
    public static int createImageTexture(Bitmap bitmap) {
        int texId = createTextureObject(GLES20.GL_TEXTURE_2D);
        // Uploads level 0 into the texture that createTextureObject left bound; the GL format
        // follows the bitmap's config.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("texImage2D");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texId;
    }

    public static void deleteTextureId(int[] textureId) {
        // A null or empty array is ignored.
        if (textureId != null && textureId.length > 0) {
            GLES20.glDeleteTextures(textureId.length, textureId, 0);
        }
    }

    /** Reads a 2D texture back as RGBA bytes through a temporary framebuffer. */
    public static ByteBuffer readPixelsBuffer(int textureId, int width, int height) {
        // Attaching the texture to a temporary framebuffer is what lets glReadPixels read it. The
        // buffer holds width x height x 4 bytes, so 720 x 1280 needs 3,686,400 bytes. Rows arrive
        // bottom row first, because GL's origin is the lower-left corner.
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Always ends with the default framebuffer bound, whatever was bound before the call.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        buffer.rewind();
        return buffer;
    }

    /** The highest OpenGL ES major version the device supports (2 or 3). */
    public static int getSupportGLVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30000 and above means
        // ES 3.x. With no service or no info it assumes 2.
        int version = info == null ? 0x20000 : info.reqGlEsVersion;
        return version >= 0x30000 ? 3 : 2;
    }

    /**
     * MVP matrix that shows a picture of size texW x texH inside a view of viewW x viewH without
     * distortion, filling the view (centre crop).
     */
    public static float[] changeMVPMatrixCrop(float viewWidth, float viewHeight, float textureWidth, float textureHeight) {
        // scale is (viewW/viewH) divided by (texW/texH). A 1280x720 picture in a 1080x1920 view
        // gives 0.5625/1.778, about 0.316. Below 1, x is stretched by 1/0.316, about 3.16, so the
        // picture fills the height and its sides are cut off; above 1, y is stretched instead.
        float scale = viewWidth * textureHeight / viewHeight / textureWidth;
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        Matrix.scaleM(mvp, 0, scale > 1 ? 1F : (1F / scale), scale > 1 ? scale : 1F, 1F);
        return mvp;
    }

    /**
     * MVP matrix that shows a picture of size texW x texH entirely inside a view of viewW x viewH
     * (letterbox).
     */
    public static float[] changeMVPMatrixInside(float viewWidth, float viewHeight, float textureWidth, float textureHeight) {
        // Uses the same ratio, but shrinks the quad instead of stretching it. The 1280x720 picture
        // in a 1080x1920 view keeps x at 1 and scales y by 0.316, which leaves bars above and
        // below.
        float scale = viewWidth * textureHeight / viewHeight / textureWidth;
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        Matrix.scaleM(mvp, 0, scale > 1 ? (1F / scale) : 1F, scale > 1 ? 1F : scale, 1F);
        return mvp;
    }

    /** Rotates the matrix in place by the given degrees around the z axis. */
    public static void rotate(float[] matrix, int degrees) {
        // Positive degrees turn counter-clockwise in GL's y-up space, and the rotation is composed
        // onto the existing matrix.
        Matrix.rotateM(matrix, 0, degrees, 0, 0, 1);
    }

    /** Mirrors the matrix in place. */
    public static void flip(float[] matrix, boolean x, boolean y) {
        // With neither axis set the matrix is left unchanged; a -1 scale on an axis mirrors along
        // it.
        if (x || y) {
            Matrix.scaleM(matrix, 0, x ? -1 : 1, y ? -1 : 1, 1);
        }
    }

    /**
     * Quad vertices (triangle strip, x/y pairs in -1..1) of a picture of imageWidth x imageHeight
     * fitted inside a view of viewWidth x viewHeight.
     */
    public static float[] calcVertex(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        float x = 1f;
        float y = 1f;
        // Any zero or negative size keeps the full -1..1 quad. For a 1920x1080 image in a
        // 1080x1920 view, imageRatio 1.778 exceeds viewRatio 0.5625, so y becomes 0.316 and x
        // stays 1; a narrower image shrinks x instead.
        if (viewWidth > 0 && viewHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            float viewRatio = (float) viewWidth / viewHeight;
            float imageRatio = (float) imageWidth / imageHeight;
            if (imageRatio > viewRatio) {
                y = viewRatio / imageRatio;
            } else {
                x = imageRatio / viewRatio;
            }
        }
        return new float[]{
                -x, -y,
                x, -y,
                -x, y,
                x, y,
        };
    }
}
