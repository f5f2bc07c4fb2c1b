/*
 * Binds one picked media entry into a grid cell and forwards the cell's taps and touches to the
 * shared MediaPickerViewModel. The constructor sizes the cell and rounds the thumbnail and cover
 * corners once. bind runs on every reuse: it chooses between duration text and edit icon, starts
 * or clears the blinking icon, loads the file thumbnail through Glide and replaces the listeners.
 * Click handling depends on the view model's flag, which the adapter sets false when a drag starts
 * and true when it ends.
 */
package com.talriza.chat.ui.activity.image.adapter;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lannetro.status.R;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.CoverView;
import com.talriza.chat.ui.activity.image.ui.PickerHost;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;
import com.talriza.chat.widget.RoundOutlineProvider;

import java.io.File;

public class ImageViewHolder extends RecyclerView.ViewHolder implements CoverView
{
    
    private final ImageView  thumbnail;
    private final View       closeButton;
    private final TextView   durationText;
    private final ImageView  editIcon;
    private final ImageView  coverImage;
    private final PickerHost host;
    
    // 构造函数，初始化ImageViewHolder
    public ImageViewHolder(View itemView, int cellWidth, int cellHeight, PickerHost host) 
    {
        super(itemView);
        
        // 找到ImageView、TextView和View的ID
        thumbnail = itemView.findViewById(R.id.pick_image);
        closeButton = itemView.findViewById(R.id.pick_close);
        durationText = itemView.findViewById(R.id.tv_time);
        editIcon = itemView.findViewById(R.id.pick_edit);
        coverImage = itemView.findViewById(R.id.cover_image);
        
        this.host = host;
        
        // Thumbnail and cover are given the same LayoutParams object, so both are cellHeight
        // square and a later change to it affects both; the adapter inflates with a null parent,
        // so params may be absent and are created here.
        ViewGroup.LayoutParams ivLp = thumbnail.getLayoutParams();
        if (ivLp == null) 
        {
            ivLp = new FrameLayout.LayoutParams(cellHeight, cellHeight);
        } 
        else 
        {
            ivLp.width = cellHeight;
            ivLp.height = cellHeight;
        }
        thumbnail.setLayoutParams(ivLp);
        coverImage.setLayoutParams(ivLp);
        
        // The whole cell is a cellWidth square, while the thumbnail inside it uses cellHeight.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp == null) 
        {
            lp = new FrameLayout.LayoutParams(cellWidth, cellWidth);
        } 
        else 
        {
            lp.width = cellWidth;
            lp.height = cellWidth;
        }
        itemView.setLayoutParams(lp);
        
        // 如果是Android 5.0以上版本，添加轮廓提供者和剪裁
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
            // The radius is 4 dip in pixels; enabling clipToOutline is what cuts the drawn image
            // to the rounded corners.
            float radius = DeviceUtils.dipToPx(itemView.getContext(), 4);
            thumbnail.setOutlineProvider(new RoundOutlineProvider(radius));
            thumbnail.setClipToOutline(true);
            coverImage.setOutlineProvider(new RoundOutlineProvider(radius));
            coverImage.setClipToOutline(true);
        }
        
    }
    
    // 绑定数据
    @SuppressLint("ClickableViewAccessibility")
    public void bind(SelectableMedia item, MediaPickerViewModel viewModel, boolean selectMode) {
        final MediaInfo mediaInfo = item.getMediaInfo();
        boolean isVideo = false;
        
        // A null mediaInfo or mimeType leaves isVideo false, so the item is treated as an image.
        if (mediaInfo != null && mediaInfo.mimeType != null && mediaInfo.mimeType.startsWith("image")) 
        {
            isVideo = false;
        } 
        else if (mediaInfo != null && mediaInfo.mimeType != null && mediaInfo.mimeType.startsWith("video")) 
        {
            isVideo = true;
        }
        
        // 有时长的视频显示时长，否则显示编辑图标
        final int duration = mediaInfo == null ? 0 : mediaInfo.duration;
        // Only videos can end up showing the icon: for an image the VISIBLE set in the else branch
        // is overridden by the GONE further down, so an image shows neither time nor icon.
        if (duration > 0 && isVideo) 
        {
            durationText.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            DeviceUtils.setDurationText(durationText, duration);
        } 
        else 
        {
            durationText.setVisibility(View.GONE);
            editIcon.setVisibility(View.VISIBLE);
        }
        
        // 点击关闭按钮，清除选择状态
        final boolean isVideoFinal = isVideo;
        // Listeners are set on every bind, replacing the ones left by the item this holder showed
        // before.
        closeButton.setOnClickListener(v -> clearSelection(item, viewModel, v));
        
        // 如果是视频，则设置动画效果
        if (isVideo) {
            // The blink repeats from 0.1 to full alpha every second until a later bind outside
            // select mode clears it on this icon.
            if (selectMode) 
            {
                // 初始化闪烁的alpha动画，持续时间为1秒
                AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
                alpha.setDuration(1000);
                // 设置动画重复
                alpha.setRepeatCount(AlphaAnimation.INFINITE);
                alpha.setRepeatMode(AlphaAnimation.RESTART);
                // 设置动画
                editIcon.setAnimation(alpha);
                // 设置动画开始
                alpha.start();
            } 
            else
            {
                editIcon.clearAnimation();
            }
        } 
        else
        {
            editIcon.setVisibility(View.GONE);
        }
        
        // 加载缩略图
        final String path = mediaInfo == null ? "" : mediaInfo.filePath;
        if (!TextUtils.isEmpty(path)) 
        {
            // Glide ties the load to the ImageView, so a rebind with a new path replaces the
            // pending request; low priority lets other requests go first.
            Glide.with(thumbnail.getContext()).load(Uri.fromFile(new File(path))).priority(Priority.LOW).transition(DrawableTransitionOptions.withCrossFade()).into(thumbnail);
            thumbnail.setOnClickListener(v -> onThumbClick(viewModel, isVideoFinal, item, v));
            thumbnail.setOnTouchListener((v, event) -> handleTouch(viewModel, v, event));
        }
    }
    
    // 清除选择状态
    private static void clearSelection(SelectableMedia item, MediaPickerViewModel viewModel, View v) {
        item.highlighted = false;
        item.highlightTime = 0;
        item.editFrom = 0;
        if (viewModel != null) 
        {
            viewModel.setFirstItem(item);
        }
    }
    
    // 点击缩略图
    private void onThumbClick(MediaPickerViewModel viewModel, final boolean isVideo, SelectableMedia item, View v) 
    {
        // The flag is read only when a view model is present. A false flag, set while dragging,
        // blocks clicks.
        if (viewModel != null && viewModel.getFlag().getValue() != null && !viewModel.getFlag().getValue()) 
        {
            return;
        }
        // Without a view model a tap does nothing.
        if (viewModel != null) 
        {
            // A true enabled value also blocks the tap; the cast unboxes, so a non-null getEnabled
            // must hold a value.
            if (viewModel.getEnabled() != null && (boolean) viewModel.getEnabled().getValue()) 
            {
                return;
            }
            
            // Both branches reset editfrom; only images are handed, with their thumbnail view, to
            // bindItemView.
            if (isVideo) 
            {
                item.getMediaInfo().editfrom = 0;
            } 
            else 
            {
                item.getMediaInfo().editfrom = 0;
                viewModel.bindItemView(thumbnail, item);
            }
        }
    }
    
    // 处理触摸事件
    private static boolean handleTouch(MediaPickerViewModel viewModel, View view, MotionEvent event) 
    {
        // Only down and up actions are passed on, as the raw action code; returning false leaves
        // the event unconsumed so the click listener still fires.
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && viewModel != null) 
        {
            viewModel.setPosition(action);
        }
        return false;
    }
    
    /**
     * ItemDragCallback shows the cover when a drag or swipe begins and hides it when the view is
     * cleared.
     */
    @Override
    public void showCover() 
    {
        coverImage.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void hideCover() 
    {
        coverImage.setVisibility(View.GONE);
    }
    
}
