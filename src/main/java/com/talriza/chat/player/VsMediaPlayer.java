/*
 * Wraps one ExoPlayer that plays a single progressive MP4 video into a TextureView, and sends most
 * player work to its own HandlerThread. Most public methods only post an Internal counterpart to
 * that thread, so their effects run one after another in posting order; the state queries post a
 * FutureTask and wait up to 100 ms for the answer. A typical order is bind or bindPlayer, then
 * play, then pause and resume, then stop, unbind or release, with the initialized flag blocking a
 * second bind. A shared listener handles source errors by deleting the cached file and reloading,
 * and runs a once-a-second check that reloads the source when the cached file is complete. An
 * optional PlayerStatsListener receives playback events plus the session, video and start-position
 * values.
 */
package com.talriza.chat.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.cache.CacheFiles;
import com.talriza.chat.cache.CacheManager;
import com.talriza.chat.cache.PreloadController;
import com.talriza.chat.data.EventReporter;

import org.peldelin.io.file.FileUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * singleton
 */
public class VsMediaPlayer {

    /**
     * Set once by getInstance; the public constructor can still create other instances that are
     * not stored here.
     */
    private static volatile VsMediaPlayer instance;
    /**
     * True from a completed bind until stop or unbind; binds are dropped while it is set, and
     * recover requires it.
     */
    private volatile boolean initialized = false;
    /**
     * Tracks whether play or pause last turned playWhenReady off; resumeInternal only acts when it
     * is true, and recover refuses to act while it is true.
     */
    private volatile boolean paused = false;

    /** the video surface view */
    private TextureView videoView = null;
    /**
     * Built by the bind paths and set to null by release, so play, stop and the queries may find
     * it null.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * Shared by every player this object builds, because a bind may rebuild the player.
     */
    private final DefaultTrackSelector trackSelector;
    private final LoadControl loadControl;
    /**
     * The caller's listener from the last bind, kept so that stop and unbind can remove it again.
     */
    private Player.EventListener videoListener = null;
    private VideoFrameMetadataListener frameListener = null;
    /**
     * Last source built by play; resume, recover and reloadSource prepare this same object again.
     */
    private MediaSource mediaSource;
    private final RenderersFactory renderersFactory;
    /**
     * Set when the player reports a source error; recover only runs while it is set, and bind,
     * play, resume, stop and unbind clear it.
     */
    private boolean hasSourceError = false;
    /**
     * Reload attempts for the current URL; play resets it to zero.
     */
    private int retryCount = 0;

    /**
     * URL of the item passed to play, used for error reports, cache-file deletion and the cache
     * completeness check.
     */
    private volatile String currentUrl;
    private volatile boolean released = false;
    /**
     * Null until a bind with renderEnable true; the setters below push values into it when it
     * exists.
     */
    private PlayerStatsListener statsTracker;
    private String sessionId;
    private String videoId;
    private long startPosition = 0;
    /**
     * Gives each playback thread a distinct name suffix, counting up from 0.
     */
    private static int instanceCount;
    private VideoPlayListener playCallback;

    /**
     * Calls back into scheduleProgressUpdate, so while the player buffers with playWhenReady set
     * the check repeats about once a second.
     */
    private final Runnable progressRunnable = () -> scheduleProgressUpdate();
    /**
     * Created lazily with new Handler(), which binds to the looper of the thread that first
     * schedules a check.
     */
    private Handler progressHandler;
    /**
     * Checks since the last stop or unbind. The check at tick 0 never reloads; with the cached
     * file complete, the tick at 1 reloads instead of posting again.
     */
    private int progressTicks = 0;

    /**
     * Started in the constructor and quit by release or destroy; post and postForResult target its
     * looper.
     */
    private final HandlerThread playbackThread;
    private final Handler playbackHandler;

    /**
     * Post-increment compares the old value, so calls with counts 0, 1 and 2 return true and the
     * fourth call returns false: three retries per play.
     */
    private boolean canRetry() {
        return retryCount++ < 3;
    }

    /**
     * Sends the event code with the URL and its file length, or the string "null" for both when no
     * URL is set; isCache is passed through unchanged.
     */
    private void reportError(ExoPlaybackException error, boolean isCache) {
        if(!TextUtils.isEmpty(currentUrl)) {
            EventReporter.reportItemBufferEvent(200004, currentUrl, "" + EventReporter.getFileLength(currentUrl),
                    error.getMessage(), error.type, isCache);
        }else {
            EventReporter.reportItemBufferEvent(200004, "null", "null",
                    error.getMessage(), error.type, isCache);
        }
    }

