/*
 * Holds one grid cell's views and fills them from a selectable media item. The thumbnail is loaded
 * through Glide from the file path, videos get a duration label, and marked items get a cover plus
 * a selected-icon state. A finger hint animation lives in a view stub that is inflated on first
 * use and then kept, so later shows reuse it. Whether the hint plays depends on a stored
 * preference flag.
 */
package com.talriza.chat.camera.mv.selectmedia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lannetro.status.R;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.util2.UserPreferences;

import java.io.File;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    /**
     * Left package-visible so the adapter can attach its deselect click listener.
     */
    ImageView editIcon;
    private ImageView thumbnail;
    private TextView durationText;
    private ImageView selectedIcon;
    private View coverView;
    private ViewStub hintStub;
    private LottieAnimationView hintAnimation;

    public MediaViewHolder(View v) {
        super(v);
        thumbnail = v.findViewById(R.id.aliyun_draft_thumbnail);
        durationText = v.findViewById(R.id.aliyun_draft_duration);
        selectedIcon = v.findViewById(R.id.iv_selected);
        editIcon = v.findViewById(R.id.iv_edit);
        coverView = v.findViewById(R.id.cover);
        hintStub = v.findViewById(R.id.vs_finger);
        // Lets code that holds only the item view reach this holder.
        v.setTag(this);
    }

    public void bind(Context context, SelectableMedia item) {
        // Items without media hide the whole cell, including the thumbnail and cover, and return
        // before any binding.
        if (item == null || item.getMediaInfo() == null) {
            thumbnail.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        thumbnail.setVisibility(View.VISIBLE);
        if (item.isVideo()) {
            int duration = item.getMediaInfo().duration;
            // A zero duration hides the label but keeps its space, as INVISIBLE does.
            if (duration == 0) {
                durationText.setVisibility(View.INVISIBLE);
            } else {
                durationText.setVisibility(View.VISIBLE);
                DeviceUtils.setDurationText(durationText, duration);
            }
        } else {
            durationText.setVisibility(View.INVISIBLE);
        }
        MediaInfo mediaInfo = item.getMediaInfo();
        String filePath = mediaInfo == null ? "" : mediaInfo.filePath;
        // Clearing the Glide request and the drawable stops a recycled cell from showing the
        // previous item's image.
        if (TextUtils.isEmpty(filePath)) {
            //空白图，不可点击
            thumbnail.setOnClickListener(null);
            thumbnail.setBackground(null);
            Glide.with(thumbnail).clear(thumbnail);
            thumbnail.setImageDrawable(null);
        } else {
            final File imageFile = new File(filePath);
            RequestBuilder<Drawable> request = Glide.with(thumbnail)
                    .load(Uri.fromFile(imageFile))
                    .placeholder(0);
            request.into(thumbnail);
        }
        // Both branches set cover visibility and icon state, so a recycled cell never keeps the
        // previous item's marking.
        if (item.marked) {
            coverView.setBackgroundColor(Color.parseColor("#7D000000"));
            coverView.setVisibility(View.VISIBLE);
            selectedIcon.setSelected(true);
        } else {
            coverView.setVisibility(View.GONE);
            selectedIcon.setSelected(false);
        }
    }

    public void showHint() {
        if (!UserPreferences.getInstance().getVshowBoolean("SHOW_MV_MAKE_SELECT_ALBUM", false)) {
            // A ViewStub can be inflated only once, so the cached animation view guards against a
            // second inflate.
            if (hintAnimation == null) {
                View inflate = hintStub.inflate();
                hintAnimation = inflate.findViewById(R.id.lottieAnimationView);
            }
            hintAnimation.setVisibility(View.VISIBLE);
            hintAnimation.playAnimation();
        } else {
            // Once the flag is stored, the hint is cancelled rather than paused, which resets the
            // animation.
            cancelHint();
        }
    }

    /**
     * Pauses instead of cancelling; the adapter calls this for every row other than the first.
     */
    public void stopHint() {
        if (hintAnimation != null) {
            hintAnimation.setVisibility(View.GONE);
            hintAnimation.pauseAnimation();
        }
    }

    private void cancelHint() {
        if (hintAnimation != null) {
            hintAnimation.setVisibility(View.GONE);
            hintAnimation.cancelAnimation();
        }
    }
}
