/*
 * Shows a list of AfVideoInfo entries as cover images in a RecyclerView and reports taps to an
 * optional VideoClickListener. The RecyclerView callbacks hand off to createVideoViewHolder,
 * bindVideo and recycleHolder. The adapter itself is the click listener of every item view, and
 * bindVideo stores each row's AfVideoInfo as the view tag so onClick can recover the tapped item.
 */
package com.talriza.chat.discover.explore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.net.glide.GlideUtil;

import java.util.List;

public class CollectVideoAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<AfVideoInfo> videos;
    private VideoClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates VideoViewHolder instances.
        bindVideo((VideoViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewTyp) {
        return createVideoViewHolder(parent, viewTyp);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder((VideoViewHolder) holder);
    }

    public CollectVideoAdapter(List<AfVideoInfo> videos, Context context) {
        this.videos = videos;
    }

    public void setListener(VideoClickListener listener) {
        this.listener = listener;
    }

    public VideoViewHolder createVideoViewHolder(@NonNull ViewGroup parent, int viewTyp) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_collect_video_item, parent, false);
        // One listener serves all rows; the tapped item comes from the view tag, not from the
        // holder.
        view.setOnClickListener(this);
        return new VideoViewHolder(view);
    }

    public void bindVideo(@NonNull VideoViewHolder holder, int position) {
        AfVideoInfo info = videos.get(position);
        // The tag is replaced on every bind, so onClick sees the item this view currently shows.
        holder.itemView.setTag(info);

        // TextUtils.isEmpty is true for null or empty, and then no load starts, so the cover keeps
        // whatever drawable it already has.
        if (!TextUtils.isEmpty(info.img_url)) {
            GlideUtil.loadQuick(holder.cover, info.img_url, 0);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // With no listener set, taps are ignored.
            listener.onVideoClick(v, (AfVideoInfo) v.getTag());
        }
    }

    public void recycleHolder(@NonNull VideoViewHolder holder) {
        super.onViewRecycled(holder);
        clearCover(holder);
    }

    synchronized void clearCover(final VideoViewHolder holder) {
        // Dropping the drawable and clearing the view's load means a rebound holder starts from a
        // blank cover.
        holder.cover.setImageDrawable(null);
        GlideUtil.clear(holder.cover);
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
        }
    }

    public interface VideoClickListener {
        void onVideoClick(View v, AfVideoInfo item);
    }
}
