/*
 * Binds one picker cell: an entry with no media hides the whole cell, while a real entry loads the
 * file's first frame through Glide and forwards taps to the view model. A tap that
 * DeviceUtils.isFastDoubleClick reports within its 1500 ms window is dropped before bindItemView
 * is called.
 */
package com.talriza.chat.ui.activity.image.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;

import java.io.File;

public class ImageItemHolder extends RecyclerView.ViewHolder {
    private ImageView thumbnail;

    public ImageItemHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.image);
    }

    public void bind(Context context,
                     SelectableMedia item,
                     MediaPickerViewModel listener,
                     boolean onlyHighlightedEnabled) {

        if (item == null || item.getMediaInfo() == null) {
            thumbnail.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
            return;
        }

        itemView.setVisibility(View.VISIBLE);
        thumbnail.setVisibility(View.VISIBLE);

        // Clears the listener left by the previous bind, so a recycled cell whose item has no path
        // is not clickable.
        thumbnail.setOnClickListener(null);

        MediaInfo info = item.getMediaInfo();
        // info is never null here because of the early return above; an empty path leaves the
        // thumbnail without an image or click action.
        String filePath = info == null ? "" : info.filePath;

        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            com.bumptech.glide.Glide.with(thumbnail).load(Uri.fromFile(file))
                    .frame(0).into(thumbnail);
            thumbnail.setOnClickListener(v -> onThumbnailClick(listener, item, v));
        } else {
            thumbnail.setBackground(null);
        }
    }

    private static void onThumbnailClick(MediaPickerViewModel listener, SelectableMedia media, View v) {
        if (DeviceUtils.isFastDoubleClick(v, 1500L)) {
            return;
        }

        if (listener != null) {
            listener.bindItemView((ImageView) v, media);
        }
    }
}
