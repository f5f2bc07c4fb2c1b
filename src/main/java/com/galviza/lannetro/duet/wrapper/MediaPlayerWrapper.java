/*
 * Wraps one MediaPlayer that plays a video into a SurfaceView and keeps a list of playback
 * positions captured by insertSegment. Setting the view registers the surface callbacks, and
 * openMedia loads the file from position 0. Later reloads, from surfaceCreated or loadMediaPlayer,
 * resume at the newest captured position, or at 0 with looping when the list is empty.
 * onDeleteVideo pops that position, and each load writes the clip length to SubSection's DURATION.
 * After releasePlayer the player field is null and every null-guarded method does nothing.
 */
package com.galviza.lannetro.duet.wrapper;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galviza.lannetro.duet.model.SubSection;

import java.io.File;
import java.util.ArrayList;

public final class MediaPlayerWrapper implements SurfaceHolder.Callback {
    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    private String mVideoPath;
    /**
     * Positions in milliseconds, oldest first; the last entry is where reloads and deletions seek
     * to, and whether the list is empty decides looping in getMediaPosition.
     */
    private ArrayList<Long> mSeekList = new ArrayList<>();
    /**
     * True until handlerFirstRecord runs once; onDeleteVideo sets it back when it removes the only
     * remaining position.
     */
    private boolean mFirstRecord = true;

    public MediaPlayerWrapper() {
        mMediaPlayer = new MediaPlayer();
    }

    public final SurfaceView getMSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Registering this wrapper as the holder's callback is what makes surfaceCreated and
     * surfaceDestroyed run; a null view registers nothing.
     */
    public final void setMSurfaceView(SurfaceView surfaceView) {
        this.mSurfaceView = surfaceView;
        SurfaceHolder holder;
        if (mSurfaceView != null) {
            SurfaceView currentView = mSurfaceView;
            holder = currentView.getHolder();
            if (holder != null) {
                holder.addCallback(this);
            }

        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Runs only once a path has been set; it reloads the file onto the newly created holder and
     * resumes at the newest captured position.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (mVideoPath == null) {
            return;
        }
        try {
            MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                // Returns the player to the idle state that setDataSource requires; this step is
                // skipped at API level M and below.
                resetMediaPlayer();
                mediaPlayer.setDisplay(holder);
                mediaPlayer.setDataSource(mVideoPath);
                mediaPlayer.prepare();
                // getMediaPosition also switches looping here, so the player loops only while no
                // position is recorded.
                mediaPlayer.seekTo((int) getMediaPosition());
                long duration = mediaPlayer.getDuration();
                // getDuration is in milliseconds, so a 12,500 ms clip stores 12,500,000, which is
                // microseconds.
                SubSection.Companion.setDURATION(duration * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only pauses; source and position are left as they are, and releasing is left to
     * releasePlayer.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void handlerSeekTo() {
        MediaPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null) {
            // API 26 and later use SEEK_CLOSEST to land on the exact position; older releases only
            // have the int overload, which seeks to a nearby sync frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(getMediaPosition(), MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo((int) getMediaPosition());
            }
        }
    }

    private final void resetMediaPlayer() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
        }
    }

