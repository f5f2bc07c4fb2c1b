/*
 * Keeps one shared ExoPlayer for the album pages, built on the application context the first time
 * it is asked for, along with a cached data source factory for local file sources. It also records
 * which pager position currently owns playback. Pages call getPlayer and createMediaSource to set
 * up playback, then startPlaying and pausePlaying with their own position. release frees the
 * player and drops the singleton, so the next getInstance starts over with no player, no factory
 * and position -1.
 */
package com.talriza.chat.system.player.album;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.talriza.chat.VshowApplication;

public class ExoPlayerManager {

    private SimpleExoPlayer player;
    private static ExoPlayerManager instance;
    private DefaultDataSourceFactory dataSourceFactory;
    private static final Object LOCK = new Object();
    /**
     * -1 means no page owns playback; startPlaying sets it, and pausePlaying and the fragments
     * compare their own position against it.
     */
    private int playingPosition = -1;

    private ExoPlayerManager() {
    }

    public static ExoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                instance = new ExoPlayerManager();
            }
        }
        return instance;
    }

    /**
     * A null context falls back to the application instance. The player is built once with the
     * application context, so it holds no activity, and it is reused by every caller until
     * release.
     */
    public SimpleExoPlayer getPlayer(Context context) {
        if (context == null) {
            context = VshowApplication.getInstance();
        }
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context.getApplicationContext(),
                    new DefaultRenderersFactory(context.getApplicationContext()))
                    .setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()))
                    .build();
        }
        return player;
    }

    /**
     * The factory is built on the first call with that call's userAgent and reused for the life of
     * this manager, so a later userAgent has no effect until release replaces the manager.
     */
    public MediaSource createMediaSource(Context context, String userAgent, Uri uri) {
        if (context == null) {
            context = VshowApplication.getInstance();
        }

        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(context.getApplicationContext(), userAgent, null);
        }

        // The argument is the library's minimum loadable retry count, so a failing load is retried
        // at least once before the error reaches the player.
        DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy(1);
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(errorPolicy).createMediaSource(MediaItem.fromUri(uri));
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * The position is recorded even while no player exists, so a later player built by getPlayer
     * is already tied to this owner.
     */
    public void startPlaying(int position) {
        playingPosition = position;
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Only the owning position can pause, so a hidden page cannot stop another page's video.
     * playingPosition is kept, which lets startPlayback on the same page resume without preparing
     * again.
     */
    public void pausePlaying(int position) {
        if (playingPosition == position) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }

        }
    }

    /**
     * Clearing instance means the next getInstance builds a new manager, and with it a new data
     * source factory.
     */
    public void release() {
        playingPosition = -1;
        if (player != null) {
            player.release();
            player = null;
        }
        instance = null;
    }
}
