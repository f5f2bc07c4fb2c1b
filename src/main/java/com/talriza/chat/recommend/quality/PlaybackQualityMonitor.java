/*
 * Watches how long a video spends buffering before playback starts and, if a one-shot timer
 * expires first, asks QualityManagerImpl for an upgrade quality and applies it unless a subclass
 * takes over through shouldSwitchQuality. Player state callbacks drive the flow: the first
 * buffering of a video starts the timer, and reaching READY while playWhenReady is set cancels it
 * and clears the timing state. onVideoChanged resets the per-video counters, and lifecycle events
 * pause the countdown, keeping the unused remainder, and resume it while buffering is still in
 * progress.
 */
package com.talriza.chat.recommend.quality;

import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 播放质量监控器
 * 负责：监控播放缓冲进度，根据缓冲超时判断是否要切换清晰度或者提示切换清晰度
 */
public abstract class PlaybackQualityMonitor implements Player.EventListener  {

    /**
     * Set by onVideoChanged and attached to the applied quality for logging.
     */
    private String videoId;
    /**
     * 定时器启动时间
     */
    private AtomicLong timerStartTime = new AtomicLong();
    /**
     * 当前播放缓冲起始时间
     */
    private AtomicLong playStartTime = new AtomicLong(0L);
    /**
     * 剩余缓冲时间，单位：ms
     */
    private AtomicLong bufferTimeoutMs = new AtomicLong(Integer.MIN_VALUE);
    /**
     * 当前播放的视频，缓冲次数，每个视频从零开始计算
     */
    private int bufferCount = 0;
    /**
     * 副线程上的定时器
     */
    private Disposable timerDisposable;

    public PlaybackQualityMonitor(LifecycleOwner owner) {
        // 观察 Activity 或者 Fragment 生命周期
        observeLifecycle(owner);
    }

