/*
 * Tracks one video's viewing and sends its analytics. begin() stores the video and starts a timer
 * that measures the time until the first start(); that value is sent once as the first-play time
 * on a background executor. Each start()/onPaused() pair adds a playing segment to watchTime.
 * onPaused() and onFinished() send a view report, or a skip report if the video never started, and
 * then reset the counters. syncCachedEvents stores a skip event when a video was left unplayed and
 * deletes the stored events for this video once it has played.
 */
package com.talriza.chat.player;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.glide.UrlStateCache;
import com.talriza.chat.cache.PreloadController;
import com.talriza.chat.room.event.EventUploader;

import java.util.List;

public class VideoPlayStatistics {

    /**
     * Elapsed-realtime mark of the current playing segment; -1 means no segment is open.
     */
    private long playStartTime = -1L;
    private long watchTime = 0L;
    private long accumulatedTime = 0L;
    private AfVideoInfo videoInfo;
    private String videoId = "";
    private StatPage extra;

    // timer
    private long resumeTime = -1L;

    /**
     * Only a starting default; begin() always replaces it.
     */
    private long videoDuration = 5000L;

    private long firstPlayTime = -1L;
    private int state = 0;
    private long playTimeMs;
    private int repeatCount;
    private int bufferCount;
    private long position;
    private String sceneName;
    private String pageName;

    public void start(){
        playStartTime = SystemClock.elapsedRealtime();
        state = 1;
        // firstPlayTime stays -1 until the first start() after begin(), so this branch runs once
        // per video. It freezes the first-play delay and disables the timer so later pause or
        // resume calls cannot restart it.
        if(firstPlayTime == -1L){
            // first play time
            PreloadController.getInstance().registerVideo(videoInfo);
            firstPlayTime = computeWatchTime(); //单位 毫秒
            resumeTime = -1L;
            accumulatedTime = 0L;
            timerEnabled = false;

            // Fields are copied into locals before the task is queued, because onFinished() nulls
            // videoInfo and begin() can overwrite the fields before the executor runs.
            final AfVideoInfo info = videoInfo;
            final long duration = videoDuration;
            final long firstTime = firstPlayTime;
            final long pos = position;
            final String scene = sceneName;
            final String page = pageName;
            final StatPage pageExtra = extra;
            ExecutorManager.getInstance().getNetworkExecutor().submit(()->{
                reportFirstPlay(info, duration, firstTime, pos, scene, page, pageExtra);
            });
        }
    }

    private void reportFirstPlay(AfVideoInfo info, long duration, long firstTime, long pos,
                                 String scene, String page, StatPage pageExtra) {
        EventReporter.getInstance().reportForYouPlayViewStart(info, duration,
                firstTime, pos, scene, page, pageExtra);

        FirebaseAnalytics.getInstance(VshowApplication.getInstance()).logEvent("videoviewed",null);
    }

    private long computeWatchTime(){
        if(resumeTime == -1L){
            return 0L;
        }
        // For example, begin() at 1000 ms, pauseTiming at 1300 ms (accumulated 300), resumeTiming
        // at 2000 ms and a call at 2200 ms give 200 + 300 = 500. While the timer is paused the
        // result is 0.
        return SystemClock.elapsedRealtime() - resumeTime + accumulatedTime;
    }

    private boolean timerEnabled = true;
    public void pauseTiming(){
        if(resumeTime != -1L){
            accumulatedTime = computeWatchTime();
            resumeTime = -1L;
        }
    }

    public void resumeTiming(){
        // After the first start() or a skip report, timerEnabled is false, so resuming has no
        // effect until the next begin().
        if(resumeTime == -1L && timerEnabled){
            resumeTime = SystemClock.elapsedRealtime();
        }
    }

    public void syncCachedEvents(boolean played){
        if(!played){
            if(firstPlayTime == -1L){
                // never played
                String imageUrl = videoInfo == null?"": videoInfo.getCoverUrl();
                boolean imageCached = UrlStateCache.INSTANCE.isSucceeded(imageUrl);

                // Runs only when the video was left unplayed and never started. The skip event is
                // tagged with upload state 5, type 200055 and the process id in timeInMs before
                // EventUploader stores it.
                Event1Min skipEvent = EventReporter.reportSkipView(videoInfo, computeWatchTime(), imageCached,
                        videoDuration, position, sceneName, pageName, true, extra);
                if(skipEvent != null){
                    skipEvent.uploadState = 5;
                    skipEvent.type = 200055;
                    skipEvent.timeInMs = (long)android.os.Process.myPid();
                    EventUploader.getInstance().report(skipEvent);
                }
            }
        }else{
            // Once the video has played, stored events carrying the same two tag values are looked
            // up, and only those whose video_id equals the current vid are deleted.
            List<Event1Min> eventList = EventUploader.getInstance().queryRange(5,
                            200055);
            if(eventList == null || eventList.isEmpty()){
                return;
            }
            for(Event1Min e: eventList){
                if(e == null||videoInfo == null||!TextUtils.equals(e.video_id, videoInfo.vid)){
                    continue;
                }
                EventUploader.getInstance().deleteEvent(e);
            }
        }
    }

