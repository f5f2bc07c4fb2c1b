/*
 * Drives a SimpleExoPlayer behind the PlayerController interface. The player is built lazily on
 * first use, and the same instance serves every later call, so setVideoView, prepare, play, pause
 * and the listener calls all act on one player. prepare resets the player and loads a local file
 * as a looping progressive source that stays paused until play(). release detaches the view and
 * releases the player, and because the lazy value is not rebuilt, later calls reach the released
 * instance.
 */
package com.lannetro.downloadstatus.player.control.exo;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.lannetro.downloadstatus.player.control.PlayerController;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;

public final class ExoPlayerController implements PlayerController {
    private final Context context;

    public final Context getContext() {
        return this.context;
    }

    @Override
    public void setVideoView(TextureView textureView) {
        getPlayer().setVideoTextureView(textureView);
    }

    @Override
    public void prepare(String url) {
        // Resetting first clears any earlier media, so a null url leaves the player empty.
        getPlayer().stop(true);
        if (url != null) {
            String userAgent = Util.getUserAgent(this.context, this.context.getPackageName());
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this.context, userAgent);
            // The argument is treated as a file path and turned into a file Uri, not parsed as a
            // web address.
            Uri uri = Uri.fromFile(new File(url));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(MediaItem.fromUri(uri));
            MediaSource source = mediaSource;

            getPlayer().prepare(source);
            // Loops the clip and holds it paused; play() starts it.
            getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
            getPlayer().setPlayWhenReady(false);
        }
    }

    @Override
    public void play() {
        getPlayer().setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        getPlayer().setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        getPlayer().stop(true);
    }

    @Override
    public void release() {
        // Detaches the surface and stops playback before release, so nothing keeps rendering into
        // the TextureView.
        getPlayer().setVideoTextureView(null);
        getPlayer().setPlayWhenReady(false);
        getPlayer().stop();
        getPlayer().release();
    }

    @Override
    public void addListener(Player.EventListener eventListener) {
        getPlayer().addListener(eventListener);
    }

    @Override
    public void removeListener(Player.EventListener eventListener) {
        getPlayer().removeListener(eventListener);
    }

    /**
     * The first call runs PlayerInitializer and caches its player; later calls return that cached
     * object.
     */
    private final SimpleExoPlayer getPlayer() {
        Lazy lazyPlayer = this.player;
        return (SimpleExoPlayer) lazyPlayer.getValue();
    }

    public ExoPlayerController(Context mContext) {
        this.context = mContext;
        this.player = LazyKt.lazy(new PlayerInitializer());
    }

    private final Lazy player;

    /**
     * The zero-argument initializer handed to lazy; super(0) gives the Kotlin lambda its arity.
     */
    final class PlayerInitializer extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            return createPlayer();
        }

        public final SimpleExoPlayer createPlayer() {
            // Builds the player from the controller's context with default renderers, an adaptive
            // track selector, default load control and a bandwidth meter.
            return new SimpleExoPlayer.Builder(ExoPlayerController.this.getContext(),
                    new DefaultRenderersFactory(ExoPlayerController.this.getContext()))
                    .setTrackSelector(new DefaultTrackSelector(ExoPlayerController.this.getContext(), new AdaptiveTrackSelection.Factory()))
                    .setLoadControl(new DefaultLoadControl())
                    .setBandwidthMeter(new DefaultBandwidthMeter.Builder(ExoPlayerController.this.getContext()).build())
                    .build();
        }

        PlayerInitializer() {
            super(0);
        }
    }
}