    /**
     * Both bind paths register it; only unbind removes it.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // True only when a URL is set and the preload controller reports it as current; only
            // then may a source error trigger delete and reload.
            final boolean currentState = !TextUtils.isEmpty(currentUrl) && (PreloadController.getInstance().isCurrentUrl(currentUrl));
            LannetroLog.logInfoWithTag("VsMediaPlayer", "player error " + error.type);

            // type 0: source error
            if (error.type == 0) {
                // Thanks to short-circuiting, canRetry only spends a retry when currentState is
                // true.
                if (currentState && canRetry()) {
                    try {
                        // The cached copy is deleted so the reload fetches fresh data; any lookup
                        // or delete failure is ignored, and the finally block still posts the
                        // reload.
                        File source = CacheFiles.getFile(currentUrl);
                        if (source.exists()) {
                            FileUtils.delete(source.getAbsolutePath());
                        }
                    } catch (Exception ignored) {}
                    finally {
                        reloadSource();
                    }
                } else {
                    reportError(error, true);
                }
                // Set even when a reload was posted, so a later recover can prepare the source
                // again.
                hasSourceError = true;
            }else {
                reportError(error, currentState);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // State 2 is ExoPlayer's buffering state. Any other state cancels the pending check;
            // buffering with playWhenReady starts one; buffering while paused leaves things as
            // they are.
            if (playbackState != 2) {
                cancelProgressUpdate();
            } else if (playWhenReady) {
                scheduleProgressUpdate();
            }
        }
    };

    /**
     * Builds the shared track selection, load control and renderers factory, then starts the
     * playback thread. A null context reaches DefaultRenderersFactory unchanged.
     */
    public VsMediaPlayer(Context appContext) {
        if (appContext != null) {
            appContext = appContext.getApplicationContext();
        }
        this.trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        this.loadControl = new CustomLoadControl(MediaDownloadManager.getInstance().getBufferPool());
        this.renderersFactory = new DefaultRenderersFactory(appContext);
        this.playbackThread = new HandlerThread("VsMediaPlayer-" + instanceCount++);
        this.playbackThread.start();
        this.playbackHandler = new Handler(this.playbackThread.getLooper());
    }

