/*
 * Binds one gallery cell for a photo or video and decides whether it can be selected. bind resets
 * and recomputes tooLong and tooLarge from the holder's limits, combines them with the adapter's
 * limit flag and the view mode into disabled, then sets the duration text, edit button, thumbnail
 * and cover overlay. Taps go to onItemClick, which reads those fields as the last bind left them,
 * shows a toast for over-limit videos, reports blocked taps through setFlagTrue, and otherwise
 * flips highlighted and hands the item to the view model. The edit button sends videos to setMedia
 * and photos to bindItemView after setting editfrom to 1.
 */
package com.talriza.chat.ui.activity.image.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.lannetro.media.utils.FileUtil;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;

import java.io.File;

public class VideoItemHolder extends RecyclerView.ViewHolder {

    private TextView durationText;
    private ImageView thumbnail;
    private View durationLayout;
    // 多选按钮
    private ImageView selectedIcon;
    // 编辑按钮
    private ImageView editIcon;
    private View coverView;
    /**
     * Length in bytes of the last bound video file as File.length gives it, which is 0 for a
     * missing file.
     */
    long fileLength;
    /**
     * Recomputed on each bind and read by both click handlers, so it always reflects the item
     * currently bound.
     */
    boolean disabled;
    // 视频大小限制
    private long sizeLimit = 107374182400L;
    // 时长限制
    private long durationLimit = 120000L;
    // 视频时长超过限制
    boolean tooLong = false;
    // 视频文件大小超过限制
    boolean tooLarge = false;

    public VideoItemHolder(View itemView) {
        super(itemView);

        thumbnail = (ImageView) itemView.findViewById(R.id.aliyun_draft_thumbnail);
        durationText = (TextView) itemView.findViewById(R.id.aliyun_draft_duration);
        durationLayout = itemView.findViewById(R.id.aliyun_duration_layoput);
        selectedIcon = itemView.findViewById(R.id.iv_selected);
        editIcon = itemView.findViewById(R.id.iv_edit);
        coverView = itemView.findViewById(R.id.cover);

        // Lets code that holds only the item view get back to this holder.
        itemView.setTag(this);
    }

    public void setDurationLimit(long durationLimit) {
        this.durationLimit = durationLimit;
    }

