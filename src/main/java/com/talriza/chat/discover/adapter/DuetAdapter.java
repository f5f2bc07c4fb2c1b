/*
 * Shows duet search results in a RecyclerView, with one row per AfDuetInfo built from the shared
 * collect item layout. The adapter keeps a reference to the caller's list and changes it in place
 * through addData and clearData, and each change is followed by a full rebind. bindItem stores the
 * row's item as the view tag, and the click handler reads that tag back, so a click reports
 * whichever item was last bound to the recycled row.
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
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.util2.CommonUtils;

import java.util.Collection;
import java.util.List;

public class DuetAdapter extends ListItemAdapter {
    private List<AfDuetInfo> duets;
    /**
     * Search term used to highlight titles. addData replaces it on every call and stores an empty
     * string when none is given, which turns highlighting off.
     */
    private String keyword;

    private ItemClickListener clickListener;
    private final Lifecycle lifecycle;

    public DuetAdapter(List<AfDuetInfo> duets, Context context,Lifecycle lifecycle) {
        this.duets = duets;
        this.lifecycle = lifecycle;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CollectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CollectViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_collect_item, parent, false);
        // The listener is created once per inflated row, not on each bind. Through the
        // onNoDoubleClick hook it passes the view's current tag to clickListener, and it reports
        // nothing while no listener is set.
        view.setOnClickListener(new ComposeBaseViewModel(lifecycle) {
            @Override
            protected void onNoDoubleClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemTagClick(view, view.getTag());
                }
            }
        });
        return new CollectViewHolder(view);
    }

    public void bindItem(CollectViewHolder viewHolder, int position) {
        AfDuetInfo duetInfo = duets.get(position);
        viewHolder.itemView.setTag(duetInfo);
        if (!TextUtils.isEmpty(keyword))  {
            CommonUtils.highlightKeyword(viewHolder.titleText, duetInfo.duet_title, keyword);
        } else {
            viewHolder.titleText.setText(duetInfo.duet_title);
        }
        viewHolder.typeIcon.setImageResource(R.drawable.discover_general_duet);
        GlideUtil.load(viewHolder.coverImage, duetInfo.duet_cover_url, R.drawable.img_search_duet_defult_image);

        String count = CommonUtils.formatCount(duetInfo.view_num);
        viewHolder.joinNumText.setText(count);

    }

    /**
     * The keyword is reset before appending, so the rebind from notifyDataSetChanged highlights
     * old and new rows alike with the latest term. The unchecked cast does not check elements, so
     * callers must pass only AfDuetInfo objects or bindItem fails on them. If duets is null, only
     * the keyword changes.
     */
    public void addData(List<?> data, String keywordStr) {
        if (!TextUtils.isEmpty(keywordStr)) {
            this.keyword = keywordStr;
        } else {
            this.keyword = "";
        }
        if (duets != null) {
            duets.addAll((Collection<? extends AfDuetInfo>) (Collection) data);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (duets != null) {
            duets.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (duets != null) {
            return duets.size();
        }
        return 0;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
