package com.galviza.lannetro.camera.camera;

import android.graphics.SurfaceTexture;

import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * The OES texture and SurfaceTexture the camera preview is drawn into. Created on the GL thread.
 */
public class TextureHolder {
    private SurfaceTexture mSurfaceTexture;
    private int mSurfaceTextureID = -1;

    public void onCreate(SurfaceTexture.OnFrameAvailableListener listener) {
        mSurfaceTextureID = GlUtil.getExternalOESTextureID();
        mSurfaceTexture = new SurfaceTexture(mSurfaceTextureID);
        mSurfaceTexture.setOnFrameAvailableListener(listener);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public int getSurfaceTextureID() {
        return mSurfaceTextureID;
    }

    public void updateTexImage() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
        }
    }

    public void onDestroy() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mSurfaceTextureID != -1) {
            GlUtil.deleteTextureId(new int[]{mSurfaceTextureID});
            mSurfaceTextureID = -1;
        }
    }
}
