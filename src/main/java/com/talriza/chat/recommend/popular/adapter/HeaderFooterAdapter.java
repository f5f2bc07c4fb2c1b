/*
 * Wraps another RecyclerView adapter and shows fixed header views before its items and footer
 * views after them. Each fixed view is stored under its own view-type key, so onCreateViewHolder
 * can tell a fixed view from a wrapped item by view type alone. Positions between the headers and
 * the footers are shifted by the header count before they reach the wrapped adapter.
 */
package com.talriza.chat.recommend.popular.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter wrapped;
    /**
     * Keys are the view types reported for these rows, and ascending key order is their display
     * order, since keyAt reads them by index.
     */
    private SparseArrayCompat<View> headers = new SparseArrayCompat<View>();
    private SparseArrayCompat<View> footers = new SparseArrayCompat<View>();

    public HeaderFooterAdapter(RecyclerView.Adapter wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headers.get(viewType) != null) {
            return new FixedViewHolder(headers.get(viewType));
        }
        if (footers.get(viewType) != null) {
            return new FixedViewHolder(footers.get(viewType));
        }
        // Any other type is handed to the wrapped adapter, so the wrapped adapter's view types
        // must differ from the header and footer keys.
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed views carry their own content, so there is nothing to bind for headers or footers.
        if (isHeader(position)) {
            return;
        }
        if (isFooter(position)) {
            return;
        }
        // For example, with 2 headers, position 5 binds wrapped item 3.
        wrapped.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return headers.keyAt(position);
        }
        if (isFooter(position)) {
            // The footer index counts from the first footer: with 0 headers and 10 items, position
            // 11 is footer 1.
            return footers.keyAt(position - getHeaderCount() - getWrappedItemCount());
        }
        return wrapped.getItemViewType(position - getHeaderCount());
    }

    private int getWrappedItemCount() {
        return wrapped.getItemCount();
    }

    private boolean isHeader(int pos) {
        return pos < getHeaderCount() && pos > -1;
    }

    private boolean isFooter(int pos) {
        // There is no upper bound, so every position after the wrapped items counts as a footer.
        return pos >= getHeaderCount() + getWrappedItemCount();
    }

    public void addFooter(View view) {
        // Keys start at 200000 and grow by one per footer, so footers appear in the order they
        // were added.
        footers.put(footers.size() + 200000, view);
    }

    private int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
