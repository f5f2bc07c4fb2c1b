/*
 * Counts activity toward a rating prompt and notifies listeners with trigger type 1, 2 or 3. Type
 * 1 fires when ten distinct videos are seen on each of two consecutive days, type 2 on every third
 * upload, and type 3 after twenty distinct follows. State loads once from the key-value store on a
 * background executor, and until then the record methods drop events. Changes are saved back on
 * the same executor.
 */
package com.talriza.chat.base.score.internal;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.util2.KeyValueStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScoreManager {
    private static volatile ScoreManager instance;
    private final KeyValueStore store;

    private Map<DateEntity, Set<String>> videoViews;
    private Set<String> followUserIds;
    /**
     * Stays -1 until loadScoreInfo copies the stored value, and recordUpload treats -1 as its
     * not-loaded signal.
     */
    private int uploadCount = -1;
    private int yearCount;
    private long firstTime = -1;
    private long lastTime = -1;
    private boolean enabled = true;
    private final List<ScoreTriggerListener> listeners = new ArrayList<>();

    public static ScoreManager getInstance() {
        if (instance == null) {
            synchronized (ScoreManager.class) {
                if (instance == null) {
                    instance = new ScoreManager();
                }
            }
        }
        return instance;
    }

    private ScoreManager() {
        store = KeyValueStore.get(VshowApplication.getInstance());
        // Loading runs off the calling thread, so the first record calls may arrive before the
        // fields are filled.
        scheduleLoad();
    }

    private void scheduleLoad() {
        ExecutorManager.getInstance().getNetworkExecutor().submit(this::loadScoreInfo);
    }

    private void loadScoreInfo() {
        ScoreInfo info = (ScoreInfo) store.readObject("score_info");
        if (info == null) {
            info = new ScoreInfo();
        }
        videoViews = info.getVideoViewMap();
        followUserIds = info.getFollowUserIdList();
        uploadCount = info.getUploadCount();
        yearCount = info.getYearCount();
        firstTime = info.getFirstTime();
        lastTime = info.getLastTime();
    }

    public synchronized void recordVideoView(String videoId) {
        if (videoViews == null) {
            return;
        }
        int yesterdayViewCount = 0;
        DateEntity yesterday = DateEntity.getYesterday();
        Set<String> videoIds = videoViews.get(yesterday);
        if (videoIds != null) {
            yesterdayViewCount = videoIds.size();
        }
        DateEntity today = new DateEntity();
        videoIds = videoViews.get(today);
        if (videoIds != null) {
            videoIds.add(videoId);
            // Example: with 12 ids yesterday and 9 today, a 10th new id makes todayViewCount 10
            // and fires trigger type 1. A repeated id leaves the set size unchanged.
            int todayViewCount = videoIds.size();
            videoViews.put(today, videoIds);
            // Trigger after at least 10 distinct videos on two consecutive days
            if (todayViewCount >= 10 && yesterdayViewCount >= 10) {
                trigger(1);
                // Clears every day's entry, not just today's, whether or not trigger actually
                // showed a prompt.
                videoViews.clear();
            }
            saveAsync();
        } else {
            videoIds = new HashSet<>();
            videoIds.add(videoId);
            videoViews.put(today, videoIds);
        }
    }

    public synchronized void recordUpload() {
        if (uploadCount == -1) {
            return;
        }
        ++uploadCount;
        // Keeps the counter between 0 and 2: from 2 the next upload wraps to 0, so every third
        // upload triggers.
        uploadCount %= 3;
        if (uploadCount == 0) {
            trigger(2);
        }
        saveAsync();
    }

    public synchronized void recordFollow(String userId) {
        if (followUserIds == null) {
            return;
        }
        followUserIds.add(userId);
        // Example: the 20th distinct user id fires type 3 and empties the set, so counting starts
        // over.
        if (followUserIds.size() >= 20) {
            trigger(3);
            followUserIds.clear();
        }
        saveAsync();
    }

    private synchronized void trigger(int triggerType) {
        // Start a new yearly window when none exists or the current one is over a year old
        if (firstTime == -1 || DateEntity.getDifferentDays(System.currentTimeMillis(), firstTime) > 365) {
            firstTime = System.currentTimeMillis();
            yearCount = 0;
        }
        // The window reset above runs even when the prompt is then refused.
        if (!canTrigger()) {
            return;
        }
        ++yearCount;
        lastTime = System.currentTimeMillis();
        for (ScoreTriggerListener listener : listeners) {
            listener.onTrigger(triggerType);
        }
    }

    // At most 5 prompts per yearly window, at least 3 days apart
    private boolean canTrigger() {
        if (lastTime != -1) {
            // Counts whole days since the last prompt, so 2.9 days truncates to 2 and is refused,
            // while 3 days passes.
            int differentDays = DateEntity.getDifferentDays(System.currentTimeMillis(), lastTime);
            if (differentDays < 3) {
                return false;
            }
        }
        return yearCount < 5;
    }

    private synchronized void saveAsync() {
        ExecutorManager.getInstance().getNetworkExecutor().submit(this::save);
    }

    private void save() {
        // Built on the executor thread from the field values at that moment, and it shares the
        // live map and set.
        ScoreInfo info = new ScoreInfo(videoViews, followUserIds, uploadCount, yearCount, firstTime, lastTime);
        store.saveObject("score_info", info);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
