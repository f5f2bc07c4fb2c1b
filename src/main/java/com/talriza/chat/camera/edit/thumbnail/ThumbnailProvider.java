/*
 * Maps a strip of equally long frame slots onto a list of clips and fetches each slot's thumbnail
 * from the manager's pool. setClips works out, per clip, how much of its last slot is filled,
 * numbers each clip's first slot, limits the manager to these clips and requests every clip. A
 * request first reports already cached frames, then queues the clip with the manager. Manager
 * callbacks become FrameObserver calls with global slot indices.
 */
package com.talriza.chat.camera.edit.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.util.Log;
import com.lannetro.status.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThumbnailProvider {
    private volatile List<VideoClip> clips;
    private CopyOnWriteArrayList<FrameObserver> listeners;
    /**
     * Per clip, the filled length of its last slot, from 1 up to frameDuration; the next clip's
     * first frame sits at frameDuration minus this value.
     */
    private long[] clipOffsets;
    private Map<VideoClip, ThumbnailListener> tasks;
    private long frameDuration = 1000;
    private ThumbnailManager manager;
    private volatile boolean needsRefresh = false;

    /**
     * Thumb size goes to the primary manager; a manager set later through setManager keeps its own
     * size.
     */
    public ThumbnailProvider(@NonNull Context context) {
        int thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.track_thumbnail_width);
        int thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.track_thumbnail_height);
        this.listeners = new CopyOnWriteArrayList<>();
        this.manager = ThumbnailManager.getInstance();
        manager.setThumbSize(thumbWidth, thumbHeight);
        this.tasks = new ConcurrentHashMap<>();
    }

    /**
     * frameDuration must already be set. Offsets are computed before orders because frame counts
     * read the previous clip's offset.
     */
    public void setClips(List<VideoClip> clips) {
        if (clips == null) {
            return;
        }
        this.clips = clips;

        computeClipOffsets();
        assignClipOffsets();
        this.manager.setAllowedClips(this.clips);
        requestAllClips();
    }

    public void assignClipOffsets() {
        if (clips == null) {
            return;
        }
        for (VideoClip clip : clips) {
            assignOrder(clip);
        }
    }

    private void computeClipOffsets() {
        if (clips == null) {
            return;
        }
        this.clipOffsets = new long[clips.size()];
        for (int index = 0; index < clips.size(); index++) {
            clipOffsets[index] = computeSegmentDuration(clips.get(index));
        }
    }

    /**
     * Take durations 2500 then 1800 with frameDuration 1000. The first clip leaves 2500 % 1000 =
     * 500. The second gives 1800 - 1000 + 500 = 1300, so 300. An exact multiple yields
     * frameDuration, never 0. Each result reads the previous clip's entry, so offsets must be
     * filled in list order.
     */
    private long computeSegmentDuration(VideoClip clip) {
        if (clip == null || this.frameDuration == 0) {
            return 0;
        }
        int index = clips.indexOf(clip);
        if (index == 0) {
            long mod = clip.getDuration() % this.frameDuration;
            if (mod == 0) {
                return this.frameDuration;
            }
            return mod;
        }
        long offset = clip.getDuration() - this.frameDuration + Math.abs(this.clipOffsets[index - 1]);
        if (offset < 0) {
            return offset + this.frameDuration;
        }
        long mod = offset % this.frameDuration;
        if (mod == 0) {
            return this.frameDuration;
        }
        return mod;
    }

    public void setManager(ThumbnailManager manager) {
        this.manager = manager;
    }

    public void setFrameDuration(long duration) {
        this.frameDuration = duration;
    }

    public void addListener(FrameObserver listener) {
        this.listeners.add(listener);
    }

    /**
     * Splits a global slot into its clip and local index, then rebuilds the manager's key. With
     * the clips above, slot 3 is the second clip's local 0 at 1000 - 500 = 500 ms plus start time,
     * that is 500000 us. Null past the last slot or when not cached.
     */
    public Bitmap getFrame(int index) {
        VideoClip from = this.getClipAtFrame(index);
        if (from == null) {
            return null;
        }
        int fromIndex = clips.indexOf(from);
        int clipFrameIndex = toClipFrameIndex(index);
        long time = fromIndex == 0 ? 0 : this.frameDuration - this.clipOffsets[fromIndex - 1];
        String key = ThumbnailManager.buildFrameKey(from, (time + (long) (clipFrameIndex * this.frameDuration * from.getPlaySpeed()) + from.getStartTime()) * 1000);
        // 从ThumbnailPool获取Frame
        Bitmap frame = this.manager.getPool().getFrame(key);

        return frame;
    }

    private void requestAllClips() {
        if (clips == null) {
            return;
        }
        for (VideoClip clip : this.clips) {
            loadClip(clip, true);
        }
    }

    public void unloadClip(int index) {
        VideoClip from = getClipAtFrame(index);
        if (from == null) {
            return;
        }
        loadClip(from, false);
    }

    /**
     * If every frame is cached, the request ends with onDataChanged. A muted clip has its flag
     * cleared and its cache ignored, so it is queued unless it has no frames. Generation starts at
     * index 0, and the manager skips frames it finds cached. The first clip passes frameDuration
     * as offset, which cancels out in the manager's time formula; later clips pass the previous
     * clip's offset.
     */
    private void loadClip(VideoClip videoClip, boolean cached) {
        if (videoClip == null || clips == null) {
            return;
        }

        int currentIndex = clips.indexOf(videoClip);
        if (currentIndex == -1) { // current clip has been detached, so return
            Log.d("ThumbnailProvider", "index == -1 and return");
            return;
        }
        ThumbnailListener listener = tasks.get(videoClip);
        if (listener != null) {
            return;
        }
        long startPosition = computeStartOffset(videoClip);
        int count = manager.countCachedFrames(videoClip, this.frameDuration, startPosition);
        int frameCount = getClipFrameCount(videoClip);
        if (cached && !videoClip.isMuted()) {
            notifyFrames(videoClip, count, frameCount);
            needsRefresh = true;
        }
        if (videoClip.isMuted()) {
            videoClip.setMuted(false);
            count = 0;
        }
        if (count == frameCount) {
            notifyClipRemoved(videoClip);
            return;
        }
        listener = createTaskCallback();
        if (currentIndex == 0) {
            manager.enqueueThumbnails(videoClip, 0, frameCount, this.frameDuration, (int) this.frameDuration, listener);
        } else {
            manager.enqueueThumbnails(videoClip, 0, frameCount, this.clipOffsets[currentIndex - 1], (int) this.frameDuration, listener);
        }
        tasks.put(videoClip, listener);

    }

    /**
     * Reports max(cached, total) local indices, handing observers whatever the pool holds,
     * possibly null.
     */
    private void notifyFrames(VideoClip clip, int countStart, int countEnd) {
        int count = Math.max(countEnd, countStart);
        for (int index = 0; index < count; index++) {
            notifyFrame(clip, index);
        }
    }

    private long computeStartOffset(VideoClip from) {
        int fromIndex = clips.indexOf(from);
        if (fromIndex < 0) {
            return 0;
        }
        if (fromIndex == 0) {
            return from.getStartTime() * 1000L;
        }
        return (this.frameDuration - this.clipOffsets[fromIndex - 1] + from.getStartTime()) * 1000;
    }

    private ThumbnailListener createTaskCallback() {
        return new ThumbnailListener() {
            @Override
            public void onThumbnailGenerated(VideoClip clip, int index) {
                notifyFrame(clip, index);
            }

            @Override
            public void onClipCompleted(VideoClip clip) {
                notifyClipRemoved(clip);
            }
        };
    }

    private void notifyFrame(VideoClip clip, int index) {
        int fromIndex = clips.indexOf(clip);
        // cannot find from in list.
        if (fromIndex == -1) {
            return;
        }
        long time = fromIndex == 0 ? 0 : this.frameDuration - this.clipOffsets[fromIndex - 1];
        String key = ThumbnailManager.buildFrameKey(clip, (time + (long) (index * this.frameDuration * clip.getPlaySpeed()) + clip.getStartTime()) * 1000);
        for (FrameObserver listener : this.listeners) {
            listener.onFrameUpdated(this.manager.getPool().getFrame(key), getGlobalFrameIndex(clip, index));
        }
    }

    /**
     * Clears the in-flight entry so the clip can be requested again.
     */
    private void notifyClipRemoved(VideoClip clip) {
        for (FrameObserver listener : this.listeners) {
            listener.onDataChanged(clip);
        }
        ThumbnailListener listener = tasks.get(clip);
        if (listener != null) {
            tasks.remove(clip);
        }
    }

    private void assignOrder(VideoClip clip) {
        clip.setOrder(computeOrder(clip));
    }

    private int computeOrder(VideoClip clip) {
        int index = clips.indexOf(clip);
        if (index == -1) {
            return 0;
        }
        int prevTotalFrames = 0;
        for (int i = 0; i < index; i++) {
            prevTotalFrames += getClipFrameCount(clips.get(i));
        }
        return prevTotalFrames;
    }

    /**
     * First clip: ceil(2500 / 1000) = 3. Later clips count from their first frame time: ceil((1800
     * - 1000 + 500) / 1000) = 2, giving 5 slots in all. A clip too short to reach its first frame
     * time gets 0.
     */
    public int getClipFrameCount(VideoClip clip) {
        int index = this.clips.indexOf(clip);
        if (index == 0) {
            return (int) Math.ceil((clip.getDuration() * 1.0f) / this.frameDuration);
        }
        long offset = clip.getDuration() - this.frameDuration + this.clipOffsets[index - 1];
        double count = (offset * 1.0f) / this.frameDuration;
        if (count < 0) {
            return 0;
        }
        return (int) Math.ceil(count);
    }

    private int getGlobalFrameIndex(VideoClip clip, int index) {
        int prevTotalFrames = 0;
        int clipIndex = this.clips.indexOf(clip);
        for (int i = 0; i < clipIndex; i++) {
            prevTotalFrames += getClipFrameCount(this.clips.get(i));
        }
        return prevTotalFrames + index;
    }

    /**
     * Global 4 with frame counts 3 and 2 is local 1; past the end gives 0.
     */
    private int toClipFrameIndex(int globalIndex) {
        int prevTotalFrames = 0;
        for (int i = 0; i < this.clips.size(); i++) {
            int frameCount = getClipFrameCount(this.clips.get(i));
            prevTotalFrames += frameCount;
            if (globalIndex < prevTotalFrames) {
                return globalIndex - prevTotalFrames + frameCount;
            }
        }
        return 0;
    }

    public VideoClip getClipAtFrame(int frameIndex) {
        int frameEndPosition = 0;
        for (VideoClip clip : this.clips) {
            frameEndPosition += getClipFrameCount(clip);
            if (frameIndex <= frameEndPosition - 1) {
                return clip;
            }
        }
        return null;
    }
}
