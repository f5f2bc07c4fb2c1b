/*
 * Keeps a process-wide stack of BaseActivity instances, newest last, through a lazily created
 * singleton. pushActivity adds an activity and finishes the oldest instance of the same class when
 * too many are open. The finish methods call finish() and also drop the entry, so finished
 * activities leave the stack.
 */
package com.talriza.chat.base.manager.activity;

import android.app.ActivityManager;

import androidx.appcompat.app.AppCompatActivity;

import com.talriza.chat.base.app.BaseApplication;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.log.LannetroLog;

import java.util.Stack;

public class ActivityStack {

    private Stack<BaseActivity> activities;
    private static ActivityStack instance;

    private ActivityStack() {
        activities = new Stack<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public static Stack<BaseActivity> getActivities() {
        return getInstance().activities;
    }

    public void finishActivity(BaseActivity activity) {
        if (activity != null) {
            activity.finish();
            activities.remove(activity);
            LannetroLog.logInfo(activity.toString());
        }
    }

    public void finishActivityOfClass(Class<?> cls) {
        // Scans from the bottom, so the oldest instance of the class is finished; a null entry
        // ends the search.
        for (int i = 0; i < activities.size(); i++) {
            BaseActivity activity = activities.get(i);
            if (activity == null) {
                return;
            }
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                return;
            }
        }
    }

    public void attachDelegate(AppCompatActivity activity) {
    }

    public BaseActivity getTopActivity() {
        return activities.empty() ? null : activities.lastElement();
    }

    public void pushActivity(BaseActivity activity) {
        activities.add(activity);
        // The count includes the activity just added.
        int classCount = 0;
        for (int i = 0; i < activities.size(); i++) {
            BaseActivity ac = activities.get(i);
            if (activity.getClass().equals(ac.getClass())) {
                classCount++;
            }
        }

        // Allow more instances of the same class when the ratio is high; monkey runs allow only one
        int maxClassCount;
        // For example, with progressRatio at or below 0.8 and no monkey, a fourth instance of one
        // class gives classCount 4, which is more than 3, so the oldest of the four is finished.
        if (BaseApplication.getInstance().progressRatio > 0.8) {
            maxClassCount = ActivityManager.isUserAMonkey() ? 1 : 6;
        } else {
            maxClassCount = ActivityManager.isUserAMonkey() ? 1 : 3;
        }
        if (classCount > maxClassCount) {
            finishActivityOfClass(activity.getClass());
        }
    }

    public void finishAboveClass(Class<?> cls) {
        while (true) {
            // Works down from the top. Entries of cls are only removed from the stack, not
            // finished; other entries are finished and removed. The loop returns only when the
            // stack is empty.
            BaseActivity activity = getTopActivity();
            if (activity == null) {
                return;
            }
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
            } else {
                finishActivity(activity);
            }
        }
    }

    public void removeClassRecords(Class<?> cls) {
    }
}
