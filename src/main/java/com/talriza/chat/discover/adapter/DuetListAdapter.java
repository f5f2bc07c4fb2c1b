/*
 * A RecyclerView adapter for duet "join" cards. Each card is sized to a third of the screen width
 * after a 62dp margin and gets a palette color by position. It then loads the cover through
 * GlideUtil, shows or hides the category label and fills in the join count. Tapping a card opens
 * InvestDetailActivity for that duet's id. Recycled holders have their cover image cleared.
 */
package com.talriza.chat.discover.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.discover.common.bean.AfJoinDuetInfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.RoundOutlineProvider;

import java.util.List;

public class DuetListAdapter extends RecyclerView.Adapter<DuetListAdapter.JoinViewHolder> {

    private List<AfJoinDuetInfo> duets;
    /**
     * May be null, in which case colorFor yields 0; a non-null array is expected to hold at least
     * one color.
     */
    private int[] colors;

    public DuetListAdapter(List<AfJoinDuetInfo> duets, Context context) {
        this.duets = duets;

        colors = CommonUtils.getHomeAdapterColors(context);
    }

    /**
     * Colors cycle by position; with 4 colors, position 5 uses colors[1].
     */
    private int colorFor(int pos) {
        return colors != null ? colors[pos % colors.length] : 0;
    }

    public JoinViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discover_join_duet_item, parent, false);
        return new JoinViewHolder(itemView);
    }

    public void bindItem(JoinViewHolder holder, int position) {
        AfJoinDuetInfo info = duets.get(position);
        // The bound record is kept as the view's tag, so other code can read it back from the
        // view.
        holder.itemView.setTag(info);

        // Integer division, e.g. a 1080px screen at density 3: (1080 - 186) / 3 = 298px per card.
        int itemImageWidth = (DeviceUtils.getScreenWidth(holder.itemView.getContext()) - DeviceUtils.dipToPx(holder.itemView.getContext(), 62)) / 3;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(itemImageWidth, DeviceUtils.dipToPx(holder.itemView.getContext(), 124));
        holder.itemImage.setLayoutParams(lp);
        holder.itemImage.setBackgroundColor(colorFor(position));


        // With an empty URL no load starts, so coverImage shows only what clearImage left, which
        // is nothing after a recycle.
        if (!TextUtils.isEmpty(info.duet_picture_url)) {
            GlideUtil.loadRankIcon(holder.itemImage, info.duet_picture_url, R.drawable.img_default_cover, true, holder.coverImage);
        }

        if (!TextUtils.isEmpty(info.duet_video_catagory)) {
            holder.singLabel.setText(info.duet_video_catagory);
            holder.singLabel.setVisibility(View.VISIBLE);
        } else {
            holder.singLabel.setVisibility(View.GONE);
        }

        String template = holder.itemView.getContext().getString(R.string.discover_duet_join);
        // Replaces the literal "{$joincount}" token in the string resource with the formatted
        // count.
        String join = template.replace("{$joincount}", CommonUtils.formatCount(info.duet_video_num));
        holder.joinLabel.setText(join);

        // The lambda captures this bind's info, so each rebind replaces the listener with one for
        // the new item.
        holder.itemView.setOnClickListener(v -> openDuet(info, v));
    }

    @Override
    public JoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(JoinViewHolder holder, int position) {
        bindItem(holder, position);
    }

    private void openDuet(AfJoinDuetInfo info, View view) {
        // Skips an empty id and any id that DeviceUtils.containsString matches against "0", "1" or
        // "2".
        if (!TextUtils.isEmpty(info.duet_video_id)
            && !DeviceUtils.containsString(info.duet_video_id, new String[]{"0", "1", "2"})) {
            AfDuetInfo afDuetInfo = new AfDuetInfo();
            afDuetInfo.duetVideoid = info.duet_video_id;

            InvestDetailActivity.startFromDuet(view.getContext(), afDuetInfo);
        }
    }

    @Override
    public int getItemCount() {
        return duets.size();
    }

    static class JoinViewHolder extends RecyclerView.ViewHolder {

        private ImageView itemImage;
        private ImageView coverImage;
        private TextView singLabel;
        private TextView joinLabel;

        public JoinViewHolder(View itemView) {
            super(itemView);

            itemImage = itemView.findViewById(R.id.join_duet_item);
            coverImage = itemView.findViewById(R.id.iv_cover);
            singLabel = itemView.findViewById(R.id.tv_sing);
            joinLabel = itemView.findViewById(R.id.tv_join);

            // Outline clipping needs API 21; on older devices the cover and card keep square
            // corners.
            if (Build.VERSION.SDK_INT >= 21) {
                int radius = DeviceUtils.dipToPx(itemView.getContext(), 3);
                coverImage.setOutlineProvider(new RoundOutlineProvider(radius));
                coverImage.setClipToOutline(true);


                radius = DeviceUtils.dipToPx(itemView.getContext(), 5);
                itemView.setOutlineProvider(new RoundOutlineProvider(radius));
                itemView.setClipToOutline(true);
            }
        }
    }

    /**
     * Swaps the list reference and redraws every row, with no per-item animations.
     */
    public void setDuets(List<AfJoinDuetInfo> duets) {
        this.duets = duets;
        notifyDataSetChanged();
    }

    public void onItemRecycled(JoinViewHolder holder) {
        // Calls the superclass method directly, not this class's onViewRecycled, so the delegation
        // below does not loop.
        super.onViewRecycled(holder);
        clearImage(holder);
    }

    @Override
    public void onViewRecycled(JoinViewHolder holder) {
        onItemRecycled(holder);
    }


    /**
     * The drawable is dropped before GlideUtil.clear runs on the same view, so a recycled holder
     * shows no stale cover.
     */
    synchronized void clearImage(JoinViewHolder holder) {
        holder.coverImage.setImageDrawable(null);
        GlideUtil.clear(holder.coverImage);
    }
}
