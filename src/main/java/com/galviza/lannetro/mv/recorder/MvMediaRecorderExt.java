/*
 * Wraps MvMediaRecorder behind a builder. Building one immediately creates the recorder and so
 * starts its thread. Start, stop and destroy are passed on to the recorder. Stop and destroy drop
 * the reference, so later calls do nothing.
 */
package com.galviza.lannetro.mv.recorder;

import android.content.Context;

import com.galviza.lannetro.mv.core.OnRecordListener;

import java.util.List;

public class MvMediaRecorderExt {

    private MvMediaRecorder mMvMediaRecorder;

    public MvMediaRecorderExt(Builder builder) {
        mMvMediaRecorder = new MvMediaRecorder(builder.context, builder.folder, builder.bitmaps);
        mMvMediaRecorder.setRecordListener(builder.onRecordListener);
    }

    public void onStartRecord() {
        if (mMvMediaRecorder != null) {
            mMvMediaRecorder.startRecorder();
        }
    }

    /**
     * The recorder's own stop path discards the output files and releases itself, so the reference
     * is simply dropped here.
     */
    public void onStopRecord() {
        if (mMvMediaRecorder != null) {
            mMvMediaRecorder.stopRecorder();
            mMvMediaRecorder = null;
        }
    }

    public void onDestroy() {
        if (mMvMediaRecorder != null) {
            mMvMediaRecorder.release();
            mMvMediaRecorder = null;
        }
    }

    /**
     * Collects the context, folder, image list and listener. The folder must end with a separator,
     * since file names are appended to it directly.
     */
    public static class Builder {
        public Context context;
        public String folder;
        public List<String> bitmaps;
        public OnRecordListener onRecordListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder setBitmaps(List<String> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public Builder setRecordListener(List<String> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public MvMediaRecorderExt build() {
            return new MvMediaRecorderExt(this);
        }
    }
}
