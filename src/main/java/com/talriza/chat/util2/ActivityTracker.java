/*
 * Tracks whether the app has a visible activity by registering Application lifecycle callbacks,
 * and turns those transitions into statistics events. Each resume and pause adjusts a shared
 * counter and passes foreground time to an optional StatsCallback. Each pause also posts a delayed
 * main-thread message. If no activity has resumed by the time it runs, it reports page-duration
 * statistics from the application's background duration and clears shared parameters. A second
 * message repeats every five minutes to queue a local_activity event carrying the current
 * foreground flag. OnlineStatistics creates the instance and forwards its setters here, and init
 * must run before any callback fires.
 */
package com.talriza.chat.util2;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.data.AppStatisticsHelper;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.login.login.pwd.LoginPwdActivity;
import com.talriza.chat.player.VsMediaPlayer;

import java.util.HashMap;

class ActivityTracker {
    private String TAG = "OnlineStatics";
    private boolean foreground = false;
    private StatsCallback callback;
    /**
     * elapsedRealtime of the latest resume, pause or init; the next pause subtracts it to get the
     * time spent in the foreground.
     */
    private long resumeTime = 0;
    /**
     * Set through setLoginPending. While true, a pause of the login screen skips the login tip,
     * and every resume or pause resets it to false.
     */
    private boolean loginPending;
    private boolean signInFlow;
    /**
     * Resumes minus pauses. A value of 0 or below means no activity is resumed, which is the
     * background test used by the handler and by showLoginTip.
     */
    private int startedCount = 0;

