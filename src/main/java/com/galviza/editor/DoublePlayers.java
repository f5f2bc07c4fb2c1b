/*
 * Plays an ordered list of clips back to back with two ExoPlayer instances that take turns: while
 * one player shows the current clip, the other is loaded with the next one, and when the shown
 * player ends, the roles swap. Each clip becomes a ClippingMediaSource over a local file, trimmed
 * to the clip's start and duration. PLAYING_PLAYER and PLAYING_CLIP hold which player and clip are
 * shown and are swapped under the mPingPong lock. Per-frame callbacks read them to switch render
 * surfaces, drive animation and transition progress, and fire transition callbacks. Callers
 * construct the object, call setSurfaceView, then createPlayers, before play, seekTo or the
 * transition calls.
 */
package com.galviza.editor;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.google.android.exoplayer2.video.VideoListener;
import com.galviza.Clip;
import com.galviza.IEditorListener;
import com.galviza.bean.ClipVideoModel;
import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.VideoFilter;
import com.galviza.renderer.gles.core.MatrixState;
import com.galviza.utils.Logger;
import com.galviza.view.LannetroFilterDoubleGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class DoublePlayers {

    private final String TAG = DoublePlayers.class.getSimpleName();
    private List<Clip> mClips;
    /**
     * Lock held whenever the shown player and clip indexes are read or swapped together, so frame
     * and state callbacks never see a player index paired with the wrong clip.
     */
    private final Object mPingPong;
    private LannetroFilterDoubleGLSurfaceView mVGLSurfaceView;
    /**
     * Exactly PLAYER_NUM players, addressed by PING and PONG; entries stay null until
     * createPlayers and become null again after releasePlayers.
     */
    private SimpleExoPlayer[] mPlayers;
    /**
     * One source per clip, at the same index as mClips, so a clip index selects its source
     * directly.
     */
    private List<ClippingMediaSource> mMediaSources;

    private Context mContext;
    private IEditorListener mEditorListener;
    private final int PLAYER_NUM = 2;
    private final int PING = 0;
    private final int PONG = 1;
    /**
     * Index of the player whose output is shown and whose end of stream advances playback.
     */
    private volatile int PLAYING_PLAYER;  //0:ping 1:pong
    private volatile int PLAYING_CLIP;    //0: first video
    /**
     * Per player, the clip index last prepared on it, or -1 when none. STATE_READY with
     * playWhenReady clears the shown player's entry, so each start needs a fresh prepare.
     */
    private int[] mPreparedClip = new int[]{-1, -1};
    /**
     * Set by startTransition and cleared by compareAndSet in onClipPlayEnd or seekTo, so only one
     * of those two paths runs the end-of-transition handling.
     */
    private final AtomicBoolean isInTransition = new AtomicBoolean(false);
    /**
     * Player receiving the incoming clip during a transition; the crossfade in
     * updateFilterProgress raises its volume and lowers the other one.
     */
    private int mTransitionPlayer;
    private volatile long mPosition;
    private volatile boolean isPlaying;
    /**
     * User volume; the crossfade scales both players against it instead of against 1.
     */
    private float mVolume = 1.0f;
    /**
     * Only ever set to true, so onPlayPrepared is reported at most once per instance.
     */
    private boolean mPrepared = false;
    private volatile boolean isSeeking;
    /**
     * Last clip the frame listener set up the view for; -1 forces setup on the next rendered
     * frame.
     */
    private int lastClip = -1;
    /**
     * Set when a transition completes and cleared after onTransitionEnd has been sent on the first
     * frame of the new clip.
     */
    private boolean needTransitionEnd;
    private int mTransitionIndex;
    /**
     * When true, the clip two ahead is not preloaded after a transition ends.
     */
    private boolean mTransitionLoop;
    /**
     * True from startTransition until the transition ends or a seek cancels it. While set,
     * updateFilterProgress drives progress and volumes, and checkFilters stops re-triggering the
     * transition.
     */
    private boolean transitionStartFromUI;
    //为true时动画由UI设置，不从片段滤镜自动读取
    private boolean animationStartFromUI;

    public void setAnimationStartFromUI(boolean animationStartFromUI) {
        this.animationStartFromUI = animationStartFromUI;
    }

    /**
     * Out-of-range indexes are ignored, so asking for the clip after the last one is harmless. The
     * source is loaded paused and recorded in mPreparedClip for startPlayer to check.
     */
    private void preparePlayer(int mPlayer, int clip) {
        if (clip < 0 || clip > mClips.size() - 1) {
            return;
        }
        if (mPlayers[mPlayer] != null) {
            mPlayers[mPlayer].setPlayWhenReady(false);
            mPlayers[mPlayer].prepare(mMediaSources.get(clip));
            mPreparedClip[mPlayer] = clip;
        }
    }

    /**
     * Applies the clip's video geometry and background to the given player's render surface.
     * Background priority is blur, then picture, then animated background, with blur as the
     * fallback.
     */
    private void resetView(int player, int clip) {
        Clip clipModel = mClips.get(clip);
        //video params
        int videoWidth = clipModel.getWidth();
        int videoHeight = clipModel.getHeight();
        int videoRotate = clipModel.getVideoRotation();
        float rotateAngle = clipModel.getRotation();
        float scaleFactor = clipModel.getScale();
        float translateX = clipModel.getTranslateX();
        float translateY = clipModel.getTranslateY();
        //background params
        int bgWidth = clipModel.getBackgroundWidth();
        int bgHeight = clipModel.getBackgroundHeight();
        boolean isBlur = clipModel.isBackgroundEnableBlur();
        String bg = clipModel.getBackgroundPic();
        String animatedBg = clipModel.getAnimBackground();

        // A non-positive video size leaves the view untouched and only logs.
        if (mVGLSurfaceView != null && videoWidth > 0 && videoHeight > 0) {
            mVGLSurfaceView.setRenderSurface(player);
            mVGLSurfaceView.setVideoSize(videoWidth, videoHeight);
            mVGLSurfaceView.setBackgroudSize(bgWidth, bgHeight, false);
            if (isBlur) {     //blur background
                mVGLSurfaceView.setEnableBlur(true, false);
            } else if (!TextUtils.isEmpty(bg)) {   //bg
                mVGLSurfaceView.setBackgroundBitmap(bg, false, false);
            } else if (!TextUtils.isEmpty(animatedBg)) {
                if (AnimatedBackground.getInstance().getState() != 8) {
                    mVGLSurfaceView.setAnimatedBackground(animatedBg, false);
                }
            } else {    // default:blur
                mVGLSurfaceView.setEnableBlur(true, false);
            }
            mVGLSurfaceView.setSourceRotation(videoRotate);   //解码角度
            mVGLSurfaceView.setRotationAngle(rotateAngle, false);
            mVGLSurfaceView.setScaleFactor(scaleFactor, false);
            mVGLSurfaceView.setTranslate(translateX, translateY, false);

        } else {
            Log.e(TAG, "set player view params invalid");
        }
    }

    /**
     * Applies the user volume and the clip's speed to the player without starting it. It is called
     * whenever a player becomes the shown one, so these settings follow the clip.
     */
    private void switchPlayer(int player, int clip) {
        Clip clipModel = mClips.get(clip);
        if (mPlayers[player] != null) {
            mPlayers[player].setVolume(mVolume);
            float speed = clipModel.getPlaySpeed();
            mPlayers[player].setPlaybackParameters(new PlaybackParameters(speed));
            //转换show的player时重新设置速度为当前片段
            animBgSpeedForClip(clip, speed);
        }
    }

    /**
     * The clip index is only logged. The speed goes to the shared animated background if any clip
     * in the list has one, not just this clip.
     */
    private void animBgSpeedForClip(int clip, float speed) {
        boolean hasBg = false;
        for (Clip m : mClips) {
            if (!TextUtils.isEmpty(m.getAnimBackground())) {
                hasBg = true;
                break;
            }
        }
        Logger.d("TS/bg", "切换player-->" + clip);
        if (hasBg) {
            AnimatedBackground.getInstance().setSpeed(speed);
        }
    }

    /**
     * Starts the player only if it was prepared with exactly this clip. Otherwise it logs and
     * returns, leaving playback stopped.
     */
    private void startPlayer(int player, int clip) {
        if (mPreparedClip[player] != clip) {
            Log.e(TAG, "Thread: (" + Thread.currentThread().getName() + ") start player-" + player + " source index " + clip + " but not prepared");
            //debug
            int max = 15;
            int min = 2;
            int index = 0;
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                if (index > min && index < max) {
                    Log.e(TAG, "Thread: (" + Thread.currentThread().getName() + ") startPlayer error: " + stackTraceElement.toString());
                }
                index++;
            }
            return;
        }
        switchPlayer(player, clip);
        mPlayers[player].setPlayWhenReady(true);
    }

    public void setTransitionLoop(boolean loop) {
        this.mTransitionLoop = loop;
    }

    private void resetPlayerState() {
        lastClip = -1;
        isSeeking = false;
    }

    /**
     * Replaces the clip list and rebuilds all sources as the constructor does. It stops both
     * players, clears the prepared markers, then loads the given clip paused on PING as the shown
     * player.
     */
    public void setMediaSources(List<Clip> list, int clip) {
        this.mClips = list;
        resetPlayerState();
        mMediaSources = new ArrayList<>();
        // The retry policy allows at least 3 load retries per source.
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);
        for (Clip clipItem : list) {
            Uri uri = Uri.fromFile(new File(clipItem.getSource()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3)).createMediaSource(MediaItem.fromUri(uri));
            // Clip times are in milliseconds and the clipping bounds in microseconds; start 2000
            // and duration 3000 give a window from 2,000,000 to 5,000,000 µs.
            mMediaSources.add(new ClippingMediaSource(mediaSource, clipItem.getStartTime() * 1000L, clipItem.getStartTime() * 1000L + clipItem.getDuration() * 1000L));
        }
        resetPlayers();
        preparePlayer(PING, clip);
        PLAYING_PLAYER = PING;
        PLAYING_CLIP = clip;
        switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
    }

    /**
     * Builds the sources but no players; createPlayers must run before any playback call.
     */
    public DoublePlayers(Context context, IEditorListener listener, List<Clip> clips) {
        mEditorListener = listener;
        mClips = clips;
        mContext = context;
        mPingPong = new Object();
        mPlayers = new SimpleExoPlayer[PLAYER_NUM];
        mMediaSources = new ArrayList<>();
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);
        for (Clip clipItem : clips) {
            Uri uri = Uri.fromFile(new File(clipItem.getSource()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3)).createMediaSource(MediaItem.fromUri(uri));
            mMediaSources.add(new ClippingMediaSource(mediaSource, clipItem.getStartTime() * 1000L, clipItem.getStartTime() * 1000L + clipItem.getDuration() * 1000L));
        }
    }

    public void setSurfaceView(LannetroFilterDoubleGLSurfaceView surfaceView) {
        mVGLSurfaceView = surfaceView;
    }

    /**
     * One instance per player. State callbacks arrive from both players, so several branches
     * compare the player index against PLAYING_PLAYER.
     */
    private class PlayerEventListener implements Player.EventListener {

        private int player;
        private String name;

        PlayerEventListener(int player, String name) {
            this.player = player;
            this.name = name;
        }

        /**
         * Preloads the clip after the shown one on the other player. Example: with 3 clips and
         * clip 1 playing on PING, PONG prepares clip 2. It skips the last clip, and it skips
         * transitions, where startTransition already prepared the incoming player.
         */
        private void prepareNextPlayer() {
            synchronized (mPingPong) {
                if (PLAYING_CLIP >= mClips.size() - 1) {
                    return;
                }
                if (isInTransition.get()) { //转场期间不准备下一段
                    return;
                }
                int next = (PLAYING_PLAYER + 1) % PLAYER_NUM;
                int clipIndex = (PLAYING_CLIP + 1) % mClips.size();
                preparePlayer(next, clipIndex);
            }
        }

        /**
         * On the last clip, only reports the end. Otherwise it stops the ended player and hands
         * over. After a transition the incoming player is already running, so only the indexes and
         * parameters change. Without a transition, the prepared next player is started.
         */
        private void onClipPlayEnd(int playbackState) {
            synchronized (mPingPong) {
                if (PLAYING_CLIP == mMediaSources.size() - 1) {
                    isPlaying = false;
                    if (mEditorListener != null) {
                        mEditorListener.onPlayEnd(playbackState);
                    }
                } else {
                    // stop(true) resets the ended player so it can be prepared again with another
                    // clip.
                    mPlayers[PLAYING_PLAYER].stop(true);
                    if (isInTransition.compareAndSet(true, false)) {
                        mVGLSurfaceView.setTransitionLink(true);
                        mTransitionIndex = PLAYING_CLIP;
                        mVGLSurfaceView.updateTransitionProgress(1f);
                        mVGLSurfaceView.setTransition(-1, false);
                        transitionStartFromUI = false;
                        //转场结束后预加载下下段
                        if (PLAYING_CLIP + 2 < mClips.size()
                                && !mTransitionLoop) {
                            preparePlayer(PLAYING_PLAYER, PLAYING_CLIP + 2);
                        }
                        //切换第二个播放器'显示'
                        PLAYING_PLAYER = (PLAYING_PLAYER + 1) % PLAYER_NUM;
                        PLAYING_CLIP = (PLAYING_CLIP + 1) % mClips.size();
                        switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
                        //标识转场结束，在下一帧回调onTransitionEnd
                        needTransitionEnd = true;
                        Log.d(TAG, "Thread: (" + Thread.currentThread().getName() + ") Transition play end");
                    } else {
                        // Advances only while playback is marked active; otherwise the shown
                        // indexes stay on the ended clip.
                        if (isPlaying) {
                            PLAYING_PLAYER = (PLAYING_PLAYER + 1) % PLAYER_NUM;
                            PLAYING_CLIP = (PLAYING_CLIP + 1) % mClips.size();
                            startPlayer(PLAYING_PLAYER, PLAYING_CLIP);
                        }
                    }
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Buffering and idle clear isPlaying only when they come from the shown player, so the
            // idle player's own preparation does not affect it.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    if (player == PLAYING_PLAYER) {
                        isPlaying = false;
                    }
                    break;
                case Player.STATE_ENDED:
                    onClipPlayEnd(playbackState);
                    break;
                case Player.STATE_IDLE:
                    if (player == PLAYING_PLAYER) {
                        isPlaying = false;
                    }
                    break;
                case Player.STATE_READY:
                    // The first READY from either player reports onPlayPrepared.
                    if (!mPrepared && mEditorListener != null) {
                        mEditorListener.onPlayPrepared();
                        mPrepared = true;
                    }
                    // isSeeking is set by the discontinuity and seek callbacks; the next READY
                    // clears it and reports completion.
                    if (isSeeking) {
                        isSeeking = false;
                        if (mEditorListener != null) {
                            Logger.i(TAG, "onSeekCompleted----->seek完毕");
                            mEditorListener.onSeekCompleted();
                        }
                    }
                    // Ready while playWhenReady is set means frames are flowing. The shown
                    // player's prepared marker is cleared, and the next clip is preloaded on the
                    // other player.
                    if (playWhenReady) {
                        isPlaying = true;
                        mPreparedClip[PLAYING_PLAYER] = -1;
                        //player第一次开始播放
                        if (mEditorListener != null && PLAYING_CLIP == 0) {
                            mEditorListener.onPlayStart(playbackState);
                        }
                        mVGLSurfaceView.requestRender();
                        prepareNextPlayer();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            String errorMessage = null;
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    errorMessage = name + " Media source exception " + e.getSourceException();
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    errorMessage = name + " Decode exception " + e.getRendererException();
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                default:
                    errorMessage = name + " other exception" + e.getUnexpectedException();
                    break;
            }

            Log.e(TAG, name + " onPlayerError: " + errorMessage);
            isPlaying = false;
            if (mEditorListener != null) {
                mEditorListener.onPlayError(e.type);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Only the two seek-related reasons set isSeeking; the other reasons are ignored.
            switch (reason) {
                case Player.DISCONTINUITY_REASON_SKIP:
                    break;
                case Player.DISCONTINUITY_REASON_SEEK:
                    //seek到请求位置
                    isSeeking = true;
                    Logger.d(TAG, "onPositionDiscontinuity-->seekProcessing");
                    break;
                case Player.DISCONTINUITY_REASON_AUTO_TRANSITION:
                    break;
                case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT:
                    //未能seek到请求位置or seek的位置不精准
                    isSeeking = true;
                    Logger.d(TAG, "onPositionDiscontinuity-->无法seek到请求位置或者seek的位置不精准");
                    break;
                case Player.DISCONTINUITY_REASON_INTERNAL:
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSeekProcessed() {
            isSeeking = true;
        }
    }

    private class PlayerVideoListener implements VideoListener {

        private int index;
        private String name;

        PlayerVideoListener(int index, String name) {
            this.index = index;
            this.name = name;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }

    }

    /**
     * One instance per player. Only the listener for the shown player does any work, so each frame
     * is processed once even while both players decode during a transition.
     */
    class VideoFrameListener implements VideoFrameMetadataListener {

        private int player;
        private int lastClipSetView = -1;

        public VideoFrameListener(int player) {
            this.player = player;
        }

        @Override
        public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
            int player;
            int clip;
            // The player and clip indexes are copied under the lock so they form a consistent pair
            // for the rest of the callback.
            synchronized (mPingPong) {
                player = PLAYING_PLAYER;
                clip = PLAYING_CLIP;
            }

            //当前显示的player才负责同步render & clip & 回调
            if (player == this.player) {
                // lastClip is shared by both listeners, so the first frame after a swap sets up
                // the view once for the new clip.
                if (lastClip != clip) {
                    /*计算参数之前先切render，并设置set view*/
                    mVGLSurfaceView.setRenderSurface(player);
                    lastClip = clip;
                    Logger.w("当前分段-->" + lastClip);
                    mVGLSurfaceView.setSwitchClip(true, mClips.get(clip));
                    /*切换到新分段时回调OnTransitionEnd*/
                    if (needTransitionEnd) {
                        if (mEditorListener != null) {
                            try {
                                // The outgoing clip is deep-copied before it goes to the listener.
                                // An exception there is printed and does not stop frame
                                // processing.
                                mEditorListener.onTransitionEnd(mClips.get(mTransitionIndex).deepCopy(),
                                        mTransitionIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        needTransitionEnd = false;
                    }
                }
                // Microseconds to milliseconds, e.g. 2,500,000 µs becomes 2500; the filters
                // compare it with the clip start plus the filter start, both in ms.
                long lpu = presentationTimeUs / 1000;
                updateFilterProgress(clip, lpu);
                checkFilters(clip, lpu);
            }
        }

    }

    /*根据当前帧时间(ms)更新动画/转场进度*/
    private void updateFilterProgress(int clip, long lpu) {
        // When the UI drives animation, progress is on a timeline across all clips. When the UI
        // started a transition, progress and volume crossfade come from the clip's transition
        // filters.
        List<VideoFilter> filters = mClips.get(clip).getVideoFilters();

        //强制从UI取效果id
        if (animationStartFromUI) {
            /*focus图时：以之前分段总时长加当前分段时间为动画时间*/
            long currentDuration = 0;
            // Example: earlier clips of 3000 and 4000 ms, clip start 1000 and lpu 1500 give 7000 +
            // 500 = 7500 ms of animation time.
            for (int f = 0; f < clip; f++) {
                currentDuration += mClips.get(f).getDuration();
            }
            mVGLSurfaceView.updateAnimation(currentDuration + lpu - mClips.get(clip).getStartTime(), 0);
        } else if (transitionStartFromUI) {
            for (VideoFilter filter : filters) {
                if (filter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                    /*转场图时：当前分段时间&结尾时间在转场中间则更新转场进度*/
                    long startMinus = lpu - (mClips.get(clip).getStartTime() + filter.getStartTime());
                    if (startMinus > 0 && startMinus <= filter.getDuration()) {
                        mVGLSurfaceView.updateTransitionProgress((float) startMinus / filter.getDuration());
                        float pt = (float) (filter.getDuration() - startMinus) / filter.getDuration();
                        //set player Volume if process in transition
                        mPlayers[mTransitionPlayer].setVolume((1 - pt) * mVolume);
                        mPlayers[(mTransitionPlayer + 1) % PLAYER_NUM].setVolume(pt * mVolume);
                    } else if (startMinus > filter.getDuration()) {
                        /*转场动画超过时长：退出转场*/
                        mVGLSurfaceView.updateTransitionProgress(1);
                        mVGLSurfaceView.setTransition(-1, false);
                    }
                }
            }
        }
    }

    /**
     * Runs on each shown frame. An animation filter is active in the window (start, start +
     * duration] after the clip start. A transition filter is active at any time past its start.
     */
    private void checkFilters(int clip, long lpu) {
        List<VideoFilter> videoFilters = mClips.get(clip).getVideoFilters();
        int nextWidth = 0;
        int nextHeight = 0;
        boolean hasAnimation = false;
        for (VideoFilter filter : videoFilters) {
            int type = filter.getType();
            switch (type) {
                case 2: // animation
                    long anim = lpu - (mClips.get(clip).getStartTime() + filter.getStartTime());
                    if (anim > 0 && anim <= filter.getDuration()) {
                        // The animation type and global time are applied here only when the UI is
                        // not driving animation. hasAnimation is set either way, so the reset
                        // below does not run.
                        if (!animationStartFromUI) {
                            long currentDuration = 0;
                            for (int f = 0; f < clip; f++) {
                                currentDuration += mClips.get(f).getDuration();
                            }
                            mVGLSurfaceView.setAnimation(filter.getAnimationType());
                            mVGLSurfaceView.updateAnimation(currentDuration + lpu - mClips.get(clip).getStartTime(), 0);
                        }
                        hasAnimation = true;
                    }
                    break;
                case 5: // transition
                    // On the last clip, the next size stays 0 and the size-less setTransition
                    // below is used.
                    if (clip < mClips.size() - 1) {
                        nextWidth = mClips.get(clip + 1).getWidth();
                        nextHeight = mClips.get(clip + 1).getHeight();
                    }
                    long inTransitionTime = lpu - (mClips.get(clip).getStartTime() + filter.getStartTime());
                    if (inTransitionTime > 0) {
                        // This holds on every frame past the filter start until startTransition
                        // sets transitionStartFromUI, so the callback and setTransition repeat
                        // each frame until then.
                        if (!transitionStartFromUI && !animationStartFromUI && isPlaying) {
                            try {
                                mEditorListener.onTransitionStart(mClips.get(clip).deepCopy(), clip);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (nextWidth > 0 && nextHeight > 0) {
                                mVGLSurfaceView.setTransition(filter.getTransition(), nextWidth, nextHeight, false);
                                //渲染下一个player
                                mVGLSurfaceView.setRenderSurface((PLAYING_PLAYER + 1) % PLAYER_NUM);
                            } else {
                                mVGLSurfaceView.setTransition(filter.getTransition(), false);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        //当前没有动画且动画不是通过UI设置
        if (!hasAnimation && !animationStartFromUI) {
            mVGLSurfaceView.setAnimation(0);
        }
    }

    /**
     * Builds both players with their listeners. With a surface view set, it binds each player's
     * video output and loads clip 0 paused on PING, returning 0. Without one, the players exist
     * but nothing is loaded, and it returns -1.
     */
    public int createPlayers() {

        for (int i = 0; i < PLAYER_NUM; i++) {
            mPlayers[i] = new SimpleExoPlayer.Builder(mContext.getApplicationContext(), new DefaultRenderersFactory(mContext.getApplicationContext()))
                    .setTrackSelector(new DefaultTrackSelector(mContext.getApplicationContext(), new AdaptiveTrackSelection.Factory()))
                    .build();
            mPlayers[i].addListener(new PlayerEventListener(i, String.format(Locale.ENGLISH, "player-%d", i)));
            mPlayers[i].addVideoListener(new PlayerVideoListener(i, String.format(Locale.ENGLISH, "player-%d", i)));
            // Each frame listener knows its own player index, which is how only the shown player's
            // frames drive rendering.
            mPlayers[i].getVideoComponent().setVideoFrameMetadataListener(new VideoFrameListener(i));
        }

        if (null != mVGLSurfaceView) {
            mVGLSurfaceView.setVideoComponent(mPlayers[0].getVideoComponent());
            mVGLSurfaceView.setVideoComponent1(mPlayers[1].getVideoComponent());
            //set first video source but not start playback
            preparePlayer(PING, 0);
            PLAYING_PLAYER = PING;
            PLAYING_CLIP = 0;
            switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
            return 0;
        }

        return -1;
    }

    /**
     * Stops and releases both players and clears the slots; playback needs createPlayers again
     * afterwards.
     */
    public void releasePlayers() {
        for (int i = 0; i < PLAYER_NUM; i++) {
            if (mPlayers[i] != null) {
                mPlayers[i].stop(true);
                mPlayers[i].release();
                mPlayers[i] = null;
            }
        }
    }

    /**
     * Always restarts from clip 0 on PING. It marks every clip unprepared, stops both players,
     * then prepares and starts clip 0 under the lock.
     */
    public void play() {
        if (mClips != null) {
            for (Clip clip : mClips) {
                clip.setPrepared(false);
            }
        }
        for (SimpleExoPlayer player : mPlayers) {
            if (player != null) {
                player.stop(true);
            }
        }

        if (mMediaSources != null) {
            synchronized (mPingPong) {
                PLAYING_CLIP = 0;
                PLAYING_PLAYER = PING;
                if (mPlayers[PLAYING_PLAYER] != null) {
                    mPlayers[PLAYING_PLAYER].prepare(mMediaSources.get(PLAYING_CLIP));
                    mPreparedClip[PLAYING_PLAYER] = PLAYING_CLIP;
                    switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
                    mPlayers[PLAYING_PLAYER].setPlayWhenReady(true);
                }
            }

        }
    }


    /**
     * Stops only the shown player; the other keeps whatever it had prepared.
     */
    public void stop() {
        synchronized (mPingPong) {
            if (mPlayers[PLAYING_PLAYER] != null) {
                mPlayers[PLAYING_PLAYER].stop(true);
                isPlaying = false;
            }
        }
    }

    /**
     * During a transition both players are audible, so both are paused. Always returns 0.
     */
    public int pause() {
        synchronized (mPingPong) {
            if (mPlayers[PLAYING_PLAYER] != null) {
                mPlayers[PLAYING_PLAYER].setPlayWhenReady(false);
                if (isInTransition.get()) {
                    if (mPlayers[(PLAYING_PLAYER + 1) % PLAYER_NUM] != null) {
                        mPlayers[(PLAYING_PLAYER + 1) % PLAYER_NUM].setPlayWhenReady(false);
                    }
                }
                isPlaying = false;
            }
            return 0;
        }
    }

    /**
     * Mirror of pause: during a transition the incoming player is resumed too, keeping the two in
     * step.
     */
    public void resume() {
        synchronized (mPingPong) {
            if (mPlayers[PLAYING_PLAYER] != null) {
                mPlayers[PLAYING_PLAYER].setPlayWhenReady(true);
                if (isInTransition.get()) {
                    if (mPlayers[(PLAYING_PLAYER + 1) % PLAYER_NUM] != null) {
                        mPlayers[(PLAYING_PLAYER + 1) % PLAYER_NUM].setPlayWhenReady(true);
                    }
                }
                isPlaying = true;
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Seeks only the shown player. Any exception is logged and swallowed, so the caller gets no
     * failure signal.
     */
    private void _seekTo(long position, SeekParameters parameters) {
        try {
            mPlayers[PLAYING_PLAYER].setSeekParameters(parameters);
            mPlayers[PLAYING_PLAYER].seekTo(position);
        } catch (Exception e) {
            Log.e(TAG, "Thread: " + Thread.currentThread().getName() + " seekTo exception :" + e);
        }

    }

    /**
     * Stops both players and clears both prepared markers, so startPlayer refuses until something
     * is prepared again.
     */
    private void resetPlayers() {
        for (SimpleExoPlayer player : mPlayers) {
            if (player != null) {
                player.stop(true);
            }
        }
        isPlaying = false;
        mPreparedClip = new int[]{-1, -1};
    }

    /**
     * Flag 0 seeks exactly; any other value goes to the nearest sync frame. A running transition
     * is cancelled first. A seek within the shown clip stays on the same player. Any other clip is
     * loaded paused on PING, then the seek runs.
     */
    public void seekTo(int clip, long position, int flag) {
        SeekParameters parameters;
        // 0: 精确seek，其它: 最近关键帧
        if (flag == 0) {
            parameters = SeekParameters.EXACT;
        } else {
            parameters = SeekParameters.CLOSEST_SYNC;
        }

        // Cancelling pauses both players and puts the shown player's surface back, so the seek
        // never leaves half a crossfade on screen.
        if (isInTransition.compareAndSet(true, false)) {
            mPlayers[0].pause();
            mPlayers[1].pause();
            mVGLSurfaceView.setRenderSurface(PLAYING_PLAYER);
            transitionStartFromUI = false;
            //退出转场模式
            mVGLSurfaceView.updateTransitionProgress(1f);
            mVGLSurfaceView.setTransition(-1);
        }

        // Turned off after every seek; onClipPlayEnd turns it on again when a transition completes
        // normally.
        mVGLSurfaceView.setTransitionLink(false);

        synchronized (mPingPong) {
            if (clip == PLAYING_CLIP) {
                _seekTo(position, parameters);
            } else {
                resetPlayers();
                PLAYING_PLAYER = PING;
                PLAYING_CLIP = clip;
                preparePlayer(PLAYING_PLAYER, PLAYING_CLIP);
                switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
                _seekTo(position, parameters);
            }
        }

    }

    /**
     * Ignored while a transition is running. It expects a clip after the shown one. The other
     * player gets that clip, reusing a preload when mPreparedClip already matches, and starts
     * muted at the current clip's speed, overlapping the end of the shown clip.
     */
    void startTransition() {
        if (isInTransition.get()) {
            return;
        }

        synchronized (mPingPong) {
            transitionStartFromUI = true;
            int player = (PLAYING_PLAYER + 1) % PLAYER_NUM;
            int clip = PLAYING_CLIP + 1;
            //下一个播放器未准备该片段时需要同步准备
            mTransitionPlayer = player;
            if (mPreparedClip[player] != clip) {
                preparePlayer(player, clip);
            }
            isInTransition.set(true);
            Logger.d(String.format(Locale.getDefault(), "转场准备-->当前分段：%d 下一分段：%d",
                    PLAYING_CLIP, clip));
            //转场准备：下一片段信息
            prepareTransition(mClips.get(clip));
            float volume = 0;
            float speed = mClips.get(PLAYING_CLIP).getPlaySpeed();
            // Starts silent; updateFilterProgress raises this volume as the transition progresses.
            mPlayers[player].setVolume(volume);
            mPlayers[player].setPlaybackParameters(new PlaybackParameters(speed));
            mPlayers[player].setPlayWhenReady(true);
        }
    }

    /**
     * Computes how the incoming clip should be placed and scaled and hands that to the view. For
     * 90° or 270° rotation, width and height are passed swapped to the landscape ratio
     * calculation.
     */
    public void prepareTransition(Clip clip) {
        ClipVideoModel.Builder builder = new ClipVideoModel.Builder();
        float rotation = clip.getRotation();
        float[] videoScaleRatio;
        int backgroundWidth = clip.getBackgroundWidth();
        int backgroundHeight = clip.getBackgroundHeight();
        int width = clip.getWidth();
        int height = clip.getHeight();
        float scale = clip.getScale();
        if (rotation == 90 || rotation == 270) {
            videoScaleRatio = MatrixState.calcVideoScaleLandscapeRatio(backgroundWidth,
                    backgroundHeight, height, width, scale);
        } else {
            videoScaleRatio = MatrixState.calcVideoScaleRatio(backgroundWidth,
                    backgroundHeight, width, height, scale);
        }
        Logger.d(String.format(Locale.getDefault(),"prepareTransition-->rotate:%f bg:[%d,%d] video:[%d,%d] scale:%f",
                rotation,backgroundWidth,backgroundHeight,width,height,scale));
        builder.position(clip.getTranslateX(), clip.getTranslateY())
                .rotation(clip.getRotation())
                .videoScaleRatio(videoScaleRatio[0], videoScaleRatio[1]);
        mVGLSurfaceView.prepareTransition(builder.build());
    }

    /**
     * Returns the shown clip's index in the clip list, read under the lock.
     */
    public int getPlayWindowIndex() {
        synchronized (mPingPong) {
            return PLAYING_CLIP;
        }
    }

    /**
     * The last read position is kept in mPosition, so a null shown player returns the last known
     * value instead of failing.
     */
    public long getPlayPosition() {
        synchronized (mPingPong) {
            if (mPlayers[PLAYING_PLAYER] != null) {
                mPosition = mPlayers[PLAYING_PLAYER].getCurrentPosition();
            }
            return mPosition;
        }
    }

    /**
     * Applied to the shown player at once; other players get it through switchPlayer when they are
     * shown.
     */
    public void setVolume(float volume) {
        mPlayers[PLAYING_PLAYER].setVolume(volume);
        this.mVolume = volume;
    }

    /**
     * The speed is also stored in the shown clip, so switchPlayer applies it again the next time
     * that clip is shown.
     */
    public void setSpeed(float speed) {
        mPlayers[PLAYING_PLAYER].setPlaybackParameters(new PlaybackParameters(speed));
        mClips.get(PLAYING_CLIP).setPlaySpeed(speed);
    }

    /**
     * Reflects only the shown player, not the incoming player during a transition.
     */
    public PlaybackParameters getPlaybackParameters() {
        return mPlayers[PLAYING_PLAYER].getPlaybackParameters();
    }

}
