/*
 * Runs a camera preview and a segmented video recorder on two handler threads. Surface callbacks
 * start the preview, which opens the camera and draws each frame through a preview render; while
 * recording is on, a record render posted to the record handler draws the same frame buffer for
 * encoding. Encoder callbacks turn each finished take into a SubSection appended to getMPaths, and
 * the running total in mLastTime drives progress, deletion and segment start times. Optional
 * background music is decoded alongside and resumed, paused and seeked in step with recording.
 * Three lock objects guard shared state, and subclasses supply the handlers and the segment list.
 */
package com.galviza.lannetro.duet.recoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galviza.lannetro.duet.IPreviewCallback;
import com.galviza.lannetro.duet.IRecordCallback;
import com.galviza.lannetro.duet.camera.CameraProxy;
import com.galviza.lannetro.duet.camera.ICamera;
import com.galviza.lannetro.duet.camera.ICameraCallback;
import com.galviza.lannetro.duet.decode.MediaBaseDecode;
import com.galviza.lannetro.duet.decode.MediaMusicDecode;
import com.galviza.lannetro.duet.encoder.IEncoderCallback;
import com.galviza.lannetro.duet.extractor.MediaExtractorWrapper;
import com.galviza.lannetro.duet.model.MixVideoArea;
import com.galviza.lannetro.duet.model.SubSection;
import com.galviza.lannetro.duet.muxer.CombinerManager;
import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;
import com.galviza.lannetro.duet.preview.CameraPreview;
import com.galviza.lannetro.duet.preview.IPreview;
import com.galviza.lannetro.duet.render.IRender;
import com.galviza.lannetro.duet.render.PreviewRender;
import com.galviza.lannetro.duet.render.RecordRender;
import com.galviza.lannetro.duet.speed.SpeedManager;
import com.galviza.lannetro.duet.utils.FpsUtils;
import com.galviza.lannetro.duet.utils.HandlerManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * record manager.
 * 1,record video without sound source
 * 2,record video with background music
 * 3,combine parts to a video
 * 4,delete current part(record video)
 * 5,delete all part
 * 6,complete combine and callback IRecordCallback.onComplete
 * 7,callback IRecordCallback.onProgress
 */
