/*
 * Drives a PopularTimeBar from an ExoPlayer Player. Player events call scheduleUpdate, which runs
 * updatePosition on playerHandler, or inline when that handler is null. updatePosition reads the
 * position and playback state there and posts the bar changes to a main-looper handler that is
 * created on first use. The loop keeps going because updatePosition posts updateRunnable back onto
 * the bar with a delay, and updateRunnable calls scheduleUpdate again. Each pass is gated by
 * timeBarEnabled, set from setVideoInfo, and by playWhenReady, set from onIsPlayingChanged;
 * release detaches both listeners and drops pending main-thread posts, after which queued
 * runnables find a null bar and do nothing.
 */
package com.talriza.chat.ui.activity.home.timebar;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.TimeBar;
import com.lannetro.common.me.bean.AfVideoInfo;

/**
 * Keeps a PopularTimeBar in step with a player. Player reads run on playerHandler and view
 * changes on the main looper, and a self-rescheduling update runnable drives the loop.
 */
public final class PopularTimeBarController implements Player.EventListener, TimeBar.OnScrubListener {
    /**
     * Thread on which the player getters run. It may be null, in which case scheduleUpdate calls
     * updatePosition directly on the caller's thread.
     */
    private final Handler playerHandler;
    private final Runnable updateRunnable;

