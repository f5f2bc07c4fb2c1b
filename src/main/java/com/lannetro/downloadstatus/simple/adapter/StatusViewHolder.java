/*
 * Caches the child views of one status list row so an adapter can fill them on each bind without
 * new lookups. The constructor runs each findViewById once, and each getter returns that same view
 * object every time.
 */
package com.lannetro.downloadstatus.simple.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.lannetro.status.R;

public final class StatusViewHolder extends RecyclerView.ViewHolder {
    private final ShapeableImageView statusIcon;
    private final ImageView mediaTypeIcon;
    private final TextView sizeText;
    private final ImageView sourceIcon;
    private final TextView durationText;

    public StatusViewHolder(View itemView) {
        super(itemView);
        statusIcon = (ShapeableImageView) itemView.findViewById(R.id.iv_status);
        mediaTypeIcon = (ImageView) itemView.findViewById(R.id.iv_media_type);
        sizeText = (TextView) itemView.findViewById(R.id.tv_size);
        sourceIcon = (ImageView) itemView.findViewById(R.id.iv_source);
        durationText = (TextView) itemView.findViewById(R.id.tv_duration);
        // The row background is set once, when the holder is created, rather than on every bind.
        itemView.setBackgroundResource(R.drawable.create_shape_status_bg);
    }

    public final ShapeableImageView getStatusIcon() {
        return statusIcon;
    }

    public final ImageView getMediaTypeIcon() {
        return mediaTypeIcon;
    }

    public final TextView getSizeText() {
        return sizeText;
    }

    public final ImageView getSourceIcon() {
        return sourceIcon;
    }

    public final TextView getDurationText() {
        return durationText;
    }
}
