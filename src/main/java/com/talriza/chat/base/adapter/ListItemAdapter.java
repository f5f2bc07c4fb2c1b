/*
 * List-backed variant of ItemClickAdapter. The constructor creates the list, setData copies
 * entries into it instead of replacing it, and the item count is the list's size.
 */
package com.talriza.chat.base.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListItemAdapter<V extends RecyclerView.ViewHolder, D extends List, T extends ItemClickAdapter.OnItemClickListener>
        extends ItemClickAdapter<V, D, T> {

    public ListItemAdapter() {
        super();
        data = (D) new ArrayList();
    }

    @Override
    public void setData(D data) {
        // Clearing comes first, so passing this adapter's own list would leave it empty.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

}
