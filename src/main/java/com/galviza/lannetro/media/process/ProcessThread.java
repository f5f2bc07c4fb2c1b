/*
 * Runs one combine job on its own looper thread, and the work begins as soon as the object is
 * built. Handling the init message publishes the context through a shared static field. It then
 * builds a ProcessRender from ProcessInfo's video file, camera file and duet type, and relays the
 * render's progress, success and failure to ProcessInfo's listener. Release clears that shared
 * field and stops the looper.
 */
package com.galviza.lannetro.media.process;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galviza.lannetro.duet.DuetApplication;
import com.galviza.lannetro.duet.muxer.ICombinerCallback;
import com.galviza.lannetro.duet.render.ProcessRender;
import com.galviza.lannetro.media.log.LogHelper;

public class ProcessThread extends HandlerThread implements Handler.Callback {

    private static final String TAG = "ProcessThread";
    private static final int MSG_CODEC_INIT = 0;

    public Handler mHandler;

    private final Context mContext;
    private final ProcessInfo mProcessInfo;

    public ProcessThread(Context context, ProcessInfo processInfo) {
        super(TAG);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        this.start();
        mContext = context;
        mProcessInfo = processInfo;
        mHandler = new Handler(getLooper(), this);
        Message.obtain(mHandler, MSG_CODEC_INIT).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CODEC_INIT) {
            DuetApplication.mInstance = mContext;
            new ProcessRender(mProcessInfo.getVideoFile(), mProcessInfo.getCameraFile(), mProcessInfo.getDuetType()).startCombine(new ICombinerCallback() {
                @Override
                public void onProcess(int percent) {
                    mProcessInfo.getProcessListener().onProgress(percent);
                }

                // Completion reaches the listener only through onSuccess, so this callback is left
                // empty.
                @Override
                public void onCombinerDone() {
                }

                @Override
                public void onSuccess(String fileName) {
                    mProcessInfo.getProcessListener().onFinished(fileName);
                }

                @Override
                public void onFailed() {
                    // No failure detail is available here, so -1 is always reported.
                    mProcessInfo.getProcessListener().onFailed(-1);
                }
            });
        }
        return false;
    }

    public void release() {
        LogHelper.d(TAG, "release process thread");
        DuetApplication.mInstance = null;
        if (null != mHandler) {
            // quitSafely lets messages already due run before the looper ends; clearing the
            // handler makes a repeated release skip this block.
            mHandler.getLooper().quitSafely();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
