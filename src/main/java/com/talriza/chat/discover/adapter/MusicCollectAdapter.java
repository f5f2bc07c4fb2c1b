/*
 * Shows music search results in a RecyclerView using the shared collect item layout, with one row
 * per AfMusicColletInfo. The adapter keeps a reference to the caller's list and changes it in
 * place through addData and clearData, and each change is followed by notifyDataSetChanged. Each
 * bind puts the row's item in the view tag, and the click handler created with the row reads that
 * tag, so a click reports the item currently bound to a recycled row.
 */
package com.talriza.chat.discover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.adapter.ListItemAdapter;
import com.talriza.chat.camera.recorder.common.util.ComposeBaseViewModel;
import com.talriza.chat.discover.common.click.ItemClickListener;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.util2.CommonUtils;

import java.util.Collection;
import java.util.List;

public class MusicCollectAdapter extends ListItemAdapter {
    private List<AfMusicColletInfo> musics;
    private String keyword;
    private ItemClickListener clickListener;

    private final Lifecycle lifecycle;

    public MusicCollectAdapter(List<AfMusicColletInfo> musics, Context context ,Lifecycle lifecycle) {
        this.musics = musics;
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
        // This is built once per inflated row. When clicked, it forwards the view and its tag to
        // clickListener through onNoDoubleClick, and it does nothing if no listener has been set.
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
        AfMusicColletInfo musicColletInfo = musics.get(position);
        viewHolder.itemView.setTag(musicColletInfo);
        if (!TextUtils.isEmpty(keyword)) {
            CommonUtils.highlightKeyword(viewHolder.titleText, musicColletInfo.title, keyword);
        } else {
            viewHolder.titleText.setText(musicColletInfo.title);
        }
        // Both branches set visibility explicitly because holders are recycled. A row that showed
        // a logo must hide it again when it is bound to an item without logo_url.
        if (!TextUtils.isEmpty(musicColletInfo.logo_url)) {
            GlideUtil.loadMusic(viewHolder.musicLogo, musicColletInfo.logo_url, 0);
            viewHolder.musicLogo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.musicLogo.setVisibility(View.GONE);
        }
        viewHolder.typeIcon.setImageResource(R.drawable.discover_general_music);
        GlideUtil.load(viewHolder.coverImage, musicColletInfo.picture_url, R.drawable.img_search_music_defult_image);
        String count = CommonUtils.formatCount(musicColletInfo.music_view_num);
        viewHolder.joinNumText.setText(count);
    }

    /**
     * The keyword is replaced before appending so that the full rebind applies the new term to
     * every row. An empty or null keywordStr clears highlighting. If musics is null, only the
     * keyword changes. Elements are cast without checks and must be AfMusicColletInfo.
     */
    public void addData(List<?> data, String keywordStr) {
        if (!TextUtils.isEmpty(keywordStr)) {
            this.keyword = keywordStr;
        } else {
            this.keyword = "";
        }
        if (musics != null) {
            musics.addAll((Collection<? extends AfMusicColletInfo>) (Collection) data);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (musics != null) {
            musics.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (musics != null) {
            return musics.size();
        }
        return 0;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
