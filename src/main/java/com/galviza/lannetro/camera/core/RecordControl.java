/*
 * Contract for segmented recording: starting and stopping segments, limiting their total time,
 * speed and audio, deleting recorded segments, combining them, and setting up and controlling the
 * accompanying video player. Listeners receive progress, segment changes and the combined result.
 */
package com.galviza.lannetro.camera.core;

import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.galviza.lannetro.camera.listener.OnRecodeListener;
import com.galviza.lannetro.media.model.SpeedMode;
import com.galviza.lannetro.media.recoder.MediaInfo;

import java.util.List;

public interface RecordControl {
    int getRecordedVideoSize();

    List<MediaInfo> getMediaInfo();

    void setEnableAudio(boolean enable);

    void startRecord();

    void stopRecord();

    void enableSavePictureWhenStopRecording(boolean savePicture);

    void doCombineVideo();

    boolean isRecording();

    void setMaxDuration(int seconds);

    void setMaxDurationMs(int time);

    void setSpeedMode(SpeedMode mode);

    void deleteLastVideo();

    void deleteAll();

    void setOnRecordListener(OnRecodeListener onRecodeListener);

    void setOnConcatVideoListener(OnConcatVideoListener onConcatVideoListener);

    void setVideoPath(String videoPath);

    void setDuetType(int duetType);

    void setDuetVideoSize(int duetVideoWidth,int duetVideoHeight);

    void startPlayer();

    void stopPlayer();

    boolean isPlaying();
}
