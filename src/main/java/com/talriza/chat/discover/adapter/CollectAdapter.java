/*
 * Shows a list of AfInvestInfo entries as rows with a title, a type icon, a cover image and a
 * formatted view count. Each bind stores the row's entry as the item view's tag. The click handler
 * attached when the row is created reads that tag back and passes it to the ItemClickListener.
 * appendItems adds entries and sets the keyword that binding uses to highlight titles, so the
 * keyword from the latest append applies to every row on the next redraw.
 */
package com.talriza.chat.discover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.adapter.ListItemAdapter;
import com.talriza.chat.camera.recorder.common.util.ComposeBaseViewModel;
import com.talriza.chat.discover.common.click.ItemClickListener;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.util2.CommonUtils;

import java.util.Collection;
import java.util.List;

public class CollectAdapter extends ListItemAdapter {
    /**
     * Held by reference from the constructor, so appends and clears change the caller's list. It
     * may be null, in which case the adapter reports no rows.
     */
    private List<AfInvestInfo> investList;
    private final Lifecycle lifecycleOwner;
    private ItemClickListener clickListener;
    private String keyword;

    public CollectAdapter(List<AfInvestInfo> list, Context context, Lifecycle lifecycleOwner) {
        investList = list;
        this.lifecycleOwner=lifecycleOwner;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCollectItem((CollectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCollectViewHolder(parent, viewType);
    }

    public CollectViewHolder createCollectViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.discover_collect_item, parent, false);
        // The handler is built with the lifecycle and set once per inflated view. The tag is
        // replaced at each bind, so its onNoDoubleClick override always forwards the entry the
        // recycled row currently shows.
        view.setOnClickListener(new ComposeBaseViewModel(lifecycleOwner) {
            @Override
            protected void onNoDoubleClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemTagClick(view, view.getTag());
                }
            }
        });
        CollectViewHolder holder = new CollectViewHolder(view);
        return holder;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void bindCollectItem(CollectViewHolder holder, int position) {
        AfInvestInfo aff = investList.get(position);
        holder.itemView.setTag(aff);

        if (!TextUtils.isEmpty(keyword)) {
            CommonUtils.highlightKeyword(holder.titleText, aff.invest_title, keyword);
        } else {
            holder.titleText.setText(aff.invest_title);
        }
        holder.typeIcon.setImageResource(R.drawable.discover_general_activity);
        GlideUtil.load(holder.coverImage, aff.music_cover_url, R.drawable.img_search_hashtag_defult_image);
        String joinNum = CommonUtils.formatNumber(aff.view_num);
        holder.joinNumText.setText(joinNum);
    }

    /**
     * A null or empty keyword is stored as an empty string, which turns highlighting off. The
     * keyword is kept even when investList is null. The cast is unchecked, so every element must
     * be an AfInvestInfo; a wrong type fails only when bindCollectItem reads it.
     */
    public void appendItems(List<?> list, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        } else {
            this.keyword = "";
        }
        if (investList != null) {
            investList.addAll((Collection<? extends AfInvestInfo>) (Collection) list);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (investList != null) {
            investList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (investList != null) {
            return investList.size();
        }
        return 0;
    }
}
