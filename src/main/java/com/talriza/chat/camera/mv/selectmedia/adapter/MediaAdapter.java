/*
 * Binds a list of selectable media to grid cells and forwards taps to a listener: a tap on the
 * cell reports a selection, and a tap on the edit icon reports a deselection. Either tap then
 * turns off a one-time hint that only the first cell shows. The list starts null or empty and
 * grows through addItems. updateItem and refreshItem copy selection flags from an incoming item
 * onto the stored item with the same media id, then redraw rows.
 */
package com.talriza.chat.camera.mv.selectmedia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.util2.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {
    private List<SelectableMedia> items;
    private Context context;
    private OnItemActionListener listener;

    public interface OnItemActionListener {
        void onItemSelected(int position);

        void onItemDeselected(int position);
    }

    public MediaAdapter(List<SelectableMedia> models, Context context) {
        this.items = models;
        this.context = context;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.camera_item_mv_select_media, null);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, final int position) {
        holder.bind(context, items.get(position));
        // Listeners are set on every bind because holders are recycled; the captured position is
        // the one at bind time.
        holder.editIcon.setOnClickListener(v -> onDeselectClick(position, v));
        holder.itemView.setOnClickListener(v -> onSelectClick(position, v));
        // Recycled holders at other positions must stop any hint animation they started while at
        // position 0.
        if (0 == position) {
            holder.showHint();
        } else {
            holder.stopHint();
        }
    }

    private void onDeselectClick(int position, View view) {
        if (listener != null) {
            listener.onItemDeselected(position);
            showSelectAlbumHint();
        }
    }

    private void onSelectClick(int position, View view) {
        if (listener != null) {
            listener.onItemSelected(position);
            showSelectAlbumHint();
        }
    }

    /**
     * The preference is written only once; rebinding row 0 makes showHint see the flag and cancel
     * the animation.
     */
    private void showSelectAlbumHint() {
        if (!UserPreferences.getInstance().getVshowBoolean("SHOW_MV_MAKE_SELECT_ALBUM", false)) {
            UserPreferences.getInstance().setVshowBoolean("SHOW_MV_MAKE_SELECT_ALBUM", true);
            notifyItemChanged(0);
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Linear scan by media id; expects items to be set and returns -1 when no id matches.
     */
    public int findPositionById(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMediaInfo().id == id) {
                return i;
            }
        }
        return -1;
    }

    public void updateItem(SelectableMedia item) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            SelectableMedia media = items.get(i);
            // Only the first item with the same id is updated, and only its highlighted and marked
            // flags.
            if (media.getMediaInfo().id == item.getMediaInfo().id) {
                media.highlighted = item.highlighted;
                media.marked = item.marked;
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void addItems(List<SelectableMedia> list) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    public List<SelectableMedia> getItems() {
        return items;
    }

    /**
     * With the sync flag, the matched row is notified a second time after updateItem; without it,
     * the whole list is redrawn.
     */
    public void refreshItem(SelectableMedia item, boolean syncSelectionFromOtherPage) {
        updateItem(item);
        if (syncSelectionFromOtherPage) {
            int position = findPositionById(item.getMediaInfo().id);
            if (position > -1) {
                notifyItemChanged(position);
            }
        } else {
            notifyDataSetChanged();
        }
    }
}
