/*
 * Static logging facade that sends messages to Logcat, to the Bugly crash-report log and to text
 * files in the external directory. Most public methods hand work to a background executor so
 * callers don't wait on logging, and the Logcat output there is gated by loggable or debugEnabled.
 * File entries go through enqueueLog, which starts a HandlerThread on first use and posts each
 * entry as a Message whose what field holds a type letter. FileLogHandler then writes them one at
 * a time: types 'H' and 'P' to http_log.txt, others to LannetroLog.txt, each file rolling over to
 * a backup at its size limit.
 */
package com.talriza.chat.base.log;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.talriza.chat.base.net.NetworkStatus;
import com.talriza.chat.base.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class LannetroLog {

    /**
     * Frames of Thread (the getStackTrace call itself) and of this class are skipped by
     * findCallerElement, so caller tags name the first frame outside the logger.
     */
    private static final String threadClassName = Thread.class.getName();
    private static final String logClassName = LannetroLog.class.getName();

    /**
     * No core threads and an unbounded queue: submitted tasks wait in the queue instead of being
     * rejected, and an idle worker ends after 20 seconds. The false flag makes the workers
     * non-daemon threads.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(0, 2,
            20, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(),
            Util.threadFactory("logExecutors", false));

    /**
     * Read once when the class loads, so changing the LannetroDisk log level later has no effect
     * in this process.
     */
    private static final boolean loggable = Log.isLoggable("LannetroDisk", Log.VERBOSE);
    private static boolean debugEnabled = true;

    public static void logBundle(final Bundle bundle) {
        // The bundle's toString and the tag lookup both run later on an executor thread, not on
        // the caller's.
        executor.submit(() -> logBundleSync(bundle));
    }

    /**
     * Null bundles are ignored; otherwise the text goes to the Bugly info log and is queued as
     * type 'I', which FileLogHandler appends to LannetroLog.txt when enqueueLog accepts it.
     */
    private static void logBundleSync(Bundle bundle) {
        if (bundle != null) {
            String tag = getCallerTag();
            String msg = bundle.toString();
            BuglyLog.i(tag, msg);
            enqueueLog(tag, msg, 'I');
        }
    }

    public static void logException(final Throwable exception) {
        executor.submit(() -> logExceptionSync(exception));
    }

    /**
     * Sends the message to the Bugly error log, posts the throwable itself as a caught exception,
     * and prints its stack trace only while debugEnabled is true.
     */
    private static void logExceptionSync(Throwable exception) {
        BuglyLog.e(getCallerTag(), exception.getMessage());
        // 上报异常到 Bugly
        CrashReport.postCatchedException(exception);
        if (debugEnabled) {
            // 打印异常
            exception.printStackTrace();
        }
    }

    /**
     * The tag is built here, on the caller's thread, before the message is handed to the
     * executor-backed variant.
     */
    public static void logError(String msg) {
        logErrorWithPrefix(getCallerTag(), msg);
    }

    public static void logInfo(String msg) {
        logInfoWithTag(getCallerTag(), msg);
    }

    public static void logDebug(String msg) {
        logDebugWithPrefix(getCallerTag(), msg);
    }

    public static void logErrorWithTag(final String tag, final String msg) {
        executor.submit(() -> logErrorSync(tag, msg));
    }

    /**
     * enqueueLog skips its network check for type 'P', so it returns false here only when tag and
     * msg are both empty, and only then is the Bugly error log written. Logcat output is separate
     * and depends on the flags.
     */
    private static void logErrorSync(String tag, String msg) {
        if (!enqueueLog(tag, msg, 'P')) {
            BuglyLog.e(tag, msg);
        }
        if (loggable || debugEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void logErrorWithPrefix(final String tag, final String msg) {
        executor.submit(() -> logErrorWithPrefixSync(tag, msg));
    }

    /**
     * The process name is joined to msg with no separator, e.g. process "proc" and msg "ready"
     * print as "procready".
     */
    private static void logErrorWithPrefixSync(String tag, String msg) {
        if (loggable || debugEnabled) {
            Log.e(tag, ProcessUtils.getProcessName() + msg);
        }
    }

    public static void logErrorWithThrowable(final String tag, final String msg, final Throwable throwable) {
        executor.submit(() -> logErrorWithThrowableSync(tag, msg, throwable));
    }

    private static void logErrorWithThrowableSync(String tag, String msg, Throwable throwable) {
        if (loggable || debugEnabled) {
            Log.e(tag, ProcessUtils.getProcessName() + msg, throwable);
        }
    }

    public static void logDebugWithPrefix(final String tag, final String msg) {
        executor.submit(() -> logDebugWithPrefixSync(tag, msg));
    }

    private static void logDebugWithPrefixSync(String tag, String msg) {
        if (loggable || debugEnabled) {
            Log.d(tag, ProcessUtils.getProcessName() + msg);
        }
    }

    public static void logVerbose(final String tag, final String msg) {
        executor.submit(() -> logVerboseSync(tag, msg));
    }

    private static void logVerboseSync(String tag, String msg) {
        if (loggable || debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void logInfoWithTag(final String tag, final String msg) {
        executor.submit(() -> logInfoSync(tag, msg));
    }

    private static void logInfoSync(String tag, String msg) {
        if (loggable || debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void logWarn(final String tag, final String msg) {
        executor.submit(() -> logWarnSync(tag, msg));
    }

    private static void logWarnSync(String tag, String msg) {
        if (loggable || debugEnabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * Runs enqueueLog directly on the caller's thread rather than on the executor; the entry is
     * dropped while network status is disabled or when tag and msg are both empty.
     */
    public static void logHttp(String msg) {
        enqueueLog("HttpLog", msg, 'H');
    }

    /**
     * Returns true once the entry is posted. Types other than 'P' are dropped while NetworkStatus
     * reports disabled, and an entry is dropped when tag and msg are both empty; one empty side
     * alone still passes here.
     */
    private static boolean enqueueLog(String tag, String msg, int type) {
        if (!NetworkStatus.INSTANCE.isEnabled() && 'P' != type) {
            return false;
        }
        if (TextUtils.isEmpty(tag) && TextUtils.isEmpty(msg)) {
            return false;
        }
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("tag", tag);
        data.putString("msg", msg);
        message.what = type;
        message.setData(data);

        // The handler and its thread are created on the first accepted entry; rechecking inside
        // the lock keeps concurrent first calls from starting two VSLog threads. getLooper blocks
        // until the started thread has its looper.
        if (handler == null) {
            synchronized (LannetroLog.class) {
                if (handler == null) {
                    if (handlerThread == null) {
                        handlerThread = new HandlerThread("VSLog");
                        handlerThread.start();
                    }
                    handler = new FileLogHandler(handlerThread.getLooper());

                }
            }
        }
        // Messages are handled one at a time on the VSLog thread, in the order they were posted.
        handler.sendMessage(message);
        return true;
    }

    private static HandlerThread handlerThread;
    private static Handler handler;

    /**
     * 查找调用栈StackTraceElement，忽略 LannetroLog 及 Thread 栈帧
     *
     * @return 调用栈，若不存在，返回null
     */
    private static StackTraceElement findCallerElement() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            // Takes the first frame that is not native and belongs neither to Thread nor to this
            // class; null if every frame is skipped.
            if (element.isNativeMethod()
                    || threadClassName.equals(element.getClassName())
                    || logClassName.equals(element.getClassName())) {
                continue;
            }
            return element;
        }
        return null;
    }

    private static String getCallerTag() {
        StackTraceElement callerElement = findCallerElement();
        if (callerElement == null) {
            return "NoneStack ";
        }
        if (callerElement.getFileName() == null) {
            return "NoneFN";
        }
        return callerElement.getFileName().replace("java", "") +
                callerElement.getMethodName() +
                "[L" + callerElement.getLineNumber() + "] ";
    }

    /**
     * Runs on the VSLog looper; logFile and headerWritten are read and written only from
     * handleMessage calls on that thread.
     */
    static class FileLogHandler extends Handler {
        private static DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss SSS ", Locale.getDefault());
        private File logFile = null;
        private boolean headerWritten = false;

        public FileLogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                String tag = data.getString("tag");
                String msg1 = data.getString("msg");
                // HTTP and 'P' entries go to http_log.txt; every other type goes to LannetroLog.txt.
                if (msg.what == 'H' || msg.what == 'P') {
                    writeHttpLog(msg1);
                } else {
                    writeLine(tag, msg1, msg.what);
                }
            }
        }

        /**
         * length is the entry's character count, used as an estimate of bytes to be added. While
         * logFile is still null, as on the first write, it is set to LannetroLog.txt without any
         * rename, so a file left by an earlier run is appended to.
         */
        private File getWritableFile(long length) {
            // Rolls over when the file would reach 2 MB: the current file becomes LannetroLog-bk.txt,
            // replacing any previous backup, and writing restarts in a new LannetroLog.txt.
            if (logFile == null || (logFile.exists() && logFile.length() + length >= 1024 * 1024 * 2)) {
                File externalDir = FileUtils2.getExternalDir();
                if (externalDir == null) {
                    Log.e("LogUtils", "can not write log file. permission not granted.");
                    return null;
                }
                String path = externalDir.getAbsolutePath() + File.separator;
                FileUtils2.makeDirs(path);
                File oldLogFile = logFile;
                if (oldLogFile != null) {
                    Log.i("LogUtils", "rename log file " + oldLogFile.renameTo(new File(path + "LannetroLog-bk.txt")));
                }
                logFile = new File(path + "LannetroLog.txt");
                return logFile;
            } else {
                return logFile;
            }
        }

        private void writeLine(String tag, String msg, int type) {
            // Unlike enqueueLog, this drops the entry when either the tag or the message is empty.
            if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
                return;
            }
            File file = getWritableFile(tag.length() + msg.length());
            if (file == null) {
                Log.e("LogUtils", "cat not create log file");
                return;
            }

            synchronized (LannetroLog.class) {
                FileWriter fileWriter = null;
                try {
                    fileWriter = new FileWriter(file, true);

                    // The fixed banner is written once per handler instance, so before the first
                    // entry of a process and not again at a rollover.
                    if (!headerWritten) {
                        fileWriter.write(" #    #   ####   #    #     #     #####\n");
                        fileWriter.write(" #    #  #       #   #      #       #\n");
                        fileWriter.write(" #    #   ####   ####       #       #\n");
                        fileWriter.write(" #    #       #  #  #       #       #\n");
                        fileWriter.write("  #  #   #    #  #   #      #       #\n");
                        fileWriter.write("   ##     ####   #    #     #       #\n");
                        headerWritten = true;
                    }

                    // Each line reads as time, pid, type letter, tag and message, e.g. "<MM-dd
                    // HH:mm:ss SSS> 4321 I/ChatActivity.onCreate[L42] : text".
                    fileWriter.write(timeFormat.format(new Date(System.currentTimeMillis())));
                    int pid = android.os.Process.myPid();
                    fileWriter.write(pid + " " + (char) type + "/" + tag + ": ");
                    fileWriter.write(msg);
                    fileWriter.write('\n');
                    fileWriter.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Opens http_log.txt afresh for every entry and writes it as a full date stamp followed by
         * the message.
         */
        private synchronized void writeHttpLog(String msg) {
            File externalDir = FileUtils2.getExternalDir();
            if (externalDir == null) {
                Log.e("LogUtils", "no permission to write http log");
                return;
            }
            String path = externalDir.getAbsolutePath() + File.separator + "http_log.txt";
            File logFile = new File(path);
            FileOutputStream outputStream = null;
            try {
                // At 10,000,000 bytes or more the file is renamed to http_log_bak.txt before this
                // entry is written.
                if (logFile.length() >= 10000000L) {
                    String bakPath = externalDir.getAbsolutePath() + File.separator + "http_log_" + "bak.txt";
                    logFile.renameTo(new File(bakPath));
                    logFile = new File(path);
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS ", Locale.getDefault());
                String dateText = dateFormat.format(new Date());
                String content = dateText + msg + "\n";

                // After a successful rename the new file has length 0, so the entry is appended;
                // if the rename failed, the length is still at the limit, append is false, and the
                // file is overwritten from the start with this single entry.
                boolean append = logFile.length() < 10000000L;
                outputStream = new FileOutputStream(logFile, append);
                outputStream.write(content.getBytes());
                outputStream.close();
            } catch (Exception e) {
                Log.e("LogUtils", "writeLog error:" + e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
