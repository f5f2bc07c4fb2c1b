/*
 * Holds one process-wide set of clips and turns it into an export configuration. init clones the
 * given clips on a worker thread, fills each clone's rotation, width and height from the media
 * file, and blocks the caller until the clones are stored. After that, setBackgroundSize,
 * setOutputSize and addTransitionFilter edit the stored clips, and exportJsonStr builds the JSON
 * from them. release clears everything, so the setters return -1 until init runs again.
 * asyncInitClips does the same probing but only hands the clones back through a Future.
 */
package com.galviza.utils;

import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.galviza.Clip;
import com.galviza.LannetroEditorConfig;
import com.galviza.filter.TransitionFilter;
import com.galviza.filter.VideoFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * @Description: 转码层clip与Logic层clip交互使用
 */
public final class TranscodeConfigAdapter {
    private static final String TAG = "TS/export";

    /**
     * Zero-length array used only as the monitor that pairs initClips' notifyAll with
     * waitUntilAdapterCreated's wait.
     */
    private byte[] lock = new byte[0];

    private Clip[] mClips;

    private int mBackgroundWidth;

    private int mBackgroundHeight;

    private int mOutputWidth;

    private int mOutputHeight;

    public void init(Clip[] clips) {
        // Probing runs off the calling thread, but the wait below means init still returns only
        // once mClips is set.
        new Thread(() -> initClips(clips)).start();

        //协议等待，如果Clips对象被修改完毕才能执行下一步操作
        waitUntilAdapterCreated();
    }

    private void initClips(Clip[] clips) {
        // mClips is assigned and waiters are woken inside the same lock, so a waiter cannot miss
        // the notification between its null check and its wait.
        synchronized (lock) {
            Clip[] newClips = SerializationUtils.clone(clips);
            for (Clip c : newClips) {
                getVideoInfo(c);
            }

            this.mClips = newClips;
            lock.notifyAll();
        }
    }

    public Future<Clip[]> asyncInitClips(Clip[] clips) {
        // Unlike init, this never touches mClips; the caller gets the probed clones from
        // Future.get, which blocks until the thread below finishes.
        FutureTask<Clip[]> futureTask = new FutureTask<Clip[]>(() -> {
            Clip[] newClips = SerializationUtils.clone(clips);
            for (Clip c : newClips) {
                getVideoInfo(c);
            }

            return newClips;
        });

        new Thread(futureTask).start();

        return futureTask;
    }

    /**
     * 1.设置背景图尺寸
     */
    public int setBackgroundSize(int width, int height) {
        // Returns -1 until init has set the clips, matching Lannetro.ERR.
        if (mClips == null) {
            return -1;
        }

        for (Clip c : mClips) {
            c.setBackgroundWidth(width);
            c.setBackgroundHeight(height);
        }

        this.mBackgroundWidth = width;
        this.mBackgroundHeight = height;

        return 0;
    }

    /**
     * 2.设置导出尺寸
     */
    public int setOutputSize(int width, int height) {
        // The size is only stored; exportJsonStr falls back to the background size while either
        // value is 0.
        if (mClips == null) {
            return -1;
        }

        this.mOutputWidth = width;
        this.mOutputHeight = height;
        return 0;
    }

