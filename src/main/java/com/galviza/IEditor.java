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
    default int addClip(Clip clip, int index) {
        return -1;
    }

    default int addSplit(int clipIndex, long splitPos) {
        return -1;
    }

    int addVideoFilterAtTime(VideoFilter newFilter, long startTime, long endTime);

    default int attachToPlayer(SurfaceTexture surf, int width, int height) {
        return -1;
    }

    int autoReplay(boolean autoReplay);

    default int detachFromPlayer(SurfaceTexture surf) {
        return -1;
    }

    int enableBackgroundBlur(boolean enableBlur);

    int enableBackgroundBlur(boolean enableBlur, boolean isGlobal);

    String exportToJson();

    void exportToJsonFile(String jsonPath, LannetroEditorConfig lannetroConfig) throws java.io.IOException;

    Clip[] getAllClips();

    default String getBGMusic() {
        return null;
    }

    default long getClipPlayDuration(int clipIndex) {
        return 0;
    }

    float getClipSpeed(int index);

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

    int init(GLSurfaceView glSurfaceView);

    boolean isPlaying();

    default int modifyClip(long startTime, long trimDuration, int index) {
        return -1;
    }

    default int moveClip(int fromIndex, int toIndex) {
        return -1;
    }

    void onDestroy();

    int pause();

    int pauseMusicPlayer();

    int play();

    void prepareTransition(Clip clip, long currentPlayPosition);

    default int removeClip(int index) {
        return -1;
    }

    void removeFilter(int id, VideoFilter effectFilter);

    default int removeSplit(int clip1Index, int clip2Index) {
        return -1;
    }

    default int removeTransitionFilter(int index, String filterIndex) {
        return -1;
    }

    int replay();

    int resume();

    default int resumeMusicPlayer() {
        return -1;
    }

    int seek(long time);

    int seek(long time, int seekMode);

    int seekMusicPlayer(long position);

    int seekTo(int clipIndex, long time);

    VideoFilter selectAnimationFilter(int animationType);

    default VideoFilter selectAnimationFilter(int animation, boolean isSmooth) {
        return null;
    }

    int selectColorFilter(String colorBitmap);

    default int selectTransitionFilter(int activeTransitionType, long duration) {
        return -1;
    }

    default int setAnimatedBackground(String animBackgroundPath) {
        return -1;
    }

    void setAudioSilence(boolean isSilence);

    int setBGMVolume(float volume);

    void setBGMusic(String musicPath, long startTime, String musicId);

    int setBackgroundBitmap(String backgroundBitmap);

    int setBackgroundBitmap(String backgroundBitmap, boolean isFitXY, boolean isGlobal);

    default void setBackgroundRate(float rate) {
    }

    int setBackgroundSize(int width, int height);

    int setBackgroundSize(int width, int height, boolean isGlobal);

    default int setMaxPlayDuration(long duration) {
        return -1;
    }

    void setMediaSources(List<Clip> clips, boolean isRepeat);

    int setRotation(int index, float degrees);

    int setScale(float scaleFactor);

    void setSpeed(float speed);

    int setSpeed(int index, float speed);

    int setSticker(StickerFilter filter, long startTime, long endTime);

    default void setTransitionListener(IEditorTransitionListener listener) {
    }

    int setTranslate(float translateX, float translateY);

    int setTranslate(float translateX, float translateY, boolean isSmooth);

    default void setVideoScaleRatio(float x, float y) {
    }

    int setVolume(float vol);

    void startMusicPlayer();

    void startMusicPlayer(long startTime);

    int stop();

    int stopAnimationFilter(VideoFilter effectFilter);

    default void stopColorFilter(int type) {
    }

    int stopMusicPlayer();

    void updateAnimation();

    default void updateFlag(boolean isFromMain) {
    }

    String version();

    default int addTransitionFilter(int index, String transitionIndex, int filterId, long duration) {
        return -1;
    }

    default int selectColorFilter(String colorBitmap, boolean isSmooth) {
        return -1;
    }
}
