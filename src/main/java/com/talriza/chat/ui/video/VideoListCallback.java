/*
 * Receives the outcome of a video list request: a list to show or append, a list with a
 * StatsState, or a failure's code, message and error type.
 */
package com.talriza.chat.ui.video;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.stats.StatsState;

import java.util.List;

public interface VideoListCallback {

    void showVideos(List<AfVideoInfo> list, boolean immediately);

    void appendVideos(List<AfVideoInfo> list, boolean immediately);

    void loadVideos(List<AfVideoInfo> list, StatsState state);

    void onRequestFailed(int code, String message, int errorType);
}
