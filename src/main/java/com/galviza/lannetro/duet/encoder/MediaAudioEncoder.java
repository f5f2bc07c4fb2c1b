/*
 * Records mono 16-bit PCM at 44100 Hz, runs it through Sonic at the current speed setting, and
 * feeds the result to an AAC encoder. start starts the base encoder and then posts a capture loop
 * onto the "audio_record" handler. That loop reads 1024-byte blocks, passes them through Sonic,
 * and sends the output to encode in 1024-byte chunks, each timestamped from calculateTime plus the
 * chunk's byte offset. stop sets mAudioStop, stops and releases the AudioRecord, posts
 * end-of-stream onto the same handler, and then blocks the caller on the getStopAsync monitor. The
 * speed is read once in the constructor for Sonic and again on every block for timestamps.
 */
package com.galviza.lannetro.duet.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.duet.audio.Sonic;
import com.galviza.lannetro.duet.muxer.MediaMuxerEngine;
import com.galviza.lannetro.duet.speed.SpeedManager;
import com.galviza.lannetro.duet.utils.FpsUtils;
import com.galviza.lannetro.duet.utils.HandlerManager;
import com.galviza.lannetro.duet.utils.MCUtils;

import kotlin.NoWhenBranchMatchedException;

import java.nio.ByteBuffer;

public final class MediaAudioEncoder extends BaseEncoder {

    public static final int FRAMES_PER_BUFFER = 25;

    public static final int SAMPLES_PER_FRAME = 1024;

    private static final int SAMPLE_RATE = 44100;

    /**
     * Sources are tried in this order, and the first one that yields an initialized AudioRecord is
     * used.
     */
    private static final int[] AUDIO_SOURCES = new int[]{MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION};

    public static final String MIME_TYPE = "audio/mp4a-latm";

    /**
     * AAC target bit rate in bits per second, passed under the "bitrate" key.
     */
    private static final int BIT_RATE = 640000;

    private MediaMuxerEngine mediaMuxerEngine;

    private String TAG;

    private Surface surface;

    private IEncoderCallback encoderCallback;

    private int frameInterval;

    /** 音频输入源 **/
    private AudioRecord audioRecord;

    /**
     * The capture loop and the end-of-stream post both run on this handler. release() frees it.
     */
    private HandlerManager.HandlerProxy mAudioHandler;

    /**
     * Set by stop on the caller's thread. The capture loop checks it once per iteration.
     */
    private boolean mAudioStop;

    private Sonic mSonic;

    private int mTimeBase;

    /**
     * Holds Sonic's output for one read. Its 4096 bytes cap each read at four 1024-byte chunks.
     */
    private byte[] mByteArray;

    private FpsUtils mFpsUtils; // 帧数

    @Override
    public MediaMuxerEngine getMediaMuxerEngine() {
        return this.mediaMuxerEngine;
    }

    @Override
    public void setMediaMuxerEngine(MediaMuxerEngine mediaMuxerEngine) {
        this.mediaMuxerEngine = mediaMuxerEngine;
    }

    @Override
    public String getTAG() {
        return this.TAG;
    }

    @Override
    public void setTAG(String tag) {
        this.TAG = tag;
    }

    @Override
    public Surface getSurface() {
        return this.surface;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public IEncoderCallback getEncoderCallback() {
        return this.encoderCallback;
    }

    @Override
    public void setEncoderCallback(IEncoderCallback encoderCallback) {
        this.encoderCallback = encoderCallback;
    }

    @Override
    public int getFrameInterval() {
        return this.frameInterval;
    }

    @Override
    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }

    public MediaAudioEncoder(MediaMuxerEngine mediaMuxerEngine) {
        super(mediaMuxerEngine);
        this.mediaMuxerEngine = mediaMuxerEngine;
        this.TAG = "LSAudioEncoder";
        this.frameInterval = 33000;
        // Sonic runs at the same 44100 Hz rate as the recording, with one channel to match
        // CHANNEL_IN_MONO.
        this.mSonic = new Sonic(SAMPLE_RATE, 1);
        this.mByteArray = new byte[4096];
        this.mFpsUtils = new FpsUtils();
        HandlerManager.HandlerProxy handler = HandlerManager.getInstance().getHandler("audio_record");
        this.mAudioHandler = handler;
        SpeedManager.SpeedEntity speedEntity = SpeedManager.Companion.getMSpeedEntity();
        // Half speed sets Sonic to 0.5 and double speed to 2.0. Any other value leaves Sonic's
        // speed unchanged, whereas calculateTime throws on such a value.
        switch (speedEntity) {
            case SPEED_NOMORL:
                this.mSonic.setSpeed(1.0F);
                break;
            case SPEED_HALF:
                this.mSonic.setSpeed(0.5F);
                break;
            case SPEED_TWO:
                this.mSonic.setSpeed(2.0F);
                break;
            default:
                break;
        }
        this.mTimeBase = 0;
    }

