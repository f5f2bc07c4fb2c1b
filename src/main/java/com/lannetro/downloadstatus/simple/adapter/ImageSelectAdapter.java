/*
 * Shows the selectable media list held by a BaseViewModel in a RecyclerView, one inflated media
 * cell per ImageSelectInfo. The count and each item are read from the view model's list on every
 * call rather than copied. Each item is stamped with its current position before MediaViewHolder
 * binds it with the view model as the click callback.
 */
package com.lannetro.downloadstatus.simple.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.viewmodel.BaseViewModel;

import java.util.List;

public class ImageSelectAdapter extends RecyclerView.Adapter<MediaViewHolder> {

    private Context context;
    private BaseViewModel callback;

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        bindMediaViewHolder(holder, position);
    }

    public ImageSelectAdapter(Context context, BaseViewModel callback) {
        this.context = context;
        this.callback = callback;
    }

    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        View videoView = View.inflate(context, R.layout.status_item_media_view, null);
        MediaViewHolder holder= new MediaViewHolder(videoView);
        return holder;
    }

    public void bindMediaViewHolder(MediaViewHolder holder, int position) {
        ImageSelectInfo item = getItem(position);
        holder.bind(context, item, callback);
    }

    public List<ImageSelectInfo> getItems() {
        return callback.getSelectInfoList();
    }

    private ImageSelectInfo getItem(int position) {
        // Overwriting itemPosition on each bind keeps the position the holder reports on click in
        // step with the row the item occupies now.
        ImageSelectInfo item = (ImageSelectInfo) callback.getSelectInfoList().get(position);
        item.itemPosition = position;
        return item;
    }

    @Override
    public int getItemCount() {
        return callback.getSelectInfoList().size();
    }

    /**
     * The position is ignored; every row is rebound.
     */
    public void refresh(int position) {
        this.notifyDataSetChanged();
    }

}
