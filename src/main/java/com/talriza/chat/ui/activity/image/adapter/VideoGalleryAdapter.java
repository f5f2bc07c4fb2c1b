/*
 * Adapts SelectableMedia to VideoItemHolder cells for a mixed photo and video gallery, with the
 * same trailing placeholder scheme as the image adapter. Before each bind it pushes the current
 * duration and size limits into the holder and passes whether selectedCount has reached maxCount,
 * together with the view mode, which holders use to grey out cells. Selection changes arrive
 * through updateSelection, refreshItem and setSelectedCount; each syncs state by media id and then
 * redraws one cell or all of them. setViewMode sets both the mode and maxCount.
 */
package com.talriza.chat.ui.activity.image.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery Adapter
 */
public class VideoGalleryAdapter extends RecyclerView.Adapter<VideoItemHolder> {
    private Context context;
    private List<SelectableMedia> items;
    private int maxCount, selectedCount;
    /**
     * VideoItemHolder disables videos in mode 1 and photos in mode 0, so the default 2 disables
     * neither kind by type.
     */
    private int viewMode = 2;

    /**
     * Same defaults as VideoItemHolder; the setters do not notify, so new limits show only at the
     * next bind.
     */
    private long durationLimit = 120000L;
    private long sizeLimit = 107374182400L;

    private List<SelectableMedia> placeholders;

    private MediaPickerViewModel listener;

    public VideoGalleryAdapter(List<SelectableMedia> items,
                               Context context,
                               MediaPickerViewModel listener,
                               int maxCount) {
        this.items = items;
        this.context = context;
        this.maxCount = maxCount;

        this.listener = listener;

        updatePlaceholders();
    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public VideoItemHolder inflateHolder(ViewGroup parent, int viewType) {
        return new VideoItemHolder(View.inflate(context, R.layout.item_qupai_gallery_media, null));
    }

    @Override
    public void onBindViewHolder(VideoItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(VideoItemHolder holder, int position) {
        // Limits are pushed on every bind because holders are recycled across adapters' rebinds
        // and keep the last values set.
        holder.setDurationLimit(durationLimit);
        holder.setSizeLimit(sizeLimit);

        // Positions past the real items index into placeholders, offset by items.size().
        if (position >= 0 && position < items.size()) {
            SelectableMedia media = items.get(position);
            holder.bind(context, media, listener, selectedCount >= maxCount, viewMode);
        } else {
            SelectableMedia media = placeholders.get(position - items.size());
            holder.bind(context, media, listener, selectedCount >= maxCount, viewMode);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size() + (placeholders == null ? 0 : placeholders.size());
    }

    /**
     * Linear search over the real items only, never the placeholders; returns the first index
     * whose MediaInfo id matches, or -1.
     */
    public int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMediaInfo().id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 同步 highlighted 和 marked 两个变量
     *
     * @param item {@link SelectableMedia}
     */
    public void updateItem(SelectableMedia item) {
        if (items == null || items.size() <= 0) {
            return;
        }
        // Items are matched by MediaInfo id rather than by object, so a copy of an item updates
        // the stored one; only the first match changes.
        for (int i = 0; i < items.size(); i++) {
            SelectableMedia temp = items.get(i);
            if (temp.getMediaInfo().id == item.getMediaInfo().id) {
                temp.highlighted = item.highlighted;
                temp.marked = item.marked;
                break;
            }
        }
    }

    public void addItems(List<SelectableMedia> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        if (!updatePlaceholders()) {
            notifyDataSetChanged();
        }
    }

    private boolean updatePlaceholders() {
        if (items == null) {
            return false;
        }

        // Same rule as the image adapter: seven placeholders while there are more than nine items
        // and something is selected.
        if (items.size() > 9 && selectedCount > 0) {
            if (placeholders == null) {
                placeholders = new ArrayList<>();
            }

            while (placeholders.size() <= 6) {
                placeholders.add(new SelectableMedia(null));
            }

            notifyDataSetChanged();

            return true;
        } else if (placeholders != null) {
            placeholders = null;
            notifyDataSetChanged();

            return true;
        }

        return false;
    }

    /**
     * 更新选中数量和某一项的状态
     *
     * @param count        当前的数量
     * @param item         选中的item
     * @param onlyItemView 是否只刷新某一个部位
     */
    public void updateSelection(int count, SelectableMedia item, boolean onlyItemView) {
        // The count is stored before any redraw so rebinding holders see the new limit state; a
        // single-cell refresh happens only when the id is found.
        selectedCount = count;
        updateItem(item);
        if (onlyItemView) {
            int position = indexOfId(item.getMediaInfo().id);
            if (position > -1) {
                notifyItemChanged(position);
            }
        } else {
            notifyDataSetChanged();
        }
    }
    /**
     * 刷新当前的位置和状态
     */
    public void refreshItem(SelectableMedia item) {
        updateItem(item);
        notifyDataSetChanged();
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
        notifyDataSetChanged();
    }

    /**
     * 设置视频选择的类型
     *
     * @param type 为 0 时最多选 1 个，否则最多选 20 个
     */
    public void setViewMode(int type) {
        // Mode 0 allows 1 selection and any other mode 20, and every cell is redrawn so the
        // disabled state follows.
        if (type == 0) {
            maxCount = 1;
        } else {
            maxCount = 20;
        }
        viewMode = type;
        notifyDataSetChanged();
    }

    public void setDurationLimit(long limit) {
        this.durationLimit = limit;
    }

    public void setSizeLimit(long limit) {
        this.sizeLimit = limit;
    }
}
