/*
 * Drives a multi-clip video editing preview. Contiguous clips are merged, wrapped as clipped
 * progressive sources and concatenated into one ExoPlayer timeline, which renders on a dual-input
 * GL surface view. A background HandlerThread owns the master player and the background music
 * player. Public methods post work to that thread and return 0, or -1 when the thread is absent; a
 * few read state back through a CountDownLatch with a short timeout. A 30 ms poll maps the
 * player's merged window and position back to an index and offset in the caller's clip array, and
 * speed, volume, filter, sticker and transform edits are recorded on those Clip objects. Call
 * order is construct, init with the surface view, then play, seek and edit, and finally onDestroy.
 */
package com.galviza.editor;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorListener;
import com.galviza.LannetroEditorConfig;
import com.galviza.filter.AnimationFilter;
import com.galviza.filter.ColorFilter;
import com.galviza.filter.EffectSDKVideoProcessor;
import com.galviza.filter.StickerFilter;
import com.galviza.filter.TransitionFilter;
import com.galviza.filter.VideoFilter;
import com.galviza.view.ViewListener;
import com.galviza.view.LannetroFilterDoubleGLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements IEditor with three ExoPlayer instances: a master player for the concatenated clips, a
 * music player for background audio, and a slave player that feeds the view's second input during
 * transitions.
 */
@Deprecated
public class LannetroEditor2 implements IEditor {
    final String TAG = LannetroEditor2.class.getName();
    private final String version = "0.1.0";
    private Context mContext;

    /**
     * Built and used only on the masterPlayerHandler thread, because ExoPlayer expects calls on
     * the looper of the thread that built it. It is null until the surface is created and again
     * after release.
     */
    private SimpleExoPlayer masterPlayer;
    /**
     * Assigned in init, and only when the view passed in is this dual-input type; many methods
     * skip their view work while it is null.
     */
    private LannetroFilterDoubleGLSurfaceView mVGLSurfaceView;
    /**
     * Cached playback speed. Null means getSpeed must ask the player thread again, and setSpeed
     * clears it after changing the speed.
     */
    private PlaybackParameters mPlaybackParameters;
    /**
     * Shared by both selectAnimationFilter variants; stopAnimationFilter cancels it and sets it to
     * null.
     */
    private Timer mTimer;
    /**
     * Written on the player thread by the position poll and read by mapWindowToClip, hence
     * volatile.
     */
    private volatile int mWindowIndex;
    /**
     * Master position inside the current merged window in ms; set to -1 right after a seek until
     * the next poll reads the player again.
     */
    private volatile long mPosition;
    /**
     * Refreshed on the player thread by _isPlaying and read by isPlaying on the calling thread.
     */
    private volatile boolean isPlaying;
    /**
     * The caller's clips in their unmerged order. Edits such as speed, volume and filters are
     * stored on these objects, indexed by the mapped clip index rather than by the player window.
     */
    private Clip[] mClips;
    private IEditorListener mEditorListener;

    /**
     * Holds one window per merged clip, so its window count can be smaller than mClips.length.
     */
    private ConcatenatingMediaSource mCms;
    private Handler masterPlayerHandler;
    private Looper masterPlayerLooper;
    private SimpleExoPlayer slavePlayer;
    /**
     * Runs on the master player's thread rather than its own, so music and video commands are
     * queued in one order.
     */
    private SimpleExoPlayer musicPlayer;
    /**
     * Kept so play, seek and the error retry can prepare the music again after it was stopped.
     */
    private MediaSource musicMediaSource;
    /**
     * Sum of the unmerged clip durations; merging does not change the sum.
     */
    private long mTotalTime;
    /**
     * Duration in ms of each merged window, kept parallel to the windows of mCms. seek and
     * mapWindowToClip use it to convert between timeline time and window offsets.
     */
    private List<Long> mCmsDuration;
    /**
     * Clip-array index and offset computed by mapWindowToClip from the polled window and position.
     */
    private int mClipIndex;
    private long mClipPosition;
    private Handler slavePlayerHandler;
    private Timer mTransitionTimer;
    /**
     * Last value passed to setVolume, written only into the exported JSON.
     */
    private float originVolume;
    /**
     * Reapplied by resume, because setBGMVolume has no player to act on when it is called before
     * the music player exists.
     */
    private float musicVolume = 1.0f;
    private String musicPath;
    /**
     * Offset into the music file that lines up with timeline position 0; seek adds it to the
     * timeline position.
     */
    private long musicStartTime;
    private String musicId;
    private float mBackgroundRate;
    private String mBackgroundBitmap;
    private String colorBitmap;
    private boolean mEnableBlur;
    private int mBackgroundWidth;
    private int mBackgroundHeight;