    public PopularTimeBarController(PopularTimeBar timeBar, Player player, Handler playerHandler) {
        this.timeBar = timeBar;
        this.player = player;
        this.playerHandler = playerHandler;
        playWhenReady = true;
        // Loop body: each run re-enters scheduleUpdate. updatePosition posts this same instance
        // onto the bar, which is what lets removeCallbacks(updateRunnable) cancel a pending pass.
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                runScheduleUpdate(PopularTimeBarController.this);
            }
        };
        updateRunnable = runnable;
        // Listeners are attached only when both the bar and the player passed in are non-null; if
        // either is null, neither listener is registered.
        attachListeners();
    }

    /**
     * Static bridges that let the anonymous runnables reach private members through a controller
     * reference.
     */
    public static final void runUpdatePosition(PopularTimeBarController controller) {
        controller.updatePosition();
    }

    public static final void runSetTimeBarEnabled(PopularTimeBarController controller, boolean enabled) {
        controller.setTimeBarEnabled(enabled);
    }

    public static final PopularTimeBar getTimeBar(PopularTimeBarController controller) {
        return controller.timeBar;
    }

    public static final Runnable getUpdateRunnable(PopularTimeBarController controller) {
        return controller.updateRunnable;
    }

    public static final void runScheduleUpdate(PopularTimeBarController controller) {
        controller.scheduleUpdate();
    }

    private PopularTimeBar timeBar;
    private Player player;
    /**
     * Holds the last value from onIsPlayingChanged, not the player's play-when-ready flag. It
     * starts true so the first passes are not skipped.
     */
    private boolean playWhenReady;
    /**
     * Stays false until setTimeBarEnabled runs on the main thread, so updatePosition does nothing
     * until video info with a positive duration has been applied.
     */
    private boolean timeBarEnabled;
    /**
     * Latches once syncDuration applies a known player duration, so later plays do not set it
     * again.
     */
    private boolean durationSet = false;
    private Handler mainHandler;


    /**
     * The bar is enabled only for a positive duration; for example, duration 0 hides the bar and
     * resets its position. The enable step is posted to the main thread, but setDuration runs at
     * once on the caller's thread. A null info changes nothing.
     */
    public final void setVideoInfo(AfVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        setTimeBarEnabledAsync(videoInfo.duration > 0);
        if (timeBar == null) {
            return;
        }
        PopularTimeBar bar = timeBar;
        if (bar == null) {
            return;
        }
        bar.setDuration(videoInfo.duration);
    }

    private final void attachListeners() {
        if (timeBar == null || player == null) {
            return;
        }
        PopularTimeBar bar = timeBar;
        if (bar != null) {
            bar.addListener((TimeBar.OnScrubListener) this);
        }
        Player player = this.player;
        if (player != null) {
            player.addListener((Player.EventListener) this);
        }
        PopularTimeBar bar2 = timeBar;
        if (bar2 != null) {
            // The bar starts out disabled here; setVideoInfo is what later turns it on.
            bar2.setMyEnabled(false);
        }
    }

    /**
     * Detaches from the bar and the player and clears every pending main-handler post. Any
     * updatePosition still queued on playerHandler returns at once because timeBar is now null.
     */
    public final void release() {
        if (timeBar != null) {
            PopularTimeBar bar = timeBar;
            if (bar != null) {
                bar.removeCallbacks(updateRunnable);
            }
            PopularTimeBar bar2 = timeBar;
            if (bar2 != null) {
                bar2.removeListener((TimeBar.OnScrubListener) this);
            }
            timeBar = null;
        }
        if (player != null) {
            Player player = this.player;
            if (player != null) {
                player.removeListener((Player.EventListener) this);
            }
            this.player = null;
        }
        Handler handler = mainHandler;
        if (handler != null) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            mainHandler = null;
        }
    }

    /**
     * Hops to the main looper so the visibility and enabled changes happen there, whatever thread
     * calls setVideoInfo.
     */
    private final void setTimeBarEnabledAsync(boolean enabled) {
        postToMainThread(new Runnable() {
            @Override
            public final void run() {
                runSetTimeBarEnabled(PopularTimeBarController.this, enabled);
            }
        });
    }

    /**
     * Disabling resets the position to 0, hides the bar with GONE and disables it. Enabling makes
     * it VISIBLE and enabled. Both branches do nothing once the bar has been released.
     */
    private final void setTimeBarEnabled(boolean enabled) {
        timeBarEnabled = enabled;
        if (!timeBarEnabled) {
            PopularTimeBar bar = timeBar;
            if (bar != null) {
                if (bar != null) {
                    bar.setPosition(0);
                }
                PopularTimeBar bar2 = timeBar;
                if (bar2 != null) {
                    bar2.setVisibility(View.GONE);
                }
                PopularTimeBar bar4 = timeBar;
                if (bar4 != null) {
                    bar4.setEnabled(false);
                }
                return;
            }
        }
        PopularTimeBar bar5 = timeBar;
        if (bar5 != null) {
            if (bar5 != null) {
                bar5.setVisibility(View.VISIBLE);
            }
            PopularTimeBar bar6 = timeBar;
            if (bar6 != null) {
                bar6.setEnabled(true);
            }
        }
    }

    /**
     * Creates the main-looper handler on first use, and again after release has cleared it.
     */
    private final void postToMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Sends updatePosition to playerHandler so the player getters are called on that thread.
     */
    private final void scheduleUpdate() {
        Handler handler = playerHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    runUpdatePosition(PopularTimeBarController.this);
                }
            });
        } else {
            updatePosition();
        }
    }

    /**
     * One pass of the loop. It returns early if the bar is released, disabled or not playing.
     * Otherwise it reads the position and posts it to the bar, then posts the next updateRunnable
     * unless the player is idle or ended.
     */
    private final void updatePosition() {
        PopularTimeBar bar = timeBar;
        if (bar == null || !timeBarEnabled || !playWhenReady) {
            return;
        }
        Integer state = null;
        long position = 0L;
        if (player != null) {
            Player player = this.player;
            Timeline timeline = null;
            if (player != null) {
                timeline = player.getCurrentTimeline();
            }
            long windowStartTimeMs;
            if (timeline == null || timeline.isEmpty()) {
                windowStartTimeMs = 0;
            } else {
                windowStartTimeMs = C.usToMs(0);
            }
            C.usToMs(0);
            Player player1 = this.player;
            if (player1 != null) {
                position = player1.getCurrentPosition();
            }
            position += windowStartTimeMs;
            Player player3 = this.player;
            if (player3 != null) {
                player3.getBufferedPosition();
            }
        }
        final long targetPosition = position;
        // This removal and the postDelayed below go to the same main handler in order. The stale
        // pending pass is therefore dropped before the next one is queued.
        postToMainThread(new Runnable() {
            @Override
            public final void run() {
                if (getTimeBar(PopularTimeBarController.this) != null) {
                    PopularTimeBar bar = getTimeBar(PopularTimeBarController.this);
                    if (bar != null) {
                        bar.setPosition(targetPosition);
                    }
                    PopularTimeBar bar2 = getTimeBar(PopularTimeBarController.this);
                    if (bar2 != null) {
                        bar2.removeCallbacks(getUpdateRunnable(PopularTimeBarController.this));
                    }
                }
            }
        });
        // A missing player counts as STATE_IDLE (1). Both idle and STATE_ENDED (4) stop the loop
        // without scheduling another pass.
        Player player = this.player;
        if (player == null) {
            state = 1;
        } else if (player != null) {
            state = player.getPlaybackState();
        }
        if ((state != null && state.intValue() == 1) || (state != null && state.intValue() == 4)) {
            return;
        }
        long delayMs;
        // Only a playing player in STATE_READY (3) gets a speed-based delay. Any other state that
        // reaches here, and any speed above 5, uses 100 ms.
        if (player != null && player.isPlaying()) {
            if (state == null || state.intValue() != 3) {
                delayMs = 100;
            } else {
                float playbackSpeed;
                PlaybackParameters playbackParameters;
                Player player3 = this.player;
                if (player3 == null || (playbackParameters = player3.getPlaybackParameters()) == null) {
                    playbackSpeed = 1.0f;
                } else {
                    playbackSpeed = playbackParameters.speed;
                }
                // Very slow playback, at most 0.1x, waits 200 ms.
                if (playbackSpeed <= 0.1f) {
                    delayMs = 200;
                } else if (playbackSpeed <= 5.0f) {
                    // Align the next update with the next media-time boundary
                    long mediaTimeUpdatePeriodMs = 1000 / Math.max(1L, Math.round(1 / playbackSpeed));
                    // Example at 1x: the period is 1000/max(1, round(1)) = 1000, so at position
                    // 2300 the delay is 700. At position 2950 it would be 50, which is under
                    // period/5 = 200, so it becomes 1050. At 0.5x the period is 500, and the delay
                    // is divided by 0.5, which doubles it into wall-clock time.
                    long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (position % mediaTimeUpdatePeriodMs);
                    if (mediaTimeDelayMs < mediaTimeUpdatePeriodMs / 5) {
                        mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                    }
                    if (playbackSpeed != 1.0f) {
                        mediaTimeDelayMs = (long) (mediaTimeDelayMs / playbackSpeed);
                    }
                    delayMs = mediaTimeDelayMs;
                } else {
                    delayMs = 100;
                }
            }
        } else {
            delayMs = 100;
        }
        final long scheduledDelay = delayMs;
        // The bar reschedules updateRunnable after min(delayMs, 50), so any computed delay above
        // 50 ms is shortened to 50.
        postToMainThread(new Runnable() {
            @Override
            public final void run() {
                if (getTimeBar(PopularTimeBarController.this) != null) {
                    PopularTimeBar bar = getTimeBar(PopularTimeBarController.this);
                    if (bar != null) {
                        bar.postDelayed((Runnable) getUpdateRunnable(PopularTimeBarController.this), (long) Math.min(scheduledDelay, 50));
                    }
                }
            }
        });
    }

    /**
     * Timeline, state and discontinuity events each trigger an immediate pass, so the bar catches
     * up without waiting for the timer.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        scheduleUpdate();
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        scheduleUpdate();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        scheduleUpdate();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    /**
     * Starting playback syncs the duration and restarts the loop. Stopping removes the pending
     * updateRunnable from the bar, and the false flag makes any pass already queued return early.
     */
    @Override
    public void onIsPlayingChanged(boolean value) {
        playWhenReady = value;
        if (value) {
            syncDuration();
            scheduleUpdate();
        } else {
            PopularTimeBar bar = timeBar;
            if (bar == null || bar == null) {
                return;
            }
            bar.removeCallbacks(updateRunnable);
        }
    }

    /**
     * Runs on every play until it succeeds. A C.TIME_UNSET duration or a missing bar leaves
     * durationSet false, so the next play tries again.
     */
    private final void syncDuration() {
        if (durationSet) {
            return;
        }
        if (player != null) {
            Player player = this.player;
            long value;
            if (player != null) {
                value = player.getDuration();
            } else {
                // unset time
                value = -9223372036854775807L;
            }
            if (timeBar != null && value != -9223372036854775807L) {
                PopularTimeBar bar = timeBar;
                if (bar != null) {
                    bar.setDuration(value);
                }
                durationSet = true;
            }
        }
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion companion = new Companion();
}
