/*
 * Base RecyclerView adapter for feed lists, binding ItemClickAdapter's listener type to its plain
 * OnItemClickListener.
 */
package com.talriza.chat.ui.activity.home.feed;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.base.adapter.ItemClickAdapter;

public abstract class BaseFeedAdapter<V extends RecyclerView.ViewHolder, D> extends
        ItemClickAdapter<V, D, ItemClickAdapter.OnItemClickListener> {
    public BaseFeedAdapter() {
        super();
    }
}
