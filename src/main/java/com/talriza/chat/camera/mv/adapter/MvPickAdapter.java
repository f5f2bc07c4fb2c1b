package com.talriza.chat.camera.mv.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.adapter.ItemClickAdapter;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.net.glide.GlideUtil;

import java.util.List;

/**
 * The photo slots of an MV template, in a row: each slot shows its picked photo or its number, and
 * one slot is selected (the one the next pick fills).
 */
public class MvPickAdapter extends ItemClickAdapter<MvPickAdapter.SlotHolder, List<MvMediaConfig>, ItemClickAdapter.OnItemClickListener> {

    private final Context context;
    private final int itemSize;
    private int selectedPosition;

    public MvPickAdapter(Context context, List<MvMediaConfig> mediaList, int itemSize) {
        this.context = context;
        this.itemSize = itemSize;
        this.data = mediaList;
    }

    /** Replaces the slots with the template's and selects the first. */
    public void setMediaList(List<MvMediaConfig> mediaList) {
        data.clear();
        if (mediaList != null) {
            data.addAll(mediaList);
        }
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Puts the config into the selected slot, then selects the next slot still without a photo
     * (or keeps the selection when all are filled).
     */
    public void setSelectedImage(MvMediaConfig config) {
        if (data.isEmpty() || config == null) {
            return;
        }
        data.set(selectedPosition, config);
        for (int i = 0; i < data.size(); i++) {
            int index = (selectedPosition + 1 + i) % data.size();
            if (data.get(index).getMediaInfo() == null) {
                selectedPosition = index;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /** Points the selected slot's photo at the cropped file. */
    public void updateSelectedPath(Uri uri) {
        MvMediaConfig config = getSelectedItem();
        if (config == null || uri == null) {
            return;
        }
        MediaInfo media = config.getMediaInfo();
        if (media == null) {
            media = new MediaInfo();
            config.setMediaInfo(media);
        }
        media.filePath = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        notifyItemChanged(selectedPosition);
    }

    public MvMediaConfig getSelectedItem() {
        return getItem(selectedPosition);
    }

    public MvMediaConfig getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public SlotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.camera_item_mv_pick, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        view.setLayoutParams(lp);
        return new SlotHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SlotHolder holder, int position) {
        MvMediaConfig config = data.get(position);
        MediaInfo media = config.getMediaInfo();
        if (media != null && media.filePath != null) {
            holder.indexView.setVisibility(View.GONE);
            GlideUtil.loadQuick(holder.thumbView, media.filePath, 0);
        } else {
            holder.thumbView.setImageDrawable(null);
            holder.indexView.setVisibility(View.VISIBLE);
            holder.indexView.setText(String.valueOf(position + 1));
        }
        holder.selectedFrame.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        bindItemClick(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final TextView indexView;
        final View selectedFrame;

        SlotHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_mv_pick_thumb);
            indexView = itemView.findViewById(R.id.tv_mv_pick_index);
            selectedFrame = itemView.findViewById(R.id.v_mv_pick_selected);
        }
    }
}
