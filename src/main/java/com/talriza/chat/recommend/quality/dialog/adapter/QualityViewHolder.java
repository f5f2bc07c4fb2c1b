/*
 * Holds the title, description, check icon and badge views of one quality row; they are looked up
 * once when the row is inflated so that each bind can reuse them.
 */
package com.talriza.chat.recommend.quality.dialog.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;

class QualityViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView descView;
    public ImageView checkIcon;
    public View recommendBadge;

    public QualityViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_quality);
        descView = itemView.findViewById(R.id.tv_quality_desc);
        checkIcon = itemView.findViewById(R.id.im_sel);
        recommendBadge = itemView.findViewById(R.id.tv_recommend);
    }
}
