/*
 * Shows and edits video from two decoders at once, each writing into its own external OES texture
 * through a SurfaceTexture and a Surface handed to an ExoPlayer video component. Public setters on
 * the view only forward to the inner VideoRenderer, which records them in fields and volatile
 * flags that onDrawFrame reads on the GL thread; drawing happens on demand, woken by
 * frame-available listeners or requestRender. Each frame may apply a pending clip switch, rebuild
 * the MVP matrix after size or background changes, latch new decoder frames, pass one or both
 * textures through the VideoProcessor, draw the result and mirror it to a second window surface
 * held by EditorEGLCore. Surface handoff to players runs on mainHandler's thread, so a looper must
 * be supplied before the GL surface is created.
 */
package com.galviza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.util.TimedValueQueue;
import com.galviza.Clip;
import com.galviza.bean.ClipVideoModel;
import com.galviza.effect.bg.AbstractAnimBackgroud;
import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.EffectSDKVideoProcessor;
import com.galviza.filter.VideoProcessor;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.renderer.gles.core.MatrixState;
import com.galviza.utils.Logger;
import com.galviza.view.egl.EditorEGLCore;

import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 双路视频纹理（Surface0/Surface1）的GL预览、编辑视图
 */
public class LannetroFilterDoubleGLSurfaceView extends GLSurfaceView {

    private static final int EGL_PROTECTED_CONTENT_EXT = 0x32C0;

    /**
     * Acts as both the EGL context factory and the window surface factory for this view; the
     * renderer also uses it to create, draw into and swap a second output surface.
     */
    private EditorEGLCore eglCore;
    private Surface surface;
    private Surface surface1;
    private SurfaceTexture surfaceTexture;
    private SurfaceTexture surfaceTexture1;
    private ExoPlayer.VideoComponent videoComponent;
    private ExoPlayer.VideoComponent videoComponent1;
    /**
     * Holds all GL state; it is built once in initEGL, so every forwarded setter reaches the same
     * instance.
     */
    private VideoRenderer renderer;
    private ViewListener mViewListener;
    /**
     * Any value other than -1 makes onDrawFrame feed both decoder textures to the processor as a
     * transition; the setTransition overloads store the model index here.
     */
    private int mCurrentTransitionModel = -1;

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    /**
     * Runs the Surface handoff to the players; it is null with the first two constructors, and
     * until setLooper installs one, onSurfaceTextureAvailable and setVideoComponent do nothing.
     */
    private Handler mainHandler;


    private boolean shouldDiscard;  // 转场需要切换解码器时设置为true， 插帧的帧数据抛弃

    public boolean isShouldDiscard() {
        return shouldDiscard;
    }

    public void setShouldDiscard(boolean shouldDiscard) {
        this.shouldDiscard = shouldDiscard;
    }

    /** 获取当前渲染的Surface 0为Surface0 ，1为Surface1*/
    public int getRenderSurface() {
        return renderSurface;
    }

    public void setRenderSurface(int renderSurface) {
        this.renderSurface = renderSurface;
    }

    /**
     * Outside a transition, 0 selects the texture fed by surface and 1 the one fed by surface1;
     * during a transition it decides which texture is passed to the processor first.
     */
    private int renderSurface; // 当前正在渲染的Surface 0为Surface0 ，1为Surface1

    /**
     * Leaves mainHandler null, so setLooper must be called before the GL surface is created or the
     * players never receive a Surface.
     */
    public LannetroFilterDoubleGLSurfaceView(Context context) {
        super(context);
        initEGL(null, false);
        mainHandler = null;
    }

