/*
 * Lazily created singleton that hands out named background workers, each a HandlerThread paired
 * with a Handler bound to that thread's looper, plus one shared main-thread Handler. getProxy
 * reuses the worker stored under a name or starts a new one on first request. release on a worker
 * takes its name out of the map, drops its queued work and quits its thread, so a later getProxy
 * with the same name starts a fresh thread. Posting to a released worker does nothing, because its
 * handler has been cleared.
 */
package com.talriza.chat.camera.project;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class HandlerManager2 {

    private Handler mainHandler;
    private Map<String,HandlerProxy> proxies = new HashMap<>();

    private static HandlerManager2 instance = null;
    private HandlerManager2() {

    }

    /**
     * The second null check, made while holding the class lock, stops two threads that both saw
     * null from each building an instance.
     */
    public static HandlerManager2 getInstance() {
        if (instance == null) {
            synchronized(HandlerManager2.class){
                if (instance == null) {
                    instance = new HandlerManager2();
                }
            }
        }
        return instance;
    }

    /**
     * The first call with a name both creates and starts the thread, so a returned proxy can take
     * posts at once.
     */
    public HandlerProxy getProxy(String name) {
        HandlerProxy proxy = proxies.get(name);
        if (proxy == null) {
            proxy = new HandlerProxy(name);
            proxies.put(name,proxy);
        }
        return proxy;
    }

    /**
     * Does nothing for an unknown name; otherwise the proxy removes its own map entry as part of
     * release.
     */
    public void releaseProxy(String name) {
        HandlerProxy proxy = proxies.get(name);
        if (proxy != null) {
            proxy.release();
        }
    }

    /**
     * Called from HandlerProxy.release, so a released worker is never handed out again by
     * getProxy.
     */
    private void removeProxy(String name) {
        proxies.remove(name);
    }

    /**
     * Created on first call and reused afterwards; runnables posted to it run on the main looper.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public class HandlerProxy {

        private final String name;

        //处理Task线程
        private HandlerThread thread;
        private Handler handler;

        /**
         *
         * @param name thread name
         */
        public HandlerProxy(String name) {
            this.name = name;
            startThread(name);
        }

        /**
         * HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
         * handler is bound to a live message loop.
         */
        public void startThread(String name) {
            thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
        }


        public void release() {
            Log.i("HandlerProxy","releaseHandler: " + name);
            //手动移除
            HandlerManager2.getInstance().removeProxy(name);

            if (handler != null) {
                // A null token removes every pending callback and message, including delayed ones,
                // before the thread is quit.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            if (thread != null) {
                thread.quit();
                thread = null;
            }
        }

        /**
         * Once release has cleared the handler, the runnable is dropped without error.
         */
        public void post(Runnable runnable){
            if (handler != null){
                handler.post(runnable);
            }
        }

        public void postDelayed(Runnable runnable,long delay) {
            if (handler != null){
                handler.postDelayed(runnable,delay);
            }
        }
    }
}
