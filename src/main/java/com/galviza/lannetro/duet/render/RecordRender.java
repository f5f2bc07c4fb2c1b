/*
 * Records camera frames into a video file. init builds a muxer, a video encoder and, only when no
 * music path is set, an audio encoder. onEncoderInit then wraps the encoder's input Surface in a
 * WindowSurface on a new EglCore that shares the given context, and creates the image filter. Each
 * draw renders a texture through that filter, stamps a speed-adjusted presentation time and swaps.
 * It reports progress to mCallback and stops once progress passes SubSection's duration.
 * onCameraSize and draw use the filter made in onEncoderInit, so that must run first; release
 * tears everything down and reports mDuration.
 */
package com.galviza.lannetro.duet.render;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.opengl.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.duet.DuetApplication;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;
import com.galviza.lannetro.duet.encoder.BaseEncoder;
import com.galviza.lannetro.duet.encoder.IEncoder;
import com.galviza.lannetro.duet.encoder.IEncoderCallback;
import com.galviza.lannetro.duet.encoder.MediaAudioEncoder;
import com.galviza.lannetro.duet.encoder.MediaVideoEncoder;
import com.galviza.lannetro.duet.filter.GLImage2DInputFilter2;
import com.galviza.lannetro.duet.model.MixVideoArea;
import com.galviza.lannetro.duet.model.SubSection;
import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;
import com.galviza.lannetro.duet.speed.SpeedManager;
import com.galviza.lannetro.duet.utils.CountUtils;
import com.galviza.lannetro.duet.utils.UtilsKt;

