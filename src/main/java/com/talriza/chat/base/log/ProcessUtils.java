/*
 * Finds the current process name by trying three sources in turn and returning the first non-null
 * answer: the platform call available from Android P, the first NUL-terminated entry of
 * /proc/self/cmdline, and the ActivityManager list of running app processes matched by pid. Only
 * the last source needs the application instance.
 */
package com.talriza.chat.base.log;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.talriza.chat.base.app.BaseApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ProcessUtils {

    /**
     * 获取当前进程名称
     */
    public static String getProcessName() {
        String processName = getApplicationProcessName();
        if (processName != null) {
            return processName;
        }
        processName = readCmdlineProcessName();
        if (processName != null) {
            return processName;
        }
        return getRunningProcessName();
    }

    private static String readCmdlineProcessName() {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // Reads byte by byte and stops at the first NUL byte, at end of stream (-1), or once
            // 256 bytes are stored; the bytes are then decoded as UTF-8. Any failure is printed
            // and yields null.
            while ((b = inputStream.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                return new String(buffer, 0, len, "UTF-8");
            }
        } catch (Throwable t1) {
            t1.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String getApplicationProcessName() {
        // On older releases this returns null so getProcessName moves on to the cmdline file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    private static String getRunningProcessName() {
        ActivityManager manager = (ActivityManager) BaseApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        // A null list, or no entry with this pid, yields null, which getProcessName passes on to
        // its caller.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process != null && process.pid == myPid) {
                return process.processName;
            }
        }
        return null;
    }
}
