/*
 * Runs an animated background on its own background thread. start stores the path and listener,
 * marks the state INITIALIZED and posts the subclass's init onto that thread. init prepares the
 * source, sets PLAYING and sends message 1, which starts a loop. On each message, under mLock, the
 * loop asks updateFrame to fill one of two bitmap slots, hands that slot to the listener and
 * schedules itself again after interval divided by speed. stop drops queued frame messages.
 * release quits the thread and recycles both slots.
 */
package com.galviza.effect.bg;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.galviza.utils.Logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  动图背景的基类
 */
public abstract class AbstractAnimBackgroud implements IAnimatedBg {
    public static final String TAG = "TS/bg";
    protected String pathDesc;//图片路径
    /**
     * A zero-length array used only as a monitor; it guards mListener, mHandler and each pass of
     * the frame loop.
     */
    protected byte[] mLock = new byte[0];
    /**
     * Slot in frameBitmap for the next frame. It alternates 0, 1, 0 after each delivered frame, so
     * the listener keeps the previous bitmap while the other one is filled.
     */
    protected int index = 0;
    protected float speed = 1.0f;
    protected int playState = UNINITIALIZED;
    protected Handler mHandler;
    protected OnBackgroundBitmapAvailableListener mListener;
    public static final int UNINITIALIZED = 1;//未初始化
    public static final int INITIALIZED = 2;//已经初始化了
    public static final int STOP = 4;//暂停了
    public static final int PLAYING = 8;//正在播放

    @IntDef({UNINITIALIZED, INITIALIZED, STOP, PLAYING})
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimBgState {
    }

    //实际动图的缓冲区大小,最多2帧缓冲
    protected Bitmap[] frameBitmap = new Bitmap[2];
    protected String framePath;//那个文件的路径

    protected AbstractAnimBackgroud() {
        // One thread per instance, so every init and updateFrame call runs there, one message at a
        // time.
        HandlerThread thread = new HandlerThread("sdk::bg", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (mLock) {
                    if (mListener != null) {
                        // A message that arrives before init reaches PLAYING, or after stop,
                        // returns without being rescheduled, which ends the loop.
                        if (playState != PLAYING)
                            return;
                        // updateFrame may replace the array entry itself, so frameBitmap[index] is
                        // read again after the call rather than cached.
                        int interval = updateFrame(frameBitmap[index]);
                        if (interval > 0) {
                            mListener.onBackgroundBitmapAvailable(frameBitmap[index], framePath);
                            index = (index + 1) % 2;
                            // A positive interval is scaled by speed; for example, 66 ms at speed
                            // 1.5 gives a 44 ms delay.
                            mHandler.sendEmptyMessageDelayed(1, (long) (interval / speed));
                        } else {
                            //小于0直接再尝试下一
                            mHandler.sendEmptyMessageDelayed(1, 0);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void start(String pathDesc, final OnBackgroundBitmapAvailableListener mListener) {
        if (TextUtils.isEmpty(pathDesc)) {
            throw new IllegalArgumentException("参数不能为空");
        }
        this.pathDesc = pathDesc;
        this.mListener = mListener;
        //务必保证start()方法调用后,就算是生成出下一帧内容,也得等待。
        //即:必须先缓冲第一帧(即setup后才能播放)
        mHandler.post(this::init);
        // The state is set on the caller's thread right after init is posted; the frame loop only
        // runs once init has set PLAYING.
        playState = INITIALIZED;
        Logger.i(TAG, "------动图背景 start-------");
    }

    public abstract void init();

    @Override
    public void setSpeed(float speed) {
        Logger.i(TAG, "动态背景播放倍速改变-->" + this.speed + "-->" + speed);
        this.speed = speed;
    }

    @Override
    public void stop() {
        Logger.i(TAG, "------动图背景 stop-------");
        reset();
        playState = STOP;
    }

    /**
     * Removes only queued messages with what 1, so a runnable posted by start is not removed.
     */
    protected void reset() {
        mHandler.removeMessages(1);
        mHandler.removeMessages(1);
        mHandler.removeMessages(1);
        playState = STOP;
    }

    @Override
    public int getState() {
        return playState;
    }

    @Override
    public void release() {
        Logger.i(TAG, "------动图背景 release-------");
        // Taking the lock lets a frame pass already in progress finish before the handler and
        // listener are cleared, and quitting the looper ends the thread.
        synchronized (mLock) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.getLooper().quit();
                mHandler = null;
                Logger.i(TAG, "------动图背景 线程退出-------");
            }
            mListener = null;
        }
        // Recycles and nulls each live slot, so any bitmap the listener received can no longer be
        // drawn.
        for (int i = 0, len = frameBitmap.length; i < len; i++) {
            if (frameBitmap[i] != null && !frameBitmap[i].isRecycled()) {
                frameBitmap[i].recycle();
                frameBitmap[i] = null;
            }
        }
        playState = UNINITIALIZED;
    }

    /**
     * 更新一帧
     *
     * @param bitmap 是否可复用（可能为空值）
     * @return 下一帧间隔毫秒数, 小于0跳过
     */
    public abstract int updateFrame(Bitmap bitmap);


    @FunctionalInterface
    public interface OnBackgroundBitmapAvailableListener {
        void onBackgroundBitmapAvailable(Bitmap bitmap, String path);
    }
}
