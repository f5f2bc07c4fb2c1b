/*
 * Binds duet rows from a caller-owned list into RecyclerView cards that show a rounded cover, a
 * title, a join count and an optional category. The list is held by reference, so its owner
 * changes it and then calls notifyDataSetChanged. Each cover load also gets one of six default
 * drawables, chosen at random the first time a position is bound and then remembered for that
 * position. Clicking a row's layout passes that row's duet video id to the registered
 * ItemClickListener.
 */
package com.talriza.chat.me.association.duet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.me.common.bean.AfMeDuetInfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.util2.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DuetAdapter extends RecyclerView.Adapter<DuetAdapter.DuetViewHolder> {

    private Context context;
    private List<AfMeDuetInfo> items;
    private ItemClickListener listener;
    /**
     * Keyed by adapter position, not by item, so after the list changes, a new item at an old
     * position inherits that position's default cover.
     */
    private Map<Integer, Integer> positionAvatarMap;
    private int[] avatarDefaults = {
            R.drawable.avatar_duet_default_1,
            R.drawable.avatar_duet_default_2,
            R.drawable.avatar_duet_default_3,
            R.drawable.avatar_duet_default_4,
            R.drawable.avatar_duet_default_5,
            R.drawable.avatar_duet_default_6
    };

    public DuetAdapter(Context context, List<AfMeDuetInfo> items) {
        this.context = context;
        this.items = items;
        positionAvatarMap = new HashMap<>();
    }

    @Override
    public DuetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.me_association_item_person_duet, parent, false);
        return new DuetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DuetViewHolder holder, int position) {
        AfMeDuetInfo item = items.get(position);
        // Corner radius is 4 dp converted to pixels for the device.
        GlideUtil.loadRoundCornerWithCenterCrop(
                holder.coverImage,
                item.getDuetPictureUrl(),
                getAvatarForPosition(position),
                CommonUtils.dpToPx(context, 4.0F)
        );
        holder.titleText.setText(item.getDuetTitle());
        holder.contentText.setText(context.getString(R.string.me_duet_item_join_num, item.getDuetVideoNum()));
        holder.categoryText.setText(item.getDuetVideoCategory());
        // TextUtils.isEmpty treats null as empty, so a missing category also hides the label.
        holder.categoryText.setVisibility(TextUtils.isEmpty(item.getDuetVideoCategory()) ? View.GONE : View.VISIBLE);

        // The click listener is attached again on every bind, so a reused holder reports the id of
        // the item it now shows.
        bindClickListener(holder, item.getDuetVideoId());
    }

    // Picks a random default cover once per position and reuses it afterwards
    private int getAvatarForPosition(int position) {
        Random random = new Random();
        int avatar;
        // Example: the first bind of position 2 might draw index 4 and store
        // avatar_duet_default_5; every later bind of position 2 returns that same drawable.
        if (positionAvatarMap.containsKey(position)) {
            avatar = positionAvatarMap.get(position);
        } else {
            avatar = avatarDefaults[random.nextInt(avatarDefaults.length)];
            positionAvatarMap.put(position, avatar);
        }
        return avatar;
    }

    private void bindClickListener(DuetViewHolder holder, String duetVideoid) {
        holder.itemLayout.setOnClickListener(v -> onItemClicked(duetVideoid, v));
    }

    private void onItemClicked(String duetVideoid, View v) {
        // With no listener registered, clicks are ignored.
        if (listener != null) {
            listener.onItemClick(duetVideoid);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(String duetVideoid);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type means RecyclerView only reuses a holder for the
        // same position.
        return position;
    }


    static class DuetViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView coverImage;
        TextView titleText;
        TextView contentText;
        ImageView enterImage;
        TextView categoryText;

        /**
         * Each child view is looked up once here, so binding does not repeat findViewById.
         */
        DuetViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.person_duet_item_layout);
            coverImage = itemView.findViewById(R.id.person_duet_item_image);
            titleText = itemView.findViewById(R.id.person_duet_item_title_text);
            contentText = itemView.findViewById(R.id.person_duet_item_content_text);
            enterImage = itemView.findViewById(R.id.person_duet_item_enter_image);
            categoryText = itemView.findViewById(R.id.person_duet_item_category_text);
        }
    }
}
