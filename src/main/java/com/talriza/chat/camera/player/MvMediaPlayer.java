package com.talriza.chat.camera.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.ImageView;

import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.an;
import com.google.android.exoplayer2.extractor.f_2;
import com.google.android.exoplayer2.h.a.d_2;
import com.google.android.exoplayer2.h.a.p;
import com.google.android.exoplayer2.h.j;
import com.google.android.exoplayer2.h.o;
import com.google.android.exoplayer2.h.q;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.k;
import com.google.android.exoplayer2.n;
import com.google.android.exoplayer2.source.t;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.l;
import com.talriza.chat.VshowApplication;

import java.io.File;

/**
 * Single shared player wrapper; the disk cache is static so every player in the process shares one
 * cache directory.
 */
public class MvMediaPlayer {
    private static p cache;

    private static final Object instanceLock = new Object();
    private static MvMediaPlayer instance;

    private an player;
    private t mediaSource;
    private SparseArray<t> mediaSources = new SparseArray<>(3);
    private SparseArray<TextureView> textureViews = new SparseArray<>(3);
    private SparseArray<SurfaceView> surfaceViews = new SparseArray<>(3);
    private SparseArray<ImageView> imageViews = new SparseArray<>(3);
    private SparseArray<af.b_2> listeners = new SparseArray<>(3);
    private SparseArray<l> videoListeners = new SparseArray<>(3);
    private boolean initialized = false;
    private int selectedTrack = -1;

    private f_2 extractorsFactory;
    private j.a_2 dataSourceFactory;
    private File cacheDir;

    private MvMediaPlayer() {
    }

    /**
     * The null check sits outside the lock, so two threads can each create an instance; only the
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

    /**
     * Creates the player on first use; later calls only rebuild the source when the existing
     * player is idle, otherwise the call is ignored.
     */
    public void play(Context context, final SurfaceView preview, String url) {
        if(player == null){
            player = n.a(context,
                    new k(context),
                    new DefaultTrackSelector(new com.google.android.exoplayer2.trackselection.a_2.c_2()),
                    new i_2(),
                    new o.a_2(context).a());
        } else {
            int playbackState = player.p();
            // only a player in the idle state is prepared again
            if(playbackState != 1) {
                return;
            }
        }
        // Keeps the preview under key 0 so release can detach this same surface from the player.
        putSurface(0,preview);
        player.a(preview);
        mediaSource = buildMediaSource(context,Uri.parse(url));
        player.a(mediaSource);
        // Repeat mode is set before starting, so playback loops once it is prepared.
        player.a(2);
        player.a(true);
    }

    public void resume() {
        if (player != null) {
            if (!player.t()) {
                player.a(true);
            }
        }
    }

    public void pause() {
        if (player != null) {
            if (player.t()) {
                player.a(false);
            }
        }
    }

    /**
     * Stops, detaches the stored preview surface and releases the player; the finally block clears
     * the references even if a step throws, so the next play builds a fresh player.
     */
    public void release() {
        if (player != null){
            try {
                player.f();
                if(surfaceViews != null && surfaceViews.size()>0 ){
                    SurfaceView preview = surfaceViews.get(0);
                    if(preview != null){
                        player.b(preview);
                    }
                    surfaceViews.clear();
                }

                player.L();

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                player = null;
                mediaSource = null;
            }

        }

    }

    private void putSurface(int type, SurfaceView surface){
        if(surfaceViews == null){
            surfaceViews = new SparseArray<>(3);
        }

        // Removes any earlier surface under the same key before storing the new one.
        if(surfaceViews.indexOfKey(type) >= 0) {
            surfaceViews.delete(type);
        }

        surfaceViews.put(type,surface);
    }

    /**
     * Extractor and data source factories are built once and reused for every later source.
     */
    private t buildMediaSource(Context context, Uri uri) {
        if (extractorsFactory == null) {
            extractorsFactory = new f_2();
            extractorsFactory.a(1);
        }
        if (dataSourceFactory == null) {
            dataSourceFactory = buildDataSourceFactory(context);
        }
        com.google.android.exoplayer2.source.l.a_2 factory = new com.google.android.exoplayer2.source.l.a_2(dataSourceFactory);
        // Sets a 256 KiB value (262144 bytes) on the source factory.
        factory.a(256 * 1024);
        // Loadable errors are retried with a limit of 15.
        factory.a(new com.google.android.exoplayer2.h.t(15));
        return factory.a(extractorsFactory).a(uri);
    }

    /**
     * Falls back to the application context when none is given.
     */
    private j.a_2 buildDataSourceFactory(Context context) {
        if (context == null) {
            context = VshowApplication.getInstance5();
        }
        q upstreamFactory =
                new q(context, getCacheFolderName(), null);

        return createCacheFactory(upstreamFactory, getCache(context));
    }

    private d_2 createCacheFactory(
            q upstreamFactory,
            com.google.android.exoplayer2.h.a.a_2 cache) {
        return new d_2(cache, upstreamFactory, 2);
    }

    /**
     * Built once per process because the cache field is static; the cache directory is capped at
     * 50 MiB (52428800 bytes).
     */
    private synchronized com.google.android.exoplayer2.h.a.a_2 getCache(Context context) {
        if (cache == null) {
            File exDir = getCacheDirectory(context);
            exDir = new File(exDir, ".mv_cache");
            cache =
                    new p(
                            exDir, new com.google.android.exoplayer2.h.a.o(50 * 1024 * 1024), "CACHE_KEY_16BYTE".getBytes());
        }
        return cache;
    }

    private File getCacheDirectory(Context context) {
        // Prefers external cache storage and falls back to internal cache when external is
        // unavailable.
        if (cacheDir == null) {
            cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
        }
        return cacheDir;
    }

    /**
     * Re-prepares the last source only when the player is idle, keeping the current position and
     * state.
     */
    public void restartPreview(){
        if(player != null){
            Log.e("MvMediaPlayer","mPlayerPreview.getPlaybackState():"+player.p());
            if (player != null && mediaSource != null) {
                int playbackState = player.p();
                if (playbackState == 1) {
                    player.a(mediaSource, false, false);
                }
            }
        }

    }

    private String getCacheFolderName(){
        return "lannetro_mv";
    }

}
