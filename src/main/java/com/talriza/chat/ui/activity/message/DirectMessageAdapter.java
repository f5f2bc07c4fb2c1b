/*
 * Shows direct-message items as fragment_directmessage_received rows that display only each item's
 * content text, and passes a tapped row's item to the listener given at construction. getItemCount
 * and binding read the caller's list directly, so that list must not be null.
 */
package com.talriza.chat.ui.activity.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.ui.activity.message.data.DirectMessageData;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DirectMessageData.DirectMessageItem} and makes a call to the
 * specified {@link DirectMessageListFragment.OnListFragmentInteractionListener}.
 */
public class DirectMessageAdapter extends RecyclerView.Adapter<DirectMessageAdapter.DirectMessageViewHolder> {

    private final List<DirectMessageData.DirectMessageItem> items;
    private final DirectMessageListFragment.OnListFragmentInteractionListener listener;

    public DirectMessageAdapter(List<DirectMessageData.DirectMessageItem> items, DirectMessageListFragment.OnListFragmentInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public DirectMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_directmessage_received, parent, false);
        return new DirectMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DirectMessageViewHolder holder, int position) {
        // Keeping the item on the holder means the click handler reports the item this row shows
        // now, not the one shown when the holder was first used.
        holder.item = items.get(position);
        holder.contentView.setText(items.get(position).content);

        // A new lambda is set on each bind and replaces the previous one, because a recycled
        // holder moves between positions.
        holder.rootView.setOnClickListener((View v) -> onItemClick(holder, v));
    }

    private void onItemClick(final DirectMessageViewHolder holder, View v) {
        // The constructor accepts a null listener; in that case taps are simply ignored.
        if (null != listener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            listener.onItemSelected(holder.item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DirectMessageViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView contentView;
        public DirectMessageData.DirectMessageItem item;

        public DirectMessageViewHolder(View view) {
            super(view);
            rootView = view;
            // The row layout must contain a TextView with id content; if it does not, findViewById
            // returns null and setText in onBindViewHolder throws.
            contentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            // Adds the row's current text in quotes for debug output, for example ending in 'Item
            // 3'.
            return super.toString() + " '" + contentView.getText() + "'";
        }
    }
}