    public LannetroFilterDoubleGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEGL(null, false);
        mainHandler = null;
    }

    /**
     * The handler is built from the given looper, so Surface creation and player attachment run on
     * that looper's thread.
     */
    public LannetroFilterDoubleGLSurfaceView(Context context, boolean isURL,
                                          VideoProcessor videoProcessor,
                                          Looper looper) {
        super(context);
        initEGL(videoProcessor, isURL);
        mainHandler = new Handler(looper);
    }

    /**
     * GLSurfaceView requires the config, context and surface factories to be set before
     * setRenderer, and setRenderMode to follow it, so these steps must keep this order.
     */
    private void initEGL(VideoProcessor videoProcessor, boolean isUrl) {
        eglCore = new EditorEGLCore();

        setEGLContextClientVersion(2);
        // Requests 8 bits each for red, green, blue and alpha, and no depth or stencil bits.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setEGLContextFactory(eglCore);
        setEGLWindowSurfaceFactory(eglCore);

        renderer = new VideoRenderer(videoProcessor);
        renderer.setEglCore(eglCore);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * 源视频尺寸
     * @param width
     * @param height
     */
    public void setVideoSize(int width, int height) {
        // Only records the pending size and tells the processor; the MVP is rebuilt on the next
        // drawn frame when it differs from the size in use.
        renderer.setVideoSize(width, height);
    }

    public void setVideoProcess(VideoProcessor videoProcessor) {
        renderer.setVideoProcessor(videoProcessor);
    }

    /**
     * 回调使用的Looper
     * @param looper
     */
    public void setLooper(Looper looper) {
        // Replaces the handler used for player Surface handoff; a surface-available event that
        // fired while the handler was null is not replayed.
        mainHandler = new Handler(looper);
    }

    /**
     * 预览过程设置的特殊的动画效果
     * @param animationType
     */
    public void setAnimation(int animationType) {
        renderer.setAnimation(animationType);
    }

    public void setColor(String colorStr) {
        renderer.setColor(colorStr);
    }

    public void setTransition(int modelIdx) {
        setTransition(modelIdx, true);
    }

    /**
     * 设置转场特效
     * @param modelIdx
     * @param attachStartStatus
     */
    public void setTransition(int modelIdx, boolean attachStartStatus) {
        // Uses the view's current width and height as the incoming clip's frame size; the stored
        // index switches onDrawFrame to the two-texture path.
        renderer.setTransition(modelIdx, attachStartStatus);
        mCurrentTransitionModel = modelIdx;
    }

    /**
     * 下一个片段的宽高，主要用于转场特效的纹理坐标
     * @param modelIdx
     * @param width
     * @param height
     */
    public void setTransition(int modelIdx, int width, int height) {
        setTransition(modelIdx, width, height, true);
    }

    /**
     * 设置转场特效
     * @param modelIdx
     * @param width
     * @param height
     * @param isAttachTranstion
     */
    public void setTransition(int modelIdx, int width, int height, boolean isAttachTranstion) {
        // Like the two-argument form, but the incoming clip's frame size is given explicitly and
        // passed to the processor on each transition draw.
        renderer.setTransition(modelIdx, width, height, isAttachTranstion);
        mCurrentTransitionModel = modelIdx;
    }

    public void steTransitionToFrameSize(int width, int height) {
        renderer.setToFrameSize(width, height);
    }

    public void updateTransitionProgress(float progress) {
        renderer.updateTransitionProgress(progress);
    }

    public void setScaleFactor(float scaleFactor) {
        setScaleFactor(scaleFactor, true);
    }

    /**
     *
     * @param scaleFactor
     * @param animated 默认使用的是动画
     */
    public void setScaleFactor(float scaleFactor, boolean animated) {
        renderer.setScaleFactor(scaleFactor, animated);
    }

    public void setRotationAngle(float angle) {
        setRotationAngle(angle, true);
    }

    /**
     * 角度旋转
     * @param angle 0，90，180，270
     * @param animated 动画
     */
    public void setRotationAngle(float angle, boolean animated) {
        renderer.setRotationAngle(angle, animated);
    }

    /**
     * 设置MVP的矩阵逆向旋转
     * 用于修复错误的视频角度
     * @param rotation 0，90，180，270
     */
    public void setSourceRotation(int rotation) {
        renderer.setSourceRotation(rotation);
    }

    /**
     * 视频平移，视频的中心点，（0.5,0.5）为屏幕中心
     * @param x
     * @param y
     * @param isAnim
     */
    public void setTranslate(float x, float y, boolean isAnim) {
        renderer.setTranslate(x, y, isAnim);
    }

    /**
     * 修改背景
     * @param backgroundInfo
     * @param fromApp
     * @param isAnimation 是否动画
     */
    public void setBackgroundBitmap(String backgroundInfo, boolean fromApp, boolean isAnimation) {
        renderer.setBackgroundBitmap(backgroundInfo, fromApp, isAnimation);
    }

    /**
     * 启用背景模糊
     * @param enableBlur
     * @param isAnimation 模糊效果是动画过渡， 还是直接模糊
     */
    public void setEnableBlur(boolean enableBlur, boolean isAnimation) {
        renderer.setEnableBlur(enableBlur, isAnimation);
    }

    /**
     * 设置动画粒子当前进度
     * @param firstProgress
     * @param secondProgress
     */
    public void updateAnimation(double firstProgress, double secondProgress) {
        renderer.updateAnimationPower(firstProgress, secondProgress);
    }

    public Future<Bitmap> getCurrentFrame() throws ExecutionException, InterruptedException {
        return renderer.getCurrentFrame();
    }

    /**
     * 背景尺寸设置
     * @param width
     * @param height
     * @param rebuild
     */
    public void setBackgroudSize(int width, int height, boolean rebuild) {
        renderer.setBackgroundSize(width, height, rebuild);
    }

    /**
     * 视频缩放系数，这里计算过相对宽高比，以及定点放大/缩小
     * @param ratioX  x轴的放大倍数
     * @param ratioY  y轴的放大倍数
     * @param animated
     */
    public void setVideoScaleRatio(float ratioX, float ratioY, boolean animated) {
        renderer.setVideoScaleRatio(ratioX, ratioY, animated);
    }

    public void setVideoScaleRatio(float ratioX, float ratioY) {
        setVideoScaleRatio(ratioX, ratioY, true);
    }

    /**
     * 设置动态背景
     * @param path 动态背景WAF文件路径
     * @return
     */
    public int setAnimatedBackground(String path) {
        return setAnimatedBackground(path, true);
    }

    public int setAnimatedBackground(String path, boolean enableAlpha) {
        return renderer.setAnimatedBackground(path, enableAlpha);
    }

    /**
     * 提前准备转场特效
     * @param clip
     * @return 0成功，-1 SDK未初始化
     */
    public int prepareTransition(ClipVideoModel clip) {
        return renderer.prepareTransition(clip);
    }

    /**
     * 清屏, 主要用在片段的加载间隙无法解码时，清理之前显示的残影
     */
    public void clearScreen() {
        renderer.clearScreen();
    }

    /**
     *
     * @param isLink true:启用转场特效连接渲染模式，解码失败需等待上一片段的FBO 持续给到转场特效
     *               false：正常渲染模型
     */
    public void setTransitionLink(boolean isLink) {
        renderer.setTransitionLink(isLink);
    }

    /**
     * 切分段，下一帧渲染时应用新片段的参数
     * @param isSwitch
     */
    public void setSwitchClip(boolean isSwitch, Clip clip) {
        renderer.setSwitchClip(isSwitch, clip);
    }

    /**
     * 附加第二个输出Surface，在GL线程中创建
     * @param surfaceTexture
     * @param width
     * @param height
     * @return
     */
    public int attachToPlayer(SurfaceTexture surfaceTexture, int width, int height) {
        return renderer.attachToPlayer(surfaceTexture, width, height);
    }

    public int detachFromPlayer(SurfaceTexture surfaceTexture) {
        return renderer.detachFromPlayer(surfaceTexture);
    }

    public void setVideoComponent(ExoPlayer.VideoComponent videoComponent) {
        // The identity check reads the field before any posted swap has run; the swap itself runs
        // on mainHandler's thread, as does onSurfaceTextureAvailable, so whichever of the two runs
        // last attaches the current Surface.
        if (videoComponent == this.videoComponent) {
            return;
        }
        // Without a handler the call is dropped and the component is never stored.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The old player is detached from the Surface before the new one is stored; if
                    // the GL surface does not exist yet, surface is null and the new component
                    // receives null until onSurfaceTextureAvailable attaches the real Surface.
                    if (LannetroFilterDoubleGLSurfaceView.this.videoComponent != null && surface != null) {
                        LannetroFilterDoubleGLSurfaceView.this.videoComponent.clearVideoSurface(surface);
                    }
                    LannetroFilterDoubleGLSurfaceView.this.videoComponent = videoComponent;
                    if (LannetroFilterDoubleGLSurfaceView.this.videoComponent != null) {
                        LannetroFilterDoubleGLSurfaceView.this.videoComponent.setVideoSurface(surface);
                    }
                }
            });
        }
    }

    /**
     * Same handoff as setVideoComponent, but for the second decoder, paired with surface1 and
     * onSurfaceTextureAvailable1.
     */
    public void setVideoComponent1(ExoPlayer.VideoComponent videoComponent) {
        if (videoComponent == this.videoComponent1) {
            return;
        }
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (LannetroFilterDoubleGLSurfaceView.this.videoComponent1 != null && surface1 != null) {
                        LannetroFilterDoubleGLSurfaceView.this.videoComponent1.clearVideoSurface(surface1);
                    }
                    LannetroFilterDoubleGLSurfaceView.this.videoComponent1 = videoComponent;
                    if (LannetroFilterDoubleGLSurfaceView.this.videoComponent1 != null) {
                        LannetroFilterDoubleGLSurfaceView.this.videoComponent1.setVideoSurface(surface1);
                    }
                }
            });
        }
    }


    public void onDestroy() {
        renderer.destroy();
    }

    /**
     * Called from onSurfaceCreated on the GL thread; the Surface is built and given to any stored
     * player on mainHandler's thread, the same thread that runs setVideoComponent's swap.
     */
    private void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                LannetroFilterDoubleGLSurfaceView.this.surfaceTexture = surfaceTexture;
                LannetroFilterDoubleGLSurfaceView.this.surface = new Surface(surfaceTexture);
                if (LannetroFilterDoubleGLSurfaceView.this.videoComponent != null) {
                    LannetroFilterDoubleGLSurfaceView.this.videoComponent.setVideoSurface(surface);
                }
            });
        }
    }

    private void onSurfaceTextureAvailable1(SurfaceTexture surfaceTexture) {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                LannetroFilterDoubleGLSurfaceView.this.surfaceTexture1 = surfaceTexture;
                LannetroFilterDoubleGLSurfaceView.this.surface1 = new Surface(surfaceTexture);
                if (LannetroFilterDoubleGLSurfaceView.this.videoComponent1 != null) {
                    LannetroFilterDoubleGLSurfaceView.this.videoComponent1.setVideoSurface(surface1);
                }
            });
        }
    }

    /**
     * Releases the SurfaceTexture before the Surface built on it; either argument may be null.
     */
    private static void releaseSurface(SurfaceTexture surfaceTexture, Surface surface) {
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (surface != null) {
            surface.release();
        }
    }

    /**
     * Implements the GL callbacks and holds the render state; setters called from UI code write
     * fields and volatile flags that onDrawFrame consumes on the GL thread, and it also receives
     * animated background bitmaps.
     */
    private final class VideoRenderer implements GLSurfaceView.Renderer, AbstractAnimBackgroud.OnBackgroundBitmapAvailableListener {

        /**
         * Each is raised by its decoder's frame-available listener and cleared with compareAndSet
         * in onDrawFrame, so a frame arriving during a draw is latched on the next one rather than
         * lost.
         */
        private final AtomicBoolean frameAvailable;
        private final AtomicBoolean frameAvailable1;
        private final TimedValueQueue<Long> sampleTimestampQueue;

        private long lastFrameTimestampNs;
        private long frameTimestampUs;

        private int width;
        private int height;
        private int mVideoTextureId;  // surface0 用的纹理ID
        private int mVideoTextureId1;  // surface1 用的纹理ID
        private VideoProcessor videoProcessor;
        private SurfaceTexture surfaceTexture;

        private boolean initialized;

        /**
         * Replaced from MatrixState whenever sizes or the background change, and overwritten with
         * a pure rotation when a source rotation must be applied.
         */
        private float[] mMvpMatrix = new float[16];
        private float[] mTexMatrix = new float[16];
        private ProgramTexture2d mProgramTexture2d;
        private ProgramTextureOES mProgramTextureOes;
        //旋转角度
        private float mAngle = 0f;

        private long lastFrameTime = 0;
        private long lastFrameTime1 = 0;
        // 渲染到Surface之前，按照设置的角度做逆向旋转，校正视频的原始角度
        private int mSourceRotation = 0;
        private int mCurrentRotation = 0;
        // 缩放系数
        private float mScale = 1.0f;
        // 视频中心点平移  0.5f 为中心点
        private float mTranslateX = 0.5f;
        private float mTranslateY = 0.5f;
        private EditorEGLCore eglCore;
        private boolean hasBackground = false;
        private boolean enableBlur = false;
        // 新的视频帧宽高，是否发生改变
        private int newVideoWidth;
        private int newVideoHeight;

        private volatile boolean rotateLandscape; //横屏 角度是90或270
        private volatile boolean needRestVideoScale; //重新计算
        // 背景图是否发生改变! 在背景显示过程，旋转，缩放等状态下，任然保持实时更改
        private volatile boolean bgSizeChanged;
        private volatile boolean clearColor;  // 是否处于清屏状态

        private int mBgWidth;
        private int mBgHeight;
        private int videoWidth = 540;  //视频原始宽
        private int videoHeight = 960; //视频原始高

        private final String TAG = this.getClass().getSimpleName();

        private DecimalFormat decFormat = new DecimalFormat("0.00");
        /**
         * Set by getCurrentFrame and cleared only after a completed draw has read the pixels, so a
         * request survives frames that return early.
         */
        private volatile boolean requestFrame;
        private volatile boolean transitionLink; // 转场特效连接显示
        private volatile boolean switchClip; // 下一帧是否切换分段

        /**
         * The clip whose parameters switchClip applies at the start of the next draw; cleared once
         * applied.
         */
        private Clip willPlayClip;

        /**
         * 恢复视频缩放
         */
        private Runnable requestRenderRunnable = () -> {
            Logger.d("\u8fd8\u539f\u7f29\u653e");
            needRestVideoScale = true;
            needScale = false;
            requestRender();
        };

        /**
         * Created lazily on its own HandlerThread by compareFrameAndCanvasRatio and quit in
         * destroy.
         */
        private Handler revertHandler;
        /**
         * When true, the next matrix rebuild shrinks both scale ratios by 0.1 and schedules the
         * revert.
         */
        private volatile boolean needScale = false;

        /**
         * Target frame size of the incoming clip, passed to the processor's two-texture draw.
         */
        private int mToFrameWidth;
        private int mToFrameHeight;

        /**
         * width and height stay -1 until onSurfaceChanged reports the real size; rounding UP makes
         * ratio strings round away from zero, so 0.5625 becomes "0.57".
         */
        public VideoRenderer(VideoProcessor videoProcessor) {
            this.videoProcessor = videoProcessor;
            this.frameAvailable = new AtomicBoolean();
            this.frameAvailable1 = new AtomicBoolean();
            this.sampleTimestampQueue = new TimedValueQueue<>();

            this.width = -1;
            this.height = -1;

            decFormat.setRoundingMode(RoundingMode.UP);

        }

        public int getSourceRotation() {
            return mSourceRotation;
        }

        public void setSourceRotation(int sourceRotation) {
            this.mSourceRotation = sourceRotation;
        }

        public void setVideoProcessor(VideoProcessor videoProcessor) {
            this.videoProcessor = videoProcessor;
        }

        public void setEglCore(EditorEGLCore eglCore) {
            this.eglCore = eglCore;
        }

        /**
         * Surface创建时的回调
         * 被调用后，openGL才算已经运行状态
         *
         * @param gl10     GL 实例
         * @param eglConfig EGL config
         */
        @Override
        public synchronized void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            Logger.i("GLES support version : " + GLES20.glGetString(GLES20.GL_VERSION));

            // A non-null processor must be an EffectSDKVideoProcessor, since it is cast without a
            // check; blur is switched off each time a GL surface is created.
            if (this.videoProcessor != null) {
                Logger.d("onSurfaceCreated--->init");
                EffectSDKVideoProcessor videoProcessor = (EffectSDKVideoProcessor) this.videoProcessor;
                videoProcessor.setEnableBlur(false, false);
            }

            // Programs and textures must be created here, on the GL thread with the context
            // current.
            mProgramTexture2d = new ProgramTexture2d();
            mProgramTextureOes = new ProgramTextureOES();
            mVideoTextureId = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            // The SurfaceTexture is bound to this external texture; the decoder writes into it and
            // updateTexImage later copies the newest frame into the texture on the GL thread.
            surfaceTexture = new SurfaceTexture(mVideoTextureId);

            // The listener can be called on any thread, so it only raises the flag and asks for a
            // render; the texture update itself waits for onDrawFrame.
            surfaceTexture.setOnFrameAvailableListener((texture) -> {
                frameAvailable.set(true);
                requestRender();
            });
            // Hands the first SurfaceTexture to the player side; the second is built the same way
            // for the other decoder.
            onSurfaceTextureAvailable(surfaceTexture);

            mVideoTextureId1 = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            surfaceTexture1 = new SurfaceTexture(mVideoTextureId1);
            surfaceTexture1.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    frameAvailable1.set(true);
                    requestRender();
                }
            });

            onSurfaceTextureAvailable1(surfaceTexture1);

            // The listener is told only after both textures and both SurfaceTextures exist.
            if (mViewListener != null) {
                mViewListener.onSurfaceCreate();
            }

        }

        /**
         * @param gl10
         * @param width
         * @param height
         */
        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {
            // Records the surface size used by later viewports, ratios and pixel reads; the camera
            // at z = 4 looking at the origin puts the video plane inside the near 3 and far 7
            // planes of the orthographic projection set during rebuilds.
            GLES20.glViewport(0, 0, width, height);
            this.width = width;
            this.height = height;

            //设置相机的位置（视点）
            MatrixState.setCamera(
                    0,// 人眼位置的X
                    0,// 人眼位置的Y
                    4.0f, // 人眼位置的Z
                    0f, // 人眼球看的点X
                    0f, // 人眼球看的点Y
                    0f, // 人眼球看的点Z
                    0f, // up vector in the world coordinate
                    1f,
                    0f
            );

            Logger.d(String.format(Locale.getDefault(), "onSurfaceChanged--->%dx%d-->%f",
                    width, height, (width * 1.0f) / height));
            // Forces the MVP to be rebuilt for the new surface size on the next draw.
            bgSizeChanged = true;
        }

        /**
         * onDrawFrame compares newVideoWidth/Height with the size in use (540x960 at first), so
         * this should be called before the first frame; otherwise the first rebuild adopts 0x0.
         */
        public void setVideoSize(int width, int height) {
            Logger.i("setVideoSize-->" + width + "x" + height + "-->" + (width * 1.0f) / height);
            this.newVideoWidth = width;
            this.newVideoHeight = height;
            if (this.videoProcessor != null) {
                this.videoProcessor.setSurfaceSize(width, height);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl10) {

            // Drawing waits until a processor is set and onSurfaceCreated has built both programs.
            if (this.videoProcessor == null || this.mProgramTexture2d == null
                    || this.mProgramTextureOes == null) {
                return;
            }

            int oesTexId = 0;
            int usingTextureId = 0;
            // While the screen is being cleared and no decoder frame is pending, the frame stops
            // here after painting the fill.
            if (doClearScreen()) {
                return;
            }

            // The clip switch runs before the size check, so a new clip's video size and
            // background trigger the matrix rebuild in this same frame; it also ends any
            // transition link.
            if (switchClip) {
                Logger.i("\u672c\u5e27\u5df2\u5207\u5206\u6bb5-->decoder-0:" + frameAvailable.get() + " decoder-1:" + frameAvailable1.get() +
                        " renderSurface-->" + renderSurface);
                switchClip(willPlayClip);
                switchClip = false;
                willPlayClip = null;
                transitionLink = false;
            }

            // 动画/背景 影响视频尺寸 重新计算
            if (newVideoWidth != videoWidth || newVideoHeight != videoHeight || bgSizeChanged
                    || needRestVideoScale) {
                // Runs when the video size changed, the background changed or a scale reset was
                // requested; the processor learns the new size before ratios are computed from it.
                videoProcessor.setSurfaceSize(newVideoWidth, newVideoHeight);
                videoWidth = newVideoWidth;
                videoHeight = newVideoHeight;
                // With a background or blur the video occupies only part of the canvas, so scale
                // ratios are computed and sent to the processor; a landscape rotation swaps the
                // video's width and height in the computation.
                if (hasBackground || enableBlur) {
                    float[] scaleRatio;
                    if (rotateLandscape) {
                        scaleRatio = MatrixState.calcVideoScaleLandscapeRatio(width, height,
                                videoHeight, videoWidth, mScale);
                    } else {
                        scaleRatio = MatrixState.calcVideoScaleRatio(width, height,
                                videoWidth, videoHeight, mScale);
                    }
                    Logger.d(String.format(Locale.getDefault(), "%s-->scaleRatio-->%s",
                            rotateLandscape ? "\u6a2a\u5c4f" : "\u7ad6\u5c4f",
                            logMatrix(scaleRatio)));
                    // The 0.1 shrink is temporary: revertScale schedules requestRenderRunnable,
                    // which clears needScale and forces another rebuild with the full ratio.
                    // Example: ratios 1.0 and 0.8 first become 0.9 and 0.7.
                    if (needScale) {
                        setVideoScaleRatio(scaleRatio[0] - 0.1f, scaleRatio[1] - 0.1f, false);
                        revertScale();
                    } else {
                        setVideoScaleRatio(scaleRatio[0], scaleRatio[1], false);
                    }
                    /* 3、透视变化的矩阵Mp   */
                    MatrixState.setProjectOrtho(-1f, 1f, -1f, 1f, 3f, 7f);
                    Logger.d("\u539fMvp-->\n" + logMatrix(mMvpMatrix));
                } else {
                    // Without a background or blur, the matrix comes from the surface and video
                    // sizes alone.
                    MatrixState.computeMatrix(width, height, videoWidth, videoHeight);
                }
                mMvpMatrix = MatrixState.getFinalMatrix();

                // These flags are cleared after setVideoScaleRatio, which itself sets
                // needRestVideoScale, so the rebuild does not repeat on every frame.
                bgSizeChanged = false;
                needRestVideoScale = false;
                // 矩阵已重新计算，需要重新应用逆向旋转
                mCurrentRotation = 0;
                Logger.d("\u91cd\u65b0\u8ba1\u7b97Mvp-->\n" + logMatrix(mMvpMatrix));
            }

            // Because a rebuild resets mCurrentRotation to 0, any non-zero source rotation is
            // applied again; setRotateM overwrites the whole matrix rather than multiplying into
            // it. Example: source rotation 90 replaces mMvpMatrix with a -90 degree rotation about
            // z, while 0 leaves it untouched.
            if (mCurrentRotation != mSourceRotation) {
                // 形成角度变化后，逆向做一次旋转
                Matrix.setRotateM(mMvpMatrix, 0, -mSourceRotation, 0, 0, 1);
                mCurrentRotation = mSourceRotation;
            }
            // Outside a transition, renderSurface picks which decoder's texture is processed.
            if (renderSurface == 0) {
                oesTexId = mVideoTextureId;
            } else {
                oesTexId = mVideoTextureId1;
            }
            // Both textures are latched on every frame, whichever one is shown, so neither
            // SurfaceTexture is left holding an unconsumed frame.
            if (frameAvailable.compareAndSet(true, false)) {
                surfaceTexture.updateTexImage();
            }
            if (frameAvailable1.compareAndSet(true, false)) {
                surfaceTexture1.updateTexImage();
            }


            // Transition path: the texture not selected by renderSurface goes first and the
            // selected one second, along with both frame sizes. Example: renderSurface 0 passes
            // surface1's texture first, then surface0's.
            if (mCurrentTransitionModel != -1) {
                int oesTextureId0 = 0;
                int oesTextureId1 = 0;
                if (renderSurface == 0) {
                    oesTextureId0 = mVideoTextureId1;
                    oesTextureId1 = mVideoTextureId;
                } else {
                    oesTextureId0 = mVideoTextureId;
                    oesTextureId1 = mVideoTextureId1;
                }
                GLES20.glViewport(0, 0, width, height);
                usingTextureId = videoProcessor.draw(oesTextureId0, videoWidth, videoHeight, oesTextureId1, mToFrameWidth, mToFrameHeight, frameTimestampUs);
            } else {
                // While a transition link is pending and no transition model is active, the frame
                // returns before drawing, until setTransitionLink(false) or a clip switch clears
                // the flag.
                if (transitionLink) {
                    Logger.w("\u8f6c\u573a\u5207\u6362\uff0c\u8fd8\u672a\u91cd\u8bbe\u53c2\u6570-->renderSurface:" + renderSurface +
                            "  usingTextureId:" + oesTexId);
                    Logger.i("decoder-0:" + frameAvailable.get() + " decoder-1:" + frameAvailable1.get());
                    return;
                }
                // Single-texture path; the code below treats a returned id of 0 or less as no
                // processed output.
                usingTextureId = videoProcessor.draw(oesTexId, frameTimestampUs);
            }
            // clear last frame canvas
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // 处理结果无效时直接绘制OES纹理
            if (usingTextureId <= 0 || mProgramTexture2d == null) {
                // With no usable processor output, surface 0's OES texture is drawn directly with
                // the same matrices.
                if (mProgramTextureOes != null) {
                    mProgramTextureOes.drawFrame(mVideoTextureId, mTexMatrix, mMvpMatrix);
                }
            } else {
                GLES20.glViewport(0, 0, width, height);
                mProgramTexture2d.drawFrame(usingTextureId, mTexMatrix, mMvpMatrix);
            }
            // The pixel read comes after drawing and before renderAnotherSurface changes the
            // current surface, so it captures this view's freshly drawn frame.
            if (requestFrame) {
                Logger.i("-------\u8bf7\u6c42\u8bfb\u53d6\u5f53\u524dFrame--------");
                onGLThreadReadPixels();
                requestFrame = false;
            }
            // Mirrors the processed texture to the second output surface, if one is attached.
            renderAnotherSurface(gl10, usingTextureId);
        }

        /**
         * On GLES below 3 the processed texture is redrawn into the second surface with a
         * projection from eglCore and swapped here; otherwise eglCore.drawFrame renders it after
         * makeCurrentFromRead.
         */
        private void renderAnotherSurface(GL10 gl10, int usingTextureId) {
            if (eglCore != null && eglCore.hasAnotherSurface()) {
                if (eglCore.getEGLContextClientVersion() < 3) {
                    eglCore.makeCurrentSecondSurface();
                    gl10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
                    GLES20.glViewport(0, 0, eglCore.getSecSurfaceWidth(), eglCore.getSecSurfaceHeight());
                    mProgramTexture2d.drawFrame(usingTextureId, mTexMatrix,
                            eglCore.getProjectionMatrix(width, height));
                    eglCore.swapSecondSurfaceBuffers();
                } else {
                    eglCore.makeCurrentFromRead();
                    gl10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                    gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
                    eglCore.drawFrame(width, height);
                }
                // 切换回原EGLSurface，保证使用的同一个EGLSurface
                eglCore.makeCurrent();
            }
        }

        /**
         * 清除屏幕
         */
        private boolean doClearScreen() {
            // The fill is kept while neither decoder has a pending frame; the first pending frame
            // ends the clear state and this frame draws normally, since the flags are checked
            // before they are consumed.
            if (clearColor && !frameAvailable.get() && !frameAvailable1.get()) {
                Logger.i("----\u6e05\u5c4f\u72b6\u6001--->");
                GLES20.glClearColor(0.098f, 0.098f, 0.137f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            } else if (clearColor && (frameAvailable.get() || frameAvailable1.get())) {
                Logger.i("----\u6e05\u5c4f\u72b6\u6001 \u9000\u51fa--->");
                clearColor = false;
            }
            return clearColor;
        }

        /**
         * Formats a 4x4 matrix as four rows of four values for the log.
         */
        private String logMatrix(float[] matrix) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < matrix.length; i++) {
                builder.append(matrix[i]);
                builder.append(((i + 1) % 4 == 0) ? "\n" : "  ");
            }
            return builder.toString();
        }

        /**
         * 设置动画粒子
         *
         * @param animationIdx
         */
        public void setAnimation(int animationIdx) {
            // Effect setters such as this one forward only to an EffectSDKVideoProcessor and are
            // ignored for any other processor type.
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).setAnimation(animationIdx);
            }
        }

        public void setColor(String filter) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).setColorBitmap(filter);
            }
        }

        public void setTransition(int modelIdx, boolean attachStartStatus) {
            mToFrameWidth = width;
            mToFrameHeight = height;
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).setTransition(modelIdx, attachStartStatus);
            }
        }

        public void setTransition(int modelIdx, int width, int height, boolean attachStartStatus) {
            mToFrameWidth = width;
            mToFrameHeight = height;
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).setTransition(modelIdx, attachStartStatus);
            }
        }

        /**
         * Changes only the incoming frame size used by later transition draws, without touching
         * the model.
         */
        public void setToFrameSize(int width, int height) {
            this.mToFrameWidth = width;
            this.mToFrameHeight = height;
        }

        public void updateTransitionProgress(float progress) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).updateTransitionProgress(progress);
            }
        }

        /**
         * Only angles of exactly 90 or 270 mark the layout as landscape, so later scale ratios
         * swap the video's width and height; any other value, such as -90 or 450, counts as
         * portrait. State changes only when the processor is an EffectSDKVideoProcessor.
         */
        public void setRotationAngle(float angle, boolean animated) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                mAngle = angle;
                if (angle == 90 || angle == 270) {
                    rotateLandscape = true;
                } else {
                    rotateLandscape = false;
                }
                // Forces an MVP rebuild on the next frame so the fit follows the new orientation.
                needRestVideoScale = true;
                Logger.d(String.format(Locale.getDefault(), "setRotationAngle--->%f %s",
                        angle, rotateLandscape ? "\u6a2a\u5c4f" : "\u7ad6\u5c4f"));
                ((EffectSDKVideoProcessor) videoProcessor).setRotation(angle, animated);
            }
        }

        public float getRotationAngle() {
            return mAngle;
        }

        /**
         * Ratios come from newVideoWidth/Height, the latest requested size, not the size the
         * matrix uses; a scale of 0 still reaches the processor but leaves mScale unchanged.
         */
        public void setScaleFactor(float scale, boolean animated) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                float[] scaleRatio;
                if (rotateLandscape) {
                    scaleRatio = MatrixState.calcVideoScaleLandscapeRatio(width, height,
                            newVideoHeight, newVideoWidth, scale);
                } else {
                    scaleRatio = MatrixState.calcVideoScaleRatio(width, height,
                            newVideoWidth, newVideoHeight, scale);
                }
                ((EffectSDKVideoProcessor) videoProcessor).setScale(
                        scaleRatio[0], scaleRatio[1], animated);
                if (scale != 0) {
                    mScale = scale;
                }
            }
        }

        public float getScaleFactor() {
            return mScale;
        }

        /**
         * The position is stored even when the processor cannot apply it, and
         * compareFrameAndCanvasRatio reads the stored values.
         */
        public void setTranslate(float x, float y, boolean animated) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).setPosition(x, y, animated);
            }
            mTranslateX = x;
            mTranslateY = y;
        }

        public float getTranslateX() {
            return mTranslateX;
        }

        public float getTranslateY() {
            return mTranslateY;
        }

        /**
         * At scale 1 and centred position, compares video and canvas aspect ratios as two-decimal
         * strings rounded up, turning the canvas sideways when landscape. Example: 540x960 gives
         * "0.57" and a 1080x1920 canvas also gives "0.57", so needScale becomes true.
         */
        private boolean compareFrameAndCanvasRatio() {
            if (mScale == 1) {
                if (mTranslateX == 0.5f && mTranslateY == 0.5f) {
                    String frameRatio = decFormat.format((float) videoWidth / videoHeight);
                    String canvasRatio = decFormat.format((float) width / height);
                    if (rotateLandscape) {
                        canvasRatio = decFormat.format((float) height / width);
                    }
                    Logger.i(String.format(Locale.getDefault(),
                            "\u5e27\u6bd4\u7387:%s   \u753b\u5e03\u6bd4\u7387:%s", frameRatio, canvasRatio));
                    if (frameRatio.equals(canvasRatio)) {
                        needScale = true;
                        // The revert thread is created once and reused for later reverts.
                        if (revertHandler == null) {
                            HandlerThread handlerThread = new HandlerThread("ts:revert");
                            handlerThread.start();
                            revertHandler = new Handler(handlerThread.getLooper());
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Removing before posting keeps a single pending revert and restarts the 800 ms delay on
         * each rebuild.
         */
        private void revertScale() {
            if (revertHandler != null) {
                revertHandler.removeCallbacks(requestRenderRunnable, null);
                revertHandler.postDelayed(requestRenderRunnable, 800);
            }
        }

        /**
         * Marks a background as present and forces a rebuild so the video is fitted inside it.
         */
        public void setBackgroundBitmap(String bgInfo, boolean fromApp, boolean isAnimation) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                hasBackground = true;
                bgSizeChanged = true;
                ((EffectSDKVideoProcessor) videoProcessor).setBackgroundBitmap(
                        bgInfo, fromApp, isAnimation);
            }
        }

        /**
         * Repeating the current value returns early. For an EffectSDKVideoProcessor, bgSizeChanged
         * is overwritten with enable, so turning blur off replaces a rebuild request set earlier.
         */
        public void setEnableBlur(boolean enable, boolean animated) {
            if (this.enableBlur == enable) {
                Logger.w("setEnableBlur \u5f53\u524d\u5df2\u8bbe\u7f6e-->" + this.enableBlur +
                        " \u5ffd\u7565\u672c\u6b21\u8bbe\u7f6e-->" + enable);
                return;
            }
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                this.enableBlur = enable;
                bgSizeChanged = enable;
                ((EffectSDKVideoProcessor) videoProcessor).setEnableBlur(enable, animated);
            }
        }


        /**
         * bgSizeChanged is overwritten with rebuild, so passing false replaces an earlier pending
         * true; switchClip passes false.
         */
        public void setBackgroundSize(int width, int height, boolean rebuild) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                bgSizeChanged = rebuild;
                ((EffectSDKVideoProcessor) videoProcessor).setBackgroundSize(width, height, rebuild);
            }
        }

        /**
         * 视频缩放
         */
        public void setVideoScaleRatio(float x, float y, boolean animated) {
            // Forces a matrix rebuild on the next frame together with the processor update;
            // onDrawFrame calls this itself during a rebuild.
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                needRestVideoScale = true;
                ((EffectSDKVideoProcessor) videoProcessor).setVideoScaleRatio(x, y, animated);
            }
        }

        @Override
        public void onBackgroundBitmapAvailable(Bitmap bitmap, String id) {
            // Receives each bitmap from the animated background player; the processor is cast
            // without a check, and bitmaps are dropped with a warning until the effect SDK is
            // initialised.
            EffectSDKVideoProcessor videoProcessor = (EffectSDKVideoProcessor) this.videoProcessor;
            // 需要保证effect sdk初始化
            if (videoProcessor.isEffectSDKInit()) {
                // Only the first accepted bitmap after each start triggers a layout rebuild;
                // setAnimatedBackground resets animFrame to 0.
                if (animFrame == 0) {
                    animFrame++;
                    bgSizeChanged = true;
                }
                videoProcessor.setAnimatedBackgroundBitmap(bitmap, id);
            } else {
                Logger.w("SDK\u672a\u521d\u59cb\u5316\u7684\u8c03\u7528-->setBackgroundBitmap");
            }
        }

        private int animFrame = 0;

        /**
         * An empty or null path stops playback and drops the background; a new path is ignored
         * while the player reports state 8, otherwise playback starts with this renderer receiving
         * the bitmaps. The result is 0 on every path.
         */
        public int setAnimatedBackground(String path, boolean enableAlpha) {
            if (TextUtils.isEmpty(path)) {
                AnimatedBackground.getInstance().stop();
                hasBackground = false;
            } else {
                // 状态8：动态背景正在播放
                if (AnimatedBackground.getInstance().getState() == 8) {
                    Logger.d("\u52a8\u6001\u80cc\u666f\u5df2\u5728\u64ad\u653e\u8fc7\u7a0b\u4e2d\uff0c\u672c\u6b21\u5ffd\u7565");
                    return 0;
                }
                animFrame = 0;
                hasBackground = true;
                AnimatedBackground.getInstance().start(path, this::onBackgroundBitmapAvailable);
            }
            return 0;
        }

        public void updateAnimationPower(double firstProgress, double secondProgress) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).updateAnimationPower(firstProgress, secondProgress);
            }
        }

        /**
         * For an EffectSDKVideoProcessor whose SDK is not initialised, returns null. Otherwise it
         * recycles the previous capture, asks the GL thread for a pixel read on the next full
         * draw, and returns a task on a new thread that waits for the bitmap.
         */
        public Future<Bitmap> getCurrentFrame() throws ExecutionException, InterruptedException {
            if (this.videoProcessor instanceof EffectSDKVideoProcessor
                    && !((EffectSDKVideoProcessor) this.videoProcessor).isEffectSDKInit()) {
                Logger.w("SDK\u672a\u521d\u59cb\u5316\u7684\u8c03\u7528-->getCurrentFrame");
                return null;
            }
            if (readBitmap != null && !readBitmap.isRecycled()) {
                readBitmap.recycle();
                readBitmap = null;
            }
            // requestFrame is set before requestRender so the draw it triggers already sees the
            // request.
            requestFrame = true;
            requestRender();
            FutureTask<Bitmap> future = new FutureTask<>(() -> {
                readLock.lock();
                try {
                    // The loop guards against spurious wakeups and a bitmap recycled by a later
                    // call; holding readLock, shared with onGLThreadReadPixels, keeps the signal
                    // from landing between the check and the await.
                    while (readBitmap == null || readBitmap.isRecycled()) {
                        Logger.d("\u8bfb\u53d6\u7ebf\u7a0b-\u6302\u8d77\uff0c\u7b49\u5f85GL\u7ebf\u7a0breadPixels");
                        readFinish.await();
                        Logger.d("\u8bfb\u53d6\u7ebf\u7a0b-\u5524\u8d77");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    readLock.unlock();
                }
                // If the waiting thread is interrupted, the task ends early and returns whatever
                // readBitmap holds, which may be null.
                return readBitmap;
            });
            // Each call starts its own waiting thread; Future.get blocks until the GL thread has
            // drawn and read a frame.
            new Thread(future).start();
            return future;
        }


        /**
         * Written by the GL thread under readLock and read by the waiting task; it is recycled by
         * the next getCurrentFrame or by destroy, so a returned bitmap stays usable only until
         * then.
         */
        private Bitmap readBitmap;
        private ReentrantLock readLock = new ReentrantLock();
        private Condition readFinish = readLock.newCondition();

        /**
         * 异步读取Surface内容, 此方法运行在GL线程中
         */
        private void onGLThreadReadPixels() {
            // Runs on the GL thread inside onDrawFrame; signal wakes one waiting task.
            readLock.lock();
            try {
                readBitmap = glReadBitmap();
                readFinish.signal();
            } finally {
                readLock.unlock();
            }
        }

        /**
         * Reads the whole surface as RGBA bytes into a direct buffer of width × height × 4 bytes
         * (1080×1920 gives 8,294,400 bytes) and copies it into an ARGB_8888 bitmap, whose memory
         * layout matches that byte order.
         */
        private Bitmap glReadBitmap() {
            long start = SystemClock.elapsedRealtime();

            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            //读数据存放到buffer
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            buffer.rewind();
            Logger.d(String.format(Locale.getDefault(), "\u8bfb\u53d6\u4e00\u5e27\u8017\u65f6-->%d ms",
                    SystemClock.elapsedRealtime() - start));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // GL读取的图像上下颠倒，垂直翻转
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postScale(1, -1);
            Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // The flip produced a second bitmap, so the unflipped one is recycled at once.
            bitmap.recycle();
            return output;
        }

        /**
         * The processor is cast without a check; returns 0 after passing the clip on, or -1 when
         * the effect SDK is not initialised.
         */
        public int prepareTransition(ClipVideoModel clip) {
            EffectSDKVideoProcessor videoProcessor = (EffectSDKVideoProcessor) this.videoProcessor;
            // 需要保证effect sdk初始化
            if (videoProcessor.isEffectSDKInit()) {
                videoProcessor.prepareTransition(clip);
                return 0;
            } else {
                Logger.w("SDK\u672a\u521d\u59cb\u5316\u7684\u8c03\u7528-->setBackgroundBitmap");
                return -1;
            }
        }

        /**
         * Takes effect on the next draw, which keeps painting the fill until a decoder delivers a
         * frame.
         */
        public void clearScreen() {
            Logger.w("---------\u6e05\u9664\u5c4f\u5e55--------->");
            clearColor = true;
            requestRender();
        }

        /**
         * While linked, a frame without an active transition model is skipped rather than drawn
         * from the current texture.
         */
        public void setTransitionLink(boolean isLink) {
            if (isLink) {
                Logger.w("---------\u8f6c\u573a\u7ed3\u675f\u8854\u63a5 \u5f00\u59cb--------->");
            } else {
                if (transitionLink) {
                    Logger.w("---------\u8f6c\u573a\u7ed3\u675f\u8854\u63a5 \u7ed3\u675f--------->");
                }
            }
            transitionLink = isLink;
        }

        /**
         * Applied on the GL thread at the start of the next draw; the clip reference is kept until
         * then.
         */
        public void setSwitchClip(boolean isSwitch, Clip clip) {
            if (isSwitch) {
                Logger.w("---------\u5207\u5206\u6bb5--------->");
            }
            switchClip = isSwitch;
            willPlayClip = clip;
        }

        /**
         * Replays a clip's stored size, background, rotation, scale and translation through the
         * same setters the view exposes, with animation off. The background goes by priority:
         * blur, then a picture, then an animated background, and blur when none is set.
         */
        private void switchClip(Clip clip) {
            if (clip == null)
                return;
            int videoWidth = clip.getWidth();
            int videoHeight = clip.getHeight();
            int videoRotation = clip.getVideoRotation();
            float rotateAngle = clip.getRotation();
            float scale = clip.getScale();
            float x = clip.getTranslateX();
            float y = clip.getTranslateY();

            int bgWidth = clip.getBackgroundWidth();
            int bgHeight = clip.getBackgroundHeight();
            boolean enableBlur = clip.isBackgroundEnableBlur();
            String colorBg = clip.getBackgroundPic();
            String animBg = clip.getAnimBackground();
            // Order matters: the size is set first so later scale ratios use the new clip's
            // dimensions, and rotation precedes scale so the landscape flag is current when
            // setScaleFactor computes ratios.
            setVideoSize(videoWidth, videoHeight);
            setBackgroundSize(bgWidth, bgHeight, false);

            if (enableBlur) {
                setEnableBlur(true, false);
            } else if (!TextUtils.isEmpty(colorBg)) {
                setBackgroundBitmap(colorBg, false, false);
            } else if (!TextUtils.isEmpty(animBg)) {
                // An animated background already in state 8 is left running rather than restarted.
                if (AnimatedBackground.getInstance().getState() != 8) {
                    setAnimatedBackground(animBg, false);
                }
            } else {
                // 设置默认高斯模糊背景
                setEnableBlur(true, false);
            }

            setSourceRotation(videoRotation);
            setRotationAngle(rotateAngle, false);
            setScaleFactor(scale, false);
            setTranslate(x, y, false);
        }

        /**
         * Creation is queued to the GL thread because it needs the renderer's EGL context; 0 is
         * returned at once, and a failure is only logged.
         */
        public int attachToPlayer(SurfaceTexture surfaceTexture, int width, int height) {
            queueEvent(() -> {
                boolean salSuccess = eglCore.createAnotherWindowSurface(surfaceTexture,
                        width, height);
                if (!salSuccess) {
                    Logger.e("\u521b\u5efa\u7b2c\u4e8c\u4e2asurface\u5931\u8d25");
                }
            });
            return 0;
        }

        /**
         * Removes the second output surface through eglCore on the caller's thread.
         */
        public int detachFromPlayer(SurfaceTexture surfaceTexture) {
            if (eglCore != null)
                eglCore.removeAnotherSurface();
            return 0;
        }

        /**
         * Non-GL resources are released at once on the caller's thread, while the processor,
         * textures and programs are torn down in a queued GL-thread task, since GL objects must be
         * deleted with their context current.
         */
        public void destroy() {
            if (readBitmap != null && !readBitmap.isRecycled()) {
                readBitmap.recycle();
                readBitmap = null;
            }
            // Once eglCore is null, renderAnotherSurface stops mirroring output.
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

            // Cancels any pending scale revert and stops its HandlerThread.
            if (revertHandler != null) {
                Logger.d("-----------revertHandler\u9000\u51fa---------");
                revertHandler.removeCallbacksAndMessages(null);
                revertHandler.getLooper().quit();
                revertHandler = null;
            }

            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The processor is uninitialised before its input textures are deleted.
                    if (videoProcessor != null) {
                        videoProcessor.unInitialize();
                    }

                    if (mVideoTextureId != 0) {
                        GLES20.glDeleteTextures(1, new int[]{mVideoTextureId}, 0);
                        mVideoTextureId = 0;
                    }
                    if (mProgramTexture2d != null) {
                        mProgramTexture2d.release();
                        mProgramTexture2d = null;
                    }
                    if (mProgramTextureOes != null) {
                        mProgramTextureOes.release();
                        mProgramTextureOes = null;
                    }
                    if (surfaceTexture1 != null) {
                        surfaceTexture1.release();
                        surfaceTexture1 = null;
                    }
                    if (surface1 != null) {
                        surface1.release();
                        surface1 = null;
                    }
                    if (mVideoTextureId1 != 0) {
                        GLES20.glDeleteTextures(1, new int[]{mVideoTextureId1}, 0);
                        mVideoTextureId1 = 0;
                    }
                }
            });
        }
    }


}