    /**
     * Runs on the main looper, the same thread that delivers lifecycle callbacks, so the counters
     * are shared without locking. Message 110 is the background check, 111 is the login tip and
     * 222 is the periodic local_activity report.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 110) {
                // Re-checked after the 500 ms delay: if another activity resumed in the meantime,
                // the count is above zero again and nothing is reported.
                if (startedCount <= 0) {
                    if (VshowApplication.getInstance().getBackgroundDuration() > 0) {
                        backgroundReported = true;
                        if(VsMediaPlayer.getCurrentInstance()!=null){
                            VsMediaPlayer.getCurrentInstance().setMuted(false);
                        }
                        // The enabled flag is one-shot. It selects the "1" variant once and is
                        // then switched off, so later background periods use the "2" variant until
                        // OnlineStatistics enables it again.
                        if (OnlineStatistics.getInstance().getReportEnabled()) {
                            EventReporter.getInstance().reportPageDuration(100061, "1", VshowApplication.getInstance().getBackgroundDuration());
                            EventReporter.reportEvent(0);
                            OnlineStatistics.getInstance().setReportEnabled(false);
                        } else {
                            EventReporter.getInstance().reportPageDuration(100061, "2", VshowApplication.getInstance().getBackgroundDuration());
                        }
                        EventReporter.reportEventWithType(999, "background");
                        AppStatisticsHelper.INSTANCE.startTracking();
                        VshowApplication.getInstance().resetBackgroundTime();
                        StatisticsSdk.INSTANCE.reportEvent();
                        EventReporter.getInstance().onFlushStub();
                        VshowApplication.sharedParams.clear();
                    }
                }
            } else if (msg.what == 111) {
                showLoginTip();
            } else if (msg.what == 222) {
                reportLocalActivity();
            }
        }
    };
    private boolean backgroundReported = false;

    private void clearListener() {
        // AppStatisticsHelper keeps no log info between reports, so there is nothing to clear.
    }

    public void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        // Seeds resumeTime so that a pause arriving before any resume still has a start point.
        resumeTime = SystemClock.elapsedRealtime();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Only the change from not-foreground sends the broadcast. Because a pause that
                // drops the count to zero clears foreground, a later create after backgrounding
                // sends it again.
                if (!foreground) {
                    foreground = true;
                    LannetroLog.logDebugWithPrefix(TAG, "isAppStartForeground");
                    sendForegroundBroadcast(context);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!foreground) {
                    foreground = true;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumeTime = SystemClock.elapsedRealtime();
                if (callback != null) {
                    callback.onResumeTime(resumeTime);
                }
                if(!"SignInHubActivity".equals(activity.getClass().getSimpleName()) && !"FacebookActivity".equals(activity.getClass().getSimpleName())){
                    signInFlow = false;
                }
                startedCount++;
                // A pauses before B resumes, so the count normally swings 1→0→1 on every activity
                // switch. This branch and onBackground therefore fire on ordinary switches too,
                // and only the handler's 500 ms delayed check separates a switch from real
                // backgrounding.
                if (startedCount == 1) {
                    AppStatisticsHelper.INSTANCE.onActivityResumed();
                }
                foreground = true;
                loginPending = false;
                // Clears the marker that the background check set when it reported.
                if (backgroundReported) {
                    backgroundReported = false;
                    clearListener();
                }
                AppStatisticsHelper.INSTANCE.stopTracking();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                long pauseTime = SystemClock.elapsedRealtime();
                if (callback != null) {
                    // Example: resumed at 5,000 ms and paused at 65,000 ms gives 60,000 ms.
                    // resumeTime then moves to the pause, so a second pause without a resume
                    // measures from here.
                    long duration = pauseTime - resumeTime;
                    resumeTime = SystemClock.elapsedRealtime();
                    // 时长达到20小时视为异常，按10秒计
                    if (duration >= 72000000L) {
                        duration = 10000;
                    }
                    callback.onForegroundDuration(duration);
                }
                startedCount--;
                if (startedCount <= 0) {
                    AppStatisticsHelper.INSTANCE.onBackground();
                    foreground = false;
                }
                // Leaving the password login screen schedules the tip 500 ms later. showLoginTip
                // shows it only if the app is in the background by then, and setLoginPending(true)
                // cancels it.
                if (!loginPending && activity instanceof LoginPwdActivity) {
                    if (handler != null) {
                        handler.removeMessages(111);
                        handler.sendEmptyMessageDelayed(111, 500);
                    }
                }
                // Remove-then-post debounces the check: only the last pause's check runs, 500 ms
                // after that pause.
                if (handler != null) {
                    handler.removeMessages(110);
                    handler.sendEmptyMessageDelayed(110, 500);
                }
                loginPending = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The count itself is kept by resume and pause; this only re-derives the
                // foreground flag from it.
                if (startedCount <= 0) {
                    foreground = false;
                }
                DeviceUtils.isFastClick(123, 1000);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        reportLocalActivity();
    }

    /**
     * Sends an explicit broadcast to a fixed receiver component in another package. Any exception,
     * such as a SecurityException, is logged and ignored.
     */
    private void sendForegroundBroadcast(Context context) {
        try {
            Intent i = new Intent("com.tecno.boomplayer.broadcast.ForegroundServicerReceiver");
            ComponentName componentName = new ComponentName("com.afmobi.boomplayer", "com.tecno.boomplayer.broadcast.ForegroundServicerReceiver");
            i.setComponent(componentName);
            context.sendBroadcast(i);
        } catch (Exception e) {
            Log.d("ControllerActivity", "error: ", e);
        }
    }

    public void setCallback(StatsCallback callback) {
        this.callback = callback;
    }

    private void showLoginTip() {
        if (startedCount <= 0) {
            ToastHelper.getInstance().showToast(VshowApplication.getInstance(), R.string.app_hook_tip_login);
        }
    }

    public void setLoginPending(boolean login) {
        loginPending = login;
        if (login) {
            if (handler != null) {
                handler.removeMessages(111);
            }
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    public void markSignInFlow() {
        signInFlow = true;
    }

    public void clearBackgroundReport() {
        if (backgroundReported) {
            backgroundReported = false;
        }
    }

    /**
     * Queues a local_activity event whose activity_location is "1" in the foreground and "0"
     * otherwise, then reschedules itself. Started once from init, it keeps repeating every 300,000
     * ms (five minutes).
     */
    private void reportLocalActivity() {
        StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("local_activity");
        HashMap<String, String> params = new HashMap<>();
        params.put("activity_location", foreground ? "1" : "0");
        statisticsEvent.setEventParams(params);
        StatisticsSdk.INSTANCE.add(statisticsEvent);
        scheduleReport();
    }

    private void scheduleReport() {
        if (handler != null) {
            // Removing first keeps at most one pending repeat.
            handler.removeMessages(222);
            handler.sendEmptyMessageDelayed(222, 300_000);
        }
    }
}
