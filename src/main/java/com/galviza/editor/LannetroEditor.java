/*
 * Implements a clip-based video editor. It keeps a deep-copied array of Clip objects, reads each
 * clip's rotation and frame size, and drives a DoublePlayers instance, a GL surface view and an
 * optional background music player. Player commands are posted to a dedicated HandlerThread, and
 * several callers wait up to 2 s on a CountDownLatch for them to finish. A self-reposting runnable
 * on that thread caches the playback position, clip index and timeline time for the getters. Edit
 * methods rewrite mClips and then reload the players through setPlayerSource, and TimePosition
 * turns a timeline time into a clip index and source offset. init must run first, and most
 * playback calls return -1 until onPlayPrepared sets isInited.
 */
package com.galviza.editor;

import com.google.android.exoplayer2.source.MediaSource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.PlaybackParameters;
import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorListener;
import com.galviza.IEditorTransitionListener;
import com.galviza.LannetroEditorConfig;
import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.AnimationFilter;
import com.galviza.filter.EffectSDKVideoProcessor;
import com.galviza.filter.StickerFilter;
import com.galviza.filter.TransitionFilter;
import com.galviza.filter.VideoFilter;
import com.galviza.utils.Logger;
import com.galviza.utils.RotateHelper;
import com.galviza.utils.SerializationUtils;
import com.galviza.view.LannetroFilterDoubleGLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The clip array and the cached position fields are written both by caller threads and by the
 * player thread. The synchronized edit methods only exclude one another, not the playback methods.
 */
@SuppressWarnings("ALL")
public class LannetroEditor implements IEditor {
    private final String TAG = LannetroEditor.class.getName();
    /**
     * The editor's private clone of the clips. Structural edits replace the whole array instead of
     * resizing it, and getAllClips returns another clone rather than this array.
     */
    private Clip[] mClips;
    /**
     * Created in the constructor, but its players are only built once the surface view's listener
     * fires after init. onDestroy sets it to null on the player thread.
     */
    DoublePlayers mPlayers;
    private final IEditorListener mEditorListener;
    private Context mContext;
    private boolean mEnableBlur;
    /**
     * Path of the static background image. It is cleared when blur is enabled or an animated
     * background loads successfully.
     */
    private String mBackgroundBitmap;
    private String colorBitmap;
    private float mBackgroundRate;
    /**
     * Cached by getSpeed. setSpeed sets it back to null so the next getSpeed call reads the
     * players again.
     */
    private PlaybackParameters mPlaybackParameters;
    /**
     * mPosition is the player's position inside the current clip and mPlayPosition is the timeline
     * time from getPlayTime. The poll loop refreshes both, and resume also refreshes mPosition
     * before it seeks the music.
     */
    private long mPosition, mPlayPosition;
    private int mClipIndex;
    /**
     * Becomes true in onPlayPrepared and false when onDestroy releases the players. Most public
     * playback calls return -1 or false while it is false.
     */
    final AtomicBoolean isInited = new AtomicBoolean(false);
    private int mTransitionEndClip;
    IEditorTransitionListener mTransitionListener;
    /**
     * Reset to 0 each time a transition starts.
     */
    int inTransCount = 0;

    private Random mRandom;
    private int mBackgroundWidth;
    private int mBackgroundHeight;
    String musicPath;
    String mAnimBackground;
    private String musicId;
    /**
     * Music volume reapplied on play and resume and written to the exported config. Its default of
     * 0.5 matches the volumes passed when the music player is first created.
     */
    private float musicVolume = 0.5f;
    /**
     * Offset into the music track that is added to every music seek, so timeline time 0 maps to
     * this point in the song.
     */
    private long musicStartTime;
    /**
     * Last value passed to setVolume. It is only written to the exported config.
     */
    private float originVolume = 0.5f;
    BGMusicPlayer mMusicPlayer;

    /**
     * The clips are cloned and measured before DoublePlayers is built, so the players receive
     * clips that already carry rotation, width and height. Nothing plays until init has run and
     * the players report prepared.
     */
    public LannetroEditor(Clip[] mClips, Context c, IEditorListener listener) {
        this.mClips = SerializationUtils.clone(mClips);
        // Wraps the caller's listener so that music, animated background and transition
        // bookkeeping change before each event is forwarded.
        mEditorListener = new IEditorListener() {
            @Override
            public void onPlayEnd(int playerCode) {

                // When playback ends, the music is stopped, the event is forwarded, and then the
                // shared animated background is stopped if a path is set or the singleton reports
                // state 8.
                if (mMusicPlayer != null && musicPath != null) {
                    mMusicPlayer.stop();
                }
                listener.onPlayEnd(playerCode);
                if (!TextUtils.isEmpty(mAnimBackground) || AnimatedBackground.getInstance().getState()
                        == 8) {
                    AnimatedBackground.getInstance().stop();
                }
            }

            @Override
            public void onPlayStart(int playerCode) {
                listener.onPlayStart(playerCode);
            }

            @Override
            public void onPlayPrepared() {
                // isInited is set before forwarding, so the caller's onPlayPrepared can call play
                // or seek straight away and not be rejected.
                isInited.set(true);
                listener.onPlayPrepared();
            }

            @Override
            public void onPlayError(int playerCode) {
                listener.onPlayError(playerCode);
            }

            @Override
            public void onPlayState(boolean state) {
                listener.onPlayState(state);
            }

            @Override
            public void onTransitionStart(Clip clip, int clipIndex) {
                // The counter is cleared and the players' transition is started on the player
                // thread, like other posted player commands.
                inTransCount = 0;
                runOnPlayerThread(() -> {
                        mPlayers.startTransition();
                    }
                );

                if (mTransitionListener != null) {
                    mTransitionListener.onTransitionStart(clip, clipIndex);
                }
            }

            @Override
            public void onTransitionEnd(Clip clip, int clipIndex) {
                // Clearing the anchor lets getPlayTime latch a new one during the next head
                // transition.
                mTransitionEndPosition = -1;
                if (mTransitionListener != null) {
                    mTransitionListener.onTransitionEnd(clip, clipIndex);
                }
            }

            @Override
            public void onSeekCompleted() {
                if (listener != null) {
                    listener.onSeekCompleted();
                }
            }
        };
        mContext = c;
        for (Clip clip : this.mClips) {
            getVideoInfo(clip);
        }
        mPlayers = new DoublePlayers(c, mEditorListener, Arrays.asList(this.mClips));
        mRandom = new Random();
    }

    /**
     * Reads rotation, width and height with MediaMetadataRetriever and stores them on the clip.
     * The three setters run only after all three values parse, so if anything throws (a bad
     * source, or missing metadata making parseInt fail) the clip keeps its earlier values and the
     * error is only printed. Below API 17, rotation stays 0.
     */
    private void getVideoInfo(Clip clip) {
        int rotationValue = 0, width = 0, height = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(clip.getSource());
            String rotation = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotation = mmr.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                rotationValue = Integer.parseInt(rotation);
            }
            String widthmm = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            width = Integer.parseInt(widthmm);

            String heightmm = mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            height = Integer.parseInt(heightmm);

            clip.setVideoRotation(rotationValue);
            clip.setWidth(width);
            clip.setHeight(height);
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTransitionListener(IEditorTransitionListener listener) {
        mTransitionListener = listener;
        if (mPlayers == null) {
            return;
        }
        if (listener == null) {
            mPlayers.setTransitionLoop(false);
        } else {
            mPlayers.setTransitionLoop(true);
        }
    }

    @Override
    public Clip[] getAllClips() {
        // Returns a fresh clone each time, so changes to the returned clips do not reach the
        // editor.
        return SerializationUtils.clone(mClips);
    }

    /**
     * If no handler exists (before init, or after stopPlayerThread), the runnable is dropped
     * without notice. Callers that wait on a latch then wait out their full timeout.
     */
    final void runOnPlayerThread(Runnable runnable) {
        if (mPlayersHandler != null) {
            mPlayersHandler.post(runnable);
        }
    }

    private Looper mPlayersLooper;
    private Handler mPlayersHandler;
    private LannetroFilterDoubleGLSurfaceView mVGLSurfaceView;
    /**
     * A value of 0 or less disables the limit, because the poll loop only checks it when it is
     * greater than 0.
     */
    private long mMaxPlayDuration;
    /**
     * Set when the poll loop pauses at the limit or a seek lands exactly on it. resume reads it to
     * restart from the beginning.
     */
    private boolean isReachMaxPlayTime;
    private long lastRefreshPosition;

