/*
 * Turns ExoPlayer state changes into playback counters and forwards them to a VideoPlayStatistics
 * instance. playState moves from 1 after start() to 2 while buffering, to 3 when buffering ends,
 * and to 4 after stop() or release(). The time spent in each re-buffer is summed into playTimeMs.
 * Buffer, repeat and buffer-time totals are pushed to the statistics object through its setters.
 * Play, pause and end transitions then make the statistics object start timing or report, using
 * the position, scene and page set on this listener.
 */
package com.talriza.chat.player;

import com.google.android.exoplayer2.Player;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.fragment.StatPage;

public class PlayerStatsListener implements Player.EventListener {

    private VideoPlayStatistics stats = new VideoPlayStatistics();
    /**
     * 播放序号，idle 时重置为1，暂停时递增，stop/release 时清零
     */
    private int sequenceNumber = 0;
    /**
     * 重复播放次数
     */
    private int repeatCount = 0;
    /**
     * 缓冲次数
     */
    private int bufferCount = -1;
    /**
     * 累计缓冲时长
     */
    private long playTimeMs = 0;
    /**
     * Position, scene and page are only set from outside and are passed unchanged into every
     * report.
     */
    private long position = 0;
    private String sceneName;
    private String pageName;
    // 0 未开始，1 已开始，2 缓冲中，3 缓冲结束，4 已停止
    private int playState = 0;
    private long playStartTime = 0;

    public void setRepeatCount(int repeatCount) {
        if (stats != null) {
            stats.setRepeatCount(repeatCount);
        }
    }

    public void setBufferCount(int bufferCount) {
        if (stats != null) {
            stats.setBufferCount(bufferCount);
        }
    }

    public void setPlayTime(long ms) {
        if (stats != null) {
            stats.setPlayTime(ms);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, @Player.State int playbackState) {
        switch (playbackState) {
            // Idle resets the counters so the next session restarts at sequence 1. playState
            // itself changes only if a buffer was in progress.
            case Player.STATE_IDLE:
                // 播放停止
                if (playState == 2) {
                    accumulatePlayTime();
                    playState = 3;
                }
                sequenceNumber = 1;
                repeatCount = 0;
                bufferCount = -1;
                playTimeMs = 0;
                break;
            case Player.STATE_BUFFERING:
                // A buffering state counts only after start() or after a finished buffer; repeated
                // buffering callbacks, or buffering after stop(), are ignored.
                if (playState == 1 || playState == 3) {
                    playState = 2;
                    bufferCount++;
                    // bufferCount starts at -1, so the first buffering after start() brings it to
                    // 0 and is treated as the initial load, which is not timed. Each later one, at
                    // 1, 2 and so on, records a start time and is reported.
                    if (bufferCount > 0) {
                        // 记录本次缓冲开始时间
                        playStartTime = System.currentTimeMillis();

                        setBufferCount(bufferCount);
                    } else {
                        // 第一次缓存
                        playStartTime = 0;
                        playTimeMs = 0;
                    }
                }

                break;
            case Player.STATE_READY:
                if (playState == 2) {
                    accumulatePlayTime();
                    playState = 3;
                }
                // With playWhenReady the statistics begin a playing segment; otherwise ready means
                // paused, and the current segment is reported.
                if (playWhenReady) {
                    // playing     播放中
                    stats.start();
                } else {
                    // paused      停滞
                    stats.onPaused(position, sceneName, pageName);
                    // The first pause of a session sets the sequence to 1 and clears the counters;
                    // each later pause increments it.
                    if (sequenceNumber == 0) {
                        sequenceNumber = 1;
                        repeatCount = 0;
                        bufferCount = -1;
                        playTimeMs = 0;
                    } else {
                        ++sequenceNumber;
                    }
                }
                break;
            case Player.STATE_ENDED:
                // 播放完成
                if (playState == 2) {
                    accumulatePlayTime();
                    playState = 3;
                }
                // The statistics object ignores a second finish in a row, so an ENDED callback
                // followed by stop() or release() reports only once.
                stats.onFinished(position, sceneName, pageName);
                break;
            default:
                break;
        }
    }

    private void accumulatePlayTime() {
        long currentTimeMillis = System.currentTimeMillis();
        // Nothing is added unless a timed buffer is open. Each buffer counts at most 30 s: a
        // 45,000 ms stall adds 30,000, and a 2,000 ms stall adds 2,000.
        if (playStartTime > 0 && currentTimeMillis > playStartTime) {
            // 一次缓冲最长记30s
            playTimeMs += Math.min(currentTimeMillis - playStartTime, 30000L);
            setPlayTime(playTimeMs);
            playStartTime = 0;
        }
    }

    @Override
    public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
        // discontinuity including auto repeat
        if (Player.DISCONTINUITY_REASON_AUTO_TRANSITION == reason) {
            repeatCount++;
            setRepeatCount(repeatCount);
        }
    }

    public void stop() {
        // An open buffer is closed and timed before the final report, so its duration is included.
        if (playState == 2) {
            accumulatePlayTime();
        }
        playState = 4;

        sequenceNumber = 0;
        repeatCount = 0;
        reportEnd();
    }

    private void reportEnd() {
        stats.onFinished(position, sceneName, pageName);
    }

    public void release() {
        if (playState == 2) {
            accumulatePlayTime();
        }
        playState = 4;

        sequenceNumber = 0;
        repeatCount = 0;

        reportEnd();
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void start(AfVideoInfo videoInfo, Long videoDurationMS, StatPage extra) {
        // Each new session reopens the buffer state machine and re-arms the first-buffer exemption
        // before handing the video to the statistics object.
        playState = 1;
        bufferCount = -1;
        playTimeMs = 0;
        stats.begin(videoInfo, videoDurationMS, position, sceneName, pageName, extra);
    }

    public void pause() {
        stats.pauseTiming();
    }

    public void resume() {
        stats.resumeTiming();
    }

    public void syncCachedEvents(boolean played) {
        stats.syncCachedEvents(played);
    }
}
