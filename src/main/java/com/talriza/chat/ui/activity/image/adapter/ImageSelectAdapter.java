/*
 * Adapts a list of SelectableMedia to ImageItemHolder cells, followed by blank placeholder
 * entries. Positions below items.size() bind real items and later ones bind placeholders, which
 * ImageItemHolder hides. updatePlaceholders keeps seven placeholders while there are more than
 * nine items and a selection count above zero, drops them otherwise, and reports whether it
 * already refreshed. updateItem copies highlight state onto the stored item at the media's
 * position.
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

public class ImageSelectAdapter extends RecyclerView.Adapter<ImageItemHolder> {

    private Context context;
    /**
     * Compared with maxCount to tell holders whether only highlighted items stay enabled, and
     * needed above zero before placeholders are added.
     */
    private int selectedCount;
    private int maxCount;
    private List<SelectableMedia> items;
    private MediaPickerViewModel listener;
    /**
     * Null when no placeholders are shown; getItemCount then counts items only.
     */
    private List<SelectableMedia> placeholders;

    public ImageSelectAdapter(List<SelectableMedia> items,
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
    public ImageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public ImageItemHolder inflateHolder(ViewGroup parent, int viewType) {
        return new ImageItemHolder(View.inflate(context, R.layout.item_image_select, null));
    }

    @Override
    public void onBindViewHolder(ImageItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Position spans two lists: with 12 items and 7 placeholders, position 14 binds
     * placeholders.get(2).
     */
    public void bindHolder(ImageItemHolder holder, int position) {
        if (position >= 0 && position < items.size()) {
            holder.bind(context, items.get(position), listener, selectedCount >= maxCount);
        } else {
            holder.bind(context, placeholders.get(position - items.size()), listener, selectedCount >= maxCount);
        }
    }

    @Override
    public int getItemCount() {
        // A null items list counts as empty even when placeholders exist.
        return items == null ? 0 : items.size() + (placeholders == null ? 0 : placeholders.size());
    }

    public void addItems(List<SelectableMedia> items) {

        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);

        // Refreshes only when updatePlaceholders did not, so one change triggers a single
        // notifyDataSetChanged.
        if (!updatePlaceholders()) {
            notifyDataSetChanged();
        }
    }

    private boolean updatePlaceholders() {
        if (items == null) {
            return false;
        }

        if (items.size() > 9 && selectedCount > 0) {
            if (placeholders == null) {
                placeholders = new ArrayList<>();
            }

            // Tops the list up to seven entries, since it loops while the size is 6 or less.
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

    public List<SelectableMedia> getItems() {
        return items;
    }

    /**
     * Requires a non-null media with MediaInfo, matched only at its recorded position with equal
     * MediaInfo. Highlight, editFrom and highlightTime are copied, with the time zeroed when
     * unhighlighted, and the stored item is returned. Null comes back when the position is out of
     * range, the media differs or the highlight state already matches.
     */
    public SelectableMedia updateItem(SelectableMedia selectableMedia) {
        List<SelectableMedia> list = getItems();

        int size = list == null ? 0 : list.size();
        if (selectableMedia.position >= 0 && selectableMedia.position < size) {
            SelectableMedia temp = list.get(selectableMedia.position);
            if (selectableMedia.getMediaInfo().equals(temp.getMediaInfo())) {
                if (temp.highlighted != selectableMedia.highlighted) {
                    temp.highlighted = selectableMedia.highlighted;
                    temp.editFrom = selectableMedia.editFrom;
                    if (temp.highlighted) {
                        temp.highlightTime = selectableMedia.highlightTime;
                    } else {
                        temp.highlightTime = 0;
                    }
                    return temp;
                }
            }
        }
        return null;
    }

}
