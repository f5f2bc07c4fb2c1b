/*
 * Shows each entry's description as a text row and reports taps on a row through
 * OnItemSelectedListener. The adapter keeps a reference to the caller's list, not a copy, so
 * changes the caller makes appear after a notify call.
 */
package com.talriza.chat.me.setting.feedback.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.me.setting.common.bean.HelperInfo;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter {
    private List<HelperInfo> items;
    private OnItemSelectedListener listener;

    public SuggestionAdapter(List<HelperInfo> items) {
        this.items = items;
    }


    public SuggestionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.me_st_item_suggetion, parent, false);
        return new SuggestionViewHolder(view);
    }

    public void bindItemViewHolder(SuggestionViewHolder holder, int position) {
        holder.textView.setText(items.get(position).getDescription());
        // The lambda captures the position at bind time, and dispatchSelection reads the entry at
        // that index when the tap happens.
        holder.container.setOnClickListener(v -> dispatchSelection(position, v));
    }

    private void dispatchSelection(int position, View v) {
        // Taps are dropped while no listener is set.
        if (listener != null) {
            listener.onItemSelected(items.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared with a raw type, so the holder is cast to the class that
        // createItemViewHolder returns.
        bindItemViewHolder(((SuggestionViewHolder) holder), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        TextView textView;
        ImageView imageView;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.suggestion_item_container);
            textView = itemView.findViewById(R.id.suggestion_item_text);
            imageView = itemView.findViewById(R.id.suggestion_item_image);
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(HelperInfo helperInfo, int position);
    }
}
