package com.galviza.editor;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ad;
import com.google.android.exoplayer2.am;
import com.google.android.exoplayer2.an;
import com.google.android.exoplayer2.h.q;
import com.google.android.exoplayer2.i.ah;
import com.google.android.exoplayer2.k;
import com.google.android.exoplayer2.n;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.source.t;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.a_2;

import java.io.File;

/**
 * Wraps a single player instance for background music. Every control method does nothing until
 * startMusicPlayer has created the player, and again after releaseMusicPlayer.
 */
class BGMusicPlayer {
    private static final String TAG = "BGMusicPlayer";
    private Context mContext;
    private an player;
    private String musicPath;
    private long musicStartTime;
    private String musicId;
    private float musicVolume;
    private float originVolume;

    /**
     * The two volumes are stored here only; the volume actually applied goes through setVolume.
     */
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

    private void createMusicPlayer(t mediaSource, long assetStartTime) {
        Log.d(TAG, "createSlaveExoPlayer: ");

        // The player is built once and reused by later starts. The application context is passed
        // so the player does not keep a reference to the caller's context.
        if (player == null) {
            player = n.a(mContext.getApplicationContext(),
                            new k(mContext.getApplicationContext()),
                            new DefaultTrackSelector(new a_2.c_2()));

        }

        // With no media source, the player stays idle and nothing is loaded.
        if (mediaSource != null) {
            player.a(mediaSource);
            // A start time of zero or less skips the initial positioning, so playback begins at
            // the start of the track.
            if (assetStartTime > 0) {
                player.a(am.a);
                player.a(assetStartTime);
            }
            player.a(false);
        }
    }

    public void startMusicPlayer() {
        String userAgent = ah.a(mContext,
                mContext.getPackageName());
        q mediaDataSourceFactory =
                new q(mContext, userAgent);
        // A null musicPath means no player is created, so play, pause and seek stay no-ops.
        if (musicPath != null) {
            // musicPath is treated as a local file path, not a URI string.
            Uri uri = Uri.fromFile(new File(musicPath));
            t audioSource = new l.a_2(mediaDataSourceFactory)
                    .a(new com.google.android.exoplayer2.h.t(1))
                    .a(uri);
            createMusicPlayer(audioSource, musicStartTime);
        }
    }

    public void play() {
        if (player != null) {
            player.a(true);
        }
    }

    public void stop() {
        if (player != null) {
            player.c(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.a(false);
        }
    }

    public void resume() {
        if (player != null) {
            player.a(true);
        }
    }

    public void seek(long pos) {
        if (player != null) {
            // Failures here are logged and swallowed so that a bad seek does not stop the caller.
            try {
                player.a(am.a);
                player.a(pos);
            } catch (Exception e) {
                Log.e(TAG, "BGMusicPlayer seek parameters failed");
                e.printStackTrace();
            }
        }
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.a(volume);
        }
    }

    public void setSpeed(float speed) {
        if (player != null) {
            player.a(new ad(speed));
        }
    }

    /**
     * Clearing the field lets a later startMusicPlayer build a new player instead of reusing the
     * released one.
     */
    public void releaseMusicPlayer() {
        if (player != null) {
            player.c(true);
            player.L();
            player = null;
        }
    }
}
