package com.galviza;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.galviza.filter.StickerFilter;
import com.galviza.filter.VideoFilter;

import java.util.List;
import java.util.concurrent.Future;

/**
 * An editor session over a list of clips: playback, clip edits, filters, background, music and
 * export. LannetroEditor and LannetroEditor2 each carry part of the calls; a call the session does
 * not carry does nothing and returns -1 (or null, 0, false).
 */
public interface IEditor {
    default int addClip(Clip arg0, int arg1) {
        return -1;
    }

    default int addSplit(int arg0, long arg1) {
        return -1;
    }

    int addVideoFilterAtTime(VideoFilter arg0, long arg1, long arg2);

    default int attachToPlayer(SurfaceTexture arg0, int arg1, int arg2) {
        return -1;
    }

    int autoReplay(boolean arg0);

    default int detachFromPlayer(SurfaceTexture arg0) {
        return -1;
    }

    int enableBackgroundBlur(boolean arg0);

    int enableBackgroundBlur(boolean arg0, boolean arg1);

    String exportToJson();

    void exportToJsonFile(String arg0, LannetroEditorConfig arg1) throws java.io.IOException;

    Clip[] getAllClips();

    default String getBGMusic() {
        return null;
    }

    default long getClipPlayDuration(int arg0) {
        return 0;
    }

    float getClipSpeed(int arg0);

    default Future<Bitmap> getCurrentFrame() throws java.util.concurrent.ExecutionException, InterruptedException {
        return null;
    }

    long getCurrentPlayPosition();

    long getCurrentPlayTime();

    default long getCurrentStreamPosition() {
        return 0;
    }

    int getCurrentWindowIndex();

    long getDuration();

    int getRotation();

    float getSpeed();

    int getVideoHeight();

    int getVideoWidth();

    default GLSurfaceView getView() {
        return null;
    }

    int init(GLSurfaceView arg0);

    boolean isPlaying();

    default int modifyClip(long arg0, long arg1, int arg2) {
        return -1;
    }

    default int moveClip(int arg0, int arg1) {
        return -1;
    }

    void onDestroy();

    int pause();

    int pauseMusicPlayer();

    int play();

    void prepareTransition(Clip arg0, long arg1);

    default int removeClip(int arg0) {
        return -1;
    }

    void removeFilter(int arg0, VideoFilter arg1);

    default int removeSplit(int arg0, int arg1) {
        return -1;
    }

    default int removeTransitionFilter(int arg0, String arg1) {
        return -1;
    }

    int replay();

    int resume();

    default int resumeMusicPlayer() {
        return -1;
    }

    int seek(long arg0);

    int seek(long arg0, int arg1);

    int seekMusicPlayer(long arg0);

    int seekTo(int arg0, long arg1);

    VideoFilter selectAnimationFilter(int arg0);

    default VideoFilter selectAnimationFilter(int arg0, boolean arg1) {
        return null;
    }

    int selectColorFilter(String arg0);

    default int selectTransitionFilter(int arg0, long arg1) {
        return -1;
    }

    default int setAnimatedBackground(String arg0) {
        return -1;
    }

    void setAudioSilence(boolean arg0);

    int setBGMVolume(float arg0);

    void setBGMusic(String arg0, long arg1, String arg2);

    int setBackgroundBitmap(String arg0);

    int setBackgroundBitmap(String arg0, boolean arg1, boolean arg2);

    default void setBackgroundRate(float arg0) {
    }

    int setBackgroundSize(int arg0, int arg1);

    int setBackgroundSize(int arg0, int arg1, boolean arg2);

    default int setMaxPlayDuration(long arg0) {
        return -1;
    }

    void setMediaSources(List<Clip> arg0, boolean arg1);

    int setRotation(int arg0, float arg1);

    int setScale(float arg0);

    void setSpeed(float arg0);

    int setSpeed(int arg0, float arg1);

    int setSticker(StickerFilter arg0, long arg1, long arg2);

    default void setTransitionListener(IEditorTransitionListener arg0) {
    }

    int setTranslate(float arg0, float arg1);

    int setTranslate(float arg0, float arg1, boolean arg2);

    default void setVideoScaleRatio(float arg0, float arg1) {
    }

    int setVolume(float arg0);

    void startMusicPlayer();

    void startMusicPlayer(long arg0);

    int stop();

    int stopAnimationFilter(VideoFilter arg0);

    default void stopColorFilter(int arg0) {
    }

    int stopMusicPlayer();

    void updateAnimation();

    default void updateFlag(boolean arg0) {
    }

    String version();

    default int addTransitionFilter(int arg0, String arg1, int arg2, long arg3) {
        return -1;
    }

    default int selectColorFilter(String arg0, boolean arg1) {
        return -1;
    }
}
