/*
 * Writes the latest event number on the looper thread it is given: a message whose what is 10 and
 * whose payload is a Long is stored under log_event_id in the log_statistics_sdk preferences, and
 * all other messages are ignored.
 */
package com.lannetro.statistics.upload

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.lannetro.prefs.PrefsProvider

/**
 * 负责将最新的日志事件编号持久化到 SharedPreferences 的后台 Handler。
 */
internal class LogTimeHandler(private val thread: HandlerThread, looper: Looper) : Handler(looper) {

    /**
     * 处理事件编号写入指令，将埋点事件编号写入 SharedPreferences。
     */
    override fun handleMessage(msg: Message) {
        if (10 == msg.what && msg.obj is Long) {
            val sp = PrefsProvider.getPreferences("log_statistics_sdk")
            val editor = sp.edit()
            editor.putLong("log_event_id", msg.obj as Long).apply()
        }
    }
}
