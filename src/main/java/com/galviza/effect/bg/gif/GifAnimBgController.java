/*
 * Plays a GIF file as the background. start accepts only paths ending in ".gif", in any letter
 * case. init, on the handler thread, reopens a GifHandler for the path, allocates two equal
 * ARGB_8888 bitmaps from the two values it reports, and starts the base frame loop. updateFrame
 * asks the handler to fill the given slot and returns its result as the delay. reset and release
 * free the handler.
 */
package com.galviza.effect.bg.gif;

import android.graphics.Bitmap;

import com.galviza.effect.bg.AbstractAnimBackgroud;
import com.galviza.utils.Logger;
import com.ts.sdk.gif.GifHandler;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * GIF背景
 *
 */
public class GifAnimBgController extends AbstractAnimBackgroud {
    //gif解码描述控制器
    private GifHandler gifHandler;

    /**
     * Anchored at the end and case-insensitive: "a.GIF" passes, but "a.gif.bak" does not.
     */
    private Pattern gifPattern = Pattern.compile("\\.gif$", Pattern.CASE_INSENSITIVE);


    @Override
    public void start(String gifPath, OnBackgroundBitmapAvailableListener mListener) {
        if (gifPath == null || !gifPattern.matcher(gifPath).find()) {
            //只允许gif文件
            throw new IllegalArgumentException("不是合法的gif文件路径-->" + gifPath);
        }
        super.start(gifPath, mListener);
    }

    @Override
    public void init() {
        // reset frees any earlier handler and sets it to null, so the check below always opens a
        // new one for pathDesc.
        reset();
        if (gifHandler == null) {
            gifHandler = GifHandler.a(this.pathDesc);
        }
        int width = gifHandler.a();
        int height = gifHandler.b();
        Logger.i(TAG, String.format(Locale.getDefault(), "Gif文件的大小::%dx%d", width, height));
        // Both slots are recycled first, so a repeated init does not keep bitmaps from a previous
        // size.
        int next = (index + 1) % 2;
        if (frameBitmap[index] != null && !frameBitmap[index].isRecycled()) {
            frameBitmap[index].recycle();
            frameBitmap[index] = null;
        }
        if (frameBitmap[next] != null && !frameBitmap[next].isRecycled()) {
            frameBitmap[next].recycle();
            frameBitmap[next] = null;
        }
        frameBitmap[index] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frameBitmap[next] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Set before the first message is sent, so handleMessage does not drop it.
        playState = PLAYING;
        synchronized (mLock) {
            if (mHandler != null) {
                //基类什么时候开始送bitmap对象出去,由本类决定
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public int updateFrame(Bitmap bitmap) {
        synchronized (mLock) {
            if (gifHandler == null) {
                // With no handler this returns 0, which the base loop treats as a skip and retries
                // with no delay.
                return 0;
            }
            return gifHandler.a(bitmap);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        // The handler is freed under mLock, so a frame being filled on the loop thread is not cut
        // off midway.
        synchronized (mLock) {
            if (gifHandler != null) {
                gifHandler.c();//回收资源
                gifHandler = null;
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (gifHandler != null) {
            gifHandler.c();//回收资源
            gifHandler = null;
        }
    }
}
