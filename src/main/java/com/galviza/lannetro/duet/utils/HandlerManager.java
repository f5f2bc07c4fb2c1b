/*
 * Hands out handlers: one shared main-thread handler, a handler that discards every message, and
 * HandlerProxy objects that each own a new background HandlerThread. getHandler posts a first task
 * that installs mTestException as the new thread's uncaught exception handler, so later failures
 * on that thread reach it. A proxy stays usable until releaseHandler quits its thread, after which
 * its post and remove methods do nothing.
 */
package com.galviza.lannetro.duet.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galviza.lannetro.duet.exception.MediaException;

public class HandlerManager {
    private Handler mainHandler;
    private HandlerManager(){

    }

    private static HandlerManager instance;

    /**
     * Lazily creates the single instance, rechecking inside the class lock so concurrent first
     * calls build only one.
     */
    public static HandlerManager getInstance(){
        if(null==instance) {
            synchronized (HandlerManager.class) {
                if(null==instance) {
                    instance = new HandlerManager();
                }
            }
        }
        return instance;
    }

    public HandlerProxy getHandler(String threadName){
        HandlerProxy proxy = new HandlerProxy(threadName);
        // Posted before the proxy is returned, so it runs ahead of any task the caller posts
        // afterwards.
        proxy.post(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setUncaughtExceptionHandler(mTestException);
            }
        });
        return proxy;
    }

    public Handler getMainHandler(){
        // Created lazily without a lock; every caller shares this one main-looper handler.
        if(null==mainHandler){
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private MediaException mTestException = new MediaException();
    public Handler getMainHandler(Activity activity){
        // With no activity the caller gets a handler whose sends all report success but queue
        // nothing, so the work is dropped.
        if (activity == null) {
            if(mUnkownHandler==null){
                mUnkownHandler = new UnkownHandler(Looper.getMainLooper());
            }
            return mUnkownHandler;
        } else {
            return getMainHandler();
        }
    }
    
    public void postMainHander(Activity activity, Runnable run){
        // A null activity means the runnable is not posted at all.
        if(activity != null) {
            getMainHandler().post(run);
        }
    }

    private UnkownHandler mUnkownHandler;

    public class UnkownHandler extends Handler{
        UnkownHandler(Looper loop) {
            super(loop);
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return true;
        }
    }
    
    public class HandlerProxy {
        private static final String TAG = "HandlerProxy";
        private final String mName;
        private Handler mHandler;
        private HandlerThread mHandlerThread;

        public HandlerProxy(String name){
            mName = name;
            initHandler(name);
        }

        public void initHandler(String threadName) {
            mHandlerThread = new HandlerThread(threadName);
            mHandlerThread.start();
            Log.i(TAG, "initHandler: "+mName);
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // bound to the new thread.
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        public void releaseHandler() {
            Log.i(TAG, "releaseHandler: "+mName);
            HandlerManager.getInstance().removeHandler(mName);
            // Clearing mHandler makes post, postDelayed and removeCallbacks no-ops from here on;
            // quit discards messages still queued.
            mHandler = null;
            if(null!=mHandlerThread){
                mHandlerThread.quit();
                mHandlerThread = null;
            }
        }

        public void post(Runnable runnable) {
            if (null != mHandler) {
                mHandler.post(runnable);
            }
        }

        public void postDelayed(Runnable runnable, long delay) {
            if (null != mHandler) {
                mHandler.postDelayed(runnable, delay);
            }
        }

        public Handler getHandler(){
            return mHandler;
        }

        public void removeCallbacks(Runnable runnable) {
            if (null != mHandler) {
                mHandler.removeCallbacks(runnable);
            }
        }
    }
    
    public void removeHandler(String handlerName){
    }
}
