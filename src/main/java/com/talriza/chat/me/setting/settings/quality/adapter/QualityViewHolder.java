/*
 * Holds the four views of one quality row, looked up once from the inflated item layout so that
 * each later bind can reuse them without searching the view tree.
 */
package com.talriza.chat.me.setting.settings.quality.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;

public class QualityViewHolder extends RecyclerView.ViewHolder {

    public ImageView selectedIcon;
    public TextView titleView;
    public TextView descView;
    /**
     * This is the separator line, which the adapter hides on the first row.
     */
    public View divider;

    public QualityViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_quality);
        descView = itemView.findViewById(R.id.tv_quality_desc);
        selectedIcon = itemView.findViewById(R.id.im_sel);
        divider = itemView.findViewById(R.id.v_line);
    }
}
