/*
 * Fronts the notice screens: lists of notices, official news and tutorials, view and click
 * reports, and following the user behind a notice. List and report calls go straight to
 * NoticeService with the caller's callbacks. Follow goes through UseOkHttp, and its outcome
 * reaches the FollowListener held by this object. The requesting flag marks a follow in flight
 * from followUser until handleFollowResult runs.
 */
package com.talriza.chat.interaction;

import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.TutorialInfo;
import com.talriza.chat.net.NoticeService;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.request.FollowRequest;

import java.util.Collection;
import java.util.List;

public class NoticeController {
    private UseOkHttp http;
    /**
     * Set when a follow request is sent and cleared when its result arrives.
     */
    private volatile boolean requesting = false;
    private NoticeService noticeService;
    /**
     * Never null after construction. A null argument is replaced by a listener that ignores both
     * events, so handleFollowResult can call it unchecked.
     */
    private FollowListener listener;

    public NoticeController() {
        this(null);
    }

    public NoticeController(FollowListener listener) {
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = new FollowListener() {
                @Override
                public void onFollowResult(NoticeInfo notice, int position) {

                }

                @Override
                public void onFailure(int statusCode, String error) {

                }
            };
        }
        if (http == null) {
            http = new UseOkHttp();
        }

        noticeService = new NoticeService();

    }


    /**
     * Differs from reportClicked only in which of the two id arguments carries notice_id; the
     * other is 0.
     */
    public void reportViewed(NoticeInfo.NoticeType noticeType, long notice_id, DataCallback2<String> callback) {// 展现上报

        noticeService.reportNoticeStatus(noticeType, notice_id, 0, callback, null);
    }

    public void reportClicked(NoticeInfo.NoticeType noticeType, long notice_id, DataCallback2<String> callback) {// 点击上报
        noticeService.reportNoticeStatus(noticeType, 0, notice_id, callback, null);
    }

    public void fetchNotices(NoticeInfo.NoticeType noticeType, int limit, long cursor, DataCallback2<List<NoticeInfo>> callback, ErrorCallback errorCallback) {// 获取消息列表


        noticeService.getNotice(noticeType, limit, cursor, callback, errorCallback);
    }

    /**
     * A null notice returns without touching requesting. This method does not check requesting
     * itself, so callers that want to avoid duplicate follows must consult isRequesting first.
     */
    public void followUser(NoticeInfo notice, final int position) {// 关注操作
        if (notice == null) {
            return;
        }
        String userId = notice.getUserId();

        String requetString = new FollowRequest(userId, true).toJson();
        requesting = true;
        // The lambda captures notice and position so the listener can tell which row was followed;
        // userId goes along as request data.
        http.Follow(requetString, userId, (resultCode, statusCode, info, data, requestData) -> handleFollowResult(notice, position, resultCode, statusCode, info, data, requestData));


    }

    /**
     * Success needs both statusCode 0 and non-null data. For example, statusCode 0 with null data
     * still reports onFailure(0, info). resultCode is not consulted.
     */
    private void handleFollowResult(NoticeInfo notice, int position, int resultCode, int statusCode, String info, Object data, Object requestData) {
        requesting = false;


        if (statusCode == 0 && data != null) {

            listener.onFollowResult(notice, position);
            return;
        }

        listener.onFailure(statusCode, info);

    }

    public void fetchOfficialNews(NewsInfo firstNews, DataCallback2<Collection<NewsInfo>> callback, ErrorCallback errorCallback) {// 获取官方动态列表
        // The cursor is derived by NoticesManager from the first news item the caller already
        // holds.
        long cursor = NoticesManager.getInstance().getNewsCursor(firstNews);
        noticeService.getOfficialNews(cursor, callback, errorCallback);
    }

    public void fetchTutorial(TutorialInfo firstTutorial, DataCallback2<Collection<TutorialInfo>> callback, ErrorCallback errorCallback) {// 获取教程列表
        long cursor = NoticesManager.getInstance().getTutorialCursor(firstTutorial);
        noticeService.getTutorial(cursor, callback, errorCallback);
    }

    /**
     * Reads the volatile flag, so threads other than the one that set it see the current value.
     */
    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Adds the success event to ResultListener's onFailure.
     */
    public interface FollowListener extends ResultListener {
        void onFollowResult(NoticeInfo notice, int position);
    }
}