    /**
     * Double-checked locking on the volatile field creates one instance on the first call; later
     * calls ignore their context.
     */
    public static VsMediaPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (VsMediaPlayer.class) {
                if (instance == null) {
                    instance = new VsMediaPlayer(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns null until getInstance has run.
     */
    public static VsMediaPlayer getCurrentInstance() {
        return instance;
    }

    /**
     * synchronized covers only the posting; the work runs later on the playback thread.
     */
    public synchronized void stop() {
        post(this::stopInternal);
    }

    /**
     * Keeps the player, the view reference and playerListener; detaches the caller's listener, the
     * frame listener and the tracker, then resets the player.
     */
    private void stopInternal() {
        initialized = false;
        cancelProgressUpdate();
        progressTicks = 0;

        if (statsTracker != null) {
            statsTracker.stop();
        }

        if (exoPlayer == null) {
            return;
        }

        if (videoView != null) {
            exoPlayer.clearVideoTextureView(videoView);
        }

        if (videoListener != null) {
            exoPlayer.removeListener(videoListener);
            videoListener = null;
        }

        if (statsTracker != null) {
            exoPlayer.removeListener(statsTracker);
        }

        if (frameListener != null) {
            exoPlayer.clearVideoFrameMetadataListener(frameListener);
            frameListener = null;
        }

        hasSourceError = false;

        try {
            // stop(true) also clears the player's media; an IllegalStateException is swallowed so
            // the method ends without throwing.
            exoPlayer.stop(true);
        } catch (IllegalStateException ignore) {

        }
    }

    /**
     * sessionId and videoId only reach the log line; the tracker is seeded from the fields set by
     * setSessionId, setVideoId and setStartPosition.
     */
    public synchronized void bind(Context context, TextureView tv, Player.EventListener listener,
                                  VideoFrameMetadataListener frameListener, String videoId, List<String> urls,
                                  String sessionId, boolean renderEnable) {
        post(() -> bindInternal(urls, sessionId, videoId, context, tv, listener, renderEnable, frameListener));
    }

    private void bindInternal(List<String> urls, String sessionId, String videoId, Context context, TextureView tv, Player.EventListener listener,
                              boolean renderEnable, VideoFrameMetadataListener frameListener) {
        // A repeated bind without stop or unbind is dropped, so the earlier view and listeners
        // stay attached.
        if (initialized) {
            Log.i("VsMediaPlayer", "media player has initialized");
            return;
        }

        /** set preload url */
        PreloadController.getInstance().setUrls(urls);

        Log.i("VsMediaPlayer", sessionId + " " + System.identityHashCode(this)
                + " media player bind video " + videoId);
        // Each bind builds a new player and releases any earlier one; stop or unbind must
        // come first.
        if (this.exoPlayer != null) {
            this.exoPlayer.release();
        }
        this.exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(MediaDownloadManager.getInstance().getBandwidthMeter()).build();
        // Repeat mode 1 loops the single item; play then replaces it with its priority argument.
        this.exoPlayer.setRepeatMode(1);
        this.exoPlayer.setVideoTextureView(tv);
        videoView = tv;
        if (listener != null) {
            this.exoPlayer.addListener(listener);
            videoListener = listener;
        }

        // Each such bind replaces the tracker with a new one seeded from the current fields;
        // without rendering the tracker is dropped.
        if (renderEnable) {
            if (statsTracker != null) {
                this.exoPlayer.removeListener(statsTracker);
            }
            statsTracker = new PlayerStatsListener();
            statsTracker.setPosition(startPosition);
            statsTracker.setSceneName(this.sessionId);
            statsTracker.setPageName(this.videoId);
            this.exoPlayer.addListener(statsTracker);
        }else {
            statsTracker = null;
        }

        // Added after the caller's listener and the tracker.
        this.exoPlayer.addListener(playerListener);

        if (frameListener != null) {
            this.exoPlayer.setVideoFrameMetadataListener(frameListener);
            this.frameListener = frameListener;
        }
        initialized = true;
        hasSourceError = false;
    }

    /**
     * Same arguments as bind, but reuses the existing player instead of releasing and rebuilding
     * it.
     */
    public synchronized void bindPlayer(Context context, TextureView tv, Player.EventListener listener,
                                  VideoFrameMetadataListener frameListener, String videoId, List<String> urls,
                                  String sessionId, boolean renderEnable) {
        post(() -> bindPlayerInternal(urls, sessionId, videoId, context, renderEnable, tv, listener, frameListener));
    }

    private void bindPlayerInternal(List<String> urls, String sessionId, String videoId, Context context,
                              boolean renderEnable, TextureView tv, Player.EventListener listener,
                              VideoFrameMetadataListener frameListener) {
        if (initialized) {
            Log.i("VsMediaPlayer", "media player has initialized");
            return;
        }

        /** set preload url */
        PreloadController.getInstance().setUrls(urls);

        Log.i("VsMediaPlayer", sessionId + " " + System.identityHashCode(this)
                + " media player bind video " + videoId);

        // A new player is built only when none exists; an existing one keeps its loaded source.
        if (exoPlayer == null) {
            this.exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(MediaDownloadManager.getInstance().getBandwidthMeter()).build();
            this.exoPlayer.setRepeatMode(1);
        }
        // Removing first keeps playerListener registered only once when the player is reused.
        this.exoPlayer.removeListener(playerListener);
        this.exoPlayer.addListener(playerListener);

        if (renderEnable) {
            statsTracker = new PlayerStatsListener();
            statsTracker.setPosition(startPosition);
            statsTracker.setSceneName(this.sessionId);
            statsTracker.setPageName(this.videoId);
            this.exoPlayer.addListener(statsTracker);
        }

        this.exoPlayer.setVideoTextureView(tv);
        videoView = tv;
        if (listener != null) {
            this.exoPlayer.addListener(listener);
            videoListener = listener;
        }

        // initialized and hasSourceError change only when a frame listener is given; with null,
        // the view is attached but initialized stays false, so another bind still goes ahead.
        if (frameListener != null) {
            this.exoPlayer.setVideoFrameMetadataListener(frameListener);
            this.frameListener = frameListener;
            initialized = true;
            hasSourceError = false;
        }
    }


    /**
     * Same as unbind with destroy set, which also releases the player and quits the playback
     * thread.
     */
    public void destroy(Context context) {
        unbind(context, true);
    }

    public synchronized void unbind(Context context, boolean destroy) {
        post(() -> unbindInternal(destroy, context));
    }

    /**
     * When nothing is bound, a destroy still releases the player, drops pending work and quits the
     * thread.
     */
    private void unbindInternal(boolean destroy, Context context) {
        if (!initialized) {
            if (destroy && playbackHandler != null) {
                if (exoPlayer != null) {
                    exoPlayer.release();
                    exoPlayer = null;
                }
                playbackHandler.removeCallbacksAndMessages(null);
                playbackThread.quitSafely();
            }
            Log.e("VsMediaPlayer", "media player has unbind ");
            return;
        }

        Log.i("VsMediaPlayer", "media player unbind " + System.identityHashCode(this));
        // A bound state without a player is possible after release; destroy then only clears the
        // queue and quits the thread.
        if (exoPlayer == null) {
            if (destroy && playbackHandler != null) {
                playbackHandler.removeCallbacksAndMessages(null);
                playbackThread.quitSafely();
            }
            return;
        }

        if (statsTracker != null) {
            statsTracker.release();
        }

        cancelProgressUpdate();
        progressTicks = 0;

        if (exoPlayer == null) {
            return;
        }

        if (videoView != null) {
            exoPlayer.clearVideoTextureView(videoView);
            videoView = null;
        }

        if (videoListener != null) {
            exoPlayer.removeListener(videoListener);
            videoListener = null;
        }

        if (statsTracker != null) {
            exoPlayer.removeListener(statsTracker);
        }
        exoPlayer.removeListener(playerListener);


        if (frameListener != null) {
            exoPlayer.clearVideoFrameMetadataListener(frameListener);
            frameListener = null;
        }

        if (exoPlayer != null) {
            try {
                exoPlayer.stop(true);
            } catch (IllegalStateException e) {
                exoPlayer = null;
                exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                exoPlayer.stop();
            }
            // release posts releaseInternal, which runs after this method returns and after any
            // work already queued.
            if (destroy) {
                release();
            }
        }

        // Cleared whether or not destroy was set, so a new bind can run.
        initialized = false;
        hasSourceError = false;
    }

    /**
     * Posted like the other calls; priority becomes the repeat mode and playWhenReady false
     * prepares the item paused.
     */
    public void play(Context context, AfVideoInfo info, int priority, boolean playWhenReady, StatPage statPage) {
        post(() -> playInternal(context, info, priority, statPage, playWhenReady));
    }

    private void playInternal(Context context, AfVideoInfo info, int priority, StatPage statPage, boolean playWhenReady) {
        if (context == null || info == null) {
            LannetroLog.logErrorWithPrefix("VsMediaPlayer", "video info is null");
            return;
        }

        if (exoPlayer == null) {
            return;
        }

        currentUrl = info.getUrl();
        // Each new item gets three fresh retries.
        retryCount = 0;

        String uri = info.getUrl();
        Long duration = info.duration;
        // Preloading is switched off when an item starts playing.
        PreloadController.getInstance().setPreloadEnabled(false);
        DataSource.Factory dataSourceFactory = MediaDownloadManager.getInstance().createDataSourceFactory(context, uri);
        // Limits parsing to plain and fragmented MP4.
        final DefaultExtractorFactory extractorFactory = new DefaultExtractorFactory();
        // The 50_000 value is passed to the DefaultLoadErrorHandlingPolicy constructor, and
        // 262144 (256 KiB) to the first builder call.
        this.mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorFactory).setContinueLoadingCheckIntervalBytes(262144).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(50_000)).createMediaSource(MediaItem.fromUri(Uri.parse(uri)));
        // The callback runs on the playback thread, before the source is prepared.
        if (playCallback != null) {
            playCallback.play(info);
        }
        exoPlayer.prepare(this.mediaSource);
        // priority is used directly as the repeat mode, replacing the value set at bind.
        exoPlayer.setRepeatMode(priority);
        if (statsTracker != null) {
            statsTracker.start(info, duration, statPage);
        }
        exoPlayer.setPlayWhenReady(playWhenReady);
        // Drives whether a later resume has anything to do.
        paused = !playWhenReady;
        hasSourceError = false;
    }

    public void pause(TextureView targetView) {
        post(() -> pauseInternal(targetView));
    }

    private void pauseInternal(TextureView targetView) {
        // Only the view currently bound may pause; requests for any other view are logged and
        // ignored.
        if (targetView != this.videoView) {
            Log.i("VsMediaPlayer", "can not pause player request " + System.identityHashCode(targetView) + ", myself is " + System.identityHashCode(this.videoView));
            return;
        }

        if (this.exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            paused = true;
        }
    }

    /**
     * True for the listed model prefixes, the one exact model name, or API 22 and below; when the
     * model number is null, the result of isIdle is used instead.
     */
    private boolean isLegacyDevice() {
        String modelNumber = VshowApplication.deviceInfo.getModelNumber();
        return modelNumber == null
                ? isIdle()
                : (
                modelNumber.startsWith("TECNO W5")
                        || modelNumber.startsWith("TECNO-W5")
                        || modelNumber.startsWith("Infinix HOT 4")
                        || "itel S11 Plus".equals(modelNumber)
                        || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
        );
    }

    /**
     * True when nothing is bound or another view owns the player.
     */
    public boolean isNotActive(TextureView targetView) {
        return !initialized || targetView != this.videoView;
    }

    public void resume(TextureView targetView) {
        resumeOrReload(targetView, false);
    }

    public void resumeOrReload(TextureView targetView, boolean forceReload) {
        post(() -> resumeInternal(targetView, forceReload));
    }

    private void resumeInternal(TextureView targetView, boolean forceReload) {
        if (targetView != this.videoView) {
            Log.i("VsMediaPlayer", "can not resume player " + System.identityHashCode(targetView));
            return;
        }

        // Only acts while paused, so a second resume in a row does nothing.
        if (this.exoPlayer != null && paused) {
            // On listed models or API 22 and below, the source is prepared again before resuming;
            // a forced reload also does this.
            if (mediaSource != null && (forceReload || isLegacyDevice())) {
                exoPlayer.prepare(mediaSource);
            }

            exoPlayer.setPlayWhenReady(true);
            paused = false;
            hasSourceError = false;
        }
    }

    public void recover() {
        post(this::recoverInternal);
    }

    /**
     * Requires a source error, a bound player and playback not paused, checked in that order, then
     * prepares the last source again and starts playback.
     */
    private void recoverInternal() {
        if (!hasSourceError) {
            Log.i("VsMediaPlayer", "there are no source error to recovery");
            return;
        }

        if (!initialized) {
            Log.i("VsMediaPlayer", "media player has not initialized");
            return;
        }

        if (paused) {
            Log.i("VsMediaPlayer", "media player has paused");
            return;
        }

        LannetroLog.logInfoWithTag("VsMediaPlayer", "recovery player from source error.");

        if (exoPlayer != null && mediaSource != null) {
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);
        }
        hasSourceError = false;
    }