    public void setRepeatCount(int count) {
       repeatCount = count;
    }

    public void setBufferCount(int count) {
       bufferCount = count;
    }

    public void setPlayTime(long ms) {
       playTimeMs = ms;
    }

    public void onPaused(long position, String sceneName, String pageName) {

        // Requires a preceding start(); a pause with no open playing segment is logged and
        // dropped.
        if(playStartTime == -1){
            Log.e("VideoPlayStat","statistics is not started yet!");
            return;
        }
        this.position = position;
        this.sceneName = sceneName;
        this.pageName = pageName;
        watchTime = watchTime + (SystemClock.elapsedRealtime() - playStartTime);
        playStartTime = -1;
        // Both branches report and then increment, so playCount is 1 during the first pause report
        // and 2 or more afterwards.
        if(playCount==0) {
            playCount = 1;
            reportPlayback(true);
            playCount+=1;
        } else {
            reportPlayback(true);
            playCount+=1;
        }
        state= 2;
    }

    private int playCount = 0; //当前视频播放计数

    public void onFinished(long position, String sceneName, String pageName) {
        // State 3 is set only here and cleared by begin(), so a second finish in a row cannot
        // report twice.
        if(state == 3){
            // 重复触发 finish了
            return;
        }
        state = 3;
        this.position = position;
        this.sceneName = sceneName;
        this.pageName = pageName;
        reportPlayback(false);
        // Once cleared, any later report before the next begin() passes a null video.
        videoInfo = null;
    }

    private void reportPlayback(boolean pause) {
        if (firstPlayTime == -1L) {
            String imageUrl = videoInfo == null ? "" : videoInfo.getCoverUrl();
            boolean imageCached = UrlStateCache.INSTANCE.isSucceeded(imageUrl);
            EventReporter.reportSkipView(videoInfo, computeWatchTime(), imageCached,
                    videoDuration, position, sceneName, pageName, false, extra);
            resumeTime = -1L;
            accumulatedTime = 0L;
            timerEnabled = false;
        }else{

            if(playStartTime!=-1L){
                watchTime += (SystemClock.elapsedRealtime() - playStartTime);
            }
            // Repeats can push this above 100: 22,500 ms watched of a 15,000 ms video gives 150.
            long watchPercent = (long) ((1f * watchTime / videoDuration) * 100);

            // The first-play time is sent only with the first report after begin() and as 0 in
            // later ones.
            long firstPlayTimeToshow = playCount <= 1 ? firstPlayTime : 0L;

            EventReporter.getInstance().reportVideoView(videoInfo, watchTime, repeatCount,
                    watchPercent, firstPlayTimeToshow, playTimeMs, bufferCount, pause, position,
                    sceneName, pageName, extra);
            AppsFlyerLib.getInstance().logEvent(VshowApplication.getInstance(), "view_view_foryouplayer_page",null);
        }
        // Pause reports keep firstPlayTime and the timer fields; finish reports also clear them.
        reset(pause);
    }

    public void begin(AfVideoInfo videoInfo, Long videoDuration, long position, String sceneName, String pageName, StatPage extra) {
        reset(false);
        state = 0;
        playCount = 0;
        this.position = position;
        this.sceneName = sceneName;
        this.pageName = pageName;
        timerEnabled = true;
        // The first-play timer starts here, so the delay is measured from begin() to the first
        // start().
        resumeTime = SystemClock.elapsedRealtime();
        accumulatedTime = 0L;
        videoId = videoInfo.vid;
        this.extra = extra;
        // Missing or short durations fall back to 15 s: 3000 ms becomes 15,000, while 20,000 ms is
        // kept.
        if(videoDuration == null || videoDuration < 5000L){
            this.videoDuration = 15000L;
        }else{
            this.videoDuration = videoDuration;
        }
        this.videoInfo = videoInfo;
    }

    private void reset(boolean pause) {
        watchTime = 0;
        repeatCount = 0;
        bufferCount = 0;
        playTimeMs = 0;
        // Clearing firstPlayTime here also makes the next start() act as a first play.
        if (!pause) {
            playStartTime = -1L;
            resumeTime = -1L;
            firstPlayTime = -1L;
        }
    }

}