    /**
     * 启动播放预加载超时定时器
     * <p>
     * bufferTimeoutMs.get() = 0 表示已经不是第一个视频，或当前视频已经开始播放
     * playStartTime.get() = 0 表示当前视频没有处于缓冲中
     * <p>
     * 触发定时器条件：
     * 1. 清晰度开关打开
     * 2. bufferTimeoutMs.get() 大于 0
     * 3. 没有正在运行的定时器
     */
    private synchronized void scheduleBufferTimeout() {
        // Example: with 3000 ms left and no live timer, a 3000 ms one-shot timer starts, and
        // timerStartTime records the current time so a later pause can subtract the part already
        // waited.
        long timeout = bufferTimeoutMs.get();
        if (QualityManagerImpl.getInstance().isQualityEnabled()  // 清晰度后续还是否要操作
                && timeout > 0                                   // 是否缓冲阈值
                && (timerDisposable == null || timerDisposable.isDisposed())        // 副线程是否已经释放
        ) {
            // cancel 的时候可以减去已经播放的部分
            timerStartTime.set(SystemClock.elapsedRealtime());
            // Observable.timer emits on RxJava's computation scheduler by default, so
            // onBufferTimeout runs off the calling thread; onSubscribe stores the disposable
            // during subscribe, before the emission, so cancelTimer can stop it.
            Observable
                    .timer(timeout, TimeUnit.MILLISECONDS)
                    .take(1L)
                    .subscribe(new Observer<Long>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    timerDisposable = d;
                                }

                                @Override
                                public void onNext(Long aLong) {
                                    onBufferTimeout();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Swallow error
                                }

                                @Override
                                public void onComplete() {
                                }
                            }
                    );
        }
    }

    /**
     * The field is cleared even when the timer was already disposed, so the next scheduling check
     * sees no running timer.
     */
    private void cancelTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = null;
    }

    /**
     * 关联生命周期
     */
    private void observeLifecycle(LifecycleOwner owner) {
        owner.getLifecycle()
                .addObserver((LifecycleEventObserver) (owner1, event) -> onLifecycleChanged(owner1, event));
    }

    private void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            // 进入后台时候，取消预加载超时回调
            // 计算剩余应当预加载时长 = 原剩余时长 - （当前时间戳 - 启动定时器时间戳）
            // 例如：原剩余时长 5 s
            // 1. 进入后台：启动定时器时间戳 = 2s，当前时间戳 = 3s
            // 计算剩余应当预加载时长 = 5 - （3 - 2）= 4 s
            // 2. 回到前台：启动定时器时间戳 = 3s
            // 2. 进入后台：启动定时器时间戳 = 3s，当前时间戳 = 4s
            // 计算剩余应当预加载时长 = 4 - （4 - 3）
            bufferTimeoutMs.set(bufferTimeoutMs.get()  // 原剩余时长
                    - SystemClock.elapsedRealtime() // 当前时间戳
                    + timerStartTime.get()  // 启动定时器时间戳
            );
            cancelTimer();
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            // 处于缓冲过程中，才恢复预加载超时回调
            if (playStartTime.get() > 0) {
                // Resuming starts a timer for the reduced remainder, for example 4000 ms from the
                // pause example above; a remainder of 0 or less starts nothing.
                scheduleBufferTimeout();
            }
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            cancelTimer();
        }
    }

    /**
     * compareAndSet from 0 counts a buffering period once, so repeated BUFFERING callbacks before
     * READY neither recount nor reschedule; only the video's first period, with bufferCount still
     * 0, can start the timer, and later rebuffering only raises the count.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 缓冲开始：开始启动预加载超时回调
        if (playbackState == Player.STATE_BUFFERING && playWhenReady) {
            // 记录缓冲起始时间
            if (playStartTime.compareAndSet(0L, SystemClock.elapsedRealtime())) {
                // 第一次缓冲
                if (bufferCount == 0) {
                    scheduleBufferTimeout();
                }
                // 缓冲次数+1
                onBufferCountChanged(++bufferCount);
            }
        }
        // 播放成功后：销毁预加载超时定时器
        if (playbackState == Player.STATE_READY && playWhenReady) {
            // 记录起播耗时（单位：ms）
            QualityManagerImpl.getInstance().onPlayUrlChanged("起播花费:" + (SystemClock.elapsedRealtime() - playStartTime.get()));
            // Clearing playStartTime lets the next buffering be counted, and zeroing
            // bufferTimeoutMs keeps that rebuffering from scheduling another timeout.
            cancelTimer();
            playStartTime.set(0L);
            bufferTimeoutMs.set(0L);
        }
    }

    /**
     * 真正的预加载超时处理
     */
    private void onBufferTimeout() {
        // The upgrade quality is tagged with switch type 1, the current video id and the mode's
        // initial time, not the remaining time, before it is applied.
        QualityManagerImpl.getInstance().onPlayUrlChanged("起播超时:开始判断是否要切换清晰度/提示切换清晰度");
        Quality newQuality = QualityManagerImpl.getInstance().getUpgradeQuality();
        // 子类返回 true 时由子类自行处理
        if (!shouldSwitchQuality(newQuality)) {
            newQuality.setLogSwitchType(1);
            newQuality.setLogVideoId(videoId);
            newQuality.setLogBufferTime(QualityManagerImpl.getInstance().getModeInitialTime());
            QualityManagerImpl.getInstance().applyPreloadQuality(newQuality);
        }
    }

    /**
     * 缓冲次数变化回调
     */
    public void onBufferCountChanged(int bufferCount) {
        QualityManagerImpl.getInstance().onPlayUrlChanged("缓冲计数:" + bufferCount);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    /**
     * 切换视频操作
     */
    public void onVideoChanged(AfVideoInfo afVideoInfo) {
        // A null video info is recorded as the text "null", and the counters reset so the next
        // buffering counts as this video's first.
        videoId = afVideoInfo == null ? "null" : afVideoInfo.vid;
        bufferCount = 0;
        playStartTime.set(0L);

        // Integer.MIN_VALUE marks that no earlier value replaced the initial one: that call stores
        // the mode's initial time, for example 3000 ms, while later calls store 0, which keeps
        // scheduleBufferTimeout from starting a timer.
        if (bufferTimeoutMs.get() == Integer.MIN_VALUE){
            bufferTimeoutMs.set(QualityManagerImpl.getInstance().getModeInitialTime());
        }else {
            bufferTimeoutMs.set(0L);
        }

        QualityManagerImpl.getInstance().incrementPlayCount(afVideoInfo);
        cancelTimer();
    }

    /**
     * 判断是否需要切换业务
     */
    public boolean shouldSwitchQuality(Quality newQuality) {
        // Returning false means onBufferTimeout applies the upgrade itself.
        return false;
    }
}
