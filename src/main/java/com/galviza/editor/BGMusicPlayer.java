/*
 * Plays a background music track from a local file through an ExoPlayer and stores the track's
 * settings (path, start time, id, music volume and original volume). startMusicPlayer turns the
 * path into a media source and passes it to createMusicPlayer, which creates the player on first
 * use, prepares it, seeks to the start time and leaves it paused. Until that happens, or after
 * releaseMusicPlayer, the player is null and play, pause, resume, seek, setVolume, setSpeed and
 * stop do nothing. releaseMusicPlayer clears the field, so a later startMusicPlayer builds a new
 * player.
 */
package com.galviza.editor;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import java.io.File;

class BGMusicPlayer {
    private static final String TAG = "BGMusicPlayer";
    private Context mContext;
    private SimpleExoPlayer player;
    private String musicPath;
    private long musicStartTime;
    private String musicId;
    private float musicVolume;
    private float originVolume;

    public BGMusicPlayer(Context context, String musicPath, long musicStartTime, String musicId, float musicVolume, float originVolume) {
        mContext = context;
        this.musicPath = musicPath;
        this.musicStartTime = musicStartTime;
        this.musicId = musicId;
        this.musicVolume = musicVolume;
        this.originVolume = originVolume;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * Takes effect only on the next startMusicPlayer call; a player that is already prepared keeps
     * its old source.
     */
    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public long getMusicStartTime() {
        return musicStartTime;
    }

    public void setMusicStartTime(long musicStartTime) {
        this.musicStartTime = musicStartTime;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public float getOriginVolume() {
        return originVolume;
    }

    public void setOriginVolume(float originVolume) {
        this.originVolume = originVolume;
    }

    /**
     * Reuses an existing player and only swaps its source. The player is built with the
     * application context, not the context passed to the constructor.
     */
    private void createMusicPlayer(MediaSource mediaSource, long assetStartTime) {
        Log.d(TAG, "createSlaveExoPlayer: ");

        if (player == null) {
            player = new SimpleExoPlayer.Builder(mContext.getApplicationContext(),
                            new DefaultRenderersFactory(mContext.getApplicationContext()))
                    .setTrackSelector(new DefaultTrackSelector(mContext.getApplicationContext(),
                            new AdaptiveTrackSelection.Factory()))
                    .build();

        }

        if (mediaSource != null) {
            // Preparing with a new source replaces whatever source the player had before.
            player.prepare(mediaSource);
            // A start time of 0 or less skips the seek, so playback starts from the beginning of
            // the file. EXACT makes the seek land on the exact position instead of a nearby sync
            // point.
            if (assetStartTime > 0) {
                player.setSeekParameters(SeekParameters.EXACT);
                player.seekTo(assetStartTime);
            }
            // Loaded paused; nothing is heard until play() or resume().
            player.setPlayWhenReady(false);
        }
    }

    public void startMusicPlayer() {
        String userAgent = Util.getUserAgent(mContext,
                mContext.getPackageName());
        DefaultDataSourceFactory mediaDataSourceFactory =
                new DefaultDataSourceFactory(mContext, userAgent);
        // With a null path no source is built and no player is created, so the control methods
        // stay no-ops.
        if (musicPath != null) {
            Uri uri = Uri.fromFile(new File(musicPath));
            MediaSource audioSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1))
                    .createMediaSource(MediaItem.fromUri(uri));
            createMusicPlayer(audioSource, musicStartTime);
        }
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void stop() {
        if (player != null) {
            // stop(true) resets the player and drops its media source, so play() after this stays
            // silent until startMusicPlayer prepares a source again.
            player.stop(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void seek(long pos) {
        if (player != null) {
            // Errors from the player while seeking are logged and swallowed, so the caller never
            // sees them.
            try {
                player.setSeekParameters(SeekParameters.EXACT);
                player.seekTo(pos);
            } catch (Exception e) {
                Log.e(TAG, "BGMusicPlayer seek parameters failed");
                e.printStackTrace();
            }
        }
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void setSpeed(float speed) {
        if (player != null) {
            // The one-argument PlaybackParameters keeps pitch at 1; ExoPlayer rejects a speed of
            // zero or less with IllegalArgumentException.
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    public void releaseMusicPlayer() {
        if (player != null) {
            player.stop(true);
            player.release();
            // Clearing the field makes the other methods no-ops and lets startMusicPlayer create a
            // new player.
            player = null;
        }
    }
}
