/*
 * Displays AfInvestInfo entries as notice_activity_item rows, each with an icon loaded through
 * GlideUtil (with a default image), a title and a description. It also acts as an
 * AfRecyclerAdapter.ItemProvider, returning items by index and the same two child view ids for
 * every item. A null list from the caller is replaced by an empty one, so data is never null.
 */
package com.talriza.chat.ui.activity.notice;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerAdapter;

import java.util.Collections;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> implements AfRecyclerAdapter.ItemProvider<AfInvestInfo> {
    private List<AfInvestInfo> data;
    /**
     * Holds the join-in and detail view ids; it is filled once in the constructor and shared by
     * all items.
     */
    private int[] viewIds;
    private boolean enabled = true;

    static class ActivityViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView comment;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.notice_activity_post);
            title = itemView.findViewById(R.id.notice_activity_title);
            comment = itemView.findViewById(R.id.notice_activity_comment);
        }

        public void bind(AfInvestInfo item) {
            // getItem returns null for an index out of range, and a list element can itself be
            // null. In both cases the row keeps whatever it showed before instead of crashing.
            if (null == item) {
                Log.e("ActivityAdapter", "data is none");
                return;
            }
            GlideUtil.load(image, item.getIconUrl(), R.drawable.img_edit_music_defult_image);
            title.setText(item.getActivityTitle());
            comment.setText(item.getActivityDescription());
        }
    }

    public ActivityAdapter(List<AfInvestInfo> dataList) {
        this.viewIds = new int[2];
        this.viewIds[0] = R.id.notice_activity_join_in;
        this.viewIds[1] = R.id.notice_activity_detail;

        // The empty list is used only when dataList is null. It cannot be modified, so the count
        // stays 0.
        this.data = Collections.emptyList();
        if (null != dataList) {
            this.data = dataList;
        }
    }

    /**
     * Starts as true, and nothing in this class changes it.
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * An index out of range, including a negative one, returns null instead of throwing. For
     * example, getItem(5) on a three-item list returns null.
     */
    public AfInvestInfo getItem(int i) {
        try {
            return data.get(i);
        } catch (IndexOutOfBoundsException e) {
        }

        return null;
    }

    /**
     * The item argument is ignored. Every caller gets the same array instance, so changing an
     * element changes the ids reported for every item.
     */
    public int[] getViewIds(AfInvestInfo item) {
        return viewIds;
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_activity_item, parent, false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {
        // Positions past the end of the list are logged and skipped, and the holder keeps its old
        // content. Negative positions pass this check and are handled by getItem instead.
        if (position >= data.size()) {
            Log.e("ActivityAdapter", "position is great than data size");
            return;
        }
        holder.bind(getItem(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }
}