    /**
     * Starts the player HandlerThread and posts a runnable that reposts itself. Once the players
     * are prepared, each tick copies the player position and clip index and recomputes the
     * timeline time. If playback passes mMaxPlayDuration (for example reaching 10000 with a limit
     * of 10000), it pauses video and music, raises the flag and sends onPlayEnd(0) through the
     * wrapper, which also stops the music.
     */
    private void startPlayerThread() {
        final HandlerThread playersThread = new HandlerThread("lannetro-editor-player");
        playersThread.start();
        mPlayersLooper = playersThread.getLooper();
        mPlayersHandler = new Handler(mPlayersLooper);
        mPlayersHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isInited.get()) {
                    mPosition = mPlayers.getPlayPosition();
                    mClipIndex = mPlayers.getPlayWindowIndex();
                    mPlayPosition = getPlayTime();
                    if (mMaxPlayDuration > 0 && isPlaying() &&
                            mPlayPosition >= mMaxPlayDuration) {
                        //超过了最大播放时长
                        mPlayers.pause();

                        if (mMusicPlayer != null && musicPath != null) {
                            mMusicPlayer.pause();
                        }

                        isReachMaxPlayTime = true;

                        if (mEditorListener != null) {
                            mEditorListener.onPlayEnd(0);
                        }
                    }
                }
                // After stopPlayerThread nulls the handler, this check fails and the loop stops
                // reposting itself.
                if (mPlayersHandler != null) {
                    try {
                        // poll the playback position every 30 ms
                        mPlayersHandler.postDelayed(this, 30L);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public int init(GLSurfaceView glSurfaceView) {
        startPlayerThread();

        EffectSDKVideoProcessor processor = new EffectSDKVideoProcessor(mContext);
        processor.setGLView(glSurfaceView);
        if (glSurfaceView instanceof LannetroFilterDoubleGLSurfaceView) {
            mVGLSurfaceView = (LannetroFilterDoubleGLSurfaceView) glSurfaceView;
            mPlayers.setSurfaceView(mVGLSurfaceView);
            if (mPlayersHandler == null) {
                Log.e(TAG, "playerHandler is null");
                return -1;
            }
            mVGLSurfaceView.setVideoProcess(processor);
            mVGLSurfaceView.setLooper(mPlayersLooper);
            mVGLSurfaceView.setViewListener(() -> {
                LannetroEditor.this.runOnPlayerThread(() -> mPlayers.createPlayers());
            });
        } else {
            Log.e(TAG, "surfaceView is not LannetroFilterSurfaceView instance");
            return -1;
        }
        return 0;
    }

    @Override
    public int play() {
        if (!isInited.get()) {
            return -1;
        }

        runOnPlayerThread(() -> {
                mPlayers.play();
                if (!TextUtils.isEmpty(mAnimBackground)) {
                    setAnimatedBackground(mAnimBackground);
                }
            }
        );

        if (mMusicPlayer != null && musicPath != null) {
            mMusicPlayer.startMusicPlayer();
            mMusicPlayer.setVolume(musicVolume);
            mMusicPlayer.play();
        }

        return 0;
    }

    @Override
    public int setMaxPlayDuration(long duration) {
        if (getDuration() < duration) {
            return -1;
        }
        mMaxPlayDuration = duration;
        return 0;
    }

    /**
     * 跳到某个时间
     */
    @Override
    public int seek(final long time) {
        if (mClips == null) {
            return -1;
        }
        if (time == mMaxPlayDuration) {
            //执行到了最大时长
            isReachMaxPlayTime = true;
        } else {
            isReachMaxPlayTime = false;
        }

        int index = new TimePosition(time).index;
        long offset = new TimePosition(time).offset;
        if (index < 0 || offset < 0) {
            return -1;
        }
        _seekTo(index, offset, 0);
        long atime = time + musicStartTime;
        if (mMusicPlayer != null && musicPath != null) {
            mMusicPlayer.seek(atime);
        }
        return 0;
    }

    @Override
    public int seek(long time, int seekMode) {
        if (mClips == null) {
            return -1;
        }
        if (time == mMaxPlayDuration) {
            //执行到了最大时长
            isReachMaxPlayTime = true;
        } else {
            isReachMaxPlayTime = false;
        }

        int index = new TimePosition(time).index;
        long offset = new TimePosition(time).offset;
        if (index < 0 || offset < 0) {
            return -1;
        }
        _seekTo(index, offset, seekMode);
        long atime = time + musicStartTime;
        if (mMusicPlayer != null && musicPath != null) {
            mMusicPlayer.seek(atime);
        }
        return 0;
    }

    @Override
    public int seekTo(int clipIndex, long time) {
        return 0;
    }

    /**
     * Bounds are checked against the clip's source duration. An offset past the clip end, or a
     * call made before the players are prepared, is dropped silently even though the public seek
     * has already returned 0.
     */
    private void _seekTo(final int clipIndex, final long time, int seekMode) {
        if (clipIndex < 0 || clipIndex > mClips.length - 1 || (time < 0 ||
                time > mClips[clipIndex].getDuration())) {
            return;
        }
        if (!isInited.get()) {
            return;
        }
        runOnPlayerThread(() -> mPlayers.seekTo(clipIndex, time, seekMode));
    }

    /**
     * 暂停
     * 同步执行
     */
    @Override
    public int pause() {
        if (!isInited.get()) {
            return -1;
        }
        CountDownLatch countDownLatch = new CountDownLatch(1);
        final int[] statusCode = {0};
        runOnPlayerThread(() -> {
                if (!TextUtils.isEmpty(mAnimBackground) ||
                        AnimatedBackground.getInstance().getState()
                                == 8) {
                    AnimatedBackground.getInstance().stop();
                }
                if (mPlayers != null) {
                    statusCode[0] = mPlayers.pause();
                }
                countDownLatch.countDown();
            }
        );
        try {
            countDownLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "pause DoublePlayers interrupted", e);
        }
        if (mMusicPlayer != null && musicPath != null && statusCode[0] == 0) {
            mMusicPlayer.pause();
        }
        return statusCode[0];
    }

    /**
     * Set through updateFlag. When true, resume continues from the current point even after the
     * play limit was reached.
     */
    private boolean disableSeekWhenResume = false;

    @Override
    public void updateFlag(boolean isFromMain) {
        disableSeekWhenResume = isFromMain;
    }

    /**
     * 继续播放
     *
     * @return 0表示正常
     */
    @Override
    public int resume() {
        if (!isInited.get()) {
            return -1;
        }

        //如果是可以的，这里需要重新seek一下
        boolean seekedToStart = false;
        if (!disableSeekWhenResume) {
            if (isReachMaxPlayTime) {
                seek(0);
                isReachMaxPlayTime = false;
                seekedToStart = true;
            }
        }

        runOnPlayerThread(
                () -> mPlayers.resume());
        if (!TextUtils.isEmpty(mAnimBackground)) {
            setAnimatedBackground(mAnimBackground);
        }

        if (mMusicPlayer != null && musicPath != null) {
            mPosition = mPlayers.getPlayPosition();
            mClipIndex = mPlayers.getPlayWindowIndex();
            mMusicPlayer.seek((seekedToStart ? 0 : getPlayTime()) + musicStartTime);
            mMusicPlayer.setVolume(musicVolume);
            mMusicPlayer.resume();
        }

        return 0;
    }

    /**
     * 停止播放
     */
    @Override
    public int stop() {
        if (!isInited.get()) {
            return -1;
        }
        runOnPlayerThread(() -> mPlayers.stop());
        if (!TextUtils.isEmpty(mAnimBackground)) {
            AnimatedBackground.getInstance().release();
            mAnimBackground = null;
        }

        if (mMusicPlayer != null && musicPath != null) {
            mMusicPlayer.stop();
        }

        return 0;
    }

    @Override
    public long getCurrentPlayPosition() {
        if (mClips == null) {
            return -1;
        }
        if (mClipIndex < 0 || mClipIndex >= mClips.length) {
            return -1;
        }
        long position = 0;
        if (!isInited.get()) {
            return -1;
        }

        if (mClips[mClipIndex] != null && mClips[mClipIndex].isHeadHasTransition()) {
            //播放位置大于片头转场时长时，除去片头转场时长
            if (mPosition > mClips[mClipIndex].getTransitionDuration()) {
                position = mPosition - mClips[mClipIndex].getTransitionDuration();
                return position;
            }
        }
        return mPosition;
    }

    @Override
    public int getCurrentWindowIndex() {
        if (!isInited.get()) {
            return -1;
        }
        return mClipIndex;
    }

    /**
     * Latched position in the incoming clip at the first poll during a head transition. -1 means
     * nothing is latched yet.
     */
    long mTransitionEndPosition = -1;

    /**
     * Timeline time: the play durations of all earlier clips plus the position in the current clip
     * divided by its speed. For example, 4000 for clip 0 at speed 1, plus mPosition 2000 in clip 1
     * at speed 2, gives 5000. A speed of 0 or less gives -1.
     */
    private long getPlayTime() {
        if (mClips == null) {
            return -1;
        }
        if (mClipIndex < 0 || mClipIndex >= mClips.length) {
            return -1;
        }
        final int start = 0;
        long position = 0;
        if (!isInited.get()) {
            return -1;
        }
        for (int i = start; i < mClipIndex; i++) {
            position += getClipPlayDuration(i);
        }
        long maxPosition = position + getClipPlayDuration(mClipIndex);
        float speed = mClips[mClipIndex].getPlaySpeed();
        if (speed <= 0) {
            return -1;
        }
        // While the incoming clip is still within the previous clip's transition length, the first
        // position seen becomes the anchor for this transition.
        if (mClipIndex > 0 && mClipIndex <= mClips.length - 1 &&
                mClips[mClipIndex].isHeadHasTransition() && mPosition < mClips[mClipIndex - 1].getTransitionDuration()) {
            if (mTransitionEndPosition == -1) {
                mTransitionEndPosition = mPosition;
            }
        }
        // With a head transition, only progress past the anchor counts. For example, with an
        // anchor of 120 and mPosition 1120 at speed 1, this adds 1000. The result is capped at the
        // end of the current clip.
        if (mClipIndex > 0 && mClipIndex <= mClips.length - 1 &&
                mClips[mClipIndex].isHeadHasTransition()) {
            if (mPosition > mTransitionEndPosition) {
                position += ((mPosition - mTransitionEndPosition) / speed);

            }
            //当前播放的总时长超过当前片段对应时长上限，总时长等于上限
            if (position > maxPosition) {
                position = maxPosition;
            }
            return position;
        }
        //兼容多段、单段情况：公式为：各段总时长/每段播放速度=播放时长
        position += (mPosition / speed);

        return position;
    }

    /**
     * 表示当前真正播放的总的时长
     * 如果没有设置播放速率，则为总时长
     * 如果有设置播放速率，为总时长/播放速率
     */
    @Override
    public long getCurrentPlayTime() {

        // Returns the timeline time cached by the poll loop rather than computing it again.
        if (mClips == null) {
            return -1;
        }
        if (mClipIndex < 0 || mClipIndex >= mClips.length) {
            return -1;
        }

        if (!isInited.get()) {
            return -1;
        }

        return mPlayPosition;
    }

    /**
     * 获取VskitEditor总时长
     *
     * @return 若出错则返回-1
     */
    @Override
    public long getDuration() {
        long duration = 0;
        for (Clip clip : mClips) {
            float speed = clip.getPlaySpeed();
            if (speed <= 0) {
                return -1;
            }
            duration += (clip.getDuration() / speed);
            //如果有转场，则总的时长需要减去转场的时长
            if (clip.isHeadHasTransition()) {
                duration -= (clip.getTransitionDuration() / speed);
            }

        }
        return duration;
    }

    /**
     * 是否处于播放状态
     *
     * @return true为是，false为否
     */
    @Override
    public boolean isPlaying() {
        // Reads the players' state directly on the calling thread, not through the cache.
        if (!isInited.get()) {
            return false;
        }
        return mPlayers.isPlaying();
    }

    /**
     * 设置主线视频音量
     */
    @Override
    public int setVolume(final float vol) {
        if (!isInited.get()) {
            return -1;
        }
        runOnPlayerThread(() -> {
                if (mPlayers != null) {
                    mPlayers.setVolume(vol);
                }
            }
        );
        if (mClips != null) {
            if (mClipIndex >= 0 && mClipIndex < mClips.length) {
                mClips[mClipIndex].setVolume(vol);
            }
        }
        originVolume = vol;
        return 0;
    }

    /**
     * quitSafely lets messages that are already due run before the looper ends. Removing callbacks
     * and nulling the handler also ends the poll loop and makes later runOnPlayerThread calls
     * no-ops.
     */
    private void stopPlayerThread() {
        if (mPlayersHandler != null) {
            mPlayersHandler.getLooper().quitSafely();
            mPlayersHandler.removeCallbacksAndMessages(null);
            mPlayersHandler = null;
        }
    }

    @Override
    public void onDestroy() {
        if (!TextUtils.isEmpty(mAnimBackground) ||
                AnimatedBackground.getInstance().getState()
                        == 8) {
            AnimatedBackground.getInstance().release();
            mAnimBackground = null;
        }

        CountDownLatch countDownLatch = new CountDownLatch(1);
        runOnPlayerThread(() -> {
                if (mPlayers != null) {
                    mPlayers.releasePlayers();
                    isInited.set(false);
                    mPlayers = null;
                    countDownLatch.countDown();
                }
            }
        );
        try {
            countDownLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "release DoublePlayers interrupted", e);
        } finally {
            stopPlayerThread();
        }

        if (mMusicPlayer != null) {
            mMusicPlayer.releaseMusicPlayer();
        }

        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.onDestroy();
            mVGLSurfaceView = null;
        }
    }

    /**
     * 设置Clips
     *
     * @param clips 传入片段数组
     */

    @Override
    public synchronized void setMediaSources(List<Clip> clips, boolean isRepeat) {
        if (clips == null) {
            return;
        }
        mClips = SerializationUtils.clone(clips
                .toArray(new Clip[0]));

        for (Clip clip : mClips) {
            getVideoInfo(clip);
        }
        CountDownLatch countDownLatch = new CountDownLatch(1);
        runOnPlayerThread(() -> {
            mPlayers.setMediaSources(Arrays.asList(mClips), 0);
            countDownLatch.countDown();
        });
        try {
            countDownLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "wait setMediaSource timeout", e);
        }

        if (mMusicPlayer != null && musicPath != null) {
            mMusicPlayer.setMusicStartTime(musicStartTime);
            mMusicPlayer.startMusicPlayer();
        }


    }

    /**
     * 重新设置当前播放的片段
     */
    private void setPlayerSource(final int index) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        runOnPlayerThread(() -> {

            mPlayers.setMediaSources(Arrays.asList(mClips), index);
            countDownLatch.countDown();
        });


        try {
            countDownLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "wait setMediaSource timeout", e);
        }

        if (mMusicPlayer != null && musicPath != null) {
            mMusicPlayer.setMusicStartTime(musicStartTime);
            mMusicPlayer.startMusicPlayer();
        }
    }

    /**
     * 分割实现时的逻辑是
     * 新增一个Clip，后续的都往后平移一位
     */
    @Override
    public synchronized int addSplit(int clipIndex, long splitPos) {
        if (clipIndex < 0 || clipIndex > mClips.length - 1) {
            return -1;
        }
        float speed = mClips[clipIndex].getPlaySpeed();
        if (speed > 0) {
            splitPos = (long) (splitPos * speed);
        }
        if (splitPos > mClips[clipIndex].getDuration()) {
            return -1;
        }
        Clip clip = mClips[clipIndex];
        Clip clip2;
        try {
            clip2 = clip.deepCopy();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        clip2.setStartTime(clip.getStartTime() + splitPos);
        clip2.setDuration(clip.getDuration() - splitPos);
        //长度设置好以后，要开始处理滤镜的逻辑
        //要把长度大于splitPos的切断，即拆分为两个
        List<VideoFilter> videoFilters = clip2.getVideoFilters();
        Iterator<VideoFilter> iterator = videoFilters.iterator();
        while (iterator.hasNext()) {
            VideoFilter videofilter = iterator.next();
            //对转场的中间处理
            if (videofilter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                // The copy's transition filter is placed again at its new end, using the
                // transition duration copied from the original. This is done before that duration
                // is cleared further down.
                videofilter.setStartTime(clip2.getDuration() - clip2.getTransitionDuration());
            }
            if (videofilter.getType() != VideoFilter.FILTER_TYPE_TRANSITION) {//转场滤镜前面已经处理
                // Filters crossing the cut are rebased to start at 0 in the second half, keeping
                // their remaining length; later filters are moved back by splitPos. Filters that
                // end before the cut are dropped from the second half.
                if (videofilter.getStartTime() + videofilter.getDuration() > splitPos) {
                    // Example: with a split at 4000, a filter spanning 5000..7000 becomes start
                    // 1000 and duration 2000 in the second half.
                    long filterEnd = videofilter.getStartTime() + videofilter.getDuration();
                    long filterStart = Math.max(0L, videofilter.getStartTime() - splitPos);
                    videofilter.setStartTime(filterStart);
                    videofilter.setDuration(filterEnd - splitPos - filterStart);
                } else {
                    iterator.remove();
                }
            }
        }
        // Filters that cross the cut are cut back to end at it in the first half. For example, a
        // filter spanning 3000..6000 with a split at 4000 keeps start 3000 and duration 1000.
        for (VideoFilter videofilter : clip.getVideoFilters()) {
            if (videofilter.getType() != VideoFilter.FILTER_TYPE_TRANSITION && videofilter.getStartTime()
                    + videofilter
                    .getDuration
                            () > splitPos) {
                videofilter.setDuration(splitPos - videofilter.getStartTime());
            }
        }
        clip.setDuration(splitPos);
        //要删除转场滤镜
        iterator = clip.getVideoFilters().iterator();
        while (iterator.hasNext()) {
            VideoFilter filter = iterator.next();
            // Removes transition filters and any filter starting at or after the cut, since those
            // now belong to the second half.
            if (filter.getType() == VideoFilter.FILTER_TYPE_TRANSITION || filter.getStartTime() >= splitPos) {
                iterator.remove();
            }
        }
        // The cut joins the two halves with no transition, so the first half loses its tail
        // transition and the second half loses its head transition.
        clip.setTailHasTransition(false);
        clip.setTransitionDuration(0);
        clip2.setHeadHasTransition(false);
        clip2.setTransitionDuration(0);
        //现在有了clip和clip2，就可以替换原来的数据了
        List<Clip> newList = new ArrayList<>(Arrays.asList(mClips).subList(0, clipIndex));
        newList.add(clip);
        newList.add(clip2);
        newList.addAll(Arrays.asList(mClips).subList(clipIndex + 1, mClips.length));
        mClips = newList.toArray(new Clip[0]);
        // Every clip is measured again, and the players are reloaded at the second half.
        for (Clip clip1 : mClips) {
            getVideoInfo(clip1);
        }
        //替换完数据再重新更新media
        setPlayerSource(clipIndex + 1);

        return 0;
    }

    /**
     * 这里面主要有顺序的问题，Clip1是在前面的，Clip2是在后面的
     */
    @Override
    public synchronized int removeSplit(int clip1Index, int clip2Index) {
        if (clip1Index < 0 || clip1Index > mClips.length - 1) {
            return -1;
        }
        if (clip2Index < 0 || clip2Index > mClips.length - 1) {
            return -1;
        }
        Clip clip1 = mClips[clip1Index];
        Clip clip2 = mClips[clip2Index];
        if (clip2Index != clip1Index + 1) {
            return -1;
        }
        //source如果不相等，则无法进行合并
        if (!clip1.getSource().equals(clip2.getSource())) {
            return -1;
        }
        if (clip1.getStartTime() + clip1.getDuration() != clip2.getStartTime()) {
            return -1;
        }
        //速率保持和主Clip一致;
        clip2.setPlaySpeed(clip1.getPlaySpeed());
        // clip1's duration is extended before clip2's filters are shifted, so the offset added
        // below takes clip2's length back out of the merged length.
        clip1.setDuration(clip1.getDuration() + clip2.getDuration());
        List<VideoFilter> removeFilters = new ArrayList<>();

        List<VideoFilter> clip1Filters = clip1.getVideoFilters();
        List<VideoFilter> clip2Filters = clip2.getVideoFilters();

        for (VideoFilter videoFilter : clip1.getVideoFilters()) {
            if (videoFilter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                removeFilters.add(videoFilter);
            }
        }

        if (removeFilters.size() > 0) {
            clip1Filters.removeAll(removeFilters);
        }

        for (VideoFilter filter : clip2Filters) {
            //对于Clip2的此类滤镜，要进行下偏移和时间修改
            if (filter.getType() == VideoFilter.FILTER_TYPE_ANIMATION) {
                // After the extension, clip1's duration minus clip2's duration equals clip1's old
                // length. In the example, an animation at 500 in clip2 moves to 4500.
                filter.setStartTime(filter.getStartTime() + clip1.getDuration() - clip2.getDuration());
                if (clip2.getPlaySpeed() > 0 && clip1.getPlaySpeed() > 0) {
                    //按速度比例调整时长
                    filter.setDuration((long) (filter.getDuration() * clip2.getPlaySpeed() / clip1.getPlaySpeed()));
                }
                clip1.addVideoFilter(filter);
            }

            // clip2's transition is placed at the end of the merged clip, and a deep copy is added
            // to clip1. If copying fails, the transition is dropped.
            if (filter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                filter.setStartTime(clip1.getDuration() - filter.getDuration());
                VideoFilter videoFilter = null;
                try {
                    videoFilter = filter.deepCopy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (videoFilter != null) {
                    clip1.addVideoFilter(videoFilter);
                }
            }
        }
        // clip2 is removed and the players reload at the merged clip.
        List<Clip> tmpClip = new ArrayList<>(Arrays.asList(mClips));
        tmpClip.remove(clip2Index);
        mClips = tmpClip.toArray(new Clip[0]);
        setPlayerSource(clip1Index);
        return 0;
    }

    @Override
    public synchronized int addClip(Clip clip, int index) {
        if (index < 0 || index > mClips.length) {
            return -1;
        }
        if (clip == null) {
            return -1;
        }

        applyGlobalParamForClip(clip);
        List<Clip> tmpClip = new ArrayList<>(Arrays.asList(mClips));
        getVideoInfo(clip);
        tmpClip.add(index, clip);
        mClips = tmpClip.toArray(new Clip[0]);
        setPlayerSource(index);
        return 0;
    }

    /**
     * 已经设置过的一些全局参数是需要同步参数到新添加的clip里面
     * 主要是背景的一些属性
     */
    private void applyGlobalParamForClip(Clip clip) {
        if (clip != null) {
            if (mClips.length > 0 && mClips[0] != null) {
                clip.setScale(mClips[0].getScale());
                clip.setTranslateX(mClips[0].getTranslateX());
                clip.setTranslateY(mClips[0].getTranslateY());
                clip.setBackgroundEnableBlur(mEnableBlur);
                clip.setBackgroundPic(mBackgroundBitmap);
                clip.setAnimBackground(mAnimBackground);
                clip.setBackgroundWidth(mBackgroundWidth);
                clip.setBackgroundHeight(mBackgroundHeight);
            }
        }
    }

    @Override
    public synchronized int modifyClip(long startTime, long trimDuration, int index) {
        if (index < 0 || index > mClips.length - 1) {
            return -1;
        }
        mClips[index].setStartTime(startTime);
        mClips[index].setDuration(trimDuration);
        for (VideoFilter videoFilter : mClips[index].getVideoFilters()) {
            if (videoFilter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                videoFilter.setStartTime(mClips[index].getDuration() - videoFilter.getDuration());
            }

        }
        setPlayerSource(index);
        return 0;
    }

    @Override
    public synchronized int removeClip(int index) {
        if (index < 0 || index > mClips.length - 1) {
            return -1;
        }
        List<Clip> tmpClip = new ArrayList<>(Arrays.asList(mClips));
        int nextPlayerIndex = index;
        if (index == mClips.length - 1) {
            nextPlayerIndex = index - 1;
        }
        // A tail transition into the next clip no longer has a source, so the next clip's head
        // transition is cleared.
        if (mClips[index].isTailHasTransition() && index < mClips.length - 1) {
            mClips[index + 1].setHeadHasTransition(false);
            mClips[index + 1].setTransitionDuration(0L);
            mClips[index + 1].setTransitionPlaySpeed(1.0f);
        }
        // A head transition means the previous clip holds a transition filter into this clip, so
        // those filters and its tail flag are removed. The shared transition duration is kept
        // while the previous clip still has its own head transition.
        if (mClips[index].isHeadHasTransition() && index > 0) {
            List<VideoFilter> prevTransitions = new ArrayList<>();
            for (VideoFilter videoFilter : mClips[index - 1].getVideoFilters()) {
                if (videoFilter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                    prevTransitions.add(videoFilter);
                }
            }
            mClips[index - 1].getVideoFilters().removeAll(prevTransitions);
            mClips[index - 1].setTailHasTransition(false);
            if (!mClips[index - 1].isHeadHasTransition()) {
                mClips[index - 1].setTransitionDuration(0L);
            }
        }

        tmpClip.remove(index);

        mClips = tmpClip.toArray(new Clip[0]);

        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.clearScreen();
        }
        setPlayerSource(nextPlayerIndex);
        return 0;
    }

    /**
     * 把Clip从fromIndex移到toIndex
     * 如果存在片头转场，移动后其属性会变成无片头转场
     */
    @Override
    public synchronized int moveClip(int fromIndex, int toIndex) {
        int from = fromIndex;
        int to = toIndex;
        if (from < 0 || from > mClips.length - 1) {
            return -1;
        }
        if (to < 0 || to > mClips.length - 1) {
            return -1;
        }
        //位置相同，不需要移动
        if (to == from) {
            return 0;
        }
        List<Clip> tmpClip = new ArrayList<>(Arrays.asList(mClips));
        Clip clip = null;
        try {
            clip = mClips[from].deepCopy();
            if (clip.isHeadHasTransition()) {
                clip.setHeadHasTransition(false);
                clip.setTransitionDuration(0L);
                clip.setTransitionPlaySpeed(1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        if (clip != null) {
            tmpClip.remove(from);
            tmpClip.add(to, clip);
        }
        mClips = tmpClip.toArray(new Clip[0]);
        setPlayerSource(to);
        return 0;
    }

    /**
     * 选择动画滤镜
     *
     * @return 无有效Clip时返回null
     */
    @Override
    public VideoFilter selectAnimationFilter(final int animationType) {
        int index = getCurrentWindowIndex();
        if (mClips == null || index < 0 || index > mClips.length - 1) {
            return null;
        }
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setAnimation(animationType);
            mPlayers.setAnimationStartFromUI(true);

        }
        AnimationFilter effectFilter = new AnimationFilter();
        effectFilter.setStartTime(getCurrentPlayPosition());
        effectFilter.setIndex(UUID.randomUUID().toString());
        effectFilter.setAnimationType(animationType);
        effectFilter.setAnimation(animationType);
        effectFilter.setClipIndex(index);
        effectFilter.setDuration(0l);
        mClips[index].addVideoFilter(effectFilter);
        return effectFilter;
    }

    /**
     * Converts a timeline range into clip positions for setSticker. The per-clip copy result is
     * not passed back, so 0 is returned once the range is valid.
     */
    private int addVideoFilters(VideoFilter newFilter, long startTime, long endTime) {
        if (endTime < startTime) {
            return -1;
        }
        TimePosition startTimePosition = new TimePosition(startTime);
        TimePosition endTimePosition = new TimePosition(endTime);

        final int startClipIndex = startTimePosition.index;
        final long startOffset = startTimePosition.offset;
        final int endClipIndex = endTimePosition.index;
        final long endOffset = endTimePosition.offset;
        if (startClipIndex < 0 || endClipIndex < 0 || startOffset < 0 || endOffset < 0 ||
                endClipIndex < startClipIndex) {
            return -1;
        }
        addVideoFilters(newFilter, startClipIndex, startOffset, endClipIndex, endOffset);
        return 0;
    }

    /**
     * 滤镜添加到某个时间段
     */
    @Override
    public int addVideoFilterAtTime(VideoFilter newFilter, long startTime, long endTime) {
        TimePosition startTimePosition = new TimePosition(startTime);
        TimePosition endTimePosition = new TimePosition(endTime);

        int startClipIndex = startTimePosition.index;
        long startOffset = startTimePosition.offset;
        int endClipIndex = endTimePosition.index;
        long endOffset = endTimePosition.offset;
        if (startClipIndex < 0 || endClipIndex < 0 || startOffset < 0 || endOffset < 0 ||
                endClipIndex < startClipIndex) {
            return -1;
        }
        return addVideoFilters(newFilter, startClipIndex, startOffset, endClipIndex, endOffset);
    }

    /**
     * Adds one deep copy of the filter to each clip from the start clip to the end clip. For
     * example, from clip 1 at 2000 to clip 3 at 1500, with clips of 5000, gives 2000..5000, then
     * 0..5000, then 0..1500. Within a single clip the duration is endOffset − startOffset. A
     * failed copy returns -1, and clips already handled keep their copies.
     */
    private int addVideoFilters(VideoFilter filter, int startClipIndex, long startOffset, int
            endClipIndex, long endOffset) {

        if (endClipIndex < startClipIndex) {
            return -1;
        }
        for (int i = startClipIndex; i <= endClipIndex; i++) {
            try {
                VideoFilter newFilter = filter.deepCopy();
                long start = i == startClipIndex ? startOffset : 0;
                newFilter.setStartTime(start);

                // In source time the intermediate clips span their full length from the
                // start. The last clip ends at endOffset. Each clip gets its own deep copy.
                long duration = i == endClipIndex ? (endOffset - start) : (mClips[i]
                        .getDuration() - start);
                newFilter.setDuration(duration);
                mClips[i].addVideoFilter(newFilter);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

    @Override
    public int stopAnimationFilter(VideoFilter effectFilter) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setAnimation(0);
            mPlayers.setAnimationStartFromUI(false);
        }
        int index = getCurrentWindowIndex();
        long currentTime = getCurrentPlayPosition();
        if (mClips == null || index < 0 || index > mClips.length - 1) {
            return -1;
        }
        VideoFilter fliter = null;
        boolean find = false;
        int fliterIndex = 0;
        long startTime = 0;
        for (int i = 0; i <= index; i++) {
            for (VideoFilter videoFilter : mClips[i].getVideoFilters()) {
                if (videoFilter.getType() == VideoFilter.FILTER_TYPE_ANIMATION && videoFilter.equals
                        (effectFilter)) {
                    fliterIndex = videoFilter.getClipIndex();
                    startTime = videoFilter.getStartTime();
                    fliter = videoFilter;
                    find = true;
                    break;
                }
            }
        }
        if (!find) {
            return -1;
        }
        // Started in an earlier clip: that part runs to its clip's end, middle clips get
        // full-length copies, and the current clip gets 0..currentTime. For example, a start at
        // clip 1, 3000 (clip length 5000), and a stop at clip 3, 1200, gives 2000, then the full
        // length of clip 2, then 1200.
        if (index > fliterIndex) {
            fliter.setDuration(mClips[fliterIndex].getDuration() - startTime);
            for (int i = fliterIndex + 1; i <= index; i++) {
                AnimationFilter newAnimationFilter = new AnimationFilter();
                newAnimationFilter.setStartTime(0l);
                newAnimationFilter.setIndex(fliter.getIndex());
                newAnimationFilter.setAnimationType(fliter.getAnimationType());
                newAnimationFilter.setAnimation(fliter.getAnimationType());
                newAnimationFilter.setClipIndex(i);
                if (i < index) {
                    newAnimationFilter.setDuration(mClips[i].getDuration());
                } else {
                    newAnimationFilter.setDuration(currentTime);
                }
                mClips[i].addVideoFilter(newAnimationFilter);
            }

        } else {
            fliter.setDuration(currentTime - startTime);
        }
        return 0;
    }

    @Override
    public void removeFilter(int id, VideoFilter effectFilter) {
        if (mClips == null) {
            return;
        }
        for (Clip clip : mClips) {
            List<VideoFilter> videoFilters = clip.getVideoFilters();
            List<VideoFilter> tempVideoFilters = new ArrayList<>();
            for (VideoFilter videoFilter : videoFilters) {
                if (videoFilter.getType() == VideoFilter.FILTER_TYPE_ANIMATION && videoFilter.equals
                        (effectFilter)) {
                    tempVideoFilters.add(videoFilter);
                }
            }
            if (tempVideoFilters.size() > 0) {
                videoFilters.removeAll(tempVideoFilters);
            }
        }
    }

    /**
     * Needs a following clip, because the transition draws that clip. Any existing transition on
     * this clip is replaced, and the new one ends with the clip: duration 10000 with an 800
     * transition starts at 9200. The next clip's source, start offset, size and transform are
     * copied into the filter, and both clips are marked and given the shared duration.
     */
    private void addTransitionFilter(int index, int activeTransitionType, long duration) {
        if (mClips == null || index < 0 || index >= mClips.length - 1) {
            return;
        }
        List<VideoFilter> effectVideoFilters = new ArrayList<>();
        for (VideoFilter videoFilter : mClips[index].getVideoFilters()) {
            if (videoFilter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                effectVideoFilters.add(videoFilter);
            }
        }
        if (effectVideoFilters.size() > 0) {
            mClips[index].getVideoFilters().removeAll(effectVideoFilters);
        }


        TransitionFilter transitionFilter = new TransitionFilter();
        transitionFilter.setStartTime(mClips[index].getDuration() - duration);
        transitionFilter.setDuration(duration);
        transitionFilter.setTransitionModel(activeTransitionType);
        transitionFilter.setIndex(UUID.randomUUID().toString());

        mClips[index].addVideoFilter(transitionFilter);
        mClips[index].setTailHasTransition(true);
        mClips[index].setTransitionDuration(duration);
        if (index < mClips.length - 1) {
            transitionFilter.setTransitionFile(mClips[index + 1].getSource());
            transitionFilter.setTransitionOffset(mClips[index + 1].getStartTime());

            transitionFilter.setTransitionToWidth(mClips[index + 1].getWidth());
            transitionFilter.setTransitionToHeight(mClips[index + 1].getHeight());
            transitionFilter.setTransitionMinorTranslateX(mClips[index + 1].getTranslateX());
            transitionFilter.setTransitionMinorTranslateY(mClips[index + 1].getTranslateY());
            transitionFilter.setTransitionMinorRotation(mClips[index + 1].getRotation());
            transitionFilter.setTransitionMinorScale(mClips[index + 1].getScale());
            mClips[index + 1].setHeadHasTransition(true);
            mClips[index + 1].setTransitionDuration(duration);
        }

    }

    /**
     * 获取分段时长
     *
     * @param clipIndex 片段索引
     * @return -1 表示未获取到时长正确值
     */
    @Override
    public long getClipPlayDuration(int clipIndex) {
        if (clipIndex < 0 || clipIndex > mClips.length - 1) {
            return -1;
        }
        long duration = mClips[clipIndex].getDuration();
        if (clipIndex > 0 && mClips[clipIndex].isHeadHasTransition()) {
            duration -= mClips[clipIndex].getTransitionDuration();
        }
        float speed = mClips[clipIndex].getPlaySpeed();
        if (speed > 0) {
            duration = (long) (duration / mClips[clipIndex].getPlaySpeed());
        }
        return duration;
    }

    /**
     * 设置不同转场特效
     *
     * @param filterId 转场滤镜ID
     */
    @Override
    public int addTransitionFilter(int index, String transitionIndex, int filterId, long
            duration) {
        if (mClips == null || index < 0 || index >= mClips.length - 1) {
            return -1;
        }
        List<VideoFilter> effectVideoFilters = new ArrayList<>();
        for (VideoFilter videoFilter : mClips[index].getVideoFilters()) {
            if (videoFilter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                effectVideoFilters.add(videoFilter);
            }
        }
        if (effectVideoFilters.size() > 0) {
            mClips[index].getVideoFilters().removeAll(effectVideoFilters);
        }


        TransitionFilter transitionFilter = new TransitionFilter();
        transitionFilter.setStartTime(mClips[index].getDuration() - duration);
        transitionFilter.setDuration(duration);
        transitionFilter.setTransitionModel(filterId);
        transitionFilter.setIndex(transitionIndex);

        mClips[index].addVideoFilter(transitionFilter);
        mClips[index].setTailHasTransition(true);
        mClips[index].setTransitionDuration(duration);
        if (index < mClips.length - 1) {
            transitionFilter.setTransitionFile(mClips[index + 1].getSource());
            transitionFilter.setTransitionOffset(mClips[index + 1].getStartTime());

            transitionFilter.setTransitionToWidth(mClips[index + 1].getWidth());
            transitionFilter.setTransitionToHeight(mClips[index + 1].getHeight());
            transitionFilter.setTransitionMinorTranslateX(mClips[index + 1].getTranslateX());
            transitionFilter.setTransitionMinorTranslateY(mClips[index + 1].getTranslateY());
            transitionFilter.setTransitionMinorRotation(mClips[index + 1].getRotation());
            transitionFilter.setTransitionMinorScale(mClips[index + 1].getScale());
            mClips[index + 1].setHeadHasTransition(true);
            mClips[index + 1].setTransitionDuration(duration);
        }
        return 0;
    }

    @Override
    public int removeTransitionFilter(int index, String filterIndex) {
        if (mClips == null || index < 0 || index > mClips.length - 1) {
            return -1;
        }
        List<VideoFilter> effectVideoFilters = new ArrayList<>();
        for (VideoFilter videoFilter : mClips[index].getVideoFilters()) {
            if (videoFilter.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                effectVideoFilters.add(videoFilter);
            }
        }
        if (effectVideoFilters.size() > 0) {
            mClips[index].getVideoFilters().removeAll(effectVideoFilters);
        }

        mClips[index].setTailHasTransition(false);
        mClips[index].setTransitionDuration(0);
        if (index < mClips.length - 1) {
            mClips[index + 1].setHeadHasTransition(false);
            if (!mClips[index + 1].isTailHasTransition()) {
                mClips[index + 1].setTransitionDuration(0);
            }
        }
        return 0;
    }

    /**
     * 基于当前片段应用转场效果，转场时长以duration为准
     */
    @Override
    public int selectTransitionFilter(int activeTransitionType, long duration) {

        if (!isInited.get()) {
            return -1;
        }
        addTransitionFilter(getCurrentWindowIndex(), activeTransitionType, duration);
        return 0;
    }

    /**
     * 获取当前速度
     */
    @Override
    public float getSpeed() {
        if (!isInited.get()) {
            return 1.0f;
        }
        if (mPlaybackParameters == null) {

            CountDownLatch countDownLatch = new CountDownLatch(1);
            runOnPlayerThread(() -> {
                    mPlaybackParameters = mPlayers.getPlaybackParameters();
                    countDownLatch.countDown();
                }
            );

            try {
                countDownLatch.await(30, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, " getSpeed interrupted", e);
            }
        }
        return mPlaybackParameters != null ? mPlaybackParameters.speed : 1.0f;
    }

    /**
     * 设置当前播放速度
     *
     * @param speed 必须大于0.0f
     */
    @Override
    public int setSpeed(int index, float speed) {
        if (!isInited.get()) {
            return -1;
        }
        if (speed <= 0) {
            return -1;
        }

        runOnPlayerThread(() -> mPlayers.setSpeed(speed));
        mPlaybackParameters = null;
        if (!TextUtils.isEmpty(mAnimBackground)) {
            AnimatedBackground.getInstance().setSpeed(speed);
        }
        //流水线设置速度
        if (mClips == null || index < 0 || index >= mClips.length) {
            return -1;
        }

        mClips[index].setPlaySpeed(speed);
        //对转场滤镜进行判断
        if (mClips[index].isTailHasTransition() && index < mClips.length - 1) {
            mClips[index].setTransitionPlaySpeed(speed);
            mClips[index + 1].setTransitionPlaySpeed(speed);

        }
        return 0;
    }

    /**
     * 获取片段播放速度
     *
     * @param index 片段索引
     * @return 返回片段播放速度
     */
    @Override
    public float getClipSpeed(int index) {
        // Out of range gives -1, which callers can tell apart from any valid positive speed.
        if (index < 0 || index > mClips.length - 1) {
            return -1f;
        }
        if (mClips[index] == null) {
            return -1f;
        }
        return mClips[index].getPlaySpeed();
    }

    /**
     * 提供一个不带返回值的接口
     */
    @Override
    public void setSpeed(float speed) {
        // Uses the clip index cached by the poll loop.
        setSpeed(mClipIndex, speed);
    }

    /**
     * 对指定片段设置旋转
     *
     * @param index   修改旋转角度的片段索引
     * @param degrees 旋转角度
     */
    @Override
    public int setRotation(int index, float degrees) {
        if (mClips == null || index < 0 || index > mClips.length - 1) {
            return -1;
        }
        final Clip clip = mClips[index];
        clip.setRotation(degrees);
        if (clip.getBackgroundWidth() == 0 || clip.getBackgroundHeight() == 0) {
            Log.w("TS/edit", "必须先设置 背景大小 setBackgroundSize");
            return -1;
        }

        //给一个中心点，我要知道的是这个点旋转了多少度后的位置
        if (clip.getTranslateX() != 0.5f || clip.getTranslateY() != 0.5f) {
            //表示当前坐标不在中心点
            PointF pointF = RotateHelper.countCenterXYAfterRotate(clip
                    .getBackgroundWidth(), clip.getBackgroundHeight(), new PointF(clip
                    .getTranslateX(), clip.getTranslateY()), degrees
            );
            Logger.d(String.format(Locale.getDefault(), "旋转后新的位置:[%f,%f]", pointF.x, pointF.y));
            //中心点对应的位置也要修改了,因为旋转了，外框也是动态变化的
            setTranslate(pointF.x, pointF.y);
        }
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setRotationAngle(degrees);
            return 0;
        }

        return -1;
    }

    /**
     * 设置整个视频快画面大小
     *
     * @param scaleFactor 缩放因子
     */
    @Override
    public int setScale(float scaleFactor) {
        //给Clip设置变换的值
        int index = getCurrentWindowIndex();
        if (mClips == null || index < 0 || index > mClips.length - 1) {

            return -1;
        }
        for (final Clip clip : mClips) {
            clip.setScale(scaleFactor);
        }
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setScaleFactor(scaleFactor);
            return 0;
        }
        return -1;
    }

    /**
     * 设置平滑的位移
     *
     * @param translateX x 位移
     * @param translateY y 位移
     */
    @Override
    public int setTranslate(float translateX, float translateY) {
        // Defaults to a smooth transition.
        return setTranslate(translateX, translateY, true);
    }

    /**
     * 设置位移
     *
     * @param isSmooth 是否平滑过度
     */
    @Override
    public int setTranslate(float translateX, float translateY, boolean isSmooth) {
        //给Clip设置变换的值
        int index = getCurrentWindowIndex();
        if (mClips == null || index < 0 || index > mClips.length - 1) {

            return -1;
        }

        for (final Clip clip : mClips) {
            clip.setTranslateX(translateX);
            clip.setTranslateY(translateY);
        }

        if (mVGLSurfaceView != null) {

            mVGLSurfaceView.setTranslate(translateX, translateY, isSmooth);

            return 0;
        }
        return -1;
    }

    /**
     * 设置背景
     *
     * @param backgroundBitmap bitmap
     */
    @Override
    public int setBackgroundBitmap(String backgroundBitmap) {
        return setBackgroundBitmap(backgroundBitmap, false, true);
    }

    /**
     * 设置背景图片
     *
     * @param backgroundBitmap 背景图资源路径
     * @param isFitXY          是否填充模式
     * @param isGlobal         是否全局生效
     */
    @Override
    public int setBackgroundBitmap(String backgroundBitmap, boolean isFitXY, boolean isGlobal) {
        if (mBackgroundBitmap == null && TextUtils.isEmpty(backgroundBitmap)) {
            return -1;
        }
        if (mVGLSurfaceView != null) {
            if (!TextUtils.isEmpty(mAnimBackground) && !TextUtils.isEmpty(backgroundBitmap)) {
                AnimatedBackground.getInstance().release();
                mAnimBackground = null;
            }
            mVGLSurfaceView.setBackgroundBitmap(backgroundBitmap, isFitXY, isGlobal);
            mBackgroundBitmap = backgroundBitmap;
            mEnableBlur = false;
            mAnimBackground = null;


            for (int i = 0; i < mClips.length; i++) {
                Clip clip = mClips[i];
                clip.setBackgroundEnableBlur(false);
                clip.setAnimBackground(null);
                clip.setBackgroundPic(backgroundBitmap);
            }

            return 0;
        }
        return -1;
    }


    /**
     * 模糊背景，
     *
     * @param enableBlur 是否启用模糊
     * @return -1 表示设置失败，SurfaceView对象未创建成功；
     * 0 表示设置成功;
     */
    @Override
    public int enableBackgroundBlur(boolean enableBlur) {
        return enableBackgroundBlur(enableBlur, true);
    }

    /**
     * 设置模糊背景
     *
     * @param enableBlur 是否启用模糊
     * @param isGlobal   是否是全局生效
     */
    @Override
    public int enableBackgroundBlur(boolean enableBlur, boolean isGlobal) {
        // Setting the current value again is ignored and reports 0. Enabling blur drops the image
        // and animated background. Disabling keeps mBackgroundBitmap but clears every clip's
        // image.
        if (mEnableBlur == enableBlur) {
            Logger.w("enableBackgroundBlur 当前已设置-->" + mEnableBlur + " 忽略本次设置-->" +
                    enableBlur);
            return 0;
        }
        if (mVGLSurfaceView != null) {
            if (!TextUtils.isEmpty(mAnimBackground) && enableBlur) {
                AnimatedBackground.getInstance().release();
                mAnimBackground = null;
            }

            mVGLSurfaceView.setEnableBlur(enableBlur, isGlobal);

            mEnableBlur = enableBlur;

            if (enableBlur) {
                mAnimBackground = null;
                mBackgroundBitmap = null;
            }

            for (Clip clip : mClips) {
                clip.setBackgroundPic(null);
                clip.setAnimBackground(null);
                clip.setBackgroundEnableBlur(enableBlur);
            }
            return 0;
        }
        return -1;
    }

    /**
     * 设置背景大小
     *
     * @param width  宽
     * @param height 高
     */
    @Override
    public int setBackgroundSize(int width, int height) {
        return setBackgroundSize(width, height, false);
    }

    /**
     * The size is stored in every clip and in the editor's fields. Clips added later inherit it,
     * and setRotation needs it to be non-zero.
     */
    @Override
    public int setBackgroundSize(int width, int height, boolean isGlobal) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setBackgroudSize(width, height, isGlobal);
            for (Clip clip : mClips) {
                clip.setBackgroundWidth(width);
                clip.setBackgroundHeight(height);
            }
            mBackgroundWidth = width;
            mBackgroundHeight = height;

            return 0;
        }
        return -1;
    }

    @Override
    public Future<Bitmap> getCurrentFrame() throws ExecutionException, InterruptedException {
        // Returns null when there is no surface view.
        if (mVGLSurfaceView != null) {
            return mVGLSurfaceView.getCurrentFrame();
        }
        return null;
    }

    /**
     * 设置视频画面比例
     */
    @Override
    @Deprecated
    public void setVideoScaleRatio(float x, float y) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setVideoScaleRatio(x, y);
        }
    }

    /**
     * 设置动态背景
     *
     * @param animBackgroundPath GIF文件或序列图根路径
     */
    @Override
    public int setAnimatedBackground(String animBackgroundPath) {
        if (mVGLSurfaceView != null) {
            //相同的背景作判断
            int state =  AnimatedBackground.getInstance().getState();
            if (mAnimBackground!= null && mAnimBackground.equals(animBackgroundPath)
                    && state == 8) {
                //表示是相同的背景，不需要再设置
                Logger.i("重复设置 动态背景");
                return 0;
            }
            boolean isGif = animBackgroundPath.endsWith(".gif") || animBackgroundPath.endsWith
                    (".GIF");
            File file = new File(animBackgroundPath);
            boolean isDirSeqPic = file.exists() && file.isDirectory() ? true : false;
            //确认是传入的背景是Gif或是序列图文件夹
            if (!isGif && !isDirSeqPic) {
                Log.i("TS/bg", "设置的动图背景不是GIF也不是序列图文件夹-->" + animBackgroundPath);
                return -1;
            }
            //根据输入文件的路径设置不同的类型
            int type = isGif ? 1 : 2;
            AnimatedBackground.setAnimBgType(type);

            if (!TextUtils.isEmpty(mAnimBackground)) {
                //先释放资源
                AnimatedBackground.getInstance().release();

                //当切换背景时要对速度做一个判断，判断当前的速度
                int clipIndex = mPlayers.getPlayWindowIndex();
                float speed = mClips[clipIndex].getPlaySpeed();
                Logger.d("TS/bg", String.format(Locale.getDefault(), "当前分段[%d]  speed-->%f", clipIndex, speed));
                AnimatedBackground.getInstance().setSpeed(speed);
            }

            int ret = mVGLSurfaceView.setAnimatedBackground(animBackgroundPath);
            if (ret == 0) {
                mAnimBackground = animBackgroundPath;
                //一旦设置动态背景，模糊和背景图片会失效
                mEnableBlur = false;
                mBackgroundBitmap = null;
                for (Clip clip : mClips) {
                    clip.setBackgroundEnableBlur(false);//取消背景模糊
                    clip.setBackgroundPic(null);//取消背景图片
                    clip.setAnimBackground(animBackgroundPath);//设置动态背景
                }
            }
            return ret;

        }
        return -1;
    }

    /**
     * 把贴纸滤镜添加到某个时间段
     */
    @Override
    public int setSticker(StickerFilter filter, long startTime, long endTime) {
        if (filter.getType() == VideoFilter.FILTER_TYPE_STICKER) {
            filter.setStickerPath(filter.getBitmap());
        } else {
            filter.setStickerPaths(filter.getBitmaps());
        }
        filter.setStickerPos(filter.getPositionX(), filter.getPositionY());

        filter.setStickerScale(filter.getScaleX(), filter.getScaleY());
        filter.setStickerRotate(filter.getRotation());
        return addVideoFilters(filter, startTime, endTime);
    }

    /**
     * Maps a timeline time to a clip index and a source offset inside that clip.
     */
    private class TimePosition {
        private long position;
        private int index;
        private long offset;

        TimePosition(long position) {
            this.position = position;
            this.index = 0;
            this.offset = 0;
            calc();
        }

        /**
         * Each clip spans (duration − head transition) / speed. The walk moves on only while
         * position is strictly past a clip's end, so a boundary time belongs to the earlier clip.
         * For example, with clips of 4000 at speed 1 and 6000 at speed 2 with a 1000 head
         * transition, 5000 gives index 1. A time past the end, or an empty clip list, gives index
         * and offset -1.
         */
        private void calc() {
            long end = 0;
            for (Clip clip : mClips) {
                try {
                    long duration = clip.getDuration();
                    if (clip.isHeadHasTransition()) {
                        duration = clip.getDuration() - clip.getTransitionDuration();
                    }
                    if (position > end + duration / clip.getPlaySpeed()) {
                        end += duration / clip.getPlaySpeed();
                        index++;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (index >= mClips.length) {
                index = -1;
                offset = -1;
                return;
            }
            // Timeline time past the clip's start is turned back into source time. In the example,
            // 1000 × 2 gives 2000.
            offset = (long) ((position - end) * mClips[index].getPlaySpeed());

            if (index > 0 && index < mClips.length) {
                //转场滤镜需要进行重新的计算，如果是头部的转场    offset+=上一个clip的TransitionDuration * 上一个clip的speed
                if (mClips[index].isHeadHasTransition()) {
                    // The incoming clip's source already played during the transition, so that
                    // part is added back: 2000 + 1000 × 1 gives offset 3000.
                    offset += (long) (mClips[index - 1].getTransitionDuration() * mClips[index -
                            1].getTransitionPlaySpeed());
                }
            }
        }

        public long getOffset() {
            return offset;
        }

        public int getIndex() {
            return index;
        }
    }

    @Override
    public void prepareTransition(Clip clip, long currentPlayPosition) {

    }

    /**
     * 用于外部设置背景音乐
     */
    @Override
    public void setBGMusic(final String musicPath, final long startTime, final String musicId) {
        this.musicPath = musicPath;
        musicStartTime = startTime;
        this.musicId = musicId;
        if (mClips != null) {
            mClips[0].setMusicSource(musicPath);
        }
        if (mMusicPlayer == null) {
            mMusicPlayer = new BGMusicPlayer(mContext, this.musicPath, musicStartTime, musicId,
                    0.5f, 0.5f);
        } else {
            mMusicPlayer.stop();
            mMusicPlayer.setMusicPath(this.musicPath);
            mMusicPlayer.setVolume(musicVolume);
            mMusicPlayer.setMusicStartTime(startTime);
        }
    }

    /**
     * 获取背景音乐
     *
     * @return 返回当前背景音乐（地址）
     */
    @Override
    public String getBGMusic() {
        return musicPath;
    }

    /**
     * 启动背景音乐播放器并播放
     */
    @Override
    public void startMusicPlayer() {
        if (mMusicPlayer != null) {
            mMusicPlayer.startMusicPlayer();
            mMusicPlayer.play();
        }
    }

    /**
     * 启动后台音乐播放器，并且在什么时间点启动
     *
     * @param startTime 对应的是背景音乐上的startTime
     */
    @Override
    public void startMusicPlayer(long startTime) {
        // startTime is a position in the song and becomes the offset for later seeks.
        if (mMusicPlayer != null) {
            mMusicPlayer.setMusicStartTime(startTime);
            mMusicPlayer.startMusicPlayer();
            mMusicPlayer.play();
        }
    }

    /**
     * 停止播放背景音乐
     */
    @Override
    public int stopMusicPlayer() {

        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
            return 0;
        }
        return -1;
    }

    /**
     * 仅仅是暂停
     */
    @Override
    public int pauseMusicPlayer() {
        if (mMusicPlayer != null) {
            mMusicPlayer.pause();
            return 0;
        }
        return -1;
    }

    /**
     * 背景音乐跳到endPosition加上音乐起始时间的位置
     */
    @Override
    public int seekMusicPlayer(long endPosition) {

        // Any exception, including the one thrown when no music player exists, is printed, and 0
        // is returned regardless.
        try {
            mMusicPlayer.seek(endPosition + musicStartTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 设置背景音乐的音量
     *
     * @param volume 音量
     */
    @Override
    public int setBGMVolume(float volume) {
        // The volume is also stored on clip 0 and in musicVolume so that it is exported and
        // reapplied on play and resume.
        if (mMusicPlayer != null) {
            mMusicPlayer.setMusicVolume(volume);
            mMusicPlayer.setVolume(volume);
            musicVolume = volume;
        }
        if (mClips != null) {
            musicVolume = volume;
            mClips[0].setMusicVol(volume);
        }
        return 0;
    }

    @Override
    public int attachToPlayer(SurfaceTexture surf, int width, int height) {
        if (mVGLSurfaceView != null) {
            return mVGLSurfaceView.attachToPlayer(surf, width, height);
        }
        return -1;
    }

    @Override
    public int detachFromPlayer(SurfaceTexture surf) {
        if (mVGLSurfaceView != null) {
            return mVGLSurfaceView.detachFromPlayer(surf);
        }
        return -1;
    }

    @Override
    @Deprecated
    public int selectColorFilter(String colorBitmap, boolean isSmooth) {
        return 0;
    }

    @Override
    @Deprecated
    public VideoFilter selectAnimationFilter(int animation, boolean isSmooth) {
        return null;
    }

    @Override
    @Deprecated
    public void stopColorFilter(final int effectFilter) {
    }

    /**
     * 选择颜色滤镜，会在整条流水线生效
     *
     * @param colorBitmap 滤镜素材
     */
    @Override
    public int selectColorFilter(final String colorBitmap) {
        // The path is remembered for export even when no view exists and -1 is returned.
        this.colorBitmap = colorBitmap;
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setColor(colorBitmap);
            return 0;
        }
        return -1;
    }

    @Override
    public String exportToJson() {
        LannetroEditorConfig configFile = new LannetroEditorConfig(
                this.musicPath,
                this.mBackgroundBitmap,
                this.colorBitmap,
                this.mEnableBlur,
                this.mBackgroundRate, mClips);
        return configFile.exportJson();
    }

    @Override
    public void exportToJsonFile(String jsonPath, LannetroEditorConfig lannetroConfig) throws IOException {
        // Adds the music, background, size and play-limit settings. The ratio and output size come
        // from the given config when it is not null.
        LannetroEditorConfig configFile = new LannetroEditorConfig(
                this.musicPath,
                this.mBackgroundBitmap,
                this.colorBitmap,
                this.mEnableBlur,
                this.mBackgroundRate, mClips);
        //增加所需背景音乐添加时需要使用到的信息
        configFile.setBgMusicStartTime(musicStartTime);
        configFile.setBgMusicId(musicId);
        configFile.setBgMusicVolume(musicVolume);
        configFile.setOriginVolume(originVolume);
        configFile.setBackgroundBitmap(mBackgroundBitmap);
        configFile.setAnimBackground(mAnimBackground);
        configFile.setEnableBlur(mEnableBlur);
        configFile.setBackgroundWidth(mBackgroundWidth);
        configFile.setBackgroundHeight(mBackgroundHeight);
        configFile.setMaxPlayDuration(mMaxPlayDuration);//设置最大播放时长

        if (lannetroConfig != null) {
            configFile.setRatioType(lannetroConfig.getRatioType());
            configFile.setOutputWidth(lannetroConfig.getOutputWidth());
            configFile.setOutputHeight(lannetroConfig.getOutputHeight());
        }


        String json = configFile.exportJson();
        // The file is written as UTF-8 and overwritten if it exists. A path that cannot be opened
        // is logged and passed on; other IO errors propagate.
        try (FileOutputStream os = new FileOutputStream(jsonPath)) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public String version() {
        return null;
    }

    /**
     * These overrides return constants without consulting the clips or players.
     */
    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public void setAudioSilence(boolean isSilence) {

    }

    @Override
    public int replay() {
        return 0;
    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public int autoReplay(boolean autoReplay) {
        return 0;
    }

}
