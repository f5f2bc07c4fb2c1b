/*
 * Supplies GLSurfaceView with an EGL context. It first asks for a client version 3 context and, if
 * that fails, retries with version 2, adding the protected-content attribute when
 * requireSecureContext is set. The version in use is remembered and can be read back through
 * getGlVersion.
 */
package com.galviza.view;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import com.galviza.utils.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class LannetroEGLContextFactory implements GLSurfaceView.EGLContextFactory {
    private double glVersion = 3.0;
    private final boolean requireSecureContext;

    public LannetroEGLContextFactory(boolean requireSecureContext) {
        this.requireSecureContext = false;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // glVersion starts at 3.0 and is cast to 3 here; once a fallback sets it to 2.0, later
        // calls ask for version 2 directly.
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, (int) this.glVersion, EGL14.EGL_NONE};
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            // getGlVersion reports 2.0 from here on, even if the retry below also fails.
            this.glVersion = 2.0;
            if (requireSecureContext) {
                attrib_list = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL_PROTECTED_CONTENT_EXT, 1, EGL14.EGL_NONE};
            } else {
                attrib_list = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            }
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
        }
        if (context != null && context != EGL10.EGL_NO_CONTEXT) {
            int[] queryValue = new int[1];
            // The version is queried from the created context and logged, rather than assumed from
            // the attributes that were requested.
            egl.eglQueryContext(display, context, EGL14.EGL_CONTEXT_CLIENT_VERSION, queryValue);
            Logger.i("EGLContext created, client version " + queryValue[0]);
        }
        return context;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }

    public double getGlVersion() {
        return glVersion;
    }

    private static final int EGL_PROTECTED_CONTENT_EXT = 0x32C0;
}