    /**
     * Returns the newest captured position, or 0 when none is captured, and as a side effect turns
     * looping on for an empty list and off otherwise. Example: positions [1200, 3400] return 3400
     * and stop looping.
     */
    private final long getMediaPosition() {
        long position = 0;
        if (mSeekList.size() == 0) {
            MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
            }
            position = 0L;
        } else {
            MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(false);
            }
            position = mSeekList.get(mSeekList.size() - 1);
        }
        return position;
    }

    /**
     * The path is stored even when the file is missing, so later reloads still try it. Loading
     * here happens only once a SurfaceView is set, and any exception is printed and leaves the
     * player wherever it stopped.
     */
    public final void openMedia(String videoPath) {
        mVideoPath = videoPath;
        if (!new File(videoPath).exists()) {
            return;
        }
        try {
            SurfaceView surfaceView = mSurfaceView;
            if (surfaceView != null) {
                MediaPlayer mediaPlayer = mMediaPlayer;
                if (mediaPlayer != null) {
                    // The steps follow MediaPlayer's state order: reset to idle, set display and
                    // source, prepare, and only then seek and read the duration.
                    mediaPlayer.reset();
                }

                MediaPlayer player = mMediaPlayer;
                if (player != null) {
                    player.setDisplay(surfaceView.getHolder());
                }

                player = mMediaPlayer;
                if (player != null) {
                    player.setDataSource(mVideoPath);
                }

                player = mMediaPlayer;
                if (player != null) {
                    player.setLooping(true);
                }

                player = mMediaPlayer;
                if (player != null) {
                    player.prepare();
                }

                player = mMediaPlayer;
                if (player != null) {
                    player.seekTo(0);
                }

                MediaPlayer mediaPlayer2 = mMediaPlayer;
                Long duration = null;

                if (mediaPlayer2 != null) {
                    duration = Long.valueOf((long) mediaPlayer2.getDuration());
                }
                if (duration != null) {
                    SubSection.Companion.setDURATION(duration * 1000L);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like openMedia but resumes at the newest captured position and checks neither the file nor
     * the view; with no view the display is null, so only audio plays.
     */
    public final void loadMediaPlayer() {
        try {
            MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                SurfaceView surfaceView = mSurfaceView;
                SurfaceHolder surfaceHolder = null;

                if (surfaceView != null) {
                    surfaceHolder = surfaceView.getHolder();
                }
                mediaPlayer.setDisplay(surfaceHolder);

                mediaPlayer.setDataSource(mVideoPath);
                // Looping set here is overridden by the getMediaPosition call in the seek below
                // once any position is recorded.
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.seekTo((int) getMediaPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the newest position and seeks back to the one before it, e.g. [1200, 3400] becomes
     * [1200] and seeks to 1200. Removing the only entry rewinds to 0, turns looping back on and
     * re-arms handlerFirstRecord. An empty list does nothing.
     */
    public final void onDeleteVideo() {
        // Size before removal, which tells whether an earlier position remains to seek to.
        int currentPath = mSeekList.size();
        if (currentPath > 0) {
            mSeekList.remove(mSeekList.size() - 1);
            if (currentPath != 1) {
                seekTo((int) this.mSeekList.get(mSeekList.size() - 1).longValue());
            } else {
                seekTo(0);
                MediaPlayer mediaPlayer = mMediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(true);
                }

                mFirstRecord = true;
            }
        }
    }

    /**
     * Appends the current playback position in milliseconds; nothing is added once the player is
     * released.
     */
    public final void insertSegment() {
        MediaPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null) {
            mSeekList.add(Long.valueOf(mediaPlayer.getCurrentPosition()));
        }

    }

    /**
     * Acts once per empty-list cycle: it stops looping and rewinds to 0, then does nothing until
     * onDeleteVideo removes the last position.
     */
    public final void handlerFirstRecord() {
        MediaPlayer player = mMediaPlayer;
        if (player != null && mFirstRecord) {
            mFirstRecord = false;
            player.setLooping(false);
            player.seekTo(0);
        }

    }

    /**
     * Returns null rather than false once the player is released, so a caller that unboxes the
     * result must check for null.
     */
    public final Boolean isPlaying() {
        MediaPlayer player = mMediaPlayer;

        Boolean playing;
        if (player != null) {
            playing = Boolean.valueOf(player.isPlaying());
        } else {
            playing = null;
        }
        return playing;
    }

    public final void startPlayer() {
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            player.start();
        }
    }

    /**
     * IllegalStateException or any other error from the player is printed and ignored.
     */
    public final void pausePlayer() {
        try {
            MediaPlayer player = mMediaPlayer;
            if (player.isPlaying()) {
                player = mMediaPlayer;
                if (player != null) {
                    player.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final void seekTo(int position) {
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Stops, resets and releases the player, then clears the field. Within this class only the
     * constructor creates a player, so the wrapper stays inert afterwards. The field is cleared
     * only if none of these calls throws.
     */
    public final void releasePlayer() {
        try {
            MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            mMediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
