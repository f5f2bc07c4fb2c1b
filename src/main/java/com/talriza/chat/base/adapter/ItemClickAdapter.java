/*
 * Base RecyclerView adapter that holds one data object and routes item clicks through a single
 * shared handler. Subclasses call bindItemClick while binding; it stores the position as a view
 * tag and attaches the handler. On a click, the handler reads that tag back and passes the
 * position first to the registered listener, if there is one, and then to the onItemClicked hook.
 */
package com.talriza.chat.base.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;

public abstract class ItemClickAdapter<V extends RecyclerView.ViewHolder, D, T extends ItemClickAdapter.OnItemClickListener>
        extends RecyclerView.Adapter<V> {
    public static final int ITEM_POSITION_TAG = R.id.base_item;

    protected T listener;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Precondition: the clicked view must have gone through bindItemClick, which sets this
            // tag.
            int position = (Integer) view.getTag(ITEM_POSITION_TAG);
            if (listener != null) {
                listener.onItemClick(view, position);
            }

            onItemClicked(view, position);
        }
    };
    protected D data;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
        notifyDataSetChanged();
    }

    protected void onItemClicked(View view, int position) {
    }

    protected void bindItemClick(View itemView, int position) {
        itemView.setTag(ITEM_POSITION_TAG, position);
        itemView.setOnClickListener(clickListener);
    }

    public void setOnItemClickListener(T listener) {
        this.listener = listener;
    }
}
