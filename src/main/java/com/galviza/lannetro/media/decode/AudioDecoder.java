/*
 * Decodes an audio track through the BaseDecoder lifecycle. It supplies an AudioExtractor, reads
 * the channel count and PCM encoding from the track format, configures the codec with no output
 * surface, and then records the sample rate the codec reports. The base class input loop pulls
 * samples through the extractor, so this class only adds format details.
 */
package com.galviza.lannetro.media.decode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.galviza.lannetro.media.extractor.AudioExtractor;
import com.galviza.lannetro.media.extractor.IExtractor;
import com.galviza.lannetro.media.log.LogHelper;
import com.galviza.lannetro.media.utils.RenderEnum;

import java.nio.ByteBuffer;

public class AudioDecoder extends BaseDecoder {

    private final String TAG = "AudioDecoder";

    /**
     * Sample rate and channel count stay -1 until configCodec and initSpecParams fill them in.
     */
    private int mSampleRate = -1;
    private int mChannels = -1;
    private int mPCMEncodeBit = AudioFormat.ENCODING_PCM_16BIT;

    public AudioDecoder(IDecoderListener decoderListener, String filePath, RenderEnum render) {
        super(decoderListener, filePath, render);
    }

    @Override
    boolean check() {
        LogHelper.d(TAG, "check: ");
        return true;
    }

    @Override
    IExtractor initExtractor(String path) {
        LogHelper.d(TAG, "initExtractor: ");
        return new AudioExtractor(path);
    }

    @Override
    void initSpecParams(MediaFormat format) {
        // Any exception here is only logged, so a missing channel count leaves mChannels at -1 and
        // prepare still goes on.
        try {
            mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                LogHelper.d(TAG, "initSpecParams containsKey: KEY_PCM_ENCODING");
                mPCMEncodeBit = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
            } else {
                LogHelper.d(TAG, "initSpecParams not containsKey: KEY_PCM_ENCODING");
                mPCMEncodeBit = AudioFormat.ENCODING_PCM_16BIT;
            }
        } catch (Exception e) {
            LogHelper.d(TAG, "initSpecParams Exception : " + e.getMessage());
        }
        LogHelper.d(TAG, "initSpecParams mChannels: " + mChannels + " mPCMEncodeBit: " + mPCMEncodeBit);
    }

    @Override
    boolean initRender() {
        LogHelper.d(TAG, "initRender mChannels: " + mChannels);
        int channelConfig = (mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
        return true;
    }

    @Override
    boolean configCodec(MediaCodec codec, MediaFormat format) {
        LogHelper.d(TAG, "configCodec: ");
        codec.configure(format, null, null, 0);
        // Read from the codec's output format after configure, so it reflects what the codec will
        // emit rather than the extractor's track format.
        mSampleRate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
        LogHelper.d(TAG, "configCodec sample rate: " + mSampleRate);
        return true;
    }

    @Override
    public int readBuffer(ByteBuffer byteBuffer) {
        return mExtractor.readBuffer(byteBuffer);
    }
}
