/*
 * Plays a video file onto a GLSurfaceView through an external OES texture: a MediaPlayer decodes
 * into a SurfaceTexture bound to that texture, each new frame requests a render, and onDrawFrame
 * latches the frame and draws it with an MVP matrix fitted to the view and the video's rotated
 * size. The player needs both an existing file path and the texture, so it is built from
 * setVideoPath and again from onSurfaceCreated, and the second of the two succeeds. Preview plays
 * muted and looping; recording switches to audible, non-looping playback from a given offset.
 * Teardown is queued onto the GL thread so the texture is deleted with its context current.
 */
package com.galviza.lannetro.media.play;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Surface;

import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.media.utils.FileUtil;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoPlayer implements GLSurfaceView.Renderer {

    private static final String TAG = "VideoPlayer";
    private String mVideoPath;
    private GLSurfaceView mGLSurfaceView;

    private ProgramTextureOES mProgramTextureOes;
    /**
     * -1 means no texture; onCreateMediaPlayer refuses to build while it is negative, and
     * onSurfaceDestroy deletes only a real id.
     */
    private int mVideoTextureId = -1;
    private float[] mMvpMatrix;
    private SurfaceTexture mVideoSurfaceTexture;

    private int mWindowWidth;
    private int mWindowHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotation;
    /**
     * True while a player is being built; the first frame-available callback clears it, and until
     * then onDrawFrame draws nothing.
     */
    private volatile boolean mIsPreparing;

    /**
     * When false, the frame-available callback pauses a running player, so a prepared player shows
     * one frame and halts.
     */
    private volatile boolean mIsNeedPlay;
    private MediaPlayer mMediaPlayer;
    /**
     * While true, onStartPlay and onStopPlay return early, and reaching the end sets
     * mCompletionPlayer instead of notifying the listener.
     */
    private volatile boolean isRecording = false;
    /**
     * Set when the video ends during recording; onStartRecord refuses to start until
     * deleteLastVideo or deleteAll clears it.
     */
    private volatile boolean mCompletionPlayer = false;

    /**
     * Millisecond offset that a newly prepared player seeks to before starting, so a rebuilt
     * player resumes at the recorded position.
     */
    private int mTotalRecordDuration = 0;
    private OnCompletionListener mOnCompletionListener;

    public interface OnCompletionListener {
        void onCompletionListener();
    }

    public VideoPlayer(GLSurfaceView glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
        // The GLES 2 context version is set before setRenderer, as GLSurfaceView requires.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        // Frames are drawn only on requestRender, which the frame-available and prepared callbacks
        // issue.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void onResume() {
        mGLSurfaceView.onResume();
    }

    public void onPause() {
        if (isRecording) {
            // Stopping first clears isRecording before the player is torn down.
            onStopRecord();
        }
        // Releases the player, program and texture on the GL thread before the view pauses.
        onSurfaceDestroy();
        mGLSurfaceView.onPause();
    }

    public void onDestroy() {
        // With the view gone, runOnGLThread and the render requests do nothing.
        mGLSurfaceView = null;
    }

    public void setVideoPath(final String videoPath) {
        // The path is kept even when the file is missing; onSurfaceChanged and onCreateMediaPlayer
        // check it again.
        mVideoPath = videoPath;
        if (!FileUtil.isFileExists(mVideoPath)) {
            LogHelper.e(TAG, "Video file is not exists");
            return;
        }
        LogHelper.d(TAG, "setVideoPath: " + videoPath);
        // Reads metadata first so the matrix matches the video before any frame is drawn.
        getVideoMetadata();
        onCreateMediaPlayer();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogHelper.d(TAG, "VideoPlayer onSurfaceCreated");
        mProgramTextureOes = new ProgramTextureOES();
        // The texture must exist before onCreateMediaPlayer, which builds its SurfaceTexture on
        // this id.
        mVideoTextureId = GlUtil.getExternalOESTextureID();
        // Covers the case where setVideoPath ran before the GL surface existed and so built no
        // player.
        onCreateMediaPlayer();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogHelper.d(TAG, "VideoPlayer onSurfaceChanged");
        mWindowWidth = width;
        mWindowHeight = height;
        if (!FileUtil.isFileExists(mVideoPath)) {
            LogHelper.e(TAG, "Video file is not exists");
            return;
        }
        // The matrix depends on the window size, so it is recomputed whenever the surface size
        // changes.
        getVideoMetadata();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mIsPreparing || mProgramTextureOes == null || mVideoSurfaceTexture == null) {
            return;
        }

        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // Latches the newest decoded frame into the OES texture; this has to happen on the GL
        // thread, where onDrawFrame runs.
        mVideoSurfaceTexture.updateTexImage();
        mProgramTextureOes.drawFrameOnScreen(mVideoTextureId, mWindowWidth, mWindowHeight, mMvpMatrix);
    }

    private void onSurfaceDestroy() {
        // If the view is already null the task is never queued and nothing here is released.
        runOnGLThread(() -> {
            releaseMedia();
            if (mProgramTextureOes != null) {
                mProgramTextureOes.release();
                mProgramTextureOes = null;
            }

            if (mVideoTextureId != -1) {
                int[] textures = new int[1];
                textures[0] = mVideoTextureId;
                GLES20.glDeleteTextures(1, textures, 0);
                mVideoTextureId = -1;
            }
        });
    }

    /**
     * Reads the video's width, height and rotation, then derives mMvpMatrix; a missing or
     * unparsable value is logged and the previous fields stay.
     */
    private void getVideoMetadata() {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mVideoPath);
                // get video width
                String rawWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                mVideoWidth = Integer.parseInt(rawWidth);
                // get video height
                String rawHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                mVideoHeight = Integer.parseInt(rawHeight);
                // get video rotation
                String rawRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                mVideoRotation = Integer.parseInt(rawRotation);
                // get video location info
                String rawLocation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                // get video genere info,such as comedy,horror,cartoon
                String rawGenere = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                LogHelper.d(TAG, "location: " + rawLocation + ", genre: " + rawGenere);
            } catch (Exception e) {
                LogHelper.e(TAG, "MediaMetadataRetriever extractMetadata: ", e);
            } finally {
                // close MediaMetadataRetriever
                mmr.release();
            }
            LogHelper.d(TAG, "View width: " + mWindowWidth + ", View height: " + mWindowHeight +
                ", videoWidth: " + mVideoWidth + ", videoHeight: " + mVideoHeight + ", videoRotation: " + mVideoRotation);
            // Example: a 1920x1080 video with rotation 90 gives 90 % 180 = 90, so width and height
            // swap and a 1080x1920 frame is fitted into the window; 0 or 180 keeps 1920x1080.
            mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth, mWindowHeight,
                mVideoRotation % 180 == 0 ? mVideoWidth : mVideoHeight,
                mVideoRotation % 180 == 0 ? mVideoHeight : mVideoWidth);
        } catch (Throwable thrown) {
            // release() may declare a checked exception; pass it on unchanged
            throw rethrowUnchecked(thrown);
        }
    }

    public void onStartPlay() {
        LogHelper.d(TAG, "onStartPlay");
        if (isRecording) {
            return;
        }
        // Lets the frame-available callback keep the player running.
        mIsNeedPlay = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setVolume(1.0F, 1.0F);
            mMediaPlayer.start();
        } else {
            // With no player yet, one is built, and its prepared callback starts playback.
            onCreateMediaPlayer();
        }
    }

    public void onStopPlay() {
        LogHelper.d(TAG, "onStopPlay");
        if (isRecording) {
            return;
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    public void onStartRecord(int seekTo) {
        // After the video has ended during recording, recording cannot restart until a delete call
        // rewinds it.
        if (mCompletionPlayer) {
            LogHelper.d(TAG, "Completion video player");
            return;
        }

        LogHelper.d(TAG, "onStartRecord");
        mIsNeedPlay = true;
        if (mMediaPlayer != null) {
            // Stored so a player rebuilt later seeks to the same point once prepared.
            mTotalRecordDuration = seekTo;
            LogHelper.e(TAG, "Set video position: " + seekTo);
            mMediaPlayer.setVolume(1.0F, 1.0F);
            // Not looping, so reaching the end fires the completion callback and sets
            // mCompletionPlayer.
            mMediaPlayer.setLooping(false);
            mMediaPlayer.seekTo(seekTo);
            isRecording = true;
            mMediaPlayer.start();
        }
    }

    public void onStopRecord() {
        LogHelper.d(TAG, "onStopRecord");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            isRecording = false;
            mMediaPlayer.pause();
        }
    }

    public void seekTo(int seekTo) {
        LogHelper.e(TAG, "seekTo: " + seekTo);
        // Only records the offset; a running player is not moved, the value is used at the next
        // prepare.
        mTotalRecordDuration = seekTo;
    }

    public void deleteLastVideo(int seekTo) {
        LogHelper.d(TAG, "Delete last video" + seekTo);
        if (mMediaPlayer == null) {
            return;
        }
        mTotalRecordDuration = seekTo;
        mMediaPlayer.seekTo(seekTo);
        // Clearing the completion flag lets onStartRecord run again from the rewound position.
        mCompletionPlayer = false;
    }

    public void deleteAll() {
        if (mMediaPlayer != null) {
            // Returns to looping preview from the start, with the offset reset to match.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.seekTo(0);
        }
        mCompletionPlayer = false;
        mTotalRecordDuration = 0;
    }

    /**
     * Reached from setVideoPath, onStartPlay and the GL thread's onSurfaceCreated; synchronized
     * keeps two builds from interleaving their release and creation.
     */
    private synchronized void onCreateMediaPlayer() {
        if (!FileUtil.isFileExists(mVideoPath) || mVideoTextureId < 0) {
            LogHelper.e(TAG, "Video file is not exists");
            return;
        }
        // Set before the old player is released so onDrawFrame skips the texture while it is
        // replaced.
        mIsPreparing = true;
        releaseMedia();
        try {
            mVideoSurfaceTexture = new SurfaceTexture(mVideoTextureId);
            mVideoSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
                // The first delivered frame ends the preparing state and triggers a draw.
                mIsPreparing = false;
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.requestRender();
                }
                if (!mIsNeedPlay && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            });

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mVideoPath);
            mMediaPlayer.setLooping(true);
            // Starts muted; onStartPlay and onStartRecord raise the volume to full.
            mMediaPlayer.setVolume(0.0F, 0.0F);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Wrapping the SurfaceTexture in a Surface routes decoded frames into the OES texture.
            Surface surface = new Surface(mVideoSurfaceTexture);
            mMediaPlayer.setSurface(surface);
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                LogHelper.e(TAG, "onPrepared set video position: " + mTotalRecordDuration);
                // Always starts from the stored offset, 0 unless seekTo, onStartRecord or
                // deleteLastVideo changed it.
                mediaPlayer.seekTo(mTotalRecordDuration);
                mediaPlayer.start();
                GLSurfaceView glSurfaceView = mGLSurfaceView;
                if (glSurfaceView != null) {
                    glSurfaceView.requestRender();
                }
            });
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                LogHelper.d(TAG, "onCompletion");
                mIsNeedPlay = false;
                if (isRecording) {
                    mCompletionPlayer = true;
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletionListener();
                    }
                }
                isRecording = false;
            });
            // Returns at once; the prepared callback seeks and starts later, and setup errors
            // below are only logged.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogHelper.e(TAG, "CreateMedia error!!! ", e);
        }
    }

    private void releaseMedia() {
        // Cleared so a late frame callback cannot keep a player it is about to lose.
        mIsNeedPlay = false;
        if (mMediaPlayer != null) {
            // Stop is called before release; stop on a player still preparing may throw, which is
            // caught here so the player is still released.
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "MediaPlayer stop: ", e);
            }
            // The surface is detached before reset and release so the player stops writing into
            // the texture.
            mMediaPlayer.setSurface(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mVideoSurfaceTexture != null) {
            // Released after the player, which no longer feeds it.
            mVideoSurfaceTexture.release();
            mVideoSurfaceTexture = null;
        }
    }

    private void runOnGLThread(Runnable runnable) {
        if (mGLSurfaceView != null) {
            // Queued work runs later on the GL thread with the context current.
            mGLSurfaceView.queueEvent(runnable);
        }
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.mOnCompletionListener = onCompletionListener;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
