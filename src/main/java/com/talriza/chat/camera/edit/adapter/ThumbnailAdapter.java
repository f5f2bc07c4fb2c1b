/*
 * Feeds a RecyclerView with one ImageView per thumbnail slot along a strip of video clips. The
 * constructor divides the total clip duration by the slot count, then builds a ThumbnailProvider
 * on the secondary ThumbnailManager and hands it the clips, which starts generation. Binding asks
 * the provider for a slot's bitmap. Provider callbacks come back through frameListener and are
 * posted to the RecyclerView as item or whole-set change notifications. The first and last slots
 * get an outline clip whose mode depends on layout direction.
 */
package com.talriza.chat.camera.edit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.edit.thumbnail.FrameObserver;
import com.talriza.chat.camera.edit.thumbnail.ThumbnailManager;
import com.talriza.chat.camera.edit.thumbnail.ThumbnailProvider;
import com.talriza.chat.camera.edit.thumbnail.VideoClip;
import com.talriza.chat.widget.RoundOutlineProvider;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
    private Context context;
    private List<VideoClip> clips;
    private ThumbnailProvider provider;
    private int averageDuration = 1000;
    private RecyclerView recyclerView;

    /**
     * Fixed slot count, also the divisor for averageDuration, so it must not be zero.
     */
    private final int itemCount;
    private final int thumbWidth;
    private final int thumbHeight;

    /**
     * Both handlers drop the update outright while the RecyclerView is computing layout. Otherwise
     * they post the notify to run on a later message of the view's thread.
     */
    private final FrameObserver frameListener = new FrameObserver() {
        @Override
        public void onFrameUpdated(Bitmap frame, int index) {
            //不是正在计算大小避免由于布局更新导致的Bug
            if (!recyclerView.isComputingLayout()) {
                recyclerView.post(() -> notifyItemAt(index));
            }
        }

        private void notifyItemAt(int index) {
            notifyItemChanged(index);
        }

        @Override
        public void onDataChanged(VideoClip clip) {
            //不是正在计算大小避免由于布局更新导致的Bug
            if (!recyclerView.isComputingLayout()) {
                // A clip-level change redraws every slot rather than only that clip's range.
                recyclerView.post(() -> notifyAllChanged());
            }
        }

        private void notifyAllChanged() {
            notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position) {
        bindFrame(holder, position);
    }

    @NonNull
    @Override
    public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(@NonNull ThumbnailHolder holder) {
        recycleHolder(holder);
    }

    /**
     * Order matters here: averageDuration must be computed before initProvider, which hands it to
     * the provider as the frame duration before setClips derives frame counts from it.
     */
    public ThumbnailAdapter(Context context, List<VideoClip> clips, int itemCount, int thumbWidth, int thumbHeight, RecyclerView recyclerView) {
        this.context = context;
        this.itemCount = itemCount;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.clips = clips;
        this.recyclerView = recyclerView;
        updateAverageDuration();
        initProvider();
    }

    public ThumbnailHolder createHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbnailHolder(view, thumbWidth, thumbHeight);
    }

    /**
     * A missing or recycled bitmap (the pool recycles evicted entries) shows the placeholder and
     * calls unloadClip to request that slot's clip again. The provider ignores that request while
     * one is already in flight for the clip.
     */
    public void bindFrame(ThumbnailHolder holder, int position) {
        Bitmap frame = provider.getFrame(position);
        if (frame == null || frame.isRecycled()) {
            provider.unloadClip(position);
            applyFrame(holder, null, position);
        } else {
            applyFrame(holder, frame, position);
        }
    }

    /**
     * Runs once because of the null check. The secondary manager is switched to sync-frame
     * extraction before the provider uses it. setFrameDuration must come before setClips, because
     * setClips computes offsets and frame counts from it and immediately queues generation.
     */
    private void initProvider() {
        if (provider == null) {
            provider = new ThumbnailProvider(context);
            ThumbnailManager.getSecondaryInstance().setPreferSyncFrames(true);
            provider.setManager(ThumbnailManager.getSecondaryInstance());
            provider.setFrameDuration(averageDuration);
            provider.addListener(frameListener);
            provider.setClips(clips);
        }
    }

    /**
     * Shows the bitmap or the placeholder drawable. On API 21 and later, the first and last slots
     * also get an outline of 3dp in pixels: mode 1 on the first slot and 2 on the last in LTR,
     * swapped in RTL. Middle slots get no outline.
     */
    private void applyFrame(ThumbnailHolder holder, Bitmap frame, int position) {
        if (frame != null) {
            holder.imageView.setImageBitmap(frame);
        } else {
            holder.imageView.setImageResource(R.drawable.camera_editor_thumb_default);
        }
        if (position == 0) {
            if (DeviceUtils.isRtlLayout()) {
                //android5.0之前无法使用这个方法裁剪
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.imageView.setOutlineProvider(new RoundOutlineProvider(DeviceUtils
                            .dipToPx(context, 3), 2));
                    holder.imageView.setClipToOutline(true);
                }
            } else {
                //android5.0之前无法使用这个方法裁剪
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.imageView.setOutlineProvider(new RoundOutlineProvider(DeviceUtils
                            .dipToPx(context, 3), 1));
                    holder.imageView.setClipToOutline(true);
                }
            }
        } else if (position == getItemCount() - 1) {
            if (DeviceUtils.isRtlLayout()) {
                //android5.0之前无法使用这个方法裁剪
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.imageView.setOutlineProvider(new RoundOutlineProvider(DeviceUtils
                            .dipToPx(context, 3), 1));
                    holder.imageView.setClipToOutline(true);
                }
            } else {
                //android5.0之前无法使用这个方法裁剪
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.imageView.setOutlineProvider(new RoundOutlineProvider(DeviceUtils
                            .dipToPx(context, 3), 2));
                    holder.imageView.setClipToOutline(true);
                }
            }
        }
    }


    /**
     * Adds nothing to the base recycling; bitmaps stay in ThumbnailPool, which recycles them when
     * they leave the cache.
     */
    public void recycleHolder(ThumbnailHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Zero when clips is null, otherwise the fixed slot count, however many frames the clips
        // actually yield.
        return clips == null ? 0 : itemCount;
    }

    /**
     * Integer division truncates: durations 4000 and 6000 over 10 slots give 1000, over 3 slots
     * give 3333. Only the constructor calls this, while provider is still null, so initProvider
     * passes the value on.
     */
    private void updateAverageDuration() {
        //更新帧时间长度
        long totalDuration = 0;
        if (clips != null) {
            for (VideoClip clip : clips) {
                totalDuration += clip.getDuration();
            }
        }
        averageDuration = (int) (totalDuration / itemCount);
        if (provider != null) {
            provider.setFrameDuration(averageDuration);
        }
    }

    /**
     * Keeps the item view as imageView only when it is an ImageView, and forces its layout size to
     * the thumbnail dimensions.
     */
    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ThumbnailHolder(@NonNull View itemView, int thumbWidth, int thumbHeight) {
            super(itemView);
            if (itemView instanceof ImageView) {
                imageView = (ImageView) itemView;
            }
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = thumbWidth;
                layoutParams.height = thumbHeight;
            } else {
                layoutParams = new ViewGroup.LayoutParams(thumbWidth, thumbHeight);
            }
            itemView.setLayoutParams(layoutParams);

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
