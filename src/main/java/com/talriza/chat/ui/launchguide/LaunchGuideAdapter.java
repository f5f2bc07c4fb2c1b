/*
 * Supplies the launch guide's three fixed pages, each an image and a tip string, to a ViewPager2;
 * the items are built from resources in the constructor. Each bound image forwards taps to the
 * EventCallback as event code 0 with the page position, and LaunchGuideActivity uses that to
 * advance.
 */
package com.talriza.chat.ui.launchguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.beans.GuideItem;
import com.talriza.chat.base.fragment.EventCallback;

import java.util.ArrayList;
import java.util.List;

public class LaunchGuideAdapter extends RecyclerView.Adapter<LaunchGuideAdapter.GuideViewHolder> {

    /**
     * Filled once in the constructor and not changed afterwards, so the count is 3, matching the
     * guide's three indicator dots.
     */
    private List<GuideItem> items;
    Context context;

    EventCallback listener;

    public LaunchGuideAdapter(Context context, EventCallback listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
        items.add(new GuideItem(R.mipmap.ic_launch_guide1, context.getString(R.string.launch_tips1)));
        items.add(new GuideItem(R.mipmap.ic_launch_guide2, context.getString(R.string.launch_tips2)));
        items.add(new GuideItem(R.mipmap.ic_launch_guide3, context.getString(R.string.launch_tips3)));
    }

    @NonNull
    @Override
    public GuideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, as RecyclerView requires; parent only supplies layout
        // params. The constructor's context is used rather than the parent's.
        return new GuideViewHolder(LayoutInflater.from(context).inflate(R.layout.item_launch_guide, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GuideViewHolder holder, int position) {
        holder.bind(items.get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public static class GuideViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView tipText;
        private ScrollView scrollView;

        public GuideViewHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.iv_guide);
            tipText = view.findViewById(R.id.tv_guide);
            scrollView = view.findViewById(R.id.sv_guide_view);
        }

        public void bind(GuideItem item, int position, EventCallback listener) {
            icon.setImageResource(item.iconRes);
            tipText.setText(item.text);
            // The lambda captures the bind-time position, which stays valid because the item list
            // never changes.
            icon.setOnClickListener(v -> onItemClick(listener, position, v));
        }

        /**
         * With a null listener a tap does nothing. Otherwise the code is always 0 and the data
         * always null; only the position varies.
         */
        private static void onItemClick(EventCallback listener, int position, View v) {
            if (listener != null) {
                listener.onEvent(0, position, null);
            }
        }
    }

}
