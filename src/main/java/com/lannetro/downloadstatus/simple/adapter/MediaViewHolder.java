/*
 * Binds one media cell: a thumbnail, the file size, a type badge with a duration, and a cover
 * marking the selected or unselectable state. bind hides the whole cell when the ImageSelectInfo
 * or its StatusHistory is null. An item with neither a source path nor an icon path is drawn blank
 * with no select action, while other items get a Glide thumbnail and select clicks. Clicks report
 * back to the BaseViewModel with selectedPosition.
 */
package com.lannetro.downloadstatus.simple.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.util.CommonUtils;
import com.lannetro.downloadstatus.simple.viewmodel.BaseViewModel;
import com.talriza.chat.base.util.NoDoubleClickListener;

import java.io.File;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView durationView;
    public TextView fileSizeView;
    public View coverView;
    public ImageView typeIcon;
    public ImageView selectedIcon;
    /**
     * Stays -1 until an item with a history is bound; the click listeners read this field when
     * clicked, so they report the latest bound position.
     */
    public int selectedPosition = -1;

    public MediaViewHolder(View itemView) {
        super(itemView);
        thumbnail = (itemView.findViewById(R.id.thumbnail));
        durationView = (itemView.findViewById(R.id.tv_duration));
        fileSizeView = itemView.findViewById(R.id.tv_file_size);
        selectedIcon = itemView.findViewById(R.id.iv_selected);
        typeIcon = itemView.findViewById(R.id.iv_mime_type);
        coverView = itemView.findViewById(R.id.cover);
        // Tagging the root with the holder lets code that has only the item view get back to it.
        itemView.setTag(this);
    }

    public void bind(Context context, ImageSelectInfo imageInfo,BaseViewModel viewModel) {
        if (imageInfo == null) {
            setItemVisible(false);
            return;
        }
        StatusHistory info = imageInfo.getMediaInfo();
        if (info == null) {
            setItemVisible(false);
            return;
        } else {
            selectedPosition = imageInfo.itemPosition;
            // A recycled holder may have been hidden by setItemVisible(false), so the root and
            // thumbnail are made visible again.
            itemView.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
        }
        // A size of 0 shows empty text instead of a formatted size.
        fileSizeView.setText(info.getFileSize() == 0 ? "" :
                CommonUtils.formatFileSize(info.getFileSize()));
        // Type 1 shows no badge and no duration, type 2 a GIF badge, and type 3 a video badge with
        // the duration when it is not 0. Any other value leaves the badge and duration as an
        // earlier bind set them.
        switch (info.getMediaType()) {
            case 1:
                typeIcon.setVisibility(View.GONE);
                durationView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                typeIcon.setImageResource(R.drawable.status_ic_gif);
                typeIcon.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                typeIcon.setImageResource(R.drawable.status_ic_video);
                typeIcon.setVisibility(View.VISIBLE);
                if (info.getDuration() == 0) {
                    durationView.setVisibility(View.INVISIBLE);
                } else {
                    durationView.setText(CommonUtils.formatDuration(info.getDuration()));
                    durationView.setVisibility(View.VISIBLE);
                }
                break;
        }
        // For items that are not placeholders, bindSelectClick below replaces this thumbnail
        // listener, so only placeholders keep the onItemClick action.
        bindThumbnailClick(imageInfo, viewModel);
        if (isPlaceholder(info)) {
            thumbnail.setBackground(null);// 窗口填充占位
            // Clearing cancels any Glide load still pending for this recycled view, so an older
            // image cannot land on the placeholder.
            Glide.with(context).clear(thumbnail);
            thumbnail.setImageDrawable(null);
            selectedIcon.setOnClickListener(null);
        } else {
            bindSelectClick(imageInfo, viewModel);
            loadThumbnail(context, info);
        }
        // selectDisable is checked before haveSelected, so a disabled item shows the disabled
        // cover even when it is marked selected.
        if (imageInfo.selectDisable) {// 选中无效
            coverView.setBackgroundColor(Color.parseColor("#b3ffffff"));
            coverView.setVisibility(View.VISIBLE);
            selectedIcon.setSelected(false);
        } else {
            if (imageInfo.haveSelected) {// 选中态
                coverView.setBackgroundColor(Color.parseColor("#7D000000"));
                coverView.setVisibility(View.VISIBLE);
                selectedIcon.setSelected(true);
            } else {// 未选中
                coverView.setVisibility(View.GONE);
                selectedIcon.setSelected(false);
            }
        }
    }

    /**
     * Hiding the root also hides the children this method does not touch, such as the size,
     * duration and select views.
     */
    private void setItemVisible(boolean visible) {
        thumbnail.setVisibility(visible ? View.VISIBLE : View.GONE);
        typeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        coverView.setVisibility(visible ? View.VISIBLE : View.GONE);
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isPlaceholder(StatusHistory info) {
        // TextUtils.isEmpty is true for null and for an empty string, so a placeholder has neither
        // a source path nor an icon path.
        return TextUtils.isEmpty(info.getSourcePath()) && TextUtils.isEmpty(info.getIconPath());
    }

    private void bindThumbnailClick(ImageSelectInfo imageInfo, BaseViewModel viewModel) {
        thumbnail.setOnClickListener(new NoDoubleClickListener(null) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (viewModel != null) {
                    viewModel.onItemClick(selectedPosition, imageInfo);
                }
            }
        });
    }

    private void bindSelectClick(ImageSelectInfo imageInfo, BaseViewModel viewModel) {
        selectedIcon.setOnClickListener(new NoDoubleClickListener(null) {
            @Override
            protected void onNoDoubleClick(View v) {
                // The flag is read at click time, so an item disabled after binding ignores the
                // tap.
                if (imageInfo.selectDisable) {// 选中无效
                    return;
                }
                if (viewModel != null) {
                    viewModel.onSelectClick(selectedPosition, imageInfo);
                }
            }
        });
        // The thumbnail toggles selection too, the same as the select icon.
        thumbnail.setOnClickListener(new NoDoubleClickListener(null) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (imageInfo.selectDisable) {// 选中无效
                    return;
                }
                if (viewModel != null) {
                    viewModel.onSelectClick(selectedPosition, imageInfo);
                }
            }
        });
    }

    private void loadThumbnail(Context context, StatusHistory info) {
        // WhatsApp items are loaded from their source file and others from iconPath; both show the
        // gray placeholder drawable while loading.
        if (info.isWhatsapp()) {
            File file = new File(info.getSourcePath());
            Glide.with(context)
                    .load(Uri.fromFile(file))
                    .placeholder(R.drawable.bg_default_gray)
                    .into(thumbnail);
        } else {
            Glide.with(context).load(info.getIconPath())
                    .placeholder(R.drawable.bg_default_gray)
                    .into(thumbnail);
        }
    }

}