    /**
     * 3.添加转场
     * 取第index个Clip的尾部做转场
     */
    public int addTransitionFilter(int index, String name, int transitionModel, long duration) {
        // The transition needs a following clip, so the last index is rejected; with 3 clips only
        // 0 and 1 are accepted.
        if (mClips == null || index < 0 || index >= mClips.length - 1) {
            return -1;
        }

        //1.找到所有过期的转场filter
        List<VideoFilter> needRemoveFilters = new ArrayList<>();
        List<VideoFilter> filters = mClips[index].getVideoFilters();
        for (VideoFilter f : filters) {
            // 5 = transition filter type
            if (f.getType() == VideoFilter.FILTER_TYPE_TRANSITION) {
                needRemoveFilters.add(f);
            }
        }
        //2.清除filter队列中的过期转场filter
        if (needRemoveFilters.size() > 0) {
            filters.removeAll(needRemoveFilters);
        }

        //3.常规处理
        TransitionFilter filter = new TransitionFilter();
        // The transition covers the clip's last stretch, so a 10000-long clip with a 1000 duration
        // starts it at 9000.
        filter.setStartTime(mClips[index].getDuration() - duration);
        filter.setDuration(duration);
        filter.setTransitionModel(transitionModel);
        // The next clip's source, size and transform are read now, so later changes to that clip
        // are not reflected in this filter.
        filter.setTransitionFile(mClips[index + 1].getSource());
        filter.setTransitionToWidth(mClips[index + 1].getWidth());
        filter.setTransitionToHeight(mClips[index + 1].getHeight());
        filter.setTransitionMinorTranslateX(mClips[index + 1].getTranslateX());
        filter.setTransitionMinorTranslateY(mClips[index + 1].getTranslateY());
        filter.setTransitionMinorRotation(mClips[index + 1].getRotation());
        filter.setTransitionMinorScale(mClips[index + 1].getScale());
        filter.setIndex(UUID.randomUUID().toString());
        mClips[index].addVideoFilter(filter);

        // Both neighbours are flagged and given the same duration, so the tail of this clip and
        // the head of the next describe one transition.
        mClips[index].setTailHasTransition(true);
        mClips[index].setTransitionDuration(duration);

        mClips[index + 1].setHeadHasTransition(true);
        mClips[index + 1].setTransitionDuration(duration);

        return 0;
    }

    /**
     * 4.导出Json
     */
    public String exportJsonStr(String renderFile, String mainScene, String mainSubScene, boolean isMainSubSame, float speed) {
        // mClips is passed as is, so calling this before init or after release builds the config
        // with null clips.
        LannetroEditorConfig config = new LannetroEditorConfig(renderFile, mainScene, mainSubScene, isMainSubSame, speed, mClips);
        config.setBackgroundWidth(mBackgroundWidth);
        config.setBackgroundHeight(mBackgroundHeight);
        // With no output size set, a 1080x1920 background gives a 1080x1920 output.
        config.setOutputWidth((mOutputWidth == 0) ? mBackgroundWidth : mOutputWidth);
        config.setOutputHeight((mOutputHeight == 0) ? mBackgroundHeight : mOutputHeight);

        return config.exportJson();
    }

    public void release() {
        if (mClips != null) {
            mClips = null;
        }

        mBackgroundHeight = 0;
        mBackgroundWidth = 0;
        mOutputHeight = 0;
        mOutputWidth = 0;
    }

    private void getVideoInfo(Clip clip) {
        try {
            //获取视频信息
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            // Any exception from here on is caught below, so the clip keeps its earlier values.
            retr.setDataSource(clip.getSource());

            int videoRotation = 0;
            //获取视频旋转方向
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Below API 17 the rotation key is not read and the rotation stays 0; a missing
                // value makes parseInt throw.
                videoRotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }
            //获取视频宽度
            int width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            //获取视频高度
            int height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // The setters run only after all three values have parsed, so a failure leaves the
            // clip entirely unchanged.
            clip.setVideoRotation(videoRotation);
            clip.setWidth(width);
            clip.setHeight(height);
            retr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void waitUntilAdapterCreated() {
        synchronized (lock) {
            // The while loop re-checks after every wakeup, so a spurious wakeup or a swallowed
            // interrupt just waits again.
            while (mClips == null) {
                try {
                    Logger.w(TAG, "调用线程挂起，等待Clips预处理在其它线程创建完成");
                    lock.wait();
                } catch (InterruptedException e) {
                    //nothing to do
                }
            }
        }

        Logger.i(TAG, "Clips预处理完成，等待Clips预处理创建的线程被唤醒");
    }

    public static TranscodeConfigAdapter getInstance() {
        return TranscodeConfigAdapterHolder.sInstance;
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once across threads.
     */
    private static class TranscodeConfigAdapterHolder {
        private static final TranscodeConfigAdapter sInstance = new TranscodeConfigAdapter();
    }

    private TranscodeConfigAdapter() {
    }
}
