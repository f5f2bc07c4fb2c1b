package com.talriza.chat.data;

import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.TutorialInfo;
import com.talriza.chat.net.response.UnreadNoticeCount;
import com.talriza.chat.util2.UserPreferences;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Per-type notice state (unread count, push switch), the official news and tutorial read times,
 * and the flag telling that push switches changed locally and still have to be uploaded. State is
 * kept in UserPreferences.
 */
public final class NoticesManager {
    private static final String KEY_STATUS_PREFIX = "notice_status_";
    private static final String KEY_CONFIG_SYNC = "notice_config_sync_flag";
    private static final String KEY_NEWS_TIME = "notice_official_news_time";
    private static final String KEY_TUTORIAL_TIME = "notice_tutorial_time";
    private static final String KEY_NEED_RESTORE = "notice_need_restore";

    private static volatile NoticesManager sInstance;

    private final Map<NoticeInfo.NoticeType, NoticeStatus> statusMap = new EnumMap<>(NoticeInfo.NoticeType.class);

    private NoticesManager() {
    }

    public static NoticesManager getInstance() {
        if (sInstance == null) {
            synchronized (NoticesManager.class) {
                if (sInstance == null) {
                    sInstance = new NoticesManager();
                }
            }
        }
        return sInstance;
    }

    private static UserPreferences prefs() {
        return UserPreferences.getInstance();
    }

    private synchronized NoticeStatus getStatus(NoticeInfo.NoticeType type) {
        NoticeStatus status = statusMap.get(type);
        if (status == null) {
            String json = prefs().getString(KEY_STATUS_PREFIX + type.name(), "");
            status = json.isEmpty() ? null : JsonUtils.fromJson(json, NoticeStatus.class);
            if (status == null) {
                status = new NoticeStatus();
            }
            statusMap.put(type, status);
        }
        return status;
    }

    private synchronized void save(NoticeInfo.NoticeType type) {
        NoticeStatus status = statusMap.get(type);
        if (status != null) {
            prefs().putString(KEY_STATUS_PREFIX + type.name(), JsonUtils.toJson(status));
        }
    }

    public void updateUnreadCounts(UnreadNoticeCount count) {
        if (count == null || count.getData() == null) {
            return;
        }
        for (Map.Entry<NoticeInfo.NoticeType, Long> entry : count.getData().entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            getStatus(entry.getKey()).setUnreadCount(entry.getValue());
            save(entry.getKey());
        }
    }

    public long getTotalUnreadCount() {
        long total = 0;
        for (NoticeInfo.NoticeType type : NoticeInfo.NoticeType.values()) {
            total += getStatus(type).getUnreadCount();
        }
        return total;
    }

    public void incrementUnreadCount(NoticeInfo.NoticeType type) {
        if (type == null) {
            return;
        }
        NoticeStatus status = getStatus(type);
        status.setUnreadCount(status.getUnreadCount() + 1);
        save(type);
    }

    public void clearUnreadCount(NoticeInfo.NoticeType type) {
        if (type == null) {
            return;
        }
        NoticeStatus status = getStatus(type);
        status.setUnreadCount(0);
        status.setUnreadIndicator(false);
        save(type);
    }

    /** Tells the app badge that the unread counts changed. */
    public void onUnreadChanged() {
        SyncManager.getInstance().updateCornerBadge();
    }

    public void clearNotices(NoticeInfo.NoticeType type) {
        if (type == null) {
            return;
        }
        getStatus(type).clearAll(false);
        save(type);
    }

    public void markRead(NoticeInfo item) {
        if (item == null || item.getReadFlag()) {
            return;
        }
        item.setReadFlag(true);
        NoticeInfo.NoticeType type = item.getType();
        if (type != null) {
            NoticeStatus status = getStatus(type);
            if (status.getUnreadCount() > 0) {
                status.setUnreadCount(status.getUnreadCount() - 1);
                save(type);
            }
        }
    }

    public void markAllRead(List<? extends NoticeInfo> items) {
        if (items == null) {
            return;
        }
        for (NoticeInfo item : items) {
            markRead(item);
        }
    }

    public boolean isServePush(NoticeInfo.NoticeType type) {
        return type == null || getStatus(type).getServePush();
    }

    /** A switch changed by the user: kept and marked for upload. */
    public void setServePush(NoticeInfo.NoticeType type, boolean serve) {
        if (type == null) {
            return;
        }
        getStatus(type).setServePush(serve);
        save(type);
        prefs().putBoolean(KEY_CONFIG_SYNC, true);
    }

    /** A switch as the server holds it: kept without marking it for upload. */
    public void setServePush2(NoticeInfo.NoticeType type, boolean serve) {
        if (type == null) {
            return;
        }
        getStatus(type).setServePush(serve);
        save(type);
    }

    public Map<NoticeInfo.NoticeType, Boolean> getServePushMap() {
        Map<NoticeInfo.NoticeType, Boolean> map = new EnumMap<>(NoticeInfo.NoticeType.class);
        for (NoticeInfo.NoticeType type : NoticeInfo.NoticeType.values()) {
            map.put(type, getStatus(type).getServePush());
        }
        return map;
    }

    public boolean hasConfigSyncFlag() {
        return prefs().getBoolean(KEY_CONFIG_SYNC, false);
    }

    public void clearConfigSyncFlag() {
        prefs().putBoolean(KEY_CONFIG_SYNC, false);
    }

    public void setNeedRestore(boolean needRestore) {
        prefs().putBoolean(KEY_NEED_RESTORE, needRestore);
    }

    public boolean isNeedRestore() {
        return prefs().getBoolean(KEY_NEED_RESTORE, false);
    }

    public void saveOfficialNewsTime() {
        prefs().putString(KEY_NEWS_TIME, String.valueOf(System.currentTimeMillis()));
    }

    public void saveTutorialTime() {
        prefs().putString(KEY_TUTORIAL_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /** Cursor of the official news list: the first shown item's time, else the last read time. */
    public long getNewsCursor(NewsInfo firstNews) {
        if (firstNews != null) {
            return firstNews.getCreateTime();
        }
        return parseLong(prefs().getString(KEY_NEWS_TIME, "0"));
    }

    public long getTutorialCursor(TutorialInfo firstTutorial) {
        if (firstTutorial != null) {
            return firstTutorial.getCreateTime();
        }
        return parseLong(prefs().getString(KEY_TUTORIAL_TIME, "0"));
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
