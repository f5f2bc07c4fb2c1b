/*
 * Shows a vertical list of collection cards and, inside each card, a horizontal list of that
 * collection's videos. A card is one of three kinds chosen by getType(): 1 reads
 * getActivityInfo(), 2 reads getMusicInfo() and 3 reads getDuetInfo(). Each kind sets the card's
 * icon, title, formatted view count and an id. A tap on the card passes the item stored in the
 * view's tag to clickListener. A tap on a video reports event 100097 and opens
 * PlayVideoListActivity with the ids of every video in that collection, which getVideoIds also
 * puts into CacheManager along the way.
 */
package com.talriza.chat.discover.explore.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.camera.recorder.common.util.ComposeBaseViewModel;
import com.talriza.chat.camera.recorder.grid.spacing.SpaceItemDecoration;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.discover.common.bean.AfCollectInfo;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.customview.BetterRecyclerView;
import com.talriza.chat.util2.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectInfoAdapter extends RecyclerView.Adapter {

    /**
     * Rows are read from this list by position, and getItemCount returns its size. Null entries
     * are allowed and handled in bindCollectInfo.
     */
    private List<AfCollectInfo> collectInfos;
    private Context context;
    /**
     * Replaced with a new CollectVideoAdapter on each bind, so it refers only to the adapter of
     * the row bound most recently.
     */
    private CollectVideoAdapter videoAdapter;
    private SpaceItemDecoration itemDecoration;
    private CollectInfoClickListener clickListener;
    /**
     * Shared by the card-level click wrapper and the per-video click handler.
     */
    private ClickFilter clickFilter;
    /**
     * Sent to the player as the "source_for_videos" extra.
     */
    private String sourceName;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever returns CollectInfoViewHolder
        // instances.
        bindCollectInfo((CollectInfoViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewTyp) {
        return createInfoViewHolder(parent, viewTyp);
    }

    public CollectInfoViewHolder createInfoViewHolder(@NonNull ViewGroup parent, int viewTyp) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_collect_info_item,
                null, false);

        // One listener is set per created view and reads the item from the tag at click time, so
        // it stays correct when the view is recycled for another position.
        view.setOnClickListener(new ComposeBaseViewModel(clickFilter) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, (AfCollectInfo) v.getTag());
                }
            }
        });
        return new CollectInfoViewHolder(view);
    }

    public void bindCollectInfo(@NonNull CollectInfoViewHolder holder, int position) {
        AfCollectInfo collectInfo = collectInfos.get(position);
        // The tag is set before the null check, so a null entry clears the previous item and a
        // card tap then passes null to clickListener.
        holder.itemView.setTag(collectInfo);

        if (collectInfo == null) {
            return;
        }
        // Defaults stay in place when getType() is not 1, 2 or 3: id is "" and idType is -1.
        String id = "";
        int idType = -1;
        // Type maps to idType as 1 to 0, 2 to 1 and 3 to 2. For example, a music card (type 2)
        // sends music_id with id_for_videos_type 1.
        if (collectInfo.getType() == 1) {
            holder.typeIcon.setImageResource(R.drawable.discover_explore_activity);
            holder.titleView.setText(collectInfo.getActivityInfo().invest_title);
            holder.joinNum.setText(CommonUtils.formatViewNum(collectInfo.getViewNum()));
            id = collectInfo.getActivityInfo().invest_id;
            idType = 0;
        } else if (collectInfo.getType() == 2) {
            holder.typeIcon.setImageResource(R.drawable.discover_explore_music);
            holder.titleView.setText(collectInfo.getMusicInfo().title);
            holder.joinNum.setText(CommonUtils.formatViewNum(collectInfo.getViewNum()));
            id = collectInfo.getMusicInfo().music_id;
            idType = 1;
        } else if (collectInfo.getType() == 3) {
            holder.typeIcon.setImageResource(R.drawable.discover_duet_explore);
            holder.titleView.setText(collectInfo.getDuetInfo().duet_title);
            holder.joinNum.setText(CommonUtils.formatViewNum(collectInfo.getViewNum()));
            id = collectInfo.getDuetInfo().duetVideoid;
            idType = 2;
        }
        // Final copies are needed so the anonymous video listener below can capture them.
        final String finalId = id;
        final int finalIdType = idType;

        // Each branch sets visibility explicitly, so a recycled row does not keep a label from the
        // item it showed before.
        if (collectInfo.getTagType() == 2) {
            holder.collectLabel.setVisibility(View.VISIBLE);
            holder.collectLabel.setImageResource(R.drawable.discover_explore_bonus);
        } else if (collectInfo.getTagType() == 1) {
            holder.collectLabel.setVisibility(View.VISIBLE);
            holder.collectLabel.setImageResource(R.drawable.discover_explore_hot);
        } else {
            holder.collectLabel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(collectInfo.getSimpleDesc())) {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(collectInfo.getSimpleDesc());
        } else {
            holder.infoView.setVisibility(View.GONE);
        }

        //列表填充
        if (context == null || collectInfo.getVideoList() == null) {
            // Without a context or a video list, the nested list is not touched for this row.
            return;
        }
        videoAdapter = new CollectVideoAdapter(collectInfo.getVideoList(), context);

        // The check keeps a recycled row from stacking the same spacing decoration each time it is
        // rebound.
        if (holder.videoList.getItemDecorationCount() == 0) {
            holder.videoList.addItemDecoration(itemDecoration);
        }
        videoAdapter.setListener(new CollectVideoAdapter.VideoClickListener() {
            @Override
            public void onVideoClick(View v, AfVideoInfo item) {
                // When shouldFilter returns true, the tap is dropped before any event or
                // navigation happens.
                if (clickFilter.shouldFilter(v)) {
                    return;
                }
                // The event fills exactly one of the three id slots to match the card type, and
                // always adds the tapped video's vid.
                if (collectInfo.getType() == 1) {
                    EventReporter.reportDetailedEventSimple(100097, collectInfo.getActivityInfo().invest_id, null, null, item.vid);
                } else if (collectInfo.getType() == 2) {
                    EventReporter.reportDetailedEventSimple(100097, null, collectInfo.getMusicInfo().music_id, null, item.vid);
                } else if (collectInfo.getType() == 3) {
                    EventReporter.reportDetailedEventSimple(100097, null, null, collectInfo.getDuetInfo().duetVideoid, item.vid);
                }

                Intent intent = new Intent(context, PlayVideoListActivity.class);
                intent.putExtra("resource_creation", item);
                // The full id list of the collection goes to the player along with the tapped
                // video itself.
                intent.putStringArrayListExtra("resource_creation_list", getVideoIds(collectInfo));
                intent.putExtra("resourecefrommusic", false);
                // finalId is sent under both this key and "activity_id_for_videos" whatever the
                // card type.
                intent.putExtra("resourecefromactivity", finalId);
                intent.putExtra("resourecefromduet", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // getVideoIds runs again here and rebuilds the list. With 12 videos, 12 > 9 gives
                // true; with exactly 9 it gives false.
                intent.putExtra("has_more_videoS", getVideoIds(collectInfo).size() > 9 ? true : false);
                intent.putExtra("source_for_videos", sourceName);
                intent.putExtra("activity_id_for_videos", finalId);
                intent.putExtra("id_for_videos_type", finalIdType);
                context.startActivity(intent);
            }
        });
        holder.videoList.setAdapter(videoAdapter);
        holder.videoList.setHasFixedSize(true);
    }

    /**
     * Walks the raw video list in order and skips entries that are not AfVideoInfo. As a side
     * effect, it adds each kept entry to CacheManager.
     */
    private ArrayList<String> getVideoIds(AfCollectInfo collectInfo) {
        ArrayList<String> videoIds = new ArrayList<>();
        for (Object videoInfo : collectInfo.getVideoList()) {
            if (videoInfo instanceof AfVideoInfo) {
                AfVideoInfo info = (AfVideoInfo) videoInfo;
                videoIds.add(info.vid);
                CacheManager.getInstance().addVideoInfo(info);
            }
        }
        return videoIds;
    }

    @Override
    public int getItemCount() {
        return collectInfos.size();
    }

    /**
     * The horizontal layout manager is attached once when the holder is created, so binding only
     * has to swap the nested list's adapter.
     */
    static class CollectInfoViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon, collectLabel;
        private BetterRecyclerView videoList;
        private TextView joinNum, titleView, infoView;

        public CollectInfoViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.iv_type);
            videoList = itemView.findViewById(R.id.rl_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            layoutManager.setAutoMeasureEnabled(true);
            videoList.setLayoutManager(layoutManager);
            joinNum = itemView.findViewById(R.id.tv_join_num);
            titleView = itemView.findViewById(R.id.tv_title);
            infoView = itemView.findViewById(R.id.tv_info);
            collectLabel = itemView.findViewById(R.id.iv_collect_label);
        }
    }

    /**
     * Receives the tapped card view and the item from its tag, which can be null for a null list
     * entry.
     */
    public interface CollectInfoClickListener {
        void onItemClick(View v, AfCollectInfo collectInfo);
    }
}
