/*
 * Wraps a GL external-OES texture in a SurfaceTexture and Surface so a decoder can render frames
 * into it, then lets the caller block until each frame arrives and latch it into the texture. The
 * frame-available callback sets a flag under a shared lock and wakes waiters. updateFrame waits on
 * that flag, clears it, calls updateTexImage and notifies the listener. The constructor creates a
 * GL texture, so it needs a current GL context.
 */
package com.galviza.mctranscoder.transcode.internal;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.galviza.mctranscoder.internal.Logger;
import com.galviza.mctranscoder.transcode.VideoTrackTranscoder;
import com.galviza.lannetro.tool.opengl.GlUtil;

public class TransitionDecoderOutput{
    private static final String TAG = VideoDecoderOutput.class.getSimpleName();
    private static final Logger LOG = new Logger(TAG);
    private static final long NEW_IMAGE_TIMEOUT_MILLIS = 1000;


    private int mVideoTextureId;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    private VideoTrackTranscoder.TransitionDecoderListener mListener;

    public TransitionDecoderOutput(VideoTrackTranscoder.TransitionDecoderListener listener) {
        mVideoTextureId = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mSurfaceTexture = new SurfaceTexture(mVideoTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (mFrameAvailableLock) {
                    if (mFrameAvailable) {
                        // Throws when a second frame arrives before updateFrame consumed the
                        // first, so each frame must be latched before the decoder renders the
                        // next.
                        throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
                    }
                    mFrameAvailable = true;
                    mFrameAvailableLock.notifyAll();
                }
            }
        });
        // This is the Surface handed out by getSurface; frames drawn into it reach the texture.
        mSurface = new Surface(mSurfaceTexture);
        mListener = listener;
    }
    public Surface getSurface() {
        return mSurface;
    }
    public int getTexture() {
        return mVideoTextureId;
    }

    public void release() {
        // Zero marks the texture as already deleted, so calling release again skips the GL delete.
        if (mVideoTextureId != 0) {
            int[] textures = new int[1];
            textures[0] = mVideoTextureId;
            GLES20.glDeleteTextures(1, textures, 0);
            mVideoTextureId = 0;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mSurfaceTexture = null;
    }
    /**
     * Waits for the next frame from the decoder and latches it into the texture.
     */
    public void updateFrame() {
        awaitNewFrame();
        drawNewFrame();
    }


    private final Object mFrameAvailableLock = new Object();
    /**
     * Set by the frame callback and cleared by awaitNewFrame, always under mFrameAvailableLock.
     */
    private boolean mFrameAvailable;

    private void awaitNewFrame() {
        synchronized (mFrameAvailableLock) {
            while (!mFrameAvailable) {
                try {
                    // The timed wait only rechecks the flag; the loop keeps waiting until a frame
                    // arrives, and an interrupt becomes a RuntimeException.
                    mFrameAvailableLock.wait(NEW_IMAGE_TIMEOUT_MILLIS);
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            mFrameAvailable = false;
        }
        // Latch the data.
        LOG.v("Transition update Tex image : " + System.currentTimeMillis());
        mSurfaceTexture.updateTexImage();
        // The listener is optional and runs only after the texture holds the new frame.
        if(mListener!=null){
            mListener.onFrameAvailable();
        }
    }
    private void drawNewFrame() {
    }

}