    /**
     * Builds the concatenated source from merged clips but creates no player; init and the view's
     * surface callback do that later. The array must hold at least one clip, because mergeClips
     * reads the first element.
     */
    public LannetroEditor2(Clip[] clips, Context context, IEditorListener listener) {
        mContext = context;
        mClips = clips;
        mEditorListener = listener;
        // Sized to the unmerged count; merging only shrinks the list, so every merged index fits.
        MediaSource[] mediaSources = new MediaSource[clips.length];
        // Non-atomic, so each merged clip stays its own window, which seek and mapWindowToClip
        // rely on.
        mCms = new ConcatenatingMediaSource(false);
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory defFactory = new DefaultDataSourceFactory(mContext, userAgent);

        mCmsDuration = new ArrayList<>();
        List<Clip> mClipList = mergeClips(Arrays.asList(clips));
        Log.d(TAG, "---Constructor clips: ---");
        for (int i = 0; i < clips.length; i++) {
            Log.d(TAG, "source: " + clips[i].getSource() + " starttime: " + clips[i].getStartTime() +
                    " duration: " + clips[i].getDuration());

        }
        Log.d(TAG, "---Construct Merge clips: ---");
        for (int i = 0; i < mClipList.size(); i++) {
            Log.d(TAG, "source: " + mClipList.get(i).getSource() + " starttime: " + mClipList.get(i).getStartTime() +
                    " duration: " + mClipList.get(i).getDuration());

        }

        for (int i = 0; i < mClipList.size(); i++) {
            try {
                String sourcePath = mClipList.get(i).getSource();
                String filePath = sourcePath;
                // Sources are local file paths, each wrapped as a file Uri.
                Uri videoUri = Uri.fromFile(new File(filePath));
                Uri uri = videoUri;
                // The policy argument sets the minimum retry count for failed loads.
                mediaSources[i] = new ProgressiveMediaSource.Factory(defFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(MediaItem.fromUri(uri));
                MediaSource mediaSource = mediaSources[i];
                // Converts ms to µs for ClippingMediaSource; for example, start 2000 with duration
                // 1000 clips from 2,000,000 to 3,000,000 µs.
                long startUs = mClipList.get(i).getStartTime() * 1000;
                long endUs = (mClipList.get(i).getStartTime() + mClipList.get(i).getDuration()) * 1000;

                ClippingMediaSource clippingMediaSource = new ClippingMediaSource(mediaSource, startUs, endUs);
                mCms.addMediaSource(clippingMediaSource);
                // A clip whose source throws before this point is skipped in both lists, so
                // windows and durations stay parallel.
                mCmsDuration.add(mClipList.get(i).getDuration());
            } catch (Exception e) {
                Log.e(TAG, "create ConcatenatingMediaSource exception:");

                continue;
            }
        }

        mTotalTime = getTotalTime();

        mRandom = new Random();
    }

    @Override
    public String version() {
        return version;
    }

    /**
     * Adds each clip's declared duration without dividing by its play speed.
     */
    private long getTotalTime() {
        long totalTime = 0;
        for (Clip clip : mClips) {
            totalTime += clip.getDuration();
        }
        return totalTime;
    }

    /**
     * Ends the master thread. Once the handler is null, every public method that posts to it
     * returns -1.
     */
    private void stopPlayerThread() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.getLooper().quitSafely();
            Log.d(TAG, "3.remove handler message");
            // Drops queued work on the master thread, including the self-rescheduling 30 ms poll.
            masterPlayerHandler.removeCallbacksAndMessages(null);
            masterPlayerHandler = null;
        }
    }

    /**
     * Gives the slave player its own looper, so transition work does not queue behind master
     * playback work.
     */
    private void startSlavePlayerThread() {
        HandlerThread slavePlayerThread = new HandlerThread("lannetro-editor-slaveplayer");
        slavePlayerThread.start();
        slavePlayerHandler = new Handler(slavePlayerThread.getLooper());
    }

    private void stopSlavePlayerThread() {
        if (slavePlayerHandler != null) {
            slavePlayerHandler.getLooper().quitSafely();
            slavePlayerHandler.removeCallbacksAndMessages(null);
            slavePlayerHandler = null;
        }
    }

    /**
     * Called from onPlayerError. After 2 s it prepares the concatenation and the music again and
     * starts both, seeking music to its start offset first.
     */
    private void playErrorRetry() {
        Log.d(TAG, "play error retry");
        if (masterPlayerHandler != null) {
            masterPlayerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCms != null && masterPlayer != null) {
                        masterPlayer.prepare(mCms);
                        masterPlayer.setPlayWhenReady(true);
                        if (musicPlayer != null && musicMediaSource != null) {
                            musicPlayer.prepare(musicMediaSource);
                            if (musicStartTime > 0) {
                                musicPlayer.setSeekParameters(SeekParameters.EXACT);
                                musicPlayer.seekTo(musicStartTime);
                            }
                            musicPlayer.setPlayWhenReady(true);
                        }
                    }
                }
            }, 2 * 1000);
        }
    }

    /**
     * Reads the rotation tag on API 17 and above; it returns 0 below that level. It also returns 0
     * when extraction throws, which includes a missing tag, since parseInt(null) throws
     * NumberFormatException.
     */
    private int getVideoRotation(String path) {
        int rotation = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            rotation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) : 0);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Runs on the master thread, posted by createExoPlayer. The player is built before the view
     * check, so an absent view leaves an unattached player with no listeners.
     */
    private void _createExoMediaPlayer(ConcatenatingMediaSource mediaSource) {
        Log.d(TAG, "createExoMediaPlayer: ");
        masterPlayer = new SimpleExoPlayer.Builder(mContext.getApplicationContext(), new DefaultRenderersFactory(mContext.getApplicationContext())).setTrackSelector(new DefaultTrackSelector(mContext.getApplicationContext(), new AdaptiveTrackSelection.Factory())).build();
        if (mVGLSurfaceView == null) {
            Log.e(TAG, "LannetroGLSurfaceView not inited");
            return;
        }
        // Sends master video frames to the view's first input; the slave player uses the second
        // input.
        mVGLSurfaceView.setVideoComponent(masterPlayer.getVideoComponent());

        masterPlayer.addListener(new MediaEventListener());

        if (mediaSource != null) {
            // Prepared paused; playback begins only when play() posts setPlayWhenReady(true).
            masterPlayer.prepare(mediaSource);
            masterPlayer.setPlayWhenReady(false);
        }
        masterPlayer.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (mVGLSurfaceView != null) {
                    // Ignores reports with a zero dimension, so the view keeps its last valid
                    // size.
                    if (width > 0 && height > 0) {
                        mVGLSurfaceView.setVideoSize(width, height);
                    }
                }
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });
        // Fires once prepare has been requested, not when the player reaches the ready state.
        if (mEditorListener != null) {
            mEditorListener.onPlayPrepared();
        }
    }

    /**
     * Reuses an existing slave player and prepares it again with each new source. Volume is forced
     * to 0, so only master and music audio are heard during a transition.
     */
    private void _createSlaveExoPlayer(MediaSource mediaSource, long startPosition, boolean playWhenReady) {
        if (slavePlayer == null) {
            Log.d(TAG, "createSlaveExoPlayer: ");
            slavePlayer = new SimpleExoPlayer.Builder(mContext.getApplicationContext(), new DefaultRenderersFactory(mContext.getApplicationContext())).setTrackSelector(new DefaultTrackSelector(mContext.getApplicationContext(), new AdaptiveTrackSelection.Factory())).build();
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setVideoComponent1(slavePlayer.getVideoComponent());
            }
        }

        if (mediaSource != null) {
            slavePlayer.prepare(mediaSource);
            slavePlayer.setPlayWhenReady(playWhenReady);
            slavePlayer.setVolume(0.0f);
            // A start of 0 uses the default position; any later start seeks exactly to that frame.
            if (startPosition > 0) {
                slavePlayer.setSeekParameters(SeekParameters.EXACT);
                slavePlayer.seekTo(startPosition);
            }
        }
    }

    /**
     * Creates the music player only once and prepares it again on each call. It always leaves the
     * player paused at startPosition, so play() or resume() must start it.
     */
    private void _createMusicPlayer(MediaSource mediaSource, long startPosition) {
        Log.d(TAG, "createSlaveExoPlayer: ");
        if (musicPlayer == null) {
            musicPlayer = new SimpleExoPlayer.Builder(mContext.getApplicationContext(), new DefaultRenderersFactory(mContext.getApplicationContext())).setTrackSelector(new DefaultTrackSelector(mContext.getApplicationContext(), new AdaptiveTrackSelection.Factory())).build();
        }

        if (mediaSource != null) {
            musicPlayer.prepare(mediaSource);
            if (startPosition > 0) {
                musicPlayer.setSeekParameters(SeekParameters.EXACT);
                musicPlayer.seekTo(startPosition);
            }
            musicPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Stops with reset, then releases. The master thread ends only once the music player is also
     * gone; in onDestroy the master release runs first and keeps the thread, then the music
     * release finds both null and stops it.
     */
    private void _releaseExoMediaPlayer() {
        Log.d(TAG, "2.releaseExoMediaPlayer: ");
        if (masterPlayer != null) {
            masterPlayer.stop(true);
            masterPlayer.release();
            masterPlayer = null;
            if (masterPlayer == null && musicPlayer == null) {
                stopPlayerThread();
            }
        }
    }

    /**
     * Releasing the slave player also ends its dedicated thread.
     */
    private void _releaseSlaveExoPlayer() {
        Log.d(TAG, "releaseSlaveExoPlayer: ");
        if (slavePlayer != null) {
            slavePlayer.stop(true);
            slavePlayer.release();
            slavePlayer = null;
            stopSlavePlayerThread();
        }
    }

    private void _releaseMusicExoPlayer() {
        Log.d(TAG, "releaseMusicExoPlayer: ");
        if (musicPlayer != null) {
            musicPlayer.stop(true);
            musicPlayer.release();
            musicPlayer = null;
            if (masterPlayer == null && musicPlayer == null) {
                stopPlayerThread();
            }
        }
    }

    /**
     * Speed applies to the whole master player, not to a single window.
     */
    private void _setSpeed(float speed) {
        if (masterPlayer != null) {
            masterPlayer.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    private void _setVolume(float volume) {
        if (masterPlayer != null) {
            masterPlayer.setVolume(volume);
        }
    }

    private void _setMusicVolume(float volume) {
        if (musicPlayer != null) {
            musicPlayer.setVolume(volume);
        }
    }

    /**
     * Runs on the master thread. If masterPlayer is null, the call throws inside the try and is
     * only logged.
     */
    private void _seekTo(int windowIndex, long positionInMs, SeekParameters parameters) {
        try {
            // Clamps the target to between 0 and the target window's length, so an offset past the end from
            // seek() stays in range. mPosition -1 marks the cached position as stale until the
            // next poll.
            long windowDuration = (mCmsDuration != null && windowIndex >= 0 && windowIndex < mCmsDuration.size())
                    ? mCmsDuration.get(windowIndex) : masterPlayer.getDuration();
            // For a 5000 ms window, a target of 6000 becomes 5000 and a target of -200 becomes 0.
            long seekPosition = Math.min(Math.max(0, positionInMs), windowDuration);
            masterPlayer.setSeekParameters(parameters);
            masterPlayer.seekTo(windowIndex, seekPosition);
            mPosition = -1;
        } catch (Exception e) {
            Log.e(TAG, "_seekTo exception :" + e);
        }
    }

    /**
     * Used for fraction-based seeks within a window, such as 0.25 of an 8000 ms duration giving
     * 2000 ms.
     */
    private void _seekTo(int windowIndex, float percentPosition, SeekParameters parameters) {
        try {
            // The fraction is scaled by masterPlayer.getDuration(); the result is clamped the same way as in
            // the millisecond variant.
            long seekPosition = (long) (percentPosition * masterPlayer.getDuration());
            masterPlayer.setSeekParameters(parameters);
            seekPosition = Math.min(Math.max(0, seekPosition), masterPlayer.getDuration());
            masterPlayer.seekTo(windowIndex, seekPosition);
        } catch (Exception e) {
            Log.e(TAG, "_seekTo exception :" + e);
        }
        // Set after the try, so the cached position is marked stale even when the seek threw.
        mPosition = -1;
    }

    /**
     * Only toggles play-when-ready, so the player keeps its source and position while paused.
     */
    private void _pausePlayer(boolean paused) {
        if (masterPlayer != null) {
            Log.d(TAG, "pause player : " + (paused ? "paused" : "resume"));
            masterPlayer.setPlayWhenReady(!paused);
        }
    }

    /**
     * Callers check musicPlayer for null before calling this.
     */
    private void _pauseMusicPlayer(boolean paused) {
        if (masterPlayer != null) {
            musicPlayer.setPlayWhenReady(!paused);
        }
    }

    /**
     * Stopping with reset clears the player's media, so play() must prepare again; play does that
     * on every call.
     */
    private void _stopPlayer(boolean isReset) {
        if (masterPlayer != null) {
            Log.d(TAG, "stop player");
            masterPlayer.stop(isReset);
        }
    }

    private void _stopMusicPlayer(boolean isReset) {
        if (musicPlayer != null) {
            musicPlayer.stop(isReset);
        }
    }

    private void _stopSlavePlayer(boolean isReset) {
        if (slavePlayer != null) {
            slavePlayer.stop(isReset);
        }
    }

    private void _setRepeat(int repeatMode) {
        if (masterPlayer != null) {
            masterPlayer.setRepeatMode(repeatMode);
        }
    }

    private void _setMusicPlayerRepeat(int repeatMode) {
        if (musicPlayer != null) {
            musicPlayer.setRepeatMode(repeatMode);
        }
    }

    /**
     * Buffering counts as not playing even when play-when-ready is set.
     */
    private void _isPlaying() {
        if (masterPlayer != null) {
            // 3 is the ready state
            isPlaying = masterPlayer.getPlaybackState() == 3 && masterPlayer.getPlayWhenReady();
        }
    }

    private void _getPosition() {
        if (masterPlayer != null) {
            mPosition = masterPlayer.getCurrentPosition();
        }
    }

    private void _getCurrentWindowIndex() {
        if (masterPlayer != null) {
            mWindowIndex = masterPlayer.getCurrentWindowIndex();
        }

    }

    /**
     * Two clips merge only when they share a non-empty source and the current one starts exactly
     * where the saved one ends. For example, a clip at 0 lasting 2000 and a clip of the same file
     * at 2000 merge, but a clip at 2500 does not.
     */
    private boolean canMerge(Clip currentClip, Clip savedClip) {
        return !TextUtils.isEmpty(currentClip.getSource()) && !TextUtils.isEmpty(savedClip.getSource())
                && currentClip.getSource().equals(savedClip.getSource())
                && currentClip.getStartTime() == savedClip.getStartTime() + savedClip.getDuration();
    }

    /**
     * Returns fresh Clip copies, so the caller's clips and their durations are never changed. For
     * example, [A 0+2000, A 2000+1000, B 0+4000] becomes [A 0+3000, B 0+4000].
     */
    private List<Clip> mergeClips(List<Clip> clipList) {
        List<Clip> clips = new ArrayList<>();

        // An empty list throws here, because get(0) is called unconditionally.
        Clip mergedClip = new Clip(clipList.get(0).getSource(), 0);
        mergedClip.setStartTime(clipList.get(0).getStartTime());
        mergedClip.setDuration(clipList.get(0).getDuration());
        clips.add(mergedClip);
        for (int i = 1; i < clipList.size(); i++) {
            Clip savedClip = clips.get(clips.size() - 1);
            Clip currentClip = new Clip(clipList.get(i).getSource(), i);
            currentClip.setStartTime(clipList.get(i).getStartTime());
            currentClip.setDuration(clipList.get(i).getDuration());
            if (canMerge(currentClip, savedClip)) {
                // Extends the copy already in the result list, so later clips can chain onto the
                // same merged entry.
                savedClip.setDuration(savedClip.getDuration() + currentClip.getDuration());
            } else {
                clips.add(currentClip);
            }
        }

        return clips;
    }

    /**
     * When sync is true, only the clip array is replaced; mCms and mCmsDuration stay as they were,
     * so the player timeline does not change. Otherwise the whole concatenation is rebuilt and the
     * master thread prepares it again.
     */
    @Override
    public void setMediaSources(List<Clip> clipList, boolean sync) {
        // Shares the object lock with pause, resume, stop, isPlaying and onDestroy.
        synchronized (this) {
            Log.d(TAG, "setMediaSource isSplit: " + sync);
            if (sync) {
                mClips = clipList.toArray(new Clip[clipList.size()]);
                return;
            }
            Log.d(TAG, "---setMediaSource clips: ---");
            for (int i = 0; i < clipList.size(); i++) {
                Log.d(TAG, "source: " + clipList.get(i).getSource() + " starttime: " + clipList.get(i).getStartTime() +
                        " duration: " + clipList.get(i).getDuration());

            }
            MediaSource[] mediaSources = new MediaSource[clipList.size()];
            mClips = clipList.toArray(new Clip[clipList.size()]);
            // Replaces the field on the calling thread; the posted runnable below reads whatever
            // mCms holds when it runs.
            mCms = new ConcatenatingMediaSource(false);
            String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
            DefaultDataSourceFactory defFactory = new DefaultDataSourceFactory(mContext, userAgent);

            List<Clip> mClipList = mergeClips(clipList);
            Log.d(TAG, "---setMediaSource Merge clips: ---");
            for (int i = 0; i < mClipList.size(); i++) {
                Log.d(TAG, "source: " + mClipList.get(i).getSource() + " starttime: " + mClipList.get(i).getStartTime() +
                        " duration: " + mClipList.get(i).getDuration());

            }
            // The try wraps the whole loop, so the first failing clip leaves mCmsDuration and mCms
            // partly built and skips the re-prepare below.
            try {
                mCmsDuration = new ArrayList<>();
                for (int i = 0; i < mClipList.size(); i++) {
                    String sourcePath = mClipList.get(i).getSource();

                    String filePath = sourcePath;
                    Uri videoUri = Uri.fromFile(new File(filePath));
                    Uri uri = videoUri;
                    mediaSources[i] = new ProgressiveMediaSource.Factory(defFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(MediaItem.fromUri(uri));
                    MediaSource mediaSource = mediaSources[i];
                    long startUs = mClipList.get(i).getStartTime() * 1000;
                    long endUs = (mClipList.get(i).getStartTime() + mClipList.get(i).getDuration()) * 1000;

                    ClippingMediaSource clippingMediaSource = new ClippingMediaSource(mediaSource, startUs, endUs);
                    mCmsDuration.add(mClipList.get(i).getDuration());
                    mCms.addMediaSource(clippingMediaSource);
                }

                mTotalTime = getTotalTime();
                // Prepares the new timeline paused, and the music paused at its start offset, so
                // the caller decides when playback resumes.
                if (masterPlayerHandler != null) {
                    masterPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCms != null && masterPlayer != null) {
                                masterPlayer.prepare(mCms);
                                masterPlayer.setPlayWhenReady(false);
                                if (musicPlayer != null) {
                                    musicPlayer.prepare(musicMediaSource);
                                    if (musicStartTime > 0) {
                                        musicPlayer.setSeekParameters(SeekParameters.EXACT);
                                        musicPlayer.seekTo(musicStartTime);
                                    }
                                    musicPlayer.setPlayWhenReady(false);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "create ConcatenatingMediaSource exception:");
            }
        }
    }

    /**
     * Runs on the calling thread. It moves one window and its duration together, and reorders
     * mClips only when the counts match, which means no clips were merged.
     */
    public void changeMediaSourceIndex(int fromIndex, int toIndex) {
        mCms.moveMediaSource(fromIndex, toIndex);
        // For durations [a, b, c], moving 0 to 2 removes a to leave [b, c], then inserts it at 2
        // to give [b, c, a].
        mCmsDuration.add(toIndex, mCmsDuration.remove(fromIndex));
        if (mClips != null && mClips.length == mCmsDuration.size()) {
            List<Clip> clipList = new ArrayList<>(Arrays.asList(mClips));
            clipList.add(toIndex, clipList.remove(fromIndex));
            mClips = clipList.toArray(new Clip[0]);
        }
    }

    /**
     * Must run before any method that posts work, since it starts the master thread. It returns -1
     * when the view is not the dual-input type; the thread is already running by then.
     */
    @Override
    public int init(GLSurfaceView glSurfaceView) {
        startPlayerThread();

        // Attaches the video processor to the view before the view is cast.
        EffectSDKVideoProcessor videoProcessor = new EffectSDKVideoProcessor(mContext);
        videoProcessor.setGLView(glSurfaceView);

        if (glSurfaceView instanceof LannetroFilterDoubleGLSurfaceView) {
            mVGLSurfaceView = (LannetroFilterDoubleGLSurfaceView) glSurfaceView;
            if (masterPlayerHandler == null) {
                Log.e(TAG, "masterPlayerHandler is null");
                return -1;
            }
            mVGLSurfaceView.setVideoProcess(videoProcessor);
            // Passes the master looper to the view, so the view can work on the same thread as the
            // players.
            mVGLSurfaceView.setLooper(masterPlayerLooper);
            // The master player is created only once the GL surface exists, because it needs the
            // view's video component.
            mVGLSurfaceView.setViewListener(new ViewListener() {
                @Override
                public void onSurfaceCreate() {
                    createExoPlayer();
                }
            });
        } else {
            Log.e(TAG, "set LannetroFilterSurfaceView failed");
            return -1;
        }
        return 0;
    }

    @Override
    public GLSurfaceView getView() {
        return mVGLSurfaceView;
    }

    /**
     * Starts the master thread and the position poll. Every later command posted to
     * masterPlayerHandler runs on this thread in the order it was posted.
     */
    private void startPlayerThread() {
        HandlerThread playerThread = new HandlerThread("lannetro-editor-player");
        playerThread.start();
        masterPlayerLooper = playerThread.getLooper();
        masterPlayerHandler = new Handler(masterPlayerLooper);
        // Poll the play position every 30 ms
        masterPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                getPlayPosition();
                // Re-posts itself, so polling continues until stopPlayerThread removes the
                // handler's messages.
                masterPlayerHandler.postDelayed(this, 30);
            }
        });
    }

    /**
     * Defers player creation to the master thread and reads mCms when the runnable runs.
     */
    private void createExoPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _createExoMediaPlayer(mCms);
                }
            });
        }
    }

    /**
     * Only records the path, offset and id; startMusicPlayer builds the player. The first clip
     * carries the music path for export, so the clip array must not be empty.
     */
    @Override
    public void setBGMusic(String musicPath, long startTime, String id) {
        this.musicPath = musicPath;
        musicStartTime = startTime;
        musicId = id;
        if (mClips != null) {
            mClips[0].setMusicSource(musicPath);
        }
    }

    /**
     * Builds the music source on the calling thread and the player on the master thread, paused at
     * musicStartTime. It does nothing when no path was set.
     */
    @Override
    public void startMusicPlayer() {
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory defFactory = new DefaultDataSourceFactory(mContext, userAgent);

        String filePath = musicPath;

        if (filePath != null) {
            Uri videoUri = Uri.fromFile(new File(filePath));
            Uri uri = videoUri;
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(defFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(MediaItem.fromUri(uri));

            if (mediaSource != null) {
                musicMediaSource = mediaSource;
                if (masterPlayerHandler != null) {
                    masterPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _createMusicPlayer(mediaSource, musicStartTime);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void startMusicPlayer(long startTime) {
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory defFactory = new DefaultDataSourceFactory(mContext, userAgent);

        String filePath = musicPath;

        if (filePath != null) {
            Uri videoUri = Uri.fromFile(new File(filePath));
            Uri uri = videoUri;
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(defFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(MediaItem.fromUri(uri));

            if (mediaSource != null) {
                musicMediaSource = mediaSource;
                if (masterPlayerHandler != null) {
                    masterPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _createMusicPlayer(mediaSource, startTime);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns 0 as soon as the work is posted, before playback starts. Each call prepares the
     * concatenation and the music again, and it does nothing if the player has not yet been
     * created.
     */
    @Override
    public int play() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCms != null && masterPlayer != null) {
                        masterPlayer.prepare(mCms);
                        masterPlayer.setPlayWhenReady(true);
                        if (musicPlayer != null && musicMediaSource != null) {
                            musicPlayer.prepare(musicMediaSource);
                            if (musicStartTime > 0) {
                                musicPlayer.setSeekParameters(SeekParameters.EXACT);
                                musicPlayer.seekTo(musicStartTime);
                            }
                            musicPlayer.setPlayWhenReady(true);
                        }
                    }
                }
            });

            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 without acting.
     */
    @Override
    public int replay() {
        return 0;
    }

    /**
     * Converts a timeline position in ms into a merged window and an offset inside it, then seeks
     * both players on the master thread.
     */
    @Override
    public int seek(final long position) {
        if ( mCmsDuration == null ) {
            return -1;
        }
        long sum = 0;
        int index = 0;
        long offset = 0;
        // Stops at the first window whose running total reaches the position, so a position on a
        // boundary stays in the earlier window.
        for (int i = 0; i < mCmsDuration.size(); i++) {
            index = i;
            sum += mCmsDuration.get(index);
            if (sum >= position) {
                break;
            }
        }
        // For a non-empty list, the loop already leaves index at or below the last slot. With an
        // empty list, index stays 0 and the get below throws.
        if ( index >= mCmsDuration.size() ){
            index = mCmsDuration.size() - 1;
        }
        // With windows [3000, 5000] and position 4000, the sum is 8000 at index 1, so the offset
        // is 5000 - 4000 = 1000. A position of 9000 gives an offset of 6000, which _seekTo clamps
        // to 5000.
        offset = mCmsDuration.get(index) - (sum - position);
        Log.d(TAG, "seek to : " + position + " index: " + index + " offset:" + offset);
        if (masterPlayerHandler != null) {
            // Copies into effectively final locals so the posted runnable can capture them.
            int finalIndex = index;
            long finalOffset = offset;
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Music is kept aligned with the timeline by adding the music start
                        // offset. It is only repositioned when the result is above 0 and does not
                        // exceed musicPlayer.getDuration().
                        long musicSeekPosition = position + musicStartTime;
                        _seekTo(finalIndex, finalOffset, SeekParameters.EXACT);
                        if (musicPlayer != null && musicSeekPosition > 0 && musicSeekPosition <= musicPlayer.getDuration()) {
                            musicPlayer.setSeekParameters(SeekParameters.EXACT);
                            if (musicPlayer != null && musicMediaSource != null) {
                                // Prepares again before seeking, so music that was stopped at
                                // video completion can be repositioned.
                                musicPlayer.prepare(musicMediaSource);
                            }
                            musicPlayer.seekTo(musicSeekPosition);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "seek parameters failed");
                        e.printStackTrace();
                    }
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    private Random mRandom;

    /**
     * Uses the same window and offset mapping as seek(long). CLOSEST_SYNC lets the player land on
     * the nearest keyframe, which is faster but less precise than EXACT.
     */
    @Override
    public int seek(final long position, final int mode) {
        if ( mCmsDuration == null ) {
            return -1;
        }
        long sum = 0;
        int index = 0;
        long offset = 0;
        for (int i = 0; i < mCmsDuration.size(); i++) {
            index = i;
            sum += mCmsDuration.get(index);
            if (sum >= position) {
                break;
            }
        }
        if ( index >= mCmsDuration.size() ){
            index = mCmsDuration.size() - 1;
        }
        offset = mCmsDuration.get(index) - (sum - position);
        Log.d(TAG, "seek to : " + position + " index: " + index + " offset:" + offset + " mode: " + mode);
        if (masterPlayerHandler != null) {
            int finalIndex = index;
            long finalOffset = offset;
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Mode 0 seeks with SeekParameters.EXACT, and any other mode uses SeekParameters.CLOSEST_SYNC.
                        if (mode == 0) {
                            _seekTo(finalIndex, finalOffset, SeekParameters.EXACT);
                        } else {
                            _seekTo(finalIndex, finalOffset, SeekParameters.CLOSEST_SYNC);
                        }
                        long musicSeekPosition = position + musicStartTime;
                        // A start offset of 5000 and a timeline position of 2000 put the music at
                        // 7000.
                        if (musicPlayer != null && musicSeekPosition > 0 && musicSeekPosition <= musicPlayer.getDuration()) {
                            musicPlayer.setSeekParameters(SeekParameters.EXACT);
                            if (musicPlayer != null && musicMediaSource != null) {
                                musicPlayer.prepare(musicMediaSource);
                            }
                            musicPlayer.seekTo(musicSeekPosition);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "seek parameters failed");
                        e.printStackTrace();
                    }
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * The position is absolute in the music file, with no start offset added. Before the duration
     * is known, getDuration returns C.TIME_UNSET, a negative value, so the seek is skipped.
     */
    @Override
    public int seekMusicPlayer(final long position) {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (musicPlayer != null && position > 0 && position <= musicPlayer.getDuration()) {
                            musicPlayer.setSeekParameters(SeekParameters.EXACT);
                            musicPlayer.seekTo(position);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "seek Music Player parameters illegal");
                        e.printStackTrace();
                    }
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * The index is a merged player window, not a clip-array index, and the seek is exact.
     */
    @Override
    public int seekTo(int index, long position) {
        Log.d(TAG, String.format("seek to %d / %d", index, position));
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _seekTo(index, position, SeekParameters.EXACT);
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Uses the mapped clip index, so the speed is recorded on the clip currently playing.
     */
    @Override
    public void setSpeed(float speed) {
        setSpeed(getCurrentWindowIndex(), speed);
    }

    /**
     * The player speed is global and posted even when the index is out of range. The index only
     * selects which clip records the speed and has its animation filters rescaled.
     */
    @Override
    public int setSpeed(final int index, final float speed) {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _setSpeed(speed);
                    // Clears the cache so the next getSpeed reads the new value from the player.
                    mPlaybackParameters = null;
                }
            });
        }
        if ( mClips == null || index < 0 || index >= mClips.length ) {
            return -1;
        }
        float originSpeed = mClips[index].getPlaySpeed();
        List<VideoFilter> videoFilterList = mClips[index].getVideoFilters();
        for (VideoFilter videoFilter : videoFilterList) {
            // type 2: animation filter, rescaled to the new speed
            if ( (videoFilter.getType() == VideoFilter.FILTER_TYPE_ANIMATION) && originSpeed > 0 && speed>0){
                // Going from speed 1 to 2 turns start 4000 and duration 2000 into 2000 and 1000; a
                // non-positive old or new speed skips rescaling.
                videoFilter.setStartTime( (long)( videoFilter.getStartTime() * originSpeed/speed) );
                videoFilter.setDuration( (long) (videoFilter.getDuration() * originSpeed /speed));
            }
        }
        mClips[index].setPlaySpeed(speed);

        return 0;
    }

    /**
     * Returns -1 for an out-of-range index or an empty slot.
     */
    @Override
    public float getClipSpeed(int index) {
        if ( index < 0 || index > mClips.length - 1) {
            return -1;
        }
        if ( mClips[index] != null ) {
            return  mClips[index].getPlaySpeed();
        }
        return -1;
    }

    /**
     * Asks the master thread only when no value is cached, and waits for it at most 30 ms.
     */
    @Override
    public float getSpeed() {
        if (mPlaybackParameters == null && masterPlayerHandler != null) {
            CountDownLatch count = new CountDownLatch(1);
            masterPlayerHandler.post(() -> {
                if (masterPlayer != null) {
                    mPlaybackParameters = masterPlayer.getPlaybackParameters();
                }
                count.countDown();
            });
            try {
                count.await(30, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "getSpeed interrupted", e);
            }
        }
        // Falls back to 1.0 when the player did not answer in time or does not exist yet.
        return mPlaybackParameters != null ? mPlaybackParameters.speed : 1.0f;
    }

    /**
     * Pauses video and music in one posted step, so neither runs on alone.
     */
    @Override
    public synchronized int pause() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _pausePlayer(true);
                    if (musicPlayer != null) {
                        _pauseMusicPlayer(true);
                    }
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public int pauseMusicPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer != null) {
                        _pauseMusicPlayer(true);
                    }
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public int resumeMusicPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer != null) {
                        _pauseMusicPlayer(false);
                    }
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Reapplies musicVolume before unpausing, so a volume set before the music player existed
     * takes effect.
     */
    @Override
    public synchronized int resume() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _pausePlayer(false);
                    if (musicPlayer != null) {
                        _setMusicVolume(musicVolume);
                        _pauseMusicPlayer(false);
                    }
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Resets both players; a later play() prepares them again from the stored sources.
     */
    @Override
    public synchronized int stop() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _stopPlayer(true);
                    if (musicPlayer != null) {
                        _stopMusicPlayer(true);
                    }
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Drops musicMediaSource only when no music path is stored; otherwise play() can prepare the
     * music again.
     */
    @Override
    public int stopMusicPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer != null) {
                        _stopMusicPlayer(true);

                        if (musicPath == null) {
                            musicMediaSource = null;
                        }
                    }
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Returns 0 without changing the repeat mode.
     */
    @Override
    public int autoReplay(boolean loop) {
        return 0;
    }

    /**
     * Posts the release to the master thread and returns -1 when that thread is gone.
     */
    public int releaseExoPlayer() {
        Log.d(TAG, "1.release exoplayer");
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _releaseExoMediaPlayer();
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Posts to the slave thread; _releaseSlaveExoPlayer also ends that thread.
     */
    private void releaseSlaveExoPlayer() {
        if (slavePlayerHandler != null) {
            slavePlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _releaseSlaveExoPlayer();
                }
            });
        }
    }

    /**
     * Runs after any master release posted earlier, and so stops the master thread once both
     * players are null.
     */
    private void releaseMusicPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _releaseMusicExoPlayer();
                }
            });
        }
    }

    // Maps the player's window index and position onto the original clip list
    private void mapWindowToClip() {
        if (mClips == null || mCmsDuration == null) {
            return;
        }
        // With clips [A 2000, A 1000, B 4000] merged to windows [3000, 4000], window 1 at 500
        // gives offset 3500. The clip loop then breaks at index 2 with sum 7000, so the clip
        // position is 4000 - 3500 = 500.
        long sum = 0;
        int i = 0;
        long offset = 0;
        // Sums the windows before the current one, capped at the list size in case the window
        // index runs past it.
        for (i = 0; i < mWindowIndex && i < mCmsDuration.size(); i++) {
            sum += mCmsDuration.get(i);
        }

        offset = sum + mPosition;

        sum = 0;
        for (i = 0; i < mClips.length; i++) {
            sum += mClips[i].getDuration();
            if ( sum >= offset ) {
                break;
            }
        }

        // An offset past the clip total selects the last clip.
        if ( i < mClips.length ) {
            mClipIndex = i;
        } else {
            mClipIndex = mClips.length - 1;
        }

        mClipPosition =  mClips[mClipIndex].getDuration() - (sum - offset);
        // Keeps the -1 stale marker from leaking out: window 0 at position -1 yields an offset of
        // -1 and a clip position of -1, clamped to 0.
        if ( mClipPosition < 0 ) {
            mClipPosition = 0;
        }
    }

    /**
     * Its callbacks arrive on the master thread, because the player was built there.
     */
    private class MediaEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case 1:
                    Log.d(TAG, "onPlayerStateChanged: idle " + Thread.currentThread().getName());
                    break;
                case 2:
                    Log.d(TAG, "onPlayerStateChanged: buffering " + Thread.currentThread().getName());
                    break;
                case 3:
                    Log.d(TAG, "onPlayerStateChanged: ready " + Thread.currentThread().getName());
                    if (playWhenReady) {
                        Log.d(TAG, "onPlayerStateChanged: playing " + Thread.currentThread().getName());
                        if (mEditorListener != null) {
                            mEditorListener.onPlayStart(playbackState);
                        }
                    }
                    break;
                case 4:
                    Log.d(TAG, "onPlayerStateChanged: completion " + Thread.currentThread().getName());
                    if (mEditorListener != null) {
                        mEditorListener.onPlayEnd(playbackState);
                    }
                    // Stops the music without reset at video end; play and seek prepare it again
                    // before it plays.
                    _stopMusicPlayer(false);
                    break;
            }
        }

        @Override
        public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
            String errMsg = "other exception";
            switch (error.type) {
                case 0:
                    errMsg = "Media source exception";
                    break;
                case 1:
                    errMsg = "Decode exception";
                    break;
                default:
                    break;
            }
            Log.w(TAG, "onPlayerError: " + errMsg);
            if (mEditorListener != null) {
                mEditorListener.onPlayError(error.type);
            }
            playErrorRetry();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onSeekProcessed() {
        }
    }

    /**
     * Runs on the master thread from the poll. The read is posted and runs after mapWindowToClip,
     * so each mapping uses the window and position from the previous 30 ms tick.
     */
    private void getPlayPosition() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (masterPlayer != null) {
                        mWindowIndex = masterPlayer.getCurrentWindowIndex();
                        mPosition = masterPlayer.getCurrentPosition();
                    }
                }
            });
            mapWindowToClip();
        }
    }

    /**
     * Returns the clip-array index from mapWindowToClip, not the player's merged window index.
     */
    @Override
    public int getCurrentWindowIndex() {
        return mClipIndex;
    }

    @Override
    public long getCurrentPlayPosition() {
        return mClipPosition;
    }

    @Override
    public long getCurrentPlayTime() {
        if (mClips == null ) {
            return -1;
        }
        // Converts to output time by dividing by speed: a 4000 ms clip at speed 2, then 1000 ms
        // into a speed-1 clip, gives 2000 + 1000 = 3000.
        long playTime = 0;
        try {
            for ( int i = 0; i < mClipIndex; i ++) {
                // Indexed by mClipIndex, the clip index mapped from the merged window, so it
                // matches the clip array.
                playTime += mClips[i].getDuration()/mClips[i].getPlaySpeed();
            }
            // Adds the part of the current clip already played, scaled by that clip's speed.
            playTime += (long) (mClipPosition/mClips[mClipIndex].getPlaySpeed());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return playTime;
    }

    @Override
    public long getCurrentStreamPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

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

    /**
     * Waits up to 200 ms for the master thread. On a timeout it returns the last stored value.
     */
    @Override
    public synchronized boolean isPlaying() {
        if (masterPlayerHandler != null) {
            CountDownLatch count = new CountDownLatch(1);
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _isPlaying();
                    count.countDown();
                }
            });
            try {
                count.await(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "get playing status interrupted", e);
            }
        }
        return isPlaying;
    }

    /**
     * Master volume is global, but it is recorded only on the current clip and in originVolume for
     * export.
     */
    @Override
    public int setVolume(float vol) {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _setVolume(vol);
                }
            });
        }
        int windowIndex = getCurrentWindowIndex();
        if ( mClips != null && windowIndex >=0 && windowIndex < mClips.length) {
            mClips[windowIndex].setVolume(vol);
        }
        originVolume = vol;
        return 0;
    }

    /**
     * musicVolume and the first clip's value change only when clips exist; the posted player
     * change applies either way.
     */
    @Override
    public int setBGMVolume(float vol) {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _setMusicVolume(vol);
                }
            });
        }
        if ( mClips != null ) {
            musicVolume = vol;
            mClips[0].setMusicVol(vol);
        }

        return 0;
    }

    /**
     * Release requests are posted, so players and threads shut down after this returns. The master
     * release runs before the music release, which lets the second one end the master thread.
     */
    @Override
    public synchronized void onDestroy() {
        int ret = releaseExoPlayer();
        if (ret != 0)
            Log.e(TAG, "release exoplayer error");
        if (musicPlayer != null) {
            releaseMusicPlayer();
        }

        if ( slavePlayer != null ) {
            releaseSlaveExoPlayer();
        }

        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.onDestroy();
        }
    }

    /**
     * Checks the current clip index, then sends the URL to the view and keeps it in colorBitmap
     * for export.
     */
    @Override
    public int selectColorFilter(String url) {
        ColorFilter colorFilter = new ColorFilter();
        int windowIndex = getCurrentWindowIndex();
        if (  mClips == null || windowIndex < 0 || windowIndex > mClips.length - 1 ) {
            return -1;
        }
        colorFilter.setStartTime(0);
        colorFilter.setDuration(mClips[windowIndex].getDuration());
        colorFilter.setIndex(UUID.randomUUID().toString());
        colorFilter.setBitmapPath(url);
        colorFilter.setColorFilter(url);

        colorBitmap = url;

        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setColor(url);
        }
        return 0;
    }

    @Override
    public void stopColorFilter(int type) {

    }

    /**
     * Maps both absolute times to a clip index and offset. For example, with clips [3000, 5000],
     * times 1000 and 5000 give clip 0 at 1000 and clip 1 at 2000. An end in an earlier clip
     * returns -1.
     */
    @Override
    public int addVideoFilterAtTime(VideoFilter videoFilter, long startTime, long endTime) {
        TimePosition start = new TimePosition(startTime);
        TimePosition end = new TimePosition(endTime);

        int startIndex = start.getIndex();
        long startOffset = start.getOffset();

        int endIndex = end.getIndex();
        long endOffset = end.getOffset();

        if ( endIndex < startIndex ) {
            return -1;
        }

        return addVideoFilters(videoFilter, startIndex, startOffset, endIndex, endOffset);
    }

    /**
     * Converts an absolute time into a clip index and offset within mClips, using declared clip
     * durations.
     */
    private class TimePosition {

        private long position;
        private int index;
        private long offset;
        public TimePosition(long position) {
            this.position = position;
            index = 0;
            offset = 0;
            calc();
        }

        private void calc() {
            long sum = 0;
            for (Clip clip : mClips) {
                // The comparison is inclusive, so 3000 with clips [3000, 5000] stays in clip 0 at
                // offset 3000. A time past the total yields an index equal to the clip count.
                if (position <= clip.getDuration() + sum) {
                    break;
                }
                sum += clip.getDuration();
                index++;
            }

            // With clips [3000, 5000] and position 4000, the sum is 3000 at index 1, so the offset
            // is 1000.
            offset = position - sum;
        }

        public long getOffset() {
            return offset;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Splits a filter given in absolute times across the clips it covers.
     */
    private int addVideoFilters(VideoFilter baseFilter, long startTime, long endTime) {
        if ( endTime < startTime) {
            return -1;
        }
        TimePosition start = new TimePosition(startTime);
        TimePosition end = new TimePosition(endTime);

        int startIndex = start.getIndex();
        long startOffset = start.getOffset();

        int endIndex = end.getIndex();
        long endOffset = end.getOffset();
        addVideoFilters(baseFilter, startIndex, startOffset, endIndex, endOffset);
        return 0;
    }
    
    /**
     * Gives each covered clip its own clone. The first clone starts at startOffset and later ones
     * at 0; the last ends at endOffset, and the others run to their clip's end.
     */
    private int addVideoFilters(VideoFilter baseFilter, int startIndex, long startOffset, int endIndex, long endOffset) {
        if ( endIndex < startIndex ) {
            return -1;
        }
        for ( int i = startIndex; i<= endIndex; i++) {
            VideoFilter videoFilter = null;
            try {
                // Cloning keeps the pieces independent, and baseFilter itself is never added; a
                // failed clone is caught below.
                videoFilter = (VideoFilter) baseFilter.clone();
                long startTime = 0;
                if (i == startIndex) {
                    startTime = startOffset;
                }
                videoFilter.setStartTime(startTime);
                long duration;
                if ( i == endIndex) {
                    // When start and end fall in the same clip, this is endOffset - startOffset.
                    duration = endOffset - startTime;
                } else {
                    // A 6000 ms clip at speed 2 with start 1000 gives 6000 / 2 - 1000 = 2000.
                    duration = (long)(mClips[i].getDuration() / mClips[i].getPlaySpeed() - startTime);
                }
                videoFilter.setDuration(duration);
                mClips[i].addVideoFilter(videoFilter);
            } catch (Exception e) {
                e.printStackTrace();
                // Pieces already added to earlier clips stay in place when a later clip fails.
                return -1;
            }
        }
        return 0;
    }

    /**
     * Starts the filter at the current clip offset and shows the animation in the view at once. It
     * returns null when the current clip index is out of range.
     */
    @Override
    public VideoFilter selectAnimationFilter(int type) {
        Log.d(TAG, "onSelectAnimationFilter type: " + type);
        AnimationFilter newFilter = new AnimationFilter();
        newFilter.setStartTime(getCurrentPlayPosition());
        newFilter.setIndex(UUID.randomUUID().toString());
        newFilter.setAnimationType(type);
        newFilter.setAnimation(type);
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setAnimation(type);
            if (mTimer == null) {
                mTimer = new Timer();
            }
            // Each call schedules another 30 ms task on the shared timer; stopAnimationFilter
            // cancels the timer and every task on it.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0, 30);
        }

        int windowIndex = getCurrentWindowIndex();
        if (mClips == null || windowIndex <0 || windowIndex > mClips.length - 1) {
            return null;
        }
        mClips[windowIndex].addVideoFilter(newFilter);
        return newFilter;
    }

    /**
     * With bLoop true, it only previews the animation in the view and returns null.
     */
    @Override
    public VideoFilter selectAnimationFilter(int type, boolean bLoop) {
        Log.d(TAG, "onSelectAnimationFilter type: " + type + " isReplay: " + bLoop);

        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setAnimation(type);
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0, 30);
        }
        if (!bLoop) {
            AnimationFilter newFilter = new AnimationFilter();
            newFilter.setStartTime(getCurrentPlayPosition());
            newFilter.setIndex(UUID.randomUUID().toString());
            newFilter.setAnimationType(type);

            int windowIndex = getCurrentWindowIndex();
            if (mClips == null || windowIndex <0 || windowIndex > mClips.length - 1) {
                return null;
            }
            mClips[windowIndex].addVideoFilter(newFilter);
            return newFilter;
        }
        return null;
    }

    /**
     * Converts a clip index and offset to output time by dividing each duration by its play speed;
     * for example, clip 1 at 2000 with clip 0 at 4000 ms and speed 2, and clip 1 at speed 1, gives
     * 4000.
     */
    private long toPlayTime(int index, long position) {
        if (mClips == null  || index < 0) {
            return -1;
        }
        long playTime = 0;
        try {
            for ( int i = 0; i < index; i ++) {
                playTime += mClips[i].getDuration()/mClips[i].getPlaySpeed();
            }
            playTime += (long) (position/mClips[index].getPlaySpeed());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return playTime;
    }

    /**
     * Returns 0 without removing anything.
     */
    @Override
    public int stopAnimationFilter(VideoFilter filter) {
        return 0;
    }

    /**
     * Removes the filter from the first clip up to the current one where it is found. It is then
     * re-added as pieces running from its original start to the current play position, with each
     * offset divided by its clip's play speed.
     */
    @Deprecated
    public void stopAnimationFilter(VideoFilter filter, boolean bLoop) {
        Log.i(TAG, "onStopAnimationFilter, isReplay: " + bLoop);
        // Cancelling the timer ends every task scheduled by selectAnimationFilter.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // In loop mode, it only clears the view animation and leaves the clips untouched.
        if (bLoop && mVGLSurfaceView != null) {
            mVGLSurfaceView.setAnimation(0);
        } else {
            int windowIndex = getCurrentWindowIndex();
            long position = getCurrentPlayPosition();
            if (mClips == null || windowIndex <0 || windowIndex > mClips.length - 1) {
                return;
            }
            int startWindowIndex = 0;
            long startPosition = 0;
            VideoFilter endAnimationFilter = null;
            // Each clip up to the current one loses at most one equal animation filter, and the
            // start values end up taken from the last clip where one was found. The break right
            // after removal stops iteration over the changed list.
            for (int i = 0; i <= windowIndex; i++) {
                for (VideoFilter videoFilter : mClips[i].getVideoFilters()) {
                    if (videoFilter.getType() == VideoFilter.FILTER_TYPE_ANIMATION && videoFilter.equals(filter) ) {
                        startWindowIndex = i;
                        startPosition = videoFilter.getStartTime();
                        endAnimationFilter = videoFilter;
                        mClips[i].removeVideoFilter(videoFilter);
                        break;
                    }
                }
            }
            // Comparing output times keeps a filter whose stop falls before its start from being
            // added back.
            long startTime = toPlayTime(startWindowIndex, startPosition);
            long endTime = toPlayTime(windowIndex, position);
            if (endAnimationFilter != null && endTime >= startTime){
                addVideoFilters(endAnimationFilter, startWindowIndex,
                        (long) (startPosition / mClips[startWindowIndex].getPlaySpeed()), windowIndex,
                        (long) (position / mClips[windowIndex].getPlaySpeed()));
            }
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setAnimation(0);
            }
        }
    }

    @Override
    public void updateAnimation() {

    }

    /**
     * Creates a new slave thread and plays the source from 0 at once.
     */
    private int startTransitionPlayer(MediaSource mediaSource) {
        startSlavePlayerThread();
        if (slavePlayerHandler != null) {
            slavePlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _createSlaveExoPlayer(mediaSource, 0, true);
                }
            });
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Starts the slave thread only when it is missing, and prepares the source paused at
     * startPosition.
     */
    private int startTransitionPlayer(MediaSource mediaSource, long startPosition) {
        if (slavePlayerHandler == null) {
            startSlavePlayerThread();
        }
        slavePlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                _createSlaveExoPlayer(mediaSource, startPosition, false);
            }
        });
        return 0;
    }

    @Deprecated
    @Override
    public int setBackgroundSize(final int width, final int height) {
        return setBackgroundSize(width, height, true);
    }

    /**
     * Takes effect only when the view exists, but returns 0 either way. The size is copied onto
     * every clip and kept for export.
     */
    @Override
    public int setBackgroundSize(final int width, final int height, boolean limit) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setBackgroudSize(width, height, limit);
            for (Clip clip : mClips) {
                clip.setBackgroundWidth(width);
                clip.setBackgroundHeight(height);
            }
            this.mBackgroundWidth = width;
            this.mBackgroundHeight = height;
        }
        return 0;
    }

    @Override
    public void setVideoScaleRatio(float ratioWidth, float ratioHeight) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setVideoScaleRatio(ratioWidth, ratioHeight);
        }
    }

    /**
     * Prepares the slave player paused at startTime; selectTransitionFilter later starts it.
     */
    @Override
    public void prepareTransition(Clip clip, long startTime) {
        Log.d(TAG, "Transition: prepare, " + clip.getSource() + " offset: " + startTime);
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory defFactory = new DefaultDataSourceFactory(mContext, userAgent);

        String filePath = clip.getSource();
        Uri videoUri = Uri.fromFile(new File(filePath));
        Uri uri = videoUri;
        MediaSource slaveMediaSource = new ProgressiveMediaSource.Factory(defFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(MediaItem.fromUri(uri));

        startTransitionPlayer(slaveMediaSource, startTime);
    }

    /**
     * Needs a prepared slave player from prepareTransition and returns -1 otherwise. It starts the
     * slave player and steps the view's transition progress every 30 ms.
     */
    @Deprecated
    public int selectTransitionFilter(int type, long duration, boolean isPrepare) {
        int currentWindowIndex = mClipIndex;

        Log.d(TAG, "Transition: select model: "
                + type  + " duration: " + duration + " clip index: " + mClipIndex + " position: " + mClipPosition);
        TransitionFilter transitionFilter = new TransitionFilter();
        transitionFilter.setStartTime(mClipPosition);
        transitionFilter.setDuration(duration);
        transitionFilter.setTransitionModel(type);
        transitionFilter.setIndex(UUID.randomUUID().toString());
        if (mClips == null || currentWindowIndex < 0 || currentWindowIndex > mClips.length - 1) {
            return -1;
        }
        if (slavePlayerHandler != null && slavePlayer != null) {
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setTransition(type);
            }
            slavePlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    slavePlayer.setPlayWhenReady(true);
                }
            });
            if (mTransitionTimer == null) {
                mTransitionTimer = new Timer();
            }
            mTransitionTimer.scheduleAtFixedRate(new TimerTask() {
                int count = 0;
                @Override
                public void run() {
                    // For a 300 ms duration, ticks 0 to 9 send 0.0 to 0.9, and the eleventh tick
                    // sends 1, stops the slave player and cancels the timer.
                    if (count < duration/30) {
                        updateTransitionProgress(count*30/((float)duration));
                        count ++;
                    } else {
                        updateTransitionProgress(1);
                        if (slavePlayerHandler != null) {
                            slavePlayerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the slave thread, where the slave player was built.
                                    slavePlayer.stop(true);
                                }
                            });
                        }

                        mTransitionTimer.cancel();
                        mTransitionTimer = null;
                    }
                }
            }, 0, 30);
            // With isPrepare true, the transition plays in the view only and is not stored on the
            // clip.
            if (!isPrepare) {
                mClips[currentWindowIndex].addVideoFilter(transitionFilter);
            }
        } else {
            return -1;
        }

        return 0;
    }

    @Override
    public void setAudioSilence(boolean bSilent) {

    }

    private void onStopTransitionFilter() {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setTransition(-1);
        }
    }

    /**
     * Progress 1 also clears the transition in the view through onStopTransitionFilter.
     */
    private void updateTransitionProgress(float progress) {
        Log.d(TAG, "Transition current progress: " + progress);
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.updateTransitionProgress(progress);
        }
        if (progress == 1) {
            onStopTransitionFilter();
        }
    }

    /**
     * Collects matches first and removes them after iteration, so no clip's filter list is changed
     * while it is being iterated.
     */
    @Override
    public void removeFilter(int type, VideoFilter filter) {
        if (mClips == null) {
            return;
        }
        for (Clip clip : mClips) {
            List<VideoFilter> filters = clip.getVideoFilters();
            List<VideoFilter> deletingList = new ArrayList<>();
            for (VideoFilter videoFilter : filters) {
                if (videoFilter.getType() == VideoFilter.FILTER_TYPE_ANIMATION) {
                    if (videoFilter.equals(filter)) {
                        deletingList.add(videoFilter);
                    }
                }
            }
            if (deletingList.size() > 0 ) {
                for (VideoFilter videoFilter: deletingList) {
                    // With bLoop true and a view present, this only resets the view animation;
                    // removal happens in the next step.
                    stopAnimationFilter(videoFilter, true);
                }
                filters.removeAll(deletingList);
            }
        }
    }

    /**
     * Stores the rotation on the given clip, while the view applies one angle to whatever is
     * shown.
     */
    @Deprecated
    @Override
    public int setRotation(int index, float rotation) {
        if ( mClips != null && index >= 0 && index <= mClips.length - 1) {
            mClips[index].setRotation(rotation);
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setRotationAngle(rotation);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Every clip ends up with the same scale; the current clip index only gates the call.
     */
    @Deprecated
    @Override
    public int setScale(float scale) {
        int currentWindowIndex = getCurrentWindowIndex();
        if ( mClips == null || currentWindowIndex < 0 || currentWindowIndex > mClips.length - 1 ) {
            return -1;
        }
        mClips[currentWindowIndex].setScale(scale);
        for (Clip clip : mClips) {
            clip.setScale(scale);
        }
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setScaleFactor(scale);
        }
        return 0;
    }

    @Deprecated
    @Override
    public int setTranslate(float x, float y) {
        return setTranslate(x, y, true);
    }

    /**
     * Copies the offset to every clip and lets the view apply it with the lock flag.
     */
    @Override
    public int setTranslate(float x, float y, boolean bLock) {
        int currentWindowIndex = getCurrentWindowIndex();
        if ( mClips == null || currentWindowIndex < 0 || currentWindowIndex > mClips.length - 1 ) {
            return -1;
        }
        for (Clip clip : mClips) {
            clip.setTranslateX(x);
            clip.setTranslateY(y);
        }
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setTranslate(x, y, bLock);
        }
        return 0;
    }

    /**
     * Returns the internal array itself, so changes made by the caller affect the editor's clips.
     */
    @Override
    public Clip[] getAllClips() {
        return mClips;
    }

    /**
     * Copies the filter's own path, position, scale and rotation into its sticker settings, then
     * splits it across clips by absolute time.
     */
    @Override
    public int setSticker(StickerFilter stickerFilter, long startTime, long endTime) {
        // type 7: single static picture
        if (stickerFilter.getType() == VideoFilter.FILTER_TYPE_STICKER) {
            stickerFilter.setStickerPath(stickerFilter.getBitmap());
        } else {
            stickerFilter.setStickerPaths(stickerFilter.getBitmaps());
        }
        stickerFilter.setStickerPos(stickerFilter.getPositionX(), stickerFilter.getPositionY());
        stickerFilter.setStickerScale(stickerFilter.getScaleX(), stickerFilter.getScaleY());
        stickerFilter.setStickerRotate(stickerFilter.getRotation());
        return addVideoFilters(stickerFilter, startTime, endTime);
    }

    /**
     * Stored only for export.
     */
    @Override
    public void setBackgroundRate(float rate) {
        this.mBackgroundRate = rate;
    }

    @Override
    public int setBackgroundBitmap(String bitmapPath) {
        return setBackgroundBitmap(bitmapPath, false, true);
    }

    /**
     * Proceeds when a bitmap was set before or the new path is non-empty, so an empty path can
     * replace an earlier bitmap. It records the bitmap on the current clip and returns 0 even when
     * no view exists.
     */
    @Override
    public int setBackgroundBitmap(String bitmapPath, boolean bCorner, boolean bFollowScale) {
        if ( mBackgroundBitmap != null || !TextUtils.isEmpty(bitmapPath)) {
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setBackgroundBitmap(bitmapPath, bCorner, bFollowScale);
                mBackgroundBitmap = bitmapPath;
                mClips[mClipIndex].setBackgroundPic(mBackgroundBitmap);
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int enableBackgroundBlur(boolean bEnable) {
        return enableBackgroundBlur(bEnable, true);
    }

    /**
     * Records the blur flag on the current clip and for export, but only when the view exists.
     */
    @Override
    public int enableBackgroundBlur(boolean bEnable, boolean bFollowScale) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setEnableBlur(bEnable, bFollowScale);
            mEnableBlur = bEnable;
            mClips[mClipIndex].setBackgroundEnableBlur(bEnable);
        }
        return 0;
    }

    /**
     * Exports a narrower config than exportToJsonFile, without the music offset, volumes or
     * background size.
     */
    @Override
    public String exportToJson() {

        LannetroEditorConfig editorConfig = new LannetroEditorConfig(musicPath, mBackgroundBitmap, colorBitmap, mEnableBlur, mBackgroundRate, mClips);
        String content = editorConfig.exportJson();

        return content;
    }

    /**
     * Fills the exported config from the editor's stored fields; editorConfig is optional and
     * supplies only the output width and height.
     */
    @Override
    public void exportToJsonFile(String path, LannetroEditorConfig editorConfig) throws IOException {
        LannetroEditorConfig outputEditorConfig = new LannetroEditorConfig(musicPath, mBackgroundBitmap, colorBitmap, mEnableBlur, mBackgroundRate, mClips);
        outputEditorConfig.setBgMusicStartTime(musicStartTime);
        outputEditorConfig.setBgMusicId(musicId);
        outputEditorConfig.setBgMusicVolume(musicVolume);
        outputEditorConfig.setOriginVolume(originVolume);
        outputEditorConfig.setBackgroundBitmap(mBackgroundBitmap);
        outputEditorConfig.setEnableBlur(mEnableBlur);
        outputEditorConfig.setBackgroundWidth(mBackgroundWidth);
        outputEditorConfig.setBackgroundHeight(mBackgroundHeight);

        if (editorConfig != null) {
            outputEditorConfig.setOutputWidth(editorConfig.getOutputWidth());
            outputEditorConfig.setOutputHeight(editorConfig.getOutputHeight());
        }

        String content = outputEditorConfig.exportJson();
        // Writes the JSON as UTF-8. A missing path is logged and passed on; other I/O errors reach
        // the caller.
        try (FileOutputStream outputStream = new FileOutputStream(path)) {
            outputStream.write(content.getBytes(Charset.forName("UTF-8")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
