/*
 * Binds quality options to RecyclerView rows and marks the row whose definition type matches
 * QualityManagerImpl's current quality. The ItemClickAdapter base holds the data list and the
 * click wiring. The RecyclerView overrides forward to typed helpers that cast the holder and data
 * list. bindItemClick ties each row to its position, so the activity's listener can look up the
 * tapped option.
 */
package com.talriza.chat.me.setting.settings.quality.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.adapter.ItemClickAdapter;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;

import java.util.List;

public class QualityAdapter extends ItemClickAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindQualityViewHolder((QualityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQualityViewHolder(parent, viewType);
    }

    @NonNull
    public QualityViewHolder createQualityViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_st_item_quality, parent, false);
        return new QualityViewHolder(convertView);
    }

    public void bindQualityViewHolder(@NonNull QualityViewHolder holder, int position) {
        Quality quality = ((List<Quality>) data).get(position);
        holder.titleView.setText(quality.getTitle());
        // This is redone on every bind, so a recycled row reports its new position rather than the
        // old one.
        bindItemClick(holder.itemView, position);
        Quality curQuality = QualityManagerImpl.getInstance().getCurrentQuality();
        // The selection is read live from the manager instead of being stored here, so
        // notifyDataSetChanged after a save is enough to move the mark.
        holder.selectedIcon.setVisibility(curQuality.getDefinitionType() == quality.getDefinitionType() ? View.VISIBLE : View.GONE);
        String desc = quality.getDesc();
        // A null or empty description hides the second text line instead of leaving a blank gap.
        if (TextUtils.isEmpty(desc)) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(desc);
        }
        holder.divider.setVisibility(position == 0 || position == getItemCount() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : ((List) data).size();
    }
}
