/*
 * Wraps a single ExoPlayer that loops one progressive video from a URL onto a SurfaceView, reading
 * through a shared disk cache. play builds the player on first use, and an existing player is
 * prepared again only when it is idle. pause and resume switch play-when-ready, and restartPreview
 * prepares an idle player again with the last media source. release stops the player, detaches the
 * surface and drops the player, so the next play builds a new one. Every data source reads through
 * one static SimpleCache, kept in the external cache directory or the internal one, with
 * least-recently-used eviction above 50 MB.
 */
package com.talriza.chat.camera.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;
import com.talriza.chat.VshowApplication;

import java.io.File;

public class MvMediaPlayer {
    /**
     * Static, so every play call and every data source factory shares one SimpleCache over the
     * same folder.
     */
    private static SimpleCache cache;

    private static final Object instanceLock = new Object();
    private static MvMediaPlayer instance;

    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private SparseArray<MediaSource> mediaSources = new SparseArray<>(3);
    private SparseArray<TextureView> textureViews = new SparseArray<>(3);
    /**
     * Key 0 holds the preview surface; release reads it back to detach it from the player.
     */
    private SparseArray<SurfaceView> surfaceViews = new SparseArray<>(3);
    private SparseArray<ImageView> imageViews = new SparseArray<>(3);
    private SparseArray<Player.EventListener> listeners = new SparseArray<>(3);
    private SparseArray<VideoListener> videoListeners = new SparseArray<>(3);
    private boolean initialized = false;
    private int selectedTrack = -1;

    private DefaultExtractorsFactory extractorsFactory;
    private DataSource.Factory dataSourceFactory;
    private File cacheDir;

    private MvMediaPlayer() {
    }

    /**
     * The null check sits outside the lock, so two threads can each create SimpleExoPlayer instance; only the
     * lock-holder's assignment order decides which survives.
     */
    public static MvMediaPlayer getInstance() {
        if(instance == null) {
            synchronized (instanceLock) {
                instance = new MvMediaPlayer();
            }
        }

        return instance;
    }

    public void play(Context context, final SurfaceView preview, String url) {
        if(player == null){
            player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                    .setTrackSelector(new DefaultTrackSelector(context, new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()))
                    .setLoadControl(new DefaultLoadControl())
                    .setBandwidthMeter(new DefaultBandwidthMeter.Builder(context).build())
                    .build();
        } else {
            int playbackState = player.getPlaybackState();
            // only a player in the idle state is prepared again
            if(playbackState != 1) {
                return;
            }
        }
        // Each call builds a new media source from the URL, while the extractor and data source
        // factories are reused.
        putSurface(0,preview);
        player.setVideoSurfaceView(preview);
        mediaSource = buildMediaSource(context,Uri.parse(url));
        player.prepare(mediaSource);
        // Repeat mode 2 is Player.REPEAT_MODE_ALL, so the clip loops until it is paused or
        // released.
        player.setRepeatMode(2);
        player.setPlayWhenReady(true);
    }

    public void resume() {
        if (player != null) {
            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
        }
    }

    public void pause() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        }
    }

    public void release() {
        if (player != null){
            try {
                // The player is stopped before its surface is detached, and only the surface under
                // key 0 is cleared.
                player.stop();
                if(surfaceViews != null && surfaceViews.size()>0 ){
                    SurfaceView preview = surfaceViews.get(0);
                    if(preview != null){
                        player.clearVideoSurfaceView(preview);
                    }
                    surfaceViews.clear();
                }

                player.release();

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Runs even if release throws, so a later play always builds a new player.
                player = null;
                mediaSource = null;
            }

        }

    }

    private void putSurface(int type, SurfaceView surface){
        if(surfaceViews == null){
            surfaceViews = new SparseArray<>(3);
        }

        if(surfaceViews.indexOfKey(type) >= 0) {
            surfaceViews.delete(type);
        }

        surfaceViews.put(type,surface);
    }

    private MediaSource buildMediaSource(Context context, Uri uri) {
        if (extractorsFactory == null) {
            extractorsFactory = new DefaultExtractorsFactory();
            extractorsFactory.setMp4ExtractorFlags(1);
        }
        if (dataSourceFactory == null) {
            dataSourceFactory = buildDataSourceFactory(context);
        }
        com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory factory = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
        // Loading continues in 256 KB steps.
        factory.setContinueLoadingCheckIntervalBytes(256 * 1024);
        // A failed load is retried up to 15 times before the error is reported.
        factory.setLoadErrorHandlingPolicy(new com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy(15));
        return factory.createMediaSource(uri);
    }

    private DataSource.Factory buildDataSourceFactory(Context context) {
        if (context == null) {
            // With no context passed in, the application instance is used.
            context = VshowApplication.getInstance();
        }
        DefaultDataSourceFactory upstreamFactory =
                new DefaultDataSourceFactory(context, getCacheFolderName(), null);

        return createCacheFactory(upstreamFactory, getCache(context));
    }

    private CacheDataSourceFactory createCacheFactory(
            DefaultDataSourceFactory upstreamFactory,
            com.google.android.exoplayer2.upstream.cache.Cache cache) {
        return new CacheDataSourceFactory(cache, upstreamFactory, 2);
    }

    /**
     * Created once, in a ".mv_cache" subfolder; the evictor removes the least recently used data
     * once the total passes 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private synchronized com.google.android.exoplayer2.upstream.cache.Cache getCache(Context context) {
        if (cache == null) {
            File exDir = getCacheDirectory(context);
            exDir = new File(exDir, ".mv_cache");
            cache =
                    new SimpleCache(
                            exDir, new com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024), "CACHE_KEY_16BYTE".getBytes());
        }
        return cache;
    }

    private File getCacheDirectory(Context context) {
        if (cacheDir == null) {
            // The external cache directory can be null when that storage is unavailable, so the
            // internal cache is used instead; the result is kept for later calls.
            cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
        }
        return cacheDir;
    }

    public void restartPreview(){
        if(player != null){
            Log.e("MvMediaPlayer","mPlayerPreview.getPlaybackState():"+player.getPlaybackState());
            if (player != null && mediaSource != null) {
                int playbackState = player.getPlaybackState();
                if (playbackState == 1) {
                    // Only an idle player is prepared again; the two false flags keep the current
                    // position and state instead of resetting them.
                    player.prepare(mediaSource, false, false);
                }
            }
        }

    }

    private String getCacheFolderName(){
        return "lannetro_mv";
    }

}
