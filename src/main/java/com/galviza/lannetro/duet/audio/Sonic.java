package com.galviza.lannetro.duet.audio;

/**
 * Changes the speed of 16-bit little-endian PCM: bytes written in come out shorter (speed > 1)
 * or longer (speed < 1). Samples are taken by linear interpolation between neighbours, so the
 * pitch follows the speed.
 */
public class Sonic {
    private final int mSampleRate;
    private final int mChannels;
    private float mSpeed = 1.0f;
    private short[] mInput = new short[0];
    private int mInputCount;
    private double mPosition;
    private short[] mOutput = new short[0];
    private int mOutputCount;

    public Sonic(int sampleRate, int numChannels) {
        mSampleRate = sampleRate;
        mChannels = Math.max(1, numChannels);
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getNumChannels() {
        return mChannels;
    }

    public void setSpeed(float speed) {
        mSpeed = speed > 0 ? speed : 1.0f;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /** Adds numBytes bytes of PCM. */
    public void writeBytesToStream(byte[] inBuffer, int numBytes) {
        int samples = numBytes / 2;
        ensureInput(mInputCount + samples);
        for (int i = 0; i < samples; i++) {
            mInput[mInputCount + i] = (short) ((inBuffer[2 * i] & 0xff) | (inBuffer[2 * i + 1] << 8));
        }
        mInputCount += samples;
        process();
    }

    /** Reads up to maxBytes bytes of processed PCM; returns the number of bytes read. */
    public int readBytesFromStream(byte[] outBuffer, int maxBytes) {
        int samples = Math.min(mOutputCount, maxBytes / 2);
        for (int i = 0; i < samples; i++) {
            short s = mOutput[i];
            outBuffer[2 * i] = (byte) (s & 0xff);
            outBuffer[2 * i + 1] = (byte) ((s >> 8) & 0xff);
        }
        System.arraycopy(mOutput, samples, mOutput, 0, mOutputCount - samples);
        mOutputCount -= samples;
        return samples * 2;
    }

    public int samplesAvailable() {
        return mOutputCount / mChannels;
    }

    private void process() {
        int frames = mInputCount / mChannels;
        while (mPosition + 1 < frames) {
            int base = (int) mPosition;
            double frac = mPosition - base;
            ensureOutput(mOutputCount + mChannels);
            for (int c = 0; c < mChannels; c++) {
                double a = mInput[base * mChannels + c];
                double b = mInput[(base + 1) * mChannels + c];
                mOutput[mOutputCount++] = (short) Math.round(a + (b - a) * frac);
            }
            mPosition += mSpeed;
        }
        int consumed = Math.min((int) mPosition, frames);
        if (consumed > 0) {
            int samples = consumed * mChannels;
            System.arraycopy(mInput, samples, mInput, 0, mInputCount - samples);
            mInputCount -= samples;
            mPosition -= consumed;
        }
    }

    private void ensureInput(int size) {
        if (mInput.length < size) {
            short[] n = new short[Math.max(size, mInput.length * 2)];
            System.arraycopy(mInput, 0, n, 0, mInputCount);
            mInput = n;
        }
    }

    private void ensureOutput(int size) {
        if (mOutput.length < size) {
            short[] n = new short[Math.max(size, mOutput.length * 2 + 64)];
            System.arraycopy(mOutput, 0, n, 0, mOutputCount);
            mOutput = n;
        }
    }
}
