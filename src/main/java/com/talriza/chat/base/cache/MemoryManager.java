/*
 * Clears the drawable cache at most once per 10 minutes of uptime unless immediately is set, after
 * passing the context to the application's attachSdk.
 */
package com.talriza.chat.base.cache;

import android.content.Context;
import android.os.SystemClock;

import com.talriza.chat.base.app.BaseApplication;

/**
 * 内存管理类
 * 负责在特定情况下执行清内存操作
 */
public class MemoryManager {

    protected static long mLastClearMemoryMills = 0;

    /**
     * 清内存
     * 频率为至少10min一次
     *
     * @param context
     * @param immediately true: 立即执行，不受频率限制
     */
    public static void clearMemory(Context context, boolean immediately) {
        // Because the last time starts at 0, a non-immediate call within 10 minutes of boot uptime
        // is skipped.
        if (!immediately && SystemClock.uptimeMillis() - mLastClearMemoryMills < 10 * 60 * 1000) {
            return;
        }
        BaseApplication.getInstance().attachSdk(context);
        DrawableCache.getInstance().clear();
        mLastClearMemoryMills = SystemClock.uptimeMillis();
    }
}