    public void release() {
        post(this::releaseInternal);
    }

    /**
     * Removing queued callbacks before quitSafely drops any work posted behind this task; posts
     * made after the looper quits are not run.
     */
    private void releaseInternal() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        released = true;

        if (statsTracker != null) {
            statsTracker = null;
        }

        playbackHandler.removeCallbacksAndMessages(null);
        playbackThread.quitSafely();
    }

    /**
     * Has no effect unless a bind with renderEnable created a tracker.
     */
    public void startStatsTracking() {
        if (statsTracker != null) {
            statsTracker.pause();
        }
    }

    public void stopStatsTracking() {
        if (statsTracker != null) {
            statsTracker.resume();
        }
    }

    /**
     * Passes the muted flag to the tracker's cached-event sync; has no effect without a tracker.
     */
    public void setMuted(boolean muted) {
        if (statsTracker != null) {
            statsTracker.syncCachedEvents(muted);
        }
    }

    /**
     * State 1 is ExoPlayer's idle state; runs on the playback thread through postForResult.
     */
    private Boolean checkIdle() throws Exception {
        return exoPlayer.getPlaybackState() == 1;
    }

    /**
     * Waits at most 100 ms; a timeout, an interrupt or an exception in the task, such as a null
     * player, all yield false.
     */
    public boolean isIdle() {
        try {
            return postForResult(this::checkIdle).get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * State 4 is ExoPlayer's ended state.
     */
    private Boolean checkEnded() throws Exception {
        return exoPlayer.getPlaybackState() == 4;
    }

    public boolean isEnded() {
        try {
            return postForResult(this::checkEnded).get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * State 3 is ExoPlayer's ready state.
     */
    private Boolean checkReady() throws Exception {
        return exoPlayer.getPlaybackState() == 3;
    }

    public boolean isReady() {
        try {
            return postForResult(this::checkReady).get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private Boolean checkPlayWhenReady() throws Exception {
        return exoPlayer.getPlayWhenReady();
    }

    /**
     * Reports playWhenReady, so it is true while buffering as well as while frames advance.
     */
    public boolean isPlaying() {
        try {
            return postForResult(this::checkPlayWhenReady).get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 when the task times out or fails.
     */
    public int getProgress() {
        try {
            return postForResult(this::computeProgress).get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Percentage of position over duration, truncated. Example: position 15000 ms and duration
     * 60000 ms give 15000 * 100.0 / 60000 = 25.
     */
    private Integer computeProgress() throws Exception {
        if (exoPlayer == null || exoPlayer.getDuration() == 0L) {
            return 0;
        } else {
            return (int) (exoPlayer.getCurrentPosition() * 100.0 / exoPlayer.getDuration());
        }
    }

    /**
     * Lets callers post work onto the same thread that owns the player.
     */
    public Handler getPlaybackHandler() {
        return playbackHandler;
    }

    /**
     * Returned directly rather than through the playback thread, and null before a bind or after
     * release.
     */
    public Player getPlayer() {
        return exoPlayer;
    }

    /**
     * Stored for the next bind's tracker and passed to the current tracker at once; this runs on
     * the caller's thread, not the playback thread.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
        if (statsTracker != null) {
            statsTracker.setPageName(videoId);
        }
    }

    /**
     * Like setVideoId: stored for later trackers and applied to the current one.
     */
    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
        if (statsTracker != null) {
            statsTracker.setPosition(startPosition);
        }
    }

    /**
     * Like setVideoId: stored for later trackers and applied to the current one.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        if (statsTracker != null) {
            statsTracker.setSceneName(sessionId);
        }
    }

    public void reloadSource() {
        post(this::reloadSourceInternal);
    }

    /**
     * With resetPosition and resetState false, the same source is prepared again without moving
     * the playback position or clearing state.
     */
    private void reloadSourceInternal() {
        if (exoPlayer != null && mediaSource != null) {
            exoPlayer.prepare(mediaSource, false, false);
        }
    }

    private void cancelProgressUpdate() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Always cancels the pending tick first so that only one is queued. From tick 1 on, a complete
     * cached file triggers a reload instead of another post, which ends the loop until the next
     * buffering callback.
     */
    private void scheduleProgressUpdate() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }

        if (progressTicks > 0 && isCachedFileComplete()) {
            reloadSource();
        }else {
            if (progressHandler == null) {
                progressHandler = new Handler();
            }
            progressHandler.postDelayed(progressRunnable, 1000);
        }
        progressTicks++;
    }

    /**
     * Complete only when the cache manager knows a positive length and the readable file on disk
     * has exactly that length. Example: known length 1048576 with file length 1048576 gives true;
     * file length 524288 gives false; known length 0 gives false.
     */
    private boolean isCachedFileComplete() {
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }

        File cachedFile = CacheFiles.getFile(currentUrl);
        long contentLength = CacheManager.getInstance().getCachedLength(currentUrl);
        return contentLength > 0
                && cachedFile.exists()
                && cachedFile.canRead()
                && cachedFile.length() == contentLength;
    }

    /**
     * Every Internal method goes through here, so they run one at a time, in posting order, on the
     * playback thread.
     */
    private void post(Runnable runnable) {
        playbackHandler.post(runnable);
    }

    /**
     * FutureTask is a Runnable, so the handler runs it and the caller's get returns its result or
     * throws its exception.
     */
    private <T> FutureTask<T> postForResult(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        playbackHandler.post(task);
        return task;
    }

    /**
     * Invoked from playInternal on the playback thread for each item played.
     */
    public void setPlayCallback(VideoPlayListener playCallback) {
        this.playCallback = playCallback;
    }

    /**
     * Gives progressive sources two extractors, plain MP4 (built with flags value 1) and
     * fragmented MP4, tried in that order.
     */
    public static class DefaultExtractorFactory implements ExtractorsFactory {

        @Override
        public Extractor[] createExtractors() {
            return new Extractor[] {
                    new Mp4Extractor(1),
                    new FragmentedMp4Extractor()
            };
        }
    }
}
