/*
 * Concatenates a list of media files into one MPEG-4 file on a background thread without decoding,
 * copying compressed samples from MediaExtractor straight into MediaMuxer. A first pass finds the
 * first video and first audio track formats among the inputs and registers them as the output
 * tracks. A second pass reopens every input and copies its samples, interleaving audio and video
 * by timestamp and shifting each file by a running offset so the files play back to back.
 * OnCombineListener callbacks run on the worker thread, and each failure path releases what it has
 * opened before reporting onFailed.
 */
package com.galviza.lannetro.media.task;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import com.galviza.lannetro.media.log.LogHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class VideoCombineTask extends AsyncTask<Void,Void,Void> {

    private static final String TAG = "VideoCombineTask";

    private final List<String> mVideoLists;
    private final String mOutFilename;
    /**
     * One reusable buffer holds a single sample at a time (MAX_BUFF_SIZE bytes, 1 MiB) and is
     * shared by the read and the write of that sample.
     */
    private final ByteBuffer mReadByteBuffer;
    private final OnCombineListener mOnCombineListener;

    /**
     * Created only after the first pass; release() nulls it, so a second release() call does
     * nothing.
     */
    private MediaMuxer mMuxer;
    /**
     * Set only when the matching track was found in the first pass; otherwise it keeps its default
     * of 0.
     */
    private int mOutVideoTrackIndex;
    private int mOutAudioTrackIndex;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    /**
     * Set by release() when stopping the muxer throws, so the final result becomes a failure even
     * though every sample was written.
     */
    private boolean mReleaseFailed;

    private static final int MAX_BUFF_SIZE = 1048576;

    public VideoCombineTask(List<String> videoList, String outName, OnCombineListener onCombineListener){
        mVideoLists = videoList;
        mOutFilename = outName;
        mReadByteBuffer = ByteBuffer.allocate(MAX_BUFF_SIZE);
        mOnCombineListener = onCombineListener;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // The first pass takes formats from the first file that has each kind of track, and later
        // files are not checked against those formats.
        boolean isVideoContain = false;
        boolean isAudioContain = false;
        boolean hasVideoSamples;
        if (mOnCombineListener != null){
            mOnCombineListener.onStart();
        }
        int listSize = mVideoLists.size();
        for (int i = 0; i < listSize; i++){
            String story = mVideoLists.get(i);
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(story);
            } catch (Exception e) {
                e.printStackTrace();
                onFailure();
                extractor.release();
                return null;
            }
            if (!isVideoContain) {
                int videoTrackIndex = selectTrack(extractor, "video/");
                if (videoTrackIndex < 0) {
                    LogHelper.e(TAG, "No video track found in " + story);
                } else {
                    extractor.selectTrack(videoTrackIndex);
                    mVideoFormat = extractor.getTrackFormat(videoTrackIndex);
                    isVideoContain = true;
                }
            }
            if (!isAudioContain) {
                int audioTrackIndex = selectTrack(extractor, "audio/");
                if (audioTrackIndex < 0) {
                    LogHelper.e(TAG, "No audio track found in " + story);
                } else {
                    extractor.selectTrack(audioTrackIndex);
                    mAudioFormat = extractor.getTrackFormat(audioTrackIndex);
                    isAudioContain = true;
                }
            }
            extractor.release();
            // Stop scanning once both formats are known; files with neither track only produce log
            // lines.
            if (isVideoContain && isAudioContain){
                break;
            }
        }

        try {
            mMuxer = new MediaMuxer(mOutFilename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            onFailure();
            return null;
        }

        if (isVideoContain){
            mOutVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
        }
        if (isAudioContain){
            mOutAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
        }
        // All tracks must be added before start(), so this waits until both optional addTrack
        // calls are done.
        mMuxer.start();
        // Running time shift in microseconds, applied to both video and audio samples of the
        // current file.
        long audioOffset = 0;
        for (String story : mVideoLists){
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(story);
            } catch (Exception e) {
                e.printStackTrace();
                onFailure();
                extractor.release();
                release();
                return null;
            }
            int videoTrackIndex = selectTrack(extractor, "video/");
            hasVideoSamples = false;
            if (videoTrackIndex < 0){
                //video track was not found
                hasVideoSamples = false;
            } else {
                extractor.selectTrack(videoTrackIndex);
                hasVideoSamples = true;
            }
            // A second extractor on the same file lets audio advance independently of video, since
            // one extractor keeps a single read position across its selected tracks.
            MediaExtractor audioExtra = new MediaExtractor();
            try {
                audioExtra.setDataSource(story);
            } catch (Exception e) {
                e.printStackTrace();
                onFailure();
                extractor.release();
                audioExtra.release();
                release();
                return null;
            }
            int audioTrackIndex = selectTrack(audioExtra, "audio/");
            boolean hasAudioSamples = false;
            if (audioTrackIndex < 0){
                hasAudioSamples = false;
            } else {
                audioExtra.selectTrack(audioTrackIndex);
                hasAudioSamples = true;
            }
            // Both reset per file and start at 0, so audio is read first until it runs 50 ms
            // ahead; for example audio at 160000 and video at 100000 differ by 60000, so video is
            // read next.
            long videoLastPresentationTsUs = 0;
            long audioLastPresentationTsUs = 0;
            while (hasVideoSamples || hasAudioSamples){
                MediaExtractor currentExtractor;
                int currentTrackIndex;
                int simOutTrackIndex;
                // Read video while audio is more than 50ms ahead, otherwise read audio
                if ((!hasVideoSamples || (audioLastPresentationTsUs - videoLastPresentationTsUs) <= 50000) && hasAudioSamples){
                    simOutTrackIndex = mOutAudioTrackIndex;
                    currentExtractor = audioExtra;
                    currentTrackIndex = audioTrackIndex;

                } else {
                    simOutTrackIndex = mOutVideoTrackIndex;
                    currentExtractor = extractor;
                    currentTrackIndex = videoTrackIndex;
                }
                // Reset the position so the sample is written from the start of the buffer.
                mReadByteBuffer.rewind();
                int chunkSize;
                try {
                    chunkSize = currentExtractor.readSampleData(mReadByteBuffer, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    extractor.release();
                    audioExtra.release();
                    release();
                    onFailure();
                    return null;
                }

                // A negative size means this track has no more samples; the loop ends once both
                // tracks are exhausted.
                if (chunkSize < 0){
                    //EOS reach on the current extractor
                    if (currentTrackIndex == videoTrackIndex){
                        hasVideoSamples = false;
                    } else if (currentTrackIndex == audioTrackIndex){
                        hasAudioSamples = false;
                    }
                } else {
                    // A mismatch is only logged; the sample is still written to the output track
                    // chosen above.
                    if (currentExtractor.getSampleTrackIndex() != currentTrackIndex){
                        LogHelper.e(TAG, "WEIRD: got sample from track " + currentExtractor.getSampleTrackIndex() + ", expected " + currentTrackIndex);
                    }
                    long presentationTimeUs = currentExtractor.getSampleTime();
                    if (currentTrackIndex == videoTrackIndex){
                        videoLastPresentationTsUs = presentationTimeUs;
                    } else {
                        audioLastPresentationTsUs = presentationTimeUs;
                    }
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    info.offset = 0;
                    info.size = chunkSize;
                    info.presentationTimeUs = presentationTimeUs + audioOffset;
                    // Only the key-frame flag is carried over; every other sample is written with
                    // flags 0.
                    if ((currentExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0){
                        info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    }
                    // Rewind again so the muxer reads the sample from position 0, with info.size
                    // bounding how much it takes.
                    mReadByteBuffer.rewind();
                    try {
                        mMuxer.writeSampleData(simOutTrackIndex, mReadByteBuffer, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        extractor.release();
                        audioExtra.release();
                        release();
                        onFailure();
                        return null;
                    }
                    currentExtractor.advance();
                }
            }
            // The next file starts 10 ms after the later of the two last timestamps; if video
            // ended at 4960000 and audio at 4990000, the offset grows by 5000000.
            audioOffset += Math.max(videoLastPresentationTsUs, audioLastPresentationTsUs) + 10000;
            LogHelper.i(TAG, "finish one file, ptsOffset " + audioOffset);

            extractor.release();
            audioExtra.release();
        }
        // Stopping the muxer finalizes the file, so success is reported only after this completes
        // without error.
        release();
        if (mReleaseFailed) {
            onFailure();
        } else {
            onSuccess();
        }
        return null;
    }

    private void onSuccess(){
        if (mOnCombineListener != null){
            mOnCombineListener.onSuccess(mOutFilename);
        }
    }

    private void onFailure(){
        if (mOnCombineListener != null){
            // Every failure reports the same code, -1, with no detail about the cause.
            mOnCombineListener.onFailed(-1);
        }
    }

    private void release(){
        if (mMuxer != null){
            try {
                // stop() comes before release(); an exception from either is logged and recorded
                // instead of being thrown.
                mMuxer.stop();
                mMuxer.release();
            } catch (Exception e){
                LogHelper.e(TAG, "Muxer close error. No data was written");
                e.printStackTrace();
                mReleaseFailed = true;
            }
            mMuxer = null;
        }
    }


    /**
     * Returns the index of the first track whose MIME type starts with the prefix, such as
     * "video/", or -1 if none matches.
     */
    private int selectTrack(MediaExtractor extractor, String mimeStart){
        int numTracks = extractor.getTrackCount();
        for (int trackIdx = 0; trackIdx < numTracks; trackIdx++) {
            MediaFormat trackFormat = extractor.getTrackFormat(trackIdx);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimeStart)){
                return trackIdx;
            }
        }
        return -1;
    }


    public interface OnCombineListener{
        void onStart();
        void onSuccess(String outputPath);
        void onFailed(int errorCode);
    }

}
