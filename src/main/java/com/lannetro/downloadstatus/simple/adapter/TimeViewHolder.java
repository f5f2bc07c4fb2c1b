/*
 * Holds the text views of a time header row: the time, the status count and the update time. They
 * are looked up once in the constructor, and binding code sets them through the getters without
 * searching the layout again.
 */
package com.lannetro.downloadstatus.simple.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;

public final class TimeViewHolder extends RecyclerView.ViewHolder {
    private final TextView countView;
    private final TextView timeView;
    private final TextView updateTimeView;

    public final TextView getCountView() {
        return this.countView;
    }

    public final TextView getTimeView() {
        return this.timeView;
    }

    public final TextView getUpdateTimeView() {
        return this.updateTimeView;
    }

    public TimeViewHolder(View view) {
        super(view);
        this.timeView = (TextView) view.findViewById(R.id.tv_time);
        this.countView = (TextView) view.findViewById(R.id.tv_status_count);
        this.updateTimeView = (TextView) view.findViewById(R.id.tv_update_time);
    }
}
