/*
 * Holds the current lottery entry info in a lazily created singleton and loads it from, and saves
 * it to, the "lottery_info" preferences as JSON. init must run once before saveDataToDisk will
 * write anything. While a lottery is active, finished tasks are reported to the server through one
 * background looper thread. Each report gets at most three attempts, with delays that grow as the
 * square of the attempt number.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.LotteryEntryInfo;
import com.talriza.chat.net.UseOkHttp;

import java.util.ArrayList;
import java.util.List;

public class LotteryManager {
    private static final String TAG = "LotteryManager";
    private static LotteryManager instance = null;
    /**
     * Guards init against a second load and keeps saveDataToDisk from writing before the stored
     * data was read.
     */
    private volatile boolean mInitialized = false;
    private static final long DAY_MILLS = 24 * 60 * 60 * 1000;
    private static final String LOTTERY_META = "lottery_meta";

    private LotteryEntryInfo mEntryInfo;

    public static final int TASK_TAKE_VIDEO = 1;
    public static final int TASK_SHARE_VIDEO = 2;
    public static final int TASK_SHARE_ACTIVITY = 3;
    public static final int TASK_SHARE_REWARD = 4;
    public static final int TASK_SHARE_MUSIC = 5;

    private static final String KEY_TYPE = "type";
    private static final String KEY_COUNT = "count";
    private static final String KEY_ID = "id";

    /**
     * Shared by all calls; created and started on the first report.
     */
    private static LotteryReportThread looperThread;

    private LotteryManager() {
        mEntryInfo = new LotteryEntryInfo();
    }

    public LotteryEntryInfo getLotteryEntryInfo() {
        return mEntryInfo;
    }

    public void setLotteryEntryInfo(LotteryEntryInfo info) {
        mEntryInfo = info;
    }

    /**
     * setLotteryEntryInfo can store null, so the check covers that.
     */
    public boolean isHasLottery() {
        return mEntryInfo != null && mEntryInfo.isLotteryActive();
    }

    public static LotteryManager getInstance() {
        if (instance == null) {
            synchronized (LotteryManager.class) {
                if (instance == null) {
                    instance = new LotteryManager();
                }
            }
        }
        return instance;
    }

    public void finishTask(int lotteryType, String storyId) {
        if (!isHasLottery()) {
            return;
        }

        if (looperThread == null) {
            looperThread = new LotteryReportThread();
            looperThread.setName("Lottery");
            looperThread.start();
        }
        // Count 0 makes the first attempt wait one second.
        looperThread.scheduleRetry(lotteryType, storyId, 0);
    }

    public void saveDataToDisk(Context context) {
        if (!mInitialized) {
            LannetroLog.logInfoWithTag(TAG, "pls initialize first!");
            return;
        }

        // apply() writes in the background, so the data may not be on disk yet when this returns.
        SharedPreferences.Editor editor = context.getSharedPreferences("lottery_info", Context.MODE_PRIVATE).edit();
        editor.putString(LOTTERY_META, JsonUtils.toJson(mEntryInfo));
        editor.apply();
    }

    public void init(Context context) {
        if (mInitialized) {
            LannetroLog.logInfoWithTag(TAG, "mSynchronizePending is not set!");
            return;
        }

        SharedPreferences shareInfo = context.getSharedPreferences("lottery_info", Context.MODE_PRIVATE);
        // An empty or unparseable stored value keeps the entry info already held.
        String data = shareInfo.getString(LOTTERY_META, "");
        LotteryEntryInfo info = null;
        if (!TextUtils.isEmpty(data)) {
            info = JsonUtils.fromJson(data, LotteryEntryInfo.class);
        }

        if (info != null) {
            mEntryInfo = info;
        }

        mInitialized = true;
    }

    /**
     * The handler exists only after run has prepared the looper, so scheduleRetry keeps messages
     * in pendingMessages until then. Both sides lock on this thread object, so no message is lost
     * between the flush and the handler assignment.
     */
    static class LotteryReportThread extends Thread {
        private UseOkHttp okHttp = new UseOkHttp();
        private Handler handler;
        private List<Message> pendingMessages;

        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
            handler = new Handler((message) -> {
                Bundle data = message.getData();
                if (data == null) {
                    return true;
                }

                int lotteryType = data.getInt(KEY_TYPE);
                // The stored count is the number of attempts already made, so retryCount is this
                // attempt's number, from 1 to 3.
                int retryCount = data.getInt(KEY_COUNT) + 1;
                String storyId = data.getString(KEY_ID);
                okHttp.addLotteryOpportunity(lotteryType, storyId, (code, statusCode, statusMessage, response, tag) -> {
                    onLotteryReported(storyId, lotteryType, retryCount, code, statusCode, statusMessage, response, tag);
                });
                return true;
            });
            // messages queued before the handler existed are sent with growing delays
            if (pendingMessages != null) {
                int delay = 1;
                for (Message message : pendingMessages) {
                    // Queued messages go out at 1, 4, 9 seconds and so on, by their queue position
                    // rather than their own retry count.
                    handler.sendMessageDelayed(message, delay * delay * 1000);
                    delay++;
                }
            }
            }
            Looper.loop();
        }

        private void onLotteryReported(String storyId, int lotteryType, int retryCount, int code, int statusCode, String statusMessage, Object response, Object tag) {
            LannetroLog.logErrorWithPrefix(TAG, "report lottery opportunity " + storyId + " type=" + lotteryType + " at " + retryCount + " srv return " + statusCode);
            // A non-zero status or a null response counts as failure and schedules the next
            // attempt with the higher count.
            if (statusCode != 0 || response == null) {
                scheduleRetry(lotteryType, storyId, retryCount);
            }
        }

        synchronized void scheduleRetry(int lotteryType, String storyId, int count) {
            // A count of 3 means three attempts have failed, so nothing more is sent.
            if (count >= 3) {
                LannetroLog.logInfoWithTag(TAG, "retry exceed threshold. " + count);
                return;
            }

            Message message = new Message();
            Bundle data = new Bundle();
            data.putInt(KEY_TYPE, lotteryType);
            data.putInt(KEY_COUNT, count);
            data.putString(KEY_ID, storyId);
            message.setData(data);

            if (handler == null) {
                LannetroLog.logInfoWithTag(TAG, "handler is null");
                if (pendingMessages == null) {
                    pendingMessages = new ArrayList<>();
                }
                pendingMessages.add(message);
                return;
            }

            // The delay is (count + 1) squared seconds: count 0 waits 1 s, count 1 waits 4 s,
            // count 2 waits 9 s.
            int delay = count + 1;
            handler.sendMessageDelayed(message, delay * delay * 1000);
        }
    }
}