import kotlin.math.MathKt;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/****************************************
 * 功能描述：录制渲染类
 ***************************************** 
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class RecordRender implements IEncoderCallback, IRender {
  /**
   * Preview size, set by onSizeChange rounded to multiples of 16 and passed to the video encoder
   * as its width and height.
   */
  private int              mPreviewWidth;
  private int              mPreviewHeight;

  public static final String TAG = "LSRecordRender";

  /**
   * Created anew on every init; the video and audio encoders write into it, and release stops it.
   */
  private MediaMuxerEngine mMediaMuxerEngine;
  private IEncoder         iVideoEncoder;
  /**
   * Null whenever a music path was set before init, so every use checks for null.
   */
  private IEncoder iAudioEncoder;

  /**
   * Built in onEncoderInit after the encode surface is current; draw and onCameraSize call it
   * without a null check.
   */
  private GLImage2DInputFilter2 mGLImageFilter;

  /**
   * Passed to the EglCore made in onEncoderInit as its share context.
   */
  private EGLContext mEglContext;
  private IEncoderCallback mCallback;

  private EglCore mEglCore;
  private WindowSurface mEncodeSurface;
  /**
   * The encoder's input surface, stored by onEncoderInit and drawn into through mEncodeSurface.
   */
  private Surface mSurface;

  public static final Companion Companion = new Companion();

  /**
   * 录制渲染
   * @param sharedEglContext   EGL上下文
   * @param callback   编码回调
   */
  public RecordRender(EGLContext sharedEglContext, IEncoderCallback callback) {
    this.mEglContext = sharedEglContext;
    this.mCallback = callback;
    // Default of 270 leaves mMatrix as identity and makes onSizeChange and onCameraSize take their
    // unswapped width/height branch.
    this.mRotation = 270;
    this.mMatrix = new float[16];
    this.mCountUtils = new CountUtils();

    Matrix.setIdentityM(this.mMatrix, 0);
  }

  /**
   * 编码回调
   * @return 回调
   */
  public IEncoderCallback getMCallback() {
    return this.mCallback;
  }

  public void setMCallback(IEncoderCallback iEncoderCallback) {
    this.mCallback = iEncoderCallback;
  }

  public EGLContext getMEglContext() {
    return this.mEglContext;
  }

  public void setMEglContext(EGLContext shareContext) {
    this.mEglContext = shareContext;
  }

  /**
   * These overrides only forward to IRender's default implementations and add no behaviour of
   * their own.
   */
  @Override
  public void draw(byte[] byteArray, long pts) {
    IRender.DefaultImpls.draw(this, byteArray, pts);
  }

  @Override
  public void draw(float[] matrix, int textureId, int secondTextureId, long pts) {
    IRender.DefaultImpls.draw(this, matrix, textureId, secondTextureId, pts);
  }

  @Override
  public void drawCamera(float[] matrix, int textureId) {
    IRender.DefaultImpls.drawCamera(this, matrix, textureId);
  }

  @Override
  public int drawCameraBuffer(float[] videoMatrix, int textureId) {
    return IRender.DefaultImpls.drawCameraBuffer(this, videoMatrix, textureId);
  }

  @Override
  public void drawFace(float[] matrix, int textureId) {
    IRender.DefaultImpls.drawFace(this, matrix, textureId);
  }

  @Override
  public int drawFaceBuffer(float[] videoMatrix, int textureId) {
    return IRender.DefaultImpls.drawFaceBuffer(this, videoMatrix, textureId);
  }

  @Override
  public void drawMix(int firstTextureId, int secondTextureId) {
    IRender.DefaultImpls.drawMix(this, firstTextureId, secondTextureId);
  }

  @Override
  public void drawVideo(int textureId) {
    IRender.DefaultImpls.drawVideo(this, textureId);
  }

  @Override
  public void drawVideo(float[] matrix, int textureId) {
    IRender.DefaultImpls.drawVideo(this, matrix, textureId);
  }

  @Override
  public int drawVideoBuffer(float[] videoMatrix, int textureId) {
    return IRender.DefaultImpls.drawVideoBuffer(this, videoMatrix, textureId);
  }

  @Override
  public int getBufferID() {
    return IRender.DefaultImpls.getBufferID(this);
  }

  @Override
  public int getVideoBuffer() {
    return IRender.DefaultImpls.getVideoBuffer(this);
  }

  @Override
  public void onDisplaySizeChanged(int width, int height) {
    IRender.DefaultImpls.onDisplaySizeChanged(this, width, height);
  }

  @Override
  public void onVideoSize(int width, int height) {
    IRender.DefaultImpls.onVideoSize(this, width, height);
  }

  @Override
  public ByteBuffer saveFrameBuffer(float[] videoMatrix, int textureId) {
    return IRender.DefaultImpls.saveFrameBuffer(this, videoMatrix, textureId);
  }

  @Override
  public void setVideoArea(MixVideoArea area) {
    IRender.DefaultImpls.setVideoArea(this, area);
  }

  /**
   * 最后一次提交的时间PTS
   */
  private long mLastPts;
  private long mStartPts;//录制开始的时间戳
  private long mEndPts;//当前帧相对开始的时间

  private CountUtils mCountUtils;//变速变量计数工具
  /**
   * Value returned by mCountUtils.setCount for the current frame; 1 marks the first frame since
   * counting began.
   */
  private int mCount;

  public EglCore getMEglCore() {
    return this.mEglCore;
  }

  public void setMEglCore(EglCore eglCore) {
    this.mEglCore = eglCore;
  }

  @Override
  public int getMPreviewWidth() {
    return mPreviewWidth;
  }

  @Override
  public void setMPreviewWidth(int width) {
    this.mPreviewWidth = width;
  }

  @Override
  public int getMPreviewHeight() {
    return mPreviewHeight;
  }

  @Override
  public void setMPreviewHeight(int height) {
    this.mPreviewHeight = height;
  }

  public final Surface getMSurface() {
    return this.mSurface;
  }

  public final void setMSurface(Surface surface) {
    this.mSurface = surface;
  }

  private int mRotation;
  private float[] mMatrix;//矩阵
  private long mDuration;

  public final long getMDuration() {
    return this.mDuration;
  }

  public final void setMDuration(long value) {
    this.mDuration = value;
  }




  /**
   * 创建底层渲染相关参数
   */
  @Override
  public void init() {
    this.mMediaMuxerEngine = new MediaMuxerEngine();
    // Resets the encoder stop counter kept on BaseEncoder's companion before new encoders are
    // made.
    BaseEncoder.Companion.setStopNum(0);
    this.iVideoEncoder = (IEncoder)(new MediaVideoEncoder(this.mMediaMuxerEngine));
    this.iVideoEncoder.setWidth(this.getMPreviewWidth());
    this.iVideoEncoder.setHeight(this.getMPreviewHeight());
    // mMusicPath must be set before init, because only here is it decided whether an audio encoder
    // exists; FORMAT_COUNT matches the number of encoders created, 2 or 1.
    if (TextUtils.isEmpty((CharSequence)mMusicPath)) {//没背景音乐，创建录制声音的engine
      MediaMuxerEngine muxerEngine = this.mMediaMuxerEngine;
      muxerEngine.setFORMAT_COUNT(2);
      MediaMuxerEngine audioMuxerEngine = this.mMediaMuxerEngine;
      this.iAudioEncoder = (IEncoder)(new MediaAudioEncoder(audioMuxerEngine));
    }else {//有背景音乐，不需要创建原声声道
      MediaMuxerEngine muxerEngine = this.mMediaMuxerEngine;
      muxerEngine.setFORMAT_COUNT(1);
      this.iAudioEncoder = null;
    }
    // Makes this object the video encoder's callback, so encoder events pass through the methods
    // below on their way to mCallback.
    this.iVideoEncoder.setEncoderCallback(this);
  }

  @Override
  public void makeCurrent() {
    if (this.mEncodeSurface != null) {
      this.mEncodeSurface.makeCurrent();
    }
  }

  @Override
  public void draw(float[] matrix, int tex) {
    // Called on every frame with false; release calls it with true.
    this.iVideoEncoder.start(false);
    mCount = mCountUtils.setCount();//变速计数
    // The first counted frame anchors mStartPts, which all speed-adjusted times below are measured
    // from.
    if (mCount == 1) {
      mStartPts = getPTSUs();//录制开始的时间戳 ，计算变速需要
    }
    long pts = getPTSUs();
    SpeedManager.SpeedEntity speedEntity = SpeedManager.Companion.getMSpeedEntity();
    switch (speedEntity) {
      case SPEED_HALF:
        // Half speed doubles elapsed time, e.g. 100 ms of real time after start becomes 200 ms, so
        // frames are spread out and play back slower.
        pts = mStartPts+(getPTSUs() -  mStartPts) * 2;
        break;
      case SPEED_TWO:
        // Double speed keeps odd-counted frames with elapsed time halved (200 ms becomes 100 ms)
        // and returns early on even ones, skipping drawing, swapping and progress for them.
        if (mCount % 2 != 0) {
          pts = mStartPts+(getPTSUs() -  mStartPts)/2;
        }else {
          return;
        }
        break;
    }
    // pts is in nanoseconds here, since getPTSUs returns System.nanoTime.
    if (this.mEncodeSurface != null) {
      this.mEncodeSurface.setPresentationTime(pts);
    }

    //时间差在这里除以 1000
      mEndPts = (pts-mStartPts)/1000;
      mLastPts = mEndPts;

      this.mGLImageFilter.setTextureTransformMatrix(this.mMatrix);
      this.mGLImageFilter.drawFrame(tex);
      this.swapBuffer();

      if (this.getMCallback() != null) {
        IEncoderCallback callback = this.getMCallback();

        // The outer callback's return value replaces mLastPts, and that value is what is compared
        // against SubSection's duration.
        mLastPts = callback.onEncoderProgress(mEndPts);

        if ((long)mLastPts > SubSection.Companion.getDURATION()) {//录制时间到了
          // onEncoderStop stores this value in mDuration, which release later reports through
          // onEncoderComplete.
          this.onEncoderStop(mLastPts);
        }
      }

  }

  /**
   * Uses the caller's pts as is, with no speed adjustment, swap or progress report, so the caller
   * must swap buffers itself.
   */
  public void draw(float[] matrix, int tex, long pts) {
    if (this.mEncodeSurface != null) {
      this.mEncodeSurface.setPresentationTime(pts);
    }

    this.mGLImageFilter.setTextureTransformMatrix(this.mMatrix);
    this.mGLImageFilter.drawFrame(tex);
  }

  /**
   * 交换显示缓冲区
   */
  @Override
  public void swapBuffer() {
    if (this.mEncodeSurface != null) {
      this.mEncodeSurface.swapBuffers();
    }
  }
  /**
   * 释放底层渲染资源
   */
  @Override
  public void release() {
    // Stops audio first, then the video encoder, then the muxer, and only then releases the GL
    // surface and its EglCore.
    if (iAudioEncoder != null) {
      iAudioEncoder.stop();
    }
    this.iVideoEncoder.start(true);
    this.mMediaMuxerEngine.stop();

    if (this.mEncodeSurface != null) {
      this.mEncodeSurface.release();
    }
    this.mEncodeSurface = null;

    EglCore eglCore = this.getMEglCore();
    // The surface is released before the EglCore it was created on.
    if (eglCore != null ) {
      eglCore.release();
    }
    this.setMEglCore(null);

    IEncoderCallback callback = this.getMCallback();
    if (callback != null) {
      // Reports mDuration, which stays 0 unless onEncoderStop ran during this recording.
      callback.onEncoderComplete(this.mDuration);//录制完成
    }
  }
  /**
   * 回调录制进度
   * @param pts 时间戳
   */
  @Override
  public long onEncoderProgress(long pts) {
    IEncoderCallback callback = this.getMCallback();
    // Unlike the other callbacks, this has no null check, so mCallback must be set before the
    // encoder reports progress.
    return  callback.onEncoderProgress(pts);
  }

  /**
   * 一段录制结束
   * @param value 时间
   */
  @Override
  public void onEncoderFinish(long value) {
    IEncoderCallback callback = this.getMCallback();
    if (callback != null) {
      // Forwards mLastPts, the last progress from draw, instead of the value argument.
      callback.onEncoderFinish(mLastPts);
    }
  }

  /**
   * 录制暂停的回调
   * @param value 录制时长
   */
  @Override
  public void onEncoderStop(long value) {
    // Kept so that release can report the same duration when recording completes.
    this.mDuration = value;
    IEncoderCallback callback = this.getMCallback();
    if (callback != null) {
      callback.onEncoderStop(this.mDuration);
    }
  }

  @Override
  public void onEncoderCancel() {
    IEncoderCallback callback = this.getMCallback();
    if (callback != null) {
      callback.onEncoderCancel();
    }

  }

  public void onEncoderComplete(long duration) {
    // not use
  }

  public void onEncoderResult(ByteBuffer data) {
  }

  private long getPTSUs() {
    // Despite the method name, the result is in nanoseconds.
    return System.nanoTime();
  }

  @Override
  public void onCameraSize(int width, int height) {
    // Reapplies the current preview size before init, so onSizeChange must have run already for
    // the encoder to get the final size.
    this.iVideoEncoder.setWidth(this.getMPreviewWidth());
    this.iVideoEncoder.setHeight(this.getMPreviewHeight());

    this.iVideoEncoder.init();

    if (iAudioEncoder != null) {
      iAudioEncoder.init();
      iAudioEncoder.start();
    }

    // The encode surface must be current before the filter's GL calls below.
    this.makeCurrent();

    this.mGLImageFilter.onDisplaySizeChanged(this.getMPreviewWidth(), this.getMPreviewHeight());
    FloatBuffer textureBuffer;
    // For 90 or 270 degrees the buffer is built for preview width then height; for 0 or 180 the
    // two are passed swapped.
    if (this.mRotation != 180 && this.mRotation != 0) {
      textureBuffer = UtilsKt.createTextureBuffer(width, height, this.getMPreviewWidth(), this.getMPreviewHeight());
      this.mGLImageFilter.setTextureBuffer(textureBuffer);
    } else {
      textureBuffer = UtilsKt.createTextureBuffer(width, height, this.getMPreviewHeight(), this.getMPreviewWidth());
      this.mGLImageFilter.setTextureBuffer(textureBuffer);
    }

    Log.i(TAG, "onCameraSize:" + this.getMPreviewWidth() + ":" + this.getMPreviewHeight() + ":" + this.mRotation);
  }


  /**
   * 将数值四舍五入对齐到16的倍数
   * @param number 数值
   * @return 16的倍数
   */
  public final int round(int number) {
    // Example: 1080 / 16 = 67.5, which rounds to 68, giving 1088; 720 stays 720.
    return MathKt.roundToInt(number / 16.0F) * 16;
  }

  public void onSizeChange(int width, int height) {
    this.makeCurrent();
    // At 0 or 180 degrees the incoming height becomes the preview width and the width becomes the
    // height.
    if (this.mRotation != 180 && this.mRotation != 0) {
      this.setMPreviewWidth(this.round(width));
      this.setMPreviewHeight(this.round(height));
    } else {
      this.setMPreviewWidth(this.round(height));
      this.setMPreviewHeight(this.round(width));
    }
  }

  /**
   * 旋转角度，逆时针
   * @param rotate 角度
   */
  public void setRotation(int rotate) {
    this.mRotation = rotate;
    // The matrix is reset first, so a rotation never accumulates across calls.
    Matrix.setIdentityM(this.mMatrix, 0);
    if (this.mRotation == 180 || this.mRotation == 0) {
      // Only 0 and 180 rotate about the z axis, by 90 and 270 degrees; other values leave the
      // identity matrix that draw applies to the texture.
      Matrix.rotateM(this.mMatrix, 0, (float)(this.mRotation + 90), 0.0F, 0.0F, 1.0F);
    }
  }

  @Override
  public void setMusicPath(String musicPath) {
    this.mMusicPath = musicPath;
  }

  private String mMusicPath;

  public void onEncoderInit(Surface surface) {
    this.mSurface = surface;

    EglCore eglCore = this.getMEglCore();
    if (eglCore != null) {
      // Any previous EglCore is released before its replacement is made, so calling this again
      // does not keep the old one alive.
      eglCore.release();
    }

    // The new core shares mEglContext, so texture ids passed to draw can be sampled here.
    this.setMEglCore(new EglCore(this.getMEglContext(), 1));
    if (this.mEncodeSurface != null) {
      this.mEncodeSurface.release();
      this.mEncodeSurface = null;
    }

    // This branch never runs, since any previous surface was just released and the field
    // cleared; a new WindowSurface is always made below.
    if (mEncodeSurface != null) {//相当于create
      this.mEncodeSurface.recreate(this.getMEglCore());
    }

    WindowSurface encodeSurface = this.mEncodeSurface;
    if (encodeSurface == null) {
      // A new WindowSurface always wraps the encoder's input surface on the new EglCore.
      encodeSurface = new WindowSurface(this.getMEglCore(), surface, true);
    }

    this.mEncodeSurface = encodeSurface;
    this.makeCurrent();//必须绑定EGLSurface
    // Created only after makeCurrent, because the GL objects it builds need a current context.
    this.mGLImageFilter = new GLImage2DInputFilter2(DuetApplication.Companion.getMInstance());
    this.mGLImageFilter.onDisplaySizeChanged(this.getMPreviewWidth(), this.getMPreviewHeight());
  }

  /**
   * Holds no members; it exists so Companion can be referenced as a static field.
   */
  public static final class Companion {

    private Companion() {
    }
  }
}