    public void setSizeLimit(long sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public void bind(Context context,
                     SelectableMedia item,
                     MediaPickerViewModel listener,
                     boolean onlyHighlightedEnabled, int viewMode) {

        if (item == null || item.getMediaInfo() == null) {
            thumbnail.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
            return;
        }

        final boolean isVideo = item.isVideo();
        // 复用的 holder 不能沿用上一项的状态
        tooLong = false;
        tooLarge = false;
        if (isVideo) {
            // With the default limit of 120000, a duration of 120001 is too long while exactly
            // 120000 is not.
            tooLong = item.getMediaInfo() != null ? durationLimit < item.getMediaInfo().duration : false;
            if (item.getMediaInfo() != null &&
                    !TextUtils.isEmpty(item.getMediaInfo().filePath)) {
                // Only videos with a path are measured, so photos never count as too large.
                fileLength = new java.io.File(item.getMediaInfo().filePath).length();
                tooLarge = fileLength > sizeLimit ? true : false;
            }
        }
        // Mode 1 disables every video and mode 0 every photo; reaching the selection limit
        // disables all cells, highlighted ones included, though onItemClick still lets a
        // highlighted item be unselected.
        disabled = onlyHighlightedEnabled || (isVideo ? viewMode == 1 : viewMode == 0)
                || tooLong || tooLarge;

        itemView.setVisibility(View.VISIBLE);
        thumbnail.setVisibility(View.VISIBLE);

        if (isVideo) {
            int duration = item.getMediaInfo().duration;
            // INVISIBLE rather than GONE keeps the layout space when the duration is 0.
            if (duration == 0) {
                durationText.setVisibility(View.INVISIBLE);
            } else {
                durationText.setVisibility(View.VISIBLE);
                DeviceUtils.setDurationText(durationText, duration);
            }
            editIcon.setVisibility(View.GONE);
        } else {
            durationText.setVisibility(View.INVISIBLE);
            editIcon.setVisibility(View.VISIBLE);
        }
        // Cleared first so a recycled cell whose new item has no path keeps no click action from
        // the old item.
        thumbnail.setOnClickListener(null);

        MediaInfo info = item.getMediaInfo();
        String filePath = info == null ? "" : info.filePath;

        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            com.bumptech.glide.Glide.with(thumbnail).load(Uri.fromFile(file))
                    .frame(0).into(thumbnail);
            thumbnail.setOnClickListener(v -> onItemClick(isVideo, item, listener, v));
        } else {
            thumbnail.setBackground(null);
        }

        // Ignored when the cell is disabled or the view model's getEnabled value is true; the item
        // and its type are captured from this bind.
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (disabled) {
                        return;
                    }
                    if (listener.getEnabled() != null && listener.getEnabled().getValue()) {
                        return;
                    }
                    if (isVideo) {
                        item.getMediaInfo().editfrom = 1;
                        listener.setMedia(item.getMediaInfo());
                    } else {
                        item.getMediaInfo().editfrom = 1;
                        listener.bindItemView(thumbnail, item);
                    }


                }
            }
        });


        // Marked items get the dark cover with the check icon, unmarked disabled ones a light
        // cover, and the rest no cover.
        if (item.marked) {
            coverView.setBackgroundColor(Color.parseColor("#7D000000"));
            coverView.setVisibility(View.VISIBLE);
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            if (disabled) {
                coverView.setBackgroundColor(Color.parseColor("#b3ffffff"));
                coverView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
            }
            selectedIcon.setVisibility(View.GONE);
        }
        // Videos with a duration over 1800000 always get the dark cover without the check icon,
        // overriding the styles set above.
        if (item.getMediaInfo().duration > 1800000 && isVideo) {
            coverView.setBackgroundColor(Color.parseColor("#7D000000"));
            coverView.setVisibility(View.VISIBLE);
            selectedIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Checks run in order: size, then duration, then disabled, so an over-limit video shows its
     * toast instead of being reported through setFlagTrue.
     */
    private void onItemClick(boolean isVideo, SelectableMedia item, MediaPickerViewModel listener, View v) {
        // 文件大小超过限制时提示
        if (tooLarge) {
            ToastHelper.getInstance().showToast(VshowApplication.getInstance(), R.string.max_video_length);
            return;
        }
        if (tooLong && isVideo) {
            ToastHelper.getInstance().showToast(VshowApplication.getInstance(), R.string.max_video_dutation);
            return;
        }
        // A disabled item that is already highlighted still passes, so the user can unselect it
        // and free a slot after reaching the limit.
        if (disabled && !item.highlighted) {
            if (listener != null) {
                listener.setFlagTrue();
            }
            return;
        }

        item.highlighted = !item.highlighted;
        // 图片默认时长 3 秒
        if (!isVideo) {
            item.getMediaInfo().duration = (int) 3000;
        }

        //更新状态
        if (item.highlighted) {
            // elapsedRealtime records when the item was selected on a clock unaffected by
            // wall-clock changes; 0 marks an unselected item.
            item.highlightTime = SystemClock.elapsedRealtime();

        } else {
            item.highlightTime = 0;
        }

        if (listener != null) {
            if (isVideo) {
                // In cache mode, a video whose cached copy exists has filePath replaced by the
                // cache path and goes to setFirstItem; a missing cache entry or file goes to
                // setItem with the original path.
                int mode = AutoPlayStrings.currentMode;
                if (mode == AutoPlayStrings.cacheMode) {
                    String cacheUrl = CacheManager.getInstance().getAttribute(item.getMediaInfo().filePath);
                    if (TextUtils.isEmpty(cacheUrl)) {
                        listener.setItem(item);
                    } else {
                        if (FileUtils2.fileExists(cacheUrl)) {
                            item.getMediaInfo().filePath = cacheUrl;
                            listener.setFirstItem(item);
                        } else {
                            listener.setItem(item);
                        }
                    }
                } else if (mode == AutoPlayStrings.currentMode) {
                    listener.setFirstItem(item);
                } else if (mode == AutoPlayStrings.currentMode) {
                    ToastHelper.getInstance().showToast(VshowApplication.getInstance(), R.string.file_not_exist);
                }
            } else {
                // Photos always go to setFirstItem, carrying the fixed duration set above.
                listener.setFirstItem(item);
            }
        }
    }
}
