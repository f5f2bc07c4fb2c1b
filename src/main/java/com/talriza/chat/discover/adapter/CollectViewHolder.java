/*
 * Looks up the collect row's child views once, when the holder is made, so CollectAdapter can bind
 * by reading these package-private fields instead of searching the view tree each time.
 */
package com.talriza.chat.discover.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;

public class CollectViewHolder extends RecyclerView.ViewHolder {
    View arrowView;
    TextView titleText;
    TextView joinNumText;
    ImageView musicLogo;
    ImageView coverImage;
    ImageView typeIcon;

    public CollectViewHolder(View view) {
        super(view);
        arrowView = view.findViewById(R.id.iv_arrow);
        titleText = view.findViewById(R.id.tv_title);
        joinNumText = view.findViewById(R.id.tv_join_num);
        musicLogo = view.findViewById(R.id.iv_music_logo);
        coverImage = view.findViewById(R.id.iv_cover);
        typeIcon = view.findViewById(R.id.iv_type);
    }
}