    @Override
    public void start() {
        // The base encoder starts first, and capture is then only queued on mAudioHandler, so
        // recording begins asynchronously.
        super.start();
        this.startAudioRecord();
    }

    private final void startAudioRecord() {
        this.mAudioHandler.post((Runnable)(new Runnable() {
            @Override
            public final void run() {
                // With no thread id given, this raises the priority of the handler thread that
                // runs the loop.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                int bufferSize = 25600;
                // If the minimum exceeds 25600 bytes, it is rounded up by a whole extra 1024 block
                // and doubled. For example, 30000 becomes (29+1)*1024*2 = 61440.
                if (25600 < minBufferSize) {
                    bufferSize = (minBufferSize / 1024 + 1) * 1024 * 2;
                }

                int[] audioSources;
                int sourceCount = (audioSources = MediaAudioEncoder.Companion.getAUDIO_SOURCES()).length;

                for(int index = 0; index < sourceCount; ++index) {
                    int audioSource = audioSources[index];

                    try {
                        audioRecord = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        AudioRecord record = audioRecord;
                        // State 1 is AudioRecord.STATE_INITIALIZED. A constructor exception is
                        // treated the same as a bad state: try the next source.
                        if (record == null || record.getState() != 1) {
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        audioRecord = null;
                    }

                    if (audioRecord != null) {
                        break;
                    }
                }

                // A direct buffer, as AudioRecord.read(ByteBuffer, int) needs. It is reused both
                // for reads and for each chunk handed to encode.
                ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
                // If no source works, the runnable returns without recording and without notifying
                // anyone.
                if (audioRecord == null) {
                    return;
                }
                AudioRecord record = audioRecord;
                if (record == null) {
                    throw new NullPointerException();
                }

                record.startRecording();

                while(true) {
                    if (mAudioStop) {
                        Log.i(getTAG(), "audio stop");
                        break;
                    }

                    buffer.clear();
                    AudioRecord currentRecord = audioRecord;
                    if (currentRecord == null) {
                        throw new NullPointerException();
                    }

                    // Reads at most 1024 bytes, which is 512 samples. A result of zero or less
                    // skips processing and goes back to the stop check.
                    int readSize = currentRecord.read(buffer, 1024);
                    if (readSize > 0) {
                        mFpsUtils.benchmarkFPS();
                        // position plus flip exposes exactly readSize bytes, so only the bytes
                        // read are copied for Sonic.
                        buffer.position(readSize);
                        buffer.flip();
                        byte[] bytes = new byte[readSize];
                        buffer.get(bytes);
                        mSonic.writeBytesToStream(bytes, readSize);
                        // Sonic can return more, fewer or zero bytes than it was given, depending
                        // on speed and what it has buffered.
                        int readBytes = mSonic.readBytesFromStream(mByteArray, mByteArray.length);
                        // Starting 1024 below the total makes the loop emit full chunks while more
                        // than 1024 bytes remain, leaving the last 1 to 1024 bytes to the tail
                        // write. For 2500 bytes: two chunks of 1024, then a tail of 452 at offset
                        // 2048.
                        int mWriteSize = readBytes - 1024;
                        Log.i(getTAG(), "readBytesFromStream:" + readBytes + ":" + readSize + ":" + mWriteSize);
                        int leftBufferSize = 0;
                        // calculateTime runs only when there is output, and its first call fixes
                        // the start PTS.
                        long baseTime = readBytes > 0 ? calculateTime() : 0L;

                        while(mWriteSize > 0) {
                            buffer.clear();
                            buffer.put(mByteArray, leftBufferSize, 1024);
                            leftBufferSize += 1024;
                            buffer.position(1024);
                            buffer.flip();
                            // Each chunk is timed from the clock reading for this read plus the
                            // 16-bit mono samples sent before it.
                            encode(buffer, 1024, baseTime + (leftBufferSize - 1024) * 1000000L / (2L * SAMPLE_RATE));
                            mWriteSize -= 1024;
                        }

                        // Undoes the final subtraction so mWriteSize holds the tail length, which
                        // is 0 when Sonic returned nothing.
                        mWriteSize += 1024;
                        Log.i(getTAG(), "mWriteSize:" + mWriteSize + ":" + leftBufferSize);
                        if (mWriteSize > 0) {
                            buffer.clear();
                            buffer.put(mByteArray, leftBufferSize, mWriteSize);
                            buffer.position(mWriteSize);
                            buffer.flip();
                            // The tail is offset by bytes / 88200 bytes per second. With
                            // leftBufferSize 2048 that is 2048000000/88200 = 23219 µs after
                            // baseTime.
                            encode(buffer, mWriteSize, baseTime + leftBufferSize * 1000000L / (2L * SAMPLE_RATE));
                        }
                    }
                }
            }
        }));
    }

    /**
     * The first call records getPTSUs as the start. Later calls scale the time elapsed since then:
     * start 1000000 and now 1500000 give 2000000 at half speed and 1250000 at double speed.
     */
    private final long calculateTime() {
        if (getStartPts() == 0L) {
            setStartPts(getPTSUs());
        }

        SpeedManager.SpeedEntity speedEntity = SpeedManager.Companion.getMSpeedEntity();
        long ptsUs;
        switch(speedEntity) {
            case SPEED_NOMORL:
                ptsUs = getPTSUs();
                break;
            case SPEED_HALF:
                ptsUs = (getPTSUs() - getStartPts()) * 2L + getStartPts();
                break;
            case SPEED_TWO:
                ptsUs = (getPTSUs() - getStartPts()) / 2L + getStartPts();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        Log.i(getTAG(), "calculateTime:" + ptsUs);
        return ptsUs;
    }

    @Override
    public void stop() {
        // Runs only once getStop reports false. The flag is set first so the capture loop exits at
        // its next check.
        if (!getStop()) {
            this.mAudioStop = true;
            AudioRecord record = this.audioRecord;
            if (record != null) {
                record.stop();
            }

            record = this.audioRecord;
            if (record != null) {
                record.release();
            }

            // End of stream is posted onto the capture handler rather than sent from the calling
            // thread.
            this.mAudioHandler.post((Runnable)(new Runnable() {
                @Override
                public final void run() {
                    MediaAudioEncoder.this.signalEndOfInputStream();
                }
            }));
            Log.i(this.getTAG(), "audio stop" + Thread.currentThread());
            // The caller blocks until another thread calls notify on the getStopAsync object. An
            // interrupt just logs and returns.
            synchronized(this.getStopAsync()) {
                try {
                    Log.i("synchronized", this.getTAG() + " stopRecord wait");
                    this.getStopAsync().wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void release() {
        // The base encoder is released first, then the capture handler.
        super.release();
        this.mAudioHandler.releaseHandler();
    }

    @Override
    public void signalEndOfInputStream() {
        Log.d(this.getTAG(), "sending EOS to encoder");
        // A null buffer with length 0 is the end-of-stream marker passed to encode, stamped with
        // the current PTS.
        this.encode(null, 0, this.getPTSUs());
    }

    @Override
    public HandlerManager.HandlerProxy createHandler() {
        // Output uses "audioOut", kept apart from the "audio_record" capture handler.
        HandlerManager.HandlerProxy handler = HandlerManager.getInstance().getHandler("audioOut");
        return handler;
    }

    @Override
    public MediaCodec createMediaCodec() {
        this.createAudioCodec();
        return this.getMediaCodec();
    }

    private final void createAudioCodec() {
        try {
            MediaCodecInfo audioCodecInfo =
                MCUtils.Companion.selectAudioCodec(MIME_TYPE);
            // With no AAC encoder, the method logs and returns without setting a codec.
            if (audioCodecInfo == null) {
                Log.e(this.getTAG(), "Unable to find an appropriate codec for " + MIME_TYPE);
                return;
            }
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
            // Profile 2 is AAC LC, and channel mask 16 is AudioFormat.CHANNEL_IN_MONO, matching
            // the single recorded channel.
            audioFormat.setInteger("aac-profile", 2);
            audioFormat.setInteger("channel-mask", 16);
            audioFormat.setInteger("bitrate", BIT_RATE);
            audioFormat.setInteger("channel-count", 1);

            setMediaCodec(MediaCodec.createEncoderByType(MIME_TYPE));
            MediaCodec codec = this.getMediaCodec();
            if (codec != null) {
                codec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }

            codec = this.getMediaCodec();
            if (codec != null) {
                codec.start();
            }

        } catch (Throwable throwable) {
            // Unlike the video encoder, failures are rethrown unwrapped, so a checked IOException
            // from createEncoderByType escapes createMediaCodec.
            throw sneakyThrow(throwable);
        }
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final Companion Companion = new MediaAudioEncoder.Companion();

    public final static class Companion {

        private Companion() {
        }

        /**
         * Returns the array itself, which is the list the capture loop iterates in order.
         */
        public final int[] getAUDIO_SOURCES() {
            return AUDIO_SOURCES;
        }
    }
}
