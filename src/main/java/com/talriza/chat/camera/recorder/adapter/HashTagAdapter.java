/*
 * Backs a RecyclerView of hashtag search results and shows one placeholder row while a search
 * runs. setLoading swaps the list for that placeholder. applyResult removes the placeholder, then
 * either replaces the list or appends a later page. keyword, page and cursor remember the last
 * applied result for callers. getItemViewType tells the placeholder from real tags by reference,
 * so createHolder inflates a loading or tag layout, and the holder binds either an animation or a
 * name and view count.
 */
package com.talriza.chat.camera.recorder.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.common.me.bean.HashTagInfo;
import com.lannetro.status.R;
import com.talriza.chat.camera.hashtag.HashTagSearchViewModel;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HashTagAdapter extends RecyclerView.Adapter
        implements AfRecyclerAdapter.ItemProvider<HashTagInfo> {

    private List<HashTagInfo> hashTags = new ArrayList<>();
    /**
     * The same single id array is returned for every item, whatever the argument.
     */
    private int[] viewIds = new int[] {R.id.hash_tag_detail};
    /**
     * Only the exact instance created in setLoading counts as the placeholder, because comparisons
     * are by reference, not by name.
     */
    private HashTagInfo loadingItem = null;
    private int cursor = -1;
    private String keyword = null;
    private int page = 0;

    @Override
    public boolean isEnabled() {
        return true;
    }

    public int[] getViewIdsOf(HashTagInfo hashTagInfo) {
        return getViewIds(hashTagInfo);
    }

    @Override
    public HashTagInfo getItem(int position) {
        return getHashTag(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HashTagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        recycleViewHolder((HashTagViewHolder) holder);
    }

    public boolean isEmpty() {
        return hashTags == null || hashTags.isEmpty();
    }

    /**
     * Both branches clear the whole list. Starting a load hides current tags behind the
     * placeholder, and ending one while the placeholder is present leaves the list empty. Ending
     * when there is no placeholder changes nothing.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            loadingItem = new HashTagInfo("Loading");
            hashTags.clear();
            hashTags.add(loadingItem);
            notifyDataSetChanged();
        } else if (loadingItem != null) {
            loadingItem = null;
            hashTags.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns false for a null result or null tags and leaves keyword, page and cursor unchanged;
     * the placeholder is removed in either case.
     */
    public boolean applyResult(HashTagSearchViewModel.HashTagsResult result) {
        if (loadingItem != null) {
            hashTags.remove(loadingItem);
            loadingItem = null;
        }

        if (result == null || result.tags == null) {
            return  false;
        }

        if (!TextUtils.equals(keyword, result.query)) {
            hashTags.clear();
            hashTags.addAll(result.tags);
        } else if (page >= result.page) {
            hashTags.clear();
            hashTags.addAll(result.tags);
        } else {
            // Next page of the same query: append only tags not already listed
            for(HashTagInfo info : result.tags) {
                // Duplicates are found by id with a linear scan, so list ids a, b plus incoming a,
                // c append only c.
                boolean hasFound = false;
                for(HashTagInfo overwrite : hashTags) {
                    if (TextUtils.equals(overwrite.getId(), info.getId())) {
                        hasFound = true;
                        break;
                    }
                }
                if (!hasFound) {
                    hashTags.add(info);
                }
            }
        }

        // These are stored only after a successful apply, so the next call compares against this
        // result.
        keyword = result.query;
        cursor = result.position;
        page = result.page;
        notifyDataSetChanged();
        return true;
    }

    public int getPage() {
        return page;
    }

    public int getCursor() {
        return cursor;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getItemCount() {
        return hashTags.size();
    }

    /**
     * Out-of-range positions return null instead of throwing; bind then logs the null and returns.
     */
    public HashTagInfo getHashTag(int position) {
        if (hashTags == null) {
            return null;
        }

        try {
            return hashTags.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public int[] getViewIds(HashTagInfo hashTagInfo) {
        return viewIds;
    }

    public HashTagViewHolder createHolder(ViewGroup viewGroup, int loading) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // View type 0 marks the placeholder; any other type gets the tag layout.
        int layoutRes = loading == 0 ? R.layout.hash_tag_loading_item :R.layout.hash_tag_item;
        View view = inflater.inflate(layoutRes, viewGroup, false);
        return new HashTagViewHolder(view, loading == 0);
    }

    @Override
    public int getItemViewType(int position) {
        return getHashTag(position) == loadingItem ? 0 : 1;
    }

    /**
     * Clears the placeholder animation when its row leaves the window.
     */
    public void recycleViewHolder(HashTagViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.stopAnimation();
    }

    /**
     * Positions past the end of the list are logged and skipped.
     */
    public void bindViewHolder(HashTagViewHolder holder, int position) {
        if (position >= hashTags.size()) {
            Log.e("HashTagAdapter", "position is great than data size");
            return;
        }

        holder.bind(getHashTag(position));
    }

    /**
     * Ids equal positions, so a row's id changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    static class HashTagViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView viewCountView;
        ImageView loadingIcon;
        boolean loading;

        public HashTagViewHolder(View itemView, boolean loading) {
            super(itemView);
            this.loading = loading;
            if (loading) {
                // This holder binds only the loading icon, so it is kept out of recycling and
                // never reused for a tag row.
                setIsRecyclable(false);
                loadingIcon = itemView.findViewById(R.id.hash_tag_loading_icon);
            } else {
                nameView = itemView.findViewById(R.id.hash_tag_name);
                viewCountView = itemView.findViewById(R.id.hash_tag_view_count);
            }
        }

        public void bind(HashTagInfo info) {
            if (info == null) {
                Log.e("HashTagAdapter", "data is none");
                return;
            }

            if (loading) {
                Animation animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.ani_load_more);
                loadingIcon.startAnimation(animation);
                return;
            }

            // The name gets a leading #, and the view count is formatted by CommonUtils before it
            // fills the string template.
            String name = "#" + info.getName();
            String count = CommonUtils.formatCount(info.getViewCount());
            String viewCount = viewCountView.getContext().getString(R.string.notification_views, count);

            nameView.setText(name);
            viewCountView.setText(viewCount);
            // The bound tag is stored on the row view, so code holding only the view can get it
            // back.
            itemView.setTag(info);
        }

        void stopAnimation() {
            if (loading) {
                loadingIcon.clearAnimation();
            }
        }
    }
}