public abstract class BaseRecordWrapper implements SurfaceTexture.OnFrameAvailableListener, ICameraCallback,
        IEncoderCallback, IRecordManager, FpsUtils.FpsCallback {

    /**
     * Created on the preview handler in onStartPreview and set to null by release; all posted
     * camera operations check it for null because release may already have run.
     */
    ICamera iCamera;
    /**
     * Created when recording starts and released and nulled when it stops; used only while
     * isStartRecord is true.
     */
    IRender iRecordRender;
    //预览纹理渲染
    private IRender iPreviewRender;
    /**
     * Holds the camera's surface texture, the latest camera texture ID, and the frame buffer that
     * the record render reads.
     */
    IPreview iPreview;

    private SurfaceHolder mHolder;
    /**
     * True while the display surface is valid; startPreview returns early when this is false.
     */
    private boolean mSurfaceCreating;
    /**
     * Set after the preview startup has been posted and cleared by stopPreview, so a second
     * startPreview or surfaceChanged does not open the camera twice.
     */
    private boolean mIsPreview;

    /**
     * Default requested camera size; the camera may choose a different size, which is read back
     * through iCamera.getSize wherever it matters.
     */
    private int screenRotation = 90;
    private int cameraWidth = 960;
    private int cameraHeight = 540;
    /**
     * Filled from surfaceChanged or onDisplaySizeChanged; zero means not yet known, and
     * startPreview refuses to start while either value is zero.
     */
    private int previewWidth;
    private int previewHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Output size handed to the record render through onSizeChange when a recording starts.
     */
    private int recordWidth = 540;
    private int recordHeight = 960;

    private MixVideoArea videoArea;

    //是否静音
    private boolean mute;

    private IRecordCallback recordCallback;
    private IPreviewCallback previewCallback;

    /**
     * Passed to each new record render, and used by setMusic to decide whether to build a decoder.
     */
    private String mMusicPath;//音乐播放文件

    private MediaBaseDecode mDecode;//音乐解码


    /**
     * Start of the segment being recorded, on the same timeline as mLastTime; addSubSection moves
     * it to the end of each finished segment.
     */
    private long mStartTime;
    /**
     * Total recorded time up to the end of the last finished segment, in the same units as
     * SubSection DURATION; delete rewinds it and deleteAll resets it to zero.
     */
    private long mLastTime;//已录制时长
    //当前是否处了录制生成碎片状态
    private boolean isStartRecord;

    private SurfaceView cameraSurfaceView;

    /**
     * Static holder for TAG and num, so every instance shares one log tag.
     */
    public static final Companion Companion = new Companion();
    private static String TAG = "";
    private static int num = 0;

    private SubSection mCurSubSection;

    private byte[] mBuffer;

    /**
     * Sets the segment duration for all SubSection users, not just this instance;
     * onEncoderProgress divides by it and onEncoderComplete compares against it.
     */
    public BaseRecordWrapper() {
        mFpsUtils.setMCallback(this);
        SubSection.Companion.setDURATION(10000000L);
    }

    /**
     * Field initializers run before the constructor body, so mFpsUtils is already non-null when
     * the constructor registers the callback.
     */
    private FpsUtils mFpsUtils = new FpsUtils();
    private CombinerManager mCombinerManager;

    /**
     * These overrides forward to the static IRecordManager.DefaultImpls bodies, passing this as
     * the receiver.
     */
    @Override
    public boolean combine(int threadCount) {
        return IRecordManager.DefaultImpls.combine(this, threadCount);
    }

    @Override
    public long getMaxDuration() {
        return IRecordManager.DefaultImpls.getMaxDuration(this);
    }

    @Override
    public void init(Context context) {
        IRecordManager.DefaultImpls.init(this, context);
    }

    @Override
    public void initVideoPath(String path) {
        IRecordManager.DefaultImpls.initVideoPath(this, path);
    }

    @Override
    public Boolean isPlaying() {
        return IRecordManager.DefaultImpls.isPlaying(this);
    }

    @Override
    public void loadMediaPlayer() {
        IRecordManager.DefaultImpls.loadMediaPlayer(this);
    }

    @Override
    public void pausePlayer() {
        IRecordManager.DefaultImpls.pausePlayer(this);
    }

    @Override
    public void startPlayer() {
        IRecordManager.DefaultImpls.startPlayer(this);
    }

    /**
     * Plain accessors; the preview size is also read by setFocus to map touch coordinates.
     */
    @Override
    public int getPreviewWidth() {
        return previewWidth;
    }

    @Override
    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    @Override
    public boolean isStartRecord() {
        return isStartRecord;
    }

    @Override
    public void setStartRecord(boolean startRecord) {
        isStartRecord = startRecord;
    }

    @Override
    public IRecordCallback getRecordCallback() {
        return recordCallback;
    }

    @Override
    public void setRecordCallback(IRecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    @Override
    public int getScreenRotation() {
        return screenRotation;
    }

    @Override
    public void setScreenRotation(int screenRotation) {
        this.screenRotation = screenRotation;
    }

    @Override
    public int getCameraWidth() {
        return cameraWidth;
    }

    @Override
    public void setCameraWidth(int cameraWidth) {
        this.cameraWidth = cameraWidth;
    }

    @Override
    public int getCameraHeight() {
        return cameraHeight;
    }

    @Override
    public void setCameraHeight(int cameraHeight) {
        this.cameraHeight = cameraHeight;
    }

    @Override
    public int getRecordWidth() {
        return recordWidth;
    }

    @Override
    public void setRecordWidth(int recordWidth) {
        this.recordWidth = recordWidth;
    }

    @Override
    public int getRecordHeight() {
        return recordHeight;
    }

    @Override
    public void setRecordHeight(int recordHeight) {
        this.recordHeight = recordHeight;
    }

    @Override
    public MixVideoArea getVideoArea() {
        return videoArea;
    }

    @Override
    public void setVideoArea(MixVideoArea videoArea) {
        this.videoArea = videoArea;
    }

    @Override
    public boolean getMute() {
        return mute;
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public IPreviewCallback getPreviewCallback() {
        return previewCallback;
    }

    @Override
    public void setPreviewCallback(IPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * Exposed so subclasses can move the current segment start, which addSubSection copies into
     * each new SubSection.
     */
    public final long getMStartTime() {
        return mStartTime;
    }

    public final void setMStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }


    @Override
    public SurfaceView getCameraSurfaceView() {
        return this.cameraSurfaceView;
    }

    /**
     * Registers this object for surface callbacks. It also seeds mSurfaceCreating from the
     * surface's current validity, so a surface that was already created before registration still
     * lets startPreview proceed. A null view leaves the previous holder in place.
     */
    @Override
    public void setCameraSurfaceView(SurfaceView CameraSurfaceView) {
        this.cameraSurfaceView = CameraSurfaceView;
        if (CameraSurfaceView != null) {
            CameraSurfaceView.getHolder().addCallback(this);
            this.mHolder = CameraSurfaceView.getHolder();
        }

        SurfaceHolder it = this.mHolder;
        if (it != null) {
            synchronized (this.mWaitAsyn) {
                Surface surface = it.getSurface();
                mSurfaceCreating = surface.isValid();
            }
        }
    }

    /**
     * Blocks the caller until the preview handler has finished teardown. The caller holds mAsyn
     * while posting, and wait() releases it, so the handler's synchronized blocks can only enter
     * after the caller is already waiting and the notifyAll cannot be missed. The finally block
     * wakes the caller even if teardown throws, then shuts down both handlers.
     */
    @Override
    public void release() {
        synchronized (mAsyn) {
            getMPreviewHandler().post(new Runnable() {
                public final void run() {
                    synchronized (mAsyn) {
                        try {
                            if (iCamera != null) {
                                iCamera.close();
                                iCamera.destroy();
                            }
                            iCamera = null;
                            // iPreview is only released if onStartPreview has already created it
                            // on the preview handler.
                            if (iPreview != null) {
                                iPreview.release();
                            }
                            // The record render is released on the record handler, the same thread
                            // that created it in startRecord.
                            getMRecordHandler().post(new Runnable() {
                                public final void run() {
                                    if (iRecordRender != null) {
                                        iRecordRender.release();
                                    }
                                    iRecordRender = null;
                                }
                            });
                            onBaseRelease();
                            //清除所有片段
                            deleteAll();
                            SpeedManager.Companion.setMSpeedEntity(SpeedManager.SpeedEntity.SPEED_NOMORL);
                        } finally {
                            synchronized (mAsyn) {
                                mAsyn.notifyAll();
                            }

                            Log.i("synchronized", "record stopRecord notifyAll");
                            getMPreviewHandler().releaseHandler();
                            getMRecordHandler().releaseHandler();
                        }

                    }
                }
            });

            try {
                mAsyn.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook run during release on the preview handler; the default stops the music decoder.
     */
    protected void onBaseRelease() {
        MediaBaseDecode decode = mDecode;
        if (decode != null) {
            decode.stop();
        }
    }

    protected void onBasePause() {

    }

    /**
     * Hook run on the record handler after the record render is set up and its first frame drawn.
     */
    protected void onStartRecord() {

    }

    /**
     * Runs on the record handler under mStopAsyn, so it cannot interleave with a stop or a queued
     * frame draw; a second call while already recording does nothing.
     */
    @Override
    public void startRecord() {
        getMRecordHandler().post(new Runnable() {
            public final void run() {
                synchronized (mStopAsyn) {
                    if (!isStartRecord()) {
                        //开始生成碎片
                        setStartRecord(true);
                        // Shares the preview render's EGL context so the record render can sample
                        // the preview's buffer texture.
                        iRecordRender = new RecordRender(iPreviewRender.getMEglContext(), BaseRecordWrapper.this);
                        if (iRecordRender != null) {
                            iRecordRender.setMusicPath(mMusicPath);
                            iRecordRender.setRotation(getScreenRotation());
                            iRecordRender.onSizeChange(getRecordWidth(), getRecordHeight());
                            iRecordRender.init();
                        }

                        if (iCamera != null) {
                            Camera.Size size = iCamera.getSize();
                            if (size != null && iRecordRender != null) {
                                // Width and height are passed swapped, in the same order the
                                // preview render receives them in onSurfaceChanged and
                                // switchCamera.
                                iRecordRender.onCameraSize(size.height, size.width);
                            }
                        }
                        // Music resumes at the current speed setting, so audio runs only while a
                        // segment is being recorded.
                        MediaBaseDecode decode = mDecode;
                        if (decode != null) {
                            decode.setSpeed();
                            decode.resume();
                        }
                        // Draws the current buffer at once instead of waiting for the next camera
                        // frame.
                        drawRecord();
                        onStartRecord();
                    }
                }

            }
        });
    }

    /**
     * Music is paused on the caller's thread right away, but the render is released on the record
     * handler, so frame draws already queued there still find it present. The flag is checked
     * again inside the posted task because onEncoderStop may have stopped recording first.
     */
    @Override
    public void stopRecord() {
        synchronized (mStopAsyn) {
            if (isStartRecord()) {
                onBaseStopRecord();
                getMRecordHandler().post(new Runnable() {
                    public final void run() {
                        synchronized (mStopAsyn) {
                            if (isStartRecord()) {
                                if (iRecordRender != null) {
                                    iRecordRender.release();
                                }
                                iRecordRender = null;
                                setStartRecord(false);
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Hook run on every stop; the default pauses the music decoder so it can resume in place.
     */
    protected void onBaseStopRecord() {
        MediaBaseDecode decode = mDecode;
        if (decode != null) {
            decode.pause();
        }
    }

    /**
     * Wakes the thread blocked in onPause; the finally in onPause's task always calls it.
     */
    private final void notifyPause() {
        try {
            synchronized (mAsyn) {
                mAsyn.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there are no segments. stopPreview posts its teardown to the preview
     * handler first, and the combine task goes to the same handler, so combining runs after the
     * camera is closed. Returns true before combining finishes; completion arrives through
     * onComplete with the muxer's current path.
     */
    @Override
    public boolean combine() {
        if (getMPaths().size() == 0) {
            return false;
        }
        stopPreview();
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                mCombinerManager = new CombinerManager(getMPaths());
                mCombinerManager.startCombine(getMute());
                IRecordCallback rc = getRecordCallback();
                if (rc != null) {
                    rc.onComplete(MediaMuxerEngine.Companion.getMPath());
                }
            }
        });
        return true;
    }

    /**
     * The camera is closed, switched and reopened on the preview handler and bound to the same
     * surface texture. onCameraOpen then allocates buffers for the new camera's size, and the
     * preview render is told that size.
     */
    @Override
    public void switchCamera() {
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                if (iCamera != null) {
                    iCamera.close();
                    iCamera.switch_();
                    iCamera.setCallback(BaseRecordWrapper.this);
                    iCamera.setSurfaceTexture(iPreview.getMSurfaceTexture());
                    iCamera.open();
                    onCameraOpen();
                    iCamera.startPreview();
                }

                if (iCamera != null) {
                    Camera.Size size = iCamera.getSize();
                    if (size != null) {
                        iPreviewRender.onCameraSize(size.height, size.width);
                    }
                }

            }
        });
    }

    /**
     * Stops recording, then blocks until the preview handler has closed the camera and released
     * the preview. The wait happens only if a camera existed on entry. The task checks iCamera
     * again because release may have cleared it in the meantime.
     */
    public final void onPause() {
        stopRecord();
        synchronized (mAsyn) {
            // Wakes any thread already waiting on mAsyn before this call starts its own wait.
            Log.i("synchronized", "record pause notifyAll");
            mAsyn.notifyAll();
            if (iCamera != null) {
                getMPreviewHandler().post(new Runnable() {
                    public final void run() {
                        try {
                            onBasePause();
                            if (iCamera != null) {
                                iCamera.close();
                            }
                            iPreview.release();
                        } finally {
                            notifyPause();
                        }
                    }
                });
                try {
                    Log.i("synchronized", "record pause wait");
                    mAsyn.wait();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Camera settings are posted to the preview handler so the camera is used only from that
     * thread.
     */
    @Override
    public void setLightMode(boolean lightOn) {
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                if (iCamera != null) {
                    iCamera.setLightMode(lightOn);
                }

            }
        });
    }

    @Override
    public void setFocus(float x, float y) {
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                if (iCamera != null) {
                    iCamera.setFocus(x, y, getPreviewWidth(), getPreviewHeight());
                }
            }
        });
    }

    /**
     * Both steps post to the same preview handler, so the sizing task runs after the render it
     * sizes has been created.
     */
    protected void startPreview(SurfaceHolder holder, int width, int height) {
        onStartPreview(holder);
        onSurfaceChanged(holder, width, height);
    }

    /**
     * Builds the preview render on the display surface, wraps it in a CameraPreview that owns the
     * camera's surface texture, and opens the shared camera instance; onCameraOpen then starts the
     * frames. onSurfaceCreated is reported on the preview handler after that.
     */
    protected void onStartPreview(SurfaceHolder holder) {
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                Log.i(Companion.getTAG(), "onStartPreview");
                Surface surface = holder.getSurface();
                iPreviewRender = new PreviewRender(surface);
                IRender render = iPreviewRender;
                iPreview = new CameraPreview(render);
                iCamera = CameraProxy.Companion.getMInstance();
                if (iCamera != null) {
                    iCamera.setPreviewSize(getCameraWidth(), getCameraHeight());
                    iCamera.setCallback(BaseRecordWrapper.this);
                    iCamera.setSurfaceTexture(iPreview.getMSurfaceTexture());
                    iCamera.open();
                    onCameraOpen();
                }

                IPreviewCallback callback = getPreviewCallback();
                if (callback != null) {
                    callback.onSurfaceCreated();
                }

            }
        });
    }

    /**
     * Records the holder and size on every change, but only starts the preview when it is not
     * already running.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (mWaitAsyn) {
            mSurfaceCreating = true;
        }
        Log.i(TAG, "surfaceChanged:" + width + ":" + height);
        mHolder = holder;
        setPreviewWidth(width);
        setPreviewHeight(height);
        synchronized (mWaitAsyn) {
            if (mIsPreview) {
                return;
            }
        }
        startPreview();
        Log.i(TAG, "surfaceChanged startPreview");
    }

    /**
     * Runs on the preview handler; the camera size is passed swapped, as in startRecord.
     */
    protected void onSurfaceChanged(SurfaceHolder holder, final int width, final int height) {
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                iPreviewRender.onSizeChange(width, height);
                if (iCamera != null) {
                    Camera.Size size = iCamera.getSize();
                    if (size != null) {
                        iPreviewRender.onCameraSize(size.height, size.width);
                    }

                }

            }
        });
    }

    /**
     * The size fields change at once on the caller's thread; the render update follows on the
     * preview handler.
     */
    @Override
    public void onDisplaySizeChanged(final int width, final int height) {
        setPreviewWidth(width);
        setPreviewHeight(height);
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                iPreviewRender.onDisplaySizeChanged(width, height);
            }
        });
    }

    /**
     * onSurfaceDestroyed is posted before onPause posts the teardown, so listeners hear of it
     * before the camera closes; onPause then blocks the caller until teardown is done.
     */
    private final void stopPreview(SurfaceHolder holder) {
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                IPreviewCallback pc = getPreviewCallback();
                if (pc != null) {
                    pc.onSurfaceDestroyed();
                }
            }
        });
        onPause();
    }

    /**
     * Only clears the holder and flag; the camera is stopped through stopPreview or onPause, not
     * here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        synchronized (mWaitAsyn) {
            mSurfaceCreating = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mWaitAsyn) {
            mSurfaceCreating = true;
        }
        Log.i(TAG, "surfaceCreated \uff1a" + mSurfaceCreating);
    }

    /**
     * Frames are driven by onPreviewFrame instead, so this is left empty.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }

    /**
     * Allocates callback buffers for the camera's actual size, falling back to the requested size,
     * then starts the preview.
     */
    protected final void onCameraOpen() {
        if (iCamera != null) {
            ICamera iCamera = this.iCamera;

            int width = this.getCameraWidth();
            int height = this.getCameraHeight();

            Camera.Size size;
            if ((size = iCamera.getSize()) != null) {
                width = size.width;
                height = size.height;
            }

            // three rotating preview callback buffers
            mBufferList.clear();
            // The do-while runs for index 0, 1 and 2, giving three buffers. Each holds
            // width*height*3/2 bytes, the size of a YUV 4:2:0 frame: at 960x540 that is 777600
            // bytes.
            byte index = 0;
            byte last = 2;
            if (index <= last) {
                do {
                    this.mBuffer = new byte[width * height * 3 / 2];
                    ArrayList<byte[]> bufferList = this.mBufferList;
                    bufferList.add(this.mBuffer);
                } while (index++ != last);
            }

            iCamera.setCallbackBuffer(this.mBufferList);

            iCamera.startPreview();
        }
    }

    /**
     * Returns the buffer to the camera first so it can be refilled. It then latches the new frame
     * into the texture, lets the preview callback swap in a different texture ID, and queues a
     * record draw if recording. Finally it draws the preview and the shared buffer. Any exception
     * drops the frame and logs it.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        camera.addCallbackBuffer(data);
        try {
            iPreview.updateTex();
            int textureId = iPreview.getMTextureID();
            if (iCamera != null) {
                Camera.Size size = iCamera.getSize();
                if (size != null) {
                    IPreviewCallback previewCallback = BaseRecordWrapper.this.getPreviewCallback();
                    if (previewCallback != null) {
                        textureId = previewCallback.onCameraDataBack(data, textureId, size.width, size.height);
                    }
                }
            }

            //录制画面
            if (isStartRecord()) {
                // The flag is checked again on the record handler because a stop may have run
                // between posting and running.
                getMRecordHandler().post(new Runnable() {
                    public final void run() {
                        synchronized (mStopAsyn) {
                            if (isStartRecord()) {
                                drawRecord();
                            }
                        }
                    }
                });
            }

            iPreview.drawCamera(textureId);
            // Held under mStopAsyn so writing the shared buffer cannot overlap a record draw or a
            // stop, which take the same lock.
            synchronized (mStopAsyn) {
                iPreview.drawCameraBuffer(iPreview.getMTmpMatrix(), textureId);
            }
            mFpsUtils.benchmarkFPS();
        }catch (Exception e){
            Log.i(TAG,  String.valueOf(e.getLocalizedMessage()));
        }

    }

    /**
     * Called only on the record handler, with mStopAsyn held or from startRecord; it reads the
     * preview's current matrix and buffer texture.
     */
    private final void drawRecord() {
        if (iRecordRender != null) {
            iRecordRender.draw(iPreview.getMTmpMatrix(), iPreview.getBufferID());
        }
    }

    @Override
    public void onEncoderInit(Surface surface) {

    }

    @Override
    public void onEncoderResult(ByteBuffer encoderData) {
    }

    /**
     * Progress is time within the current segment; adding mLastTime gives the total. For example,
     * mLastTime 4000000 plus progress 1000000 over DURATION 10000000 reports 0.5 and returns
     * 5000000.
     */
    @Override
    public long onEncoderProgress(long progress) {
        float process = (mLastTime + progress) * 1.0f / SubSection.Companion.getDURATION();
        IRecordCallback recordCallback = getRecordCallback();
        if (recordCallback != null) {
            recordCallback.onProgress(process);
        }
        return progress + mLastTime;
    }

    /**
     * progress is taken as the new total recorded time, becoming both the segment's end and the
     * next segment's start.
     */
    @Override
    public void onEncoderFinish(long progress) {
        addSubSection(progress);
    }

    /**
     * Only a total strictly above DURATION ends recording: onFinish then onRecordEnd, and mInit
     * becomes false so isInit stays false until delete or deleteAll. A total equal to DURATION
     * takes the plain onFinish branch.
     */
    @Override
    public void onEncoderComplete(long progress) {
        Log.i(TAG, "onEncoderComplete" + progress);
        if (progress > SubSection.Companion.getDURATION()) {
            IRecordCallback iRecordCallback = getRecordCallback();
            if (iRecordCallback != null) {
                iRecordCallback.onFinish();
            }
            mInit = false;
            IRecordCallback endCallback = getRecordCallback();
            if (endCallback != null) {
                endCallback.onRecordEnd();
            }
        } else {
            IRecordCallback finishCallback = getRecordCallback();
            if (finishCallback != null) {
                finishCallback.onFinish();
            }
        }
    }

    @Override
    public void onEncoderCancel() {
        IRecordCallback it = getRecordCallback();
        if (it != null) {
            it.onRecordCancel();
        }
    }

    /**
     * Stops recording inline on the calling thread rather than posting to the record handler.
     */
    @Override
    public void onEncoderStop(long progress) {
        Log.i(TAG, "onEncoderStop" + progress);
        IRecordCallback callback = getRecordCallback();
        if (callback != null) {
            callback.onRecordDown();
        }
        stopRecordInside();
    }

    /**
     * Same steps as stopRecord's posted task, run directly; the isStartRecord check makes it a
     * no-op if already stopped.
     */
    private final void stopRecordInside() {
        synchronized (mStopAsyn) {
            if (isStartRecord()) {
                onBaseStopRecord();
                if (iRecordRender != null) {
                    iRecordRender.release();
                }
                iRecordRender = null;
                setStartRecord(false);
            }
        }

    }

    //增加一段
    private final void addSubSection(long timestamp) {
        this.mLastTime = timestamp;
        this.mCurSubSection = new SubSection();
        this.mCurSubSection.setMPath(MediaMuxerEngine.Companion.getMPath());
        this.mCurSubSection.setMStartTime(mStartTime);
        this.mCurSubSection.setMEndTime(mLastTime);
        Log.i("testdelay", "addSubSection:" + getMPaths().size());
        getMPaths().add(this.mCurSubSection);
        onAddSubSection();
        this.mStartTime = this.mLastTime;
    }

    protected void onAddSubSection() {

    }

    /**
     * delete current part(record video)
     */
    @Override
    public void delete() {
        Log.i(TAG, "delete");
        if (getMPaths().size() >= 1) {
            Object o = getMPaths().remove(getMPaths().size() - 1);
            SubSection section = (SubSection) o;
            File file = new File(section.getMPath());
            if (file.exists()) {
                file.delete();
            }
            mLastTime = section.getMStartTime();//把开始时间赋给已录制时长
            mStartTime = mLastTime;
            onDeleteDone();
            Log.i(Companion.getTAG(), "delete:" + mLastTime);
        }
        mInit = true;
    }

    /**
     * Hook after delete; the default seeks the music to the rewound start so audio lines up with
     * the next segment.
     */
    protected void onDeleteDone() {
        MediaBaseDecode decode = mDecode;
        if (decode != null) {
            decode.seek(mStartTime);
        }
    }


    /**
     * delete all part
     */
    @Override
    public void deleteAll() {
        // Files are deleted before the list is cleared, because the list holds the only paths to
        // them. Recorded time is reset to zero here.
        for (SubSection section : getMPaths()) {
            File file = new File(section.getMPath());
            if (file.exists()) {
                file.delete();
            }
        }
        mInit = true;
        getMPaths().clear();
        mLastTime = 0;
        mStartTime = 0;
    }

    /**
     * Reports the camera's actual size, measured FPS and orientation; nothing is sent before the
     * camera reports a size.
     */
    @Override
    public void onFpsBack(float currentFps, float average) {
        int orientation = 0;
        if (iCamera != null) {
            orientation = iCamera.getOrientation();
        }
        if (iCamera != null) {
            Camera.Size size = iCamera.getSize();
            if (size != null) {
                IRecordCallback rc = getRecordCallback();
                if (rc != null) {
                    rc.onCameraCallback(size.width, size.height, currentFps, orientation);
                }

            }
        }
    }

    @Override
    public void setExposure(final int exposure) {
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                if (iCamera != null) {
                    iCamera.setExposure(exposure);
                }

            }
        });
    }

    @Override
    public void setZoom(final int zoom) {
        getMPreviewHandler().post(new Runnable() {
            public final void run() {
                if (iCamera != null) {
                    iCamera.setZoom(zoom);
                }

            }
        });
    }

    /**
     * True only while a camera exists and is open and recording has not passed DURATION.
     */
    @Override
    public boolean isInit() {
        return iCamera != null ? (iCamera.isOpen() && mInit) : false;
    }

    @Override
    public void onCameraChange(int width, int height) {
        IPreviewCallback previewCallback = getPreviewCallback();
        if (previewCallback != null) {
            previewCallback.onCameraChange(width, height);
        }
    }

    @Override
    public int getPartCount() {
        return getMPaths().size();
    }

    @Override
    public long getDuration() {
        return mLastTime;
    }

    /**
     * Starts only when the surface exists, the preview is not already running, and a nonzero size
     * is known, falling back to mSurfaceWidth and mSurfaceHeight when a preview dimension is zero.
     * mIsPreview is set only if a holder is present.
     */
    @Override
    public void startPreview() {
        synchronized (mWaitAsyn) {
            if (!mSurfaceCreating) {
                return;
            }
            if (mIsPreview) {
                return;
            }
            if (getPreviewWidth() == 0) {
                setPreviewWidth(mSurfaceWidth);
            }
            if (getPreviewHeight() == 0) {
                setPreviewHeight(mSurfaceHeight);
            }
            if (getPreviewWidth() == 0 || getPreviewHeight() == 0) {
                return;
            }
        }


        SurfaceHolder holder = mHolder;
        if (holder != null) {
            startPreview(holder, getPreviewWidth(), getPreviewHeight());
            synchronized (mWaitAsyn) {
                mIsPreview = true;
            }

        }
        Log.i(TAG, "startPreview:" + getPreviewWidth() + ":" + getPreviewHeight());
    }

    /**
     * Does nothing unless a preview is running; the flag is cleared only after the blocking
     * teardown in stopPreview(holder) returns.
     */
    @Override
    public void stopPreview() {
        Log.i(TAG, "stopPreview");
        synchronized (mWaitAsyn) {
            if (!mIsPreview) {
                return;
            }
        }

        SurfaceHolder holder = mHolder;
        if (holder != null) {
            stopPreview(holder);
            synchronized (mWaitAsyn) {
                mIsPreview = false;
            }
        }
    }

    /**
     * @param path                     background music
     * @param startTime                music start time in milliseconds
     * @param diffGroundSongStartTimer music length in milliseconds, counted from startTime
     */
    @Override
    public void setMusic(String path, long startTime, long diffGroundSongStartTimer) {
        Log.i(Companion.getTAG(), "setmusic:" + path + ":" + startTime + ":" + diffGroundSongStartTimer);
        this.mMusicPath = path;//音乐播放文件
        if (!TextUtils.isEmpty(mMusicPath)) {
            MediaBaseDecode decode = mDecode;
            if (decode != null) {
                decode.stop();
            }
            MediaExtractorWrapper extractor = new MediaExtractorWrapper(path, "audio/");
            this.mDecode = new MediaMusicDecode(extractor);
            MediaBaseDecode musicDecode = mDecode;
            if (musicDecode != null) {
                MediaBaseDecode it = musicDecode;
                it.setMIsDelay(false);
                long msToUs = (long) 1000;
                it.setMMusicStartTime(startTime * msToUs);
                it.setMMusicEndTime((diffGroundSongStartTimer + startTime) * msToUs);
                it.setMIsloop(true);
                it.init();
                it.start();
                it.frameAvailable();
            }
        } else {
            MediaBaseDecode decode = mDecode;
            if (decode != null) {
                decode.stop();
            }
            this.mDecode = null;
        }
    }

    /**
     * Mirrors a static companion holder; its accessors read and write the class-wide TAG and num.
     */
    public static final class Companion {

        public final String getTAG() {
            return TAG;
        }

        public final void setTAG(String tag) {
            TAG = tag;
        }

        public final int getNum() {
            return num;
        }

        public final void setNum(int value) {
            num = value;
        }

        private Companion() {
        }
    }


    /**
     * Subclasses provide both handlers; camera and preview work runs on the preview handler and
     * record drawing on the record handler.
     */
    public abstract void setMRecordHandler(HandlerManager.HandlerProxy handler);

    public abstract HandlerManager.HandlerProxy getMRecordHandler();

    public abstract void setMPreviewHandler(HandlerManager.HandlerProxy handler);

    public abstract HandlerManager.HandlerProxy getMPreviewHandler();

    /**
     * Segments in recording order; delete removes from the end, and combine passes the whole list
     * to the combiner.
     */
    public abstract ArrayList<SubSection> getMPaths();

    public abstract void setMPaths(ArrayList<SubSection> paths);


    /**
     * Guards the recording flag, the record render, and the shared frame buffer between the camera
     * callback, the record handler, and stop calls.
     */
    private Object mStopAsyn = new Object();
    /**
     * Cleared when recording passes DURATION and set again by delete and deleteAll; read by
     * isInit.
     */
    private boolean mInit = true;
    /**
     * Used as a monitor for the blocking hand-offs in release and onPause, where the caller waits
     * until the preview handler notifies.
     */
    Object mAsyn = new Object();
    /**
     * Guards mSurfaceCreating and mIsPreview, which surface callbacks and preview start and stop
     * change from different threads.
     */
    private Object mWaitAsyn = new Object();

    /**
     * Reused across camera opens; onCameraOpen clears it before adding fresh buffers.
     */
    private final ArrayList<byte[]> mBufferList = new ArrayList<>();
}
