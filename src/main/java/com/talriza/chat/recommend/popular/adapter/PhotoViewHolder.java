/*
 * Holds one carousel page whose root view is itself the image view that bindItem loads into.
 */
package com.talriza.chat.recommend.popular.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.ui.customview.MyImageView;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    MyImageView imageView;
    public PhotoViewHolder(View itemView) {
        super(itemView);

        // The cast requires the inflated layout's root to be a MyImageView.
        imageView = (MyImageView)itemView;
    }
}
