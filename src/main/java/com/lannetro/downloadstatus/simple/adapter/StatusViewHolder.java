package com.lannetro.downloadstatus.simple.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.lannetro.status.R;

/**
 * Caches the child views once per inflated row so binding does not repeat findViewById lookups.
 * The casts fail with ClassCastException if the row layout puts a different view type under these
 * ids.
 */
public final class StatusViewHolder extends RecyclerView.ViewHolder {
    private final ShapeableImageView statusIcon;
    private final ImageView mediaTypeIcon;
    private final TextView sizeText;
    private final ImageView sourceIcon;
    private final TextView durationText;

    public StatusViewHolder(View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.iv_status);
        statusIcon = (ShapeableImageView) view;
        View view2 = itemView.findViewById(R.id.iv_media_type);
        mediaTypeIcon = (ImageView) view2;
        View view3 = itemView.findViewById(R.id.tv_size);
        sizeText = (TextView) view3;
        View view4 = itemView.findViewById(R.id.iv_source);
        sourceIcon = (ImageView) view4;
        View view5 = itemView.findViewById(R.id.tv_duration);
        durationText = (TextView) view5;
        // Each holder sets its own background drawable, so every row gets the status background
        // whatever the layout declares.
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
