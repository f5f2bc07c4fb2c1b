/*
 * Fixed constants for capturing and encoding microphone audio: 44.1 kHz mono 16-bit PCM, encoded
 * as AAC at 128 kbps. It also holds per-recording settings: the output path, a maximum duration,
 * and the speed mode, which defaults to normal.
 */
package com.galviza.lannetro.media.audio;

import android.media.AudioFormat;

import com.galviza.lannetro.media.model.SpeedMode;

/**
 * Settings of an audio recording.
 */
public class AudioParams {
    public static final String MIME_TYPE = "audio/mp4a-latm";
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    /**
     * Must agree with CHANNEL. AudioRecord is built from CHANNEL, while the encoder format is
     * built from this count.
     */
    public static final int CHANNEL_COUNT = 1;
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int BIT_RATE = 128000;

    private String audioPath;
    private long maxDuration;
    private SpeedMode speedMode = SpeedMode.MODE_NORMAL;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public SpeedMode getSpeedMode() {
        return speedMode;
    }

    public void setSpeedMode(SpeedMode speedMode) {
        this.speedMode = speedMode;
    }
}
