/*
 * Static GL helpers: direct native-order buffers for vertex data, shader text read from the
 * assets, compiling and linking with error logging, and creating, uploading and deleting textures.
 * Every GL call assumes a current context on the calling thread. Failures are logged and reported
 * as 0 program or shader ids or a null source rather than thrown, so callers must check return
 * values.
 */
package com.galviza.lannetro.duet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Shader, program, texture and buffer helpers for the duet filters.
 */
public class OpenGLUtils {
    private static final String TAG = "OpenGLUtils";

    /**
     * Both sentinels are -1; program and shader failures are reported as 0 instead.
     */
    public static final int GL_NOT_INIT = -1;
    public static final int GL_NOT_TEXTURE = -1;

    private OpenGLUtils() {
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, so 8 floats take 32 bytes; direct native-order memory is what the
        // GL calls read vertex data from.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // put advances the position, so it is reset to 0 for the GL calls that read from the
        // current position.
        fb.position(0);
        return fb;
    }

    public static ShortBuffer createShortBuffer(short[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = bb.asShortBuffer();
        sb.put(coords);
        sb.position(0);
        return sb;
    }

    /** Reads a shader source from the assets; null when it cannot be read. */
    public static String getShaderFromAssets(Context context, String path) {
        // try-with-resources closes the asset stream on every path. Each line gets '\n' back,
        // including the last one.
        try (InputStream in = context.getResources().getAssets().open(path)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "getShaderFromAssets: " + path, e);
            return null;
        }
    }

    public static int loadShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile logs the info log, deletes the shader and returns 0, which
        // createProgram treats as failure.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ":" + GLES30.glGetShaderInfoLog(shader));
            GLES30.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        // Null source, from a failed asset read, returns 0 without any GL call.
        if (vertexSource == null || fragmentSource == null) {
            return 0;
        }
        int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }
        int program = GLES30.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e(TAG, "Could not create program");
            return 0;
        }
        GLES30.glAttachShader(program, vertexShader);
        GLES30.glAttachShader(program, pixelShader);
        GLES30.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);
        // On link failure the program is deleted and 0 is returned, but the shaders are still
        // deleted below.
        if (linkStatus[0] != GLES30.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES30.glGetProgramInfoLog(program));
            GLES30.glDeleteProgram(program);
            program = 0;
        }
        // Shaders can be deleted once attached; GL keeps them alive until the program itself is
        // deleted.
        GLES30.glDeleteShader(vertexShader);
        GLES30.glDeleteShader(pixelShader);
        return program;
    }

    public static void checkGlError(String op) {
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            // The error code is printed in hex; for example, 1280 prints as 0x500.
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Creates an external OES texture, the kind a SurfaceTexture fills, and unbinds it before
     * returning.
     */
    public static int createOESTexture() {
        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }

    /**
     * Unlike createOESTexture, this leaves the new texture bound, and createTexture(Bitmap) relies
     * on that to upload into it.
     */
    public static int createTexture(int type) {
        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        GLES30.glBindTexture(type, textures[0]);
        GLES30.glTexParameterf(type, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(type, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(type, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(type, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static int createTexture(Bitmap bitmap) {
        int texture = createTexture(GLES30.GL_TEXTURE_2D);
        // Uploads the bitmap into the texture still bound by createTexture, then unbinds it.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        return texture;
    }

    public static void deleteTexture(int texture) {
        // The -1 sentinel is skipped, so calling this on a texture that was never created makes no
        // GL call.
        if (texture != GL_NOT_TEXTURE) {
            GLES30.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }
}
