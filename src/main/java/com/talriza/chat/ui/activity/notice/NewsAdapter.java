package com.talriza.chat.ui.activity.notice;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NewsAdapter<T extends NewsInfo> extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> implements AfRecyclerAdapter.ItemProvider<T> {
    private List<T> items;
    private int[] viewIds;
    private boolean enabled = true;
    /**
     * Shared by every adapter instance and refreshed by loadLastReadTimes, so rows compare against
     * the read times loaded last.
     */
    public static long lastOfficialNewsTime; // 官方新闻
    public static long lastTutorialTime; // 操作指南

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView title;
        FrameLayout videoCoverContainer;
        ImageView videoCover;
        FrameLayout imageCoverContainer;
        ImageView imageCover;
        TextView comment;

        View divider;
        RelativeLayout moreLayout;
        View sharpFlag; // 分享标识

        public NewsViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tv_news_date);
            title = itemView.findViewById(R.id.news_title);
            videoCoverContainer = itemView.findViewById(R.id.fl_news_video_cover);
            videoCover = itemView.findViewById(R.id.iv_news_video_cover);
            imageCoverContainer = itemView.findViewById(R.id.fl_news_img_cover);
            imageCover = itemView.findViewById(R.id.iv_news_img_cover);
            comment = itemView.findViewById(R.id.tv_news_comment);
            divider = itemView.findViewById(R.id.view_news_divider);
            moreLayout = itemView.findViewById(R.id.rl_news_more);
            sharpFlag = itemView.findViewById(R.id.tv_news_sharp_flag);
        }

        public void bind(NewsInfo item) {
            if (null == item) {
                Log.e("NewsAdapter", "data is none");
                return;
            }
            title.setText(item.getTitle());
            comment.setText(item.getDescription());
            date.setText(item.getCreateTime(false));

            // The share flag appears only for "web_activity" links.
            int sharpVisibility = TextUtils.equals(item.getTypeByLink(), "web_activity") ? View.VISIBLE : View.GONE;
            sharpFlag.setVisibility(sharpVisibility);

            // 已读时去掉“未读”标志
            if (item.official_news_type == 1) {
                // Items created at or before the last read time lose the unread mark. Other news
                // types, or newer items, keep whatever drawable the recycled row already had.
                if (item.getCreateTime() <= lastOfficialNewsTime) {
                    title.setCompoundDrawables(null, null, null, null);
                }
            } else if (item.official_news_type == 2) {
                if (item.getCreateTime() <= lastTutorialTime) {
                    title.setCompoundDrawables(null, null, null, null);
                }
            }

            // 显示文本信息
            if (TextUtils.equals(item.getTypeByLink(), "web_text")) {
                divider.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                videoCoverContainer.setVisibility(View.GONE);
                imageCoverContainer.setVisibility(View.GONE);
            } else if (TextUtils.equals(item.getTypeByLink(), "web")
                    && !TextUtils.isEmpty(item.videoId)) {
                divider.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                videoCoverContainer.setVisibility(View.VISIBLE);
                GlideUtil.load(videoCover, item.picture_url);
                imageCoverContainer.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(item.picture_url)) {
                divider.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                imageCoverContainer.setVisibility(View.VISIBLE);
                GlideUtil.load(imageCover, item.picture_url);
                videoCoverContainer.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                videoCoverContainer.setVisibility(View.GONE);
                imageCoverContainer.setVisibility(View.GONE);
            }

            // The bound item is kept as the row tag so click handling can read it back.
            itemView.setTag(item);
        }
    }

    public NewsAdapter() {
        items = new ArrayList<>();
        this.viewIds = new int[1];
        this.viewIds[0] = R.id.news_detail;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void appendItems(Collection<T> collection) {
        if (collection == null) {
            return;
        }

        // Read times are reloaded before new rows are bound, so the unread marks reflect current
        // preferences.
        loadLastReadTimes();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void loadLastReadTimes() {
        // A missing preference yields 0, so every item with a positive create time is shown as
        // unread.
        lastOfficialNewsTime = UserPreferences.getInstance().getVshowLong("last_official_news_time", 0L);
        lastTutorialTime = UserPreferences.getInstance().getVshowLong("last_tutorial_time", 0L);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int i) {
        try {
            return items.get(i);
        } catch (IndexOutOfBoundsException e) {
        }

        return null;
    }

    public int[] getViewIds(T item) {
        return viewIds;
    }

    public T getLastItem() {
        // Returns null on an empty list.
        if (isEmpty()) {
            return null;
        }
        return items.get(items.size() - 1);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_news_item, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        // A position past the end is logged and skipped, so the row keeps its previous contents.
        if (position >= items.size()) {
            Log.e("NewsAdapter", "position is great than data size");
            return;
        }
        holder.bind(getItem(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
