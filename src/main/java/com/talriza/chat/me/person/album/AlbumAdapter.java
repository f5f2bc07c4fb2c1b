/*
 * RecyclerView adapter that shows MediaInfo videos as grid cells, each with a thumbnail and a
 * duration, and passes taps to an ItemClickListener by position. Items arrive through the
 * constructor, through setItems (a full replace) or through appendItems (a range insert). On bind,
 * a cell loads the item's thumbnailPath through GlideUtil if that file exists. Otherwise it clears
 * the image, paints a placeholder colour and asks the ThumbnailLoader for a bitmap. applyThumbnail
 * matches the result to the holder by id.
 */
package com.talriza.chat.me.person.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.camera.recorder.common.media.ThumbnailLoader;
import com.talriza.chat.me.common.listener.ItemClickListener;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private Context context;
    /**
     * Assigned by reference, so appendItems adds into the list the caller passed in. It may be
     * null, which getItemCount counts as zero items.
     */
    private List<MediaInfo> items;
    private ItemClickListener listener;
    private ThumbnailLoader thumbnailLoader;

    public AlbumAdapter(Context context, List<MediaInfo> items, ThumbnailLoader thumbnailLoader) {
        this.context = context;
        this.items = items;
        this.thumbnailLoader = thumbnailLoader;
    }

    public void setItems(List<MediaInfo> items) {
        this.items = null;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The old size is read before addAll so the inserted range is right: with 9 items and 6 new
     * ones it reports start 9, count 6. A null argument leaves the list unchanged, although a null
     * list is still replaced by an empty one.
     */
    public void appendItems(List<MediaInfo> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (items != null) {
            int start = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
    }

    public List<MediaInfo> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public AlbumViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        View renderView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.me_album_video_item, parent, false);
        return new AlbumViewHolder(renderView);
    }

    public void bindItem(final AlbumViewHolder holder, final int position) {
        // Each cell is a third of the screen wide with a height of width*4/3. On a 1080 px wide
        // screen that gives 360 x 480.
        int width = DeviceUtils.getScreenWidth(context) / 3;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width * 4 / 3);
        holder.gridView.setLayoutParams(params);
        holder.gridView.setOnClickListener(v -> onItemClick(position, v));
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        final MediaInfo mediaInfo = items.get(position);
        // Stored before any asynchronous load starts, so applyThumbnail can tell whether this
        // holder still shows the same item when the bitmap comes back.
        holder.thumbnailId = ThumbnailLoader.getThumbnailId(mediaInfo.type, mediaInfo.id);
        holder.durationView.setText("");
        DeviceUtils.setDurationText(holder.durationView, mediaInfo.duration);
        // An empty path and a path whose file is gone both fall back to the loader. The previous
        // image is cleared first so a recycled holder does not keep showing another video's
        // thumbnail while it waits.
        if (TextUtils.isEmpty(mediaInfo.thumbnailPath) || !FileUtils2.fileExists(mediaInfo.thumbnailPath)) {
            holder.thumbnailView.setImageDrawable(null);
            holder.thumbnailView.setBackgroundColor(context.getResources().getColor(R.color.color_2e324b));
            if (thumbnailLoader != null) {
                thumbnailLoader.loadThumbnail(mediaInfo.type, mediaInfo.id, 0, (sid, thumb) -> applyThumbnail(holder, sid, thumb));
            }
        } else {
            GlideUtil.loadQuick(holder.thumbnailView, mediaInfo.thumbnailPath, R.color.color_2e324b);
        }
    }

    private void onItemClick(int position, View v) {
        if (listener != null) {
            listener.onClick(position);
        }
    }

    /**
     * Applies the bitmap only if the returned id matches the item the holder is bound to now, so a
     * late result for an item it showed before is dropped.
     */
    private static void applyThumbnail(AlbumViewHolder holder, int sid, Bitmap thumbnail) {
        if (sid == holder.thumbnailId) {
            holder.thumbnailView.setImageBitmap(thumbnail);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * thumbnailId holds the id of the item this holder was last bound to, and applyThumbnail
     * compares incoming results against it.
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {

        View gridView;
        MyImageView thumbnailView;
        TextView durationView;
        int thumbnailId;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.gridView = itemView.findViewById(R.id.album_video_grid);
            this.thumbnailView = itemView.findViewById(R.id.album_video_image);
            this.durationView = itemView.findViewById(R.id.album_dur_txt);
        }
    }
}
