/*
 * Shows a list of ProfileInfo videos as grid cells with a cover, like and view counts and an
 * only-self-visible icon. Tapping a cover passes the whole list to the routed profile-info service
 * and opens the player route with a bundle holding the tapped video, every creation id in order
 * and the paging context. The adapter owns the list and keeps creationIdMap in step through its
 * add, set, replace and clear methods, each of which refreshes the whole view. In collection mode
 * (sourceType 0), a first-item flag or a rank badge is inflated from ViewStubs on demand. A single
 * pin-guide overlay view is shared across cells and moved between them.
 */
package com.talriza.chat.profile.video;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.recommend.manager.IProfileInfoService;
import com.galviza.recommend.manager.VideoSourceEnum;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.FlagView;
import com.talriza.chat.ui.customview.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonVideoAdapter extends RecyclerView.Adapter<PersonVideoAdapter.PersonVideoViewHolder> {
    private Context context;
    private String source;
    /**
     * One overlay instance shared by all cells; a View can have only one parent, so it is moved
     * between cells, never duplicated.
     */
    private  View pinGuideView;
    /**
     * Backing list read by every bind and click; final, so it is always the same instance and is
     * mutated only by the methods below.
     */
    private final List<ProfileInfo> videos = new ArrayList<>();
    private  OnItemLongClickListener itemLongClickListener;
    private ClickFilter clickInterceptor;
    /**
     * Maps each creation id to itself, so it works as a set; addVideos and replaceVideos fill it,
     * while setVideos and the clear methods leave it empty.
     */
    Map<String, String> creationIdMap = new HashMap<>();
    /**
     * Starts true and is only forwarded to the player bundle; callers update it through
     * setHasMoreVideos.
     */
    private boolean hasMore = true;
    private String userId = "";
    private String activityId = "";
    private String videoTag = "";
    private boolean showVisibility = false;
    // 0: activity collection, 1: music collection, -1: none
    private int sourceType = -1;
    private boolean fromMe = false;
    private boolean showIndex = false;
    private String fromActivity = "";
    private boolean fromMusic = false;
    private boolean fromDuet = false;
    private AfVideoInfo currentVideo = null;

    public PersonVideoAdapter(Context context, String source, ClickFilter clickInterceptor) {
        this.context = context;
        this.source = source;
        this.clickInterceptor = clickInterceptor;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public boolean hasMoreVideos() {
        return hasMore;
    }

    public void setHasMoreVideos(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public PersonVideoAdapter.PersonVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so normally there is no parent; the check detaches the
        // view if it has one, because a holder view must not already be attached.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_video_item, parent, false);
        if (view.getParent() != null) {
            parent.removeView(view);
        }
        return new PersonVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PersonVideoViewHolder holder, final int position) {
        final ProfileInfo info = videos.get(position);
        // The colour resource is shown while the cover loads.
        GlideUtil.loadQuick(holder.coverImage, info.getCoverPicUrl(), R.color.color_2e324b);

        // With showIndex on, positions 0, 1 and 2 get badges 1, 2 and 3 and their counts are
        // hidden; with it off, only position 0 gets the flag. The else branch hides any badge that
        // a recycled holder still carries.
        if (sourceType == 0) {
            holder.showFlag(R.string.video_activity_demo, position == 0 && !showIndex);
            holder.showIndex(position + 1, position < 3 && showIndex);
        } else {
            holder.showIndex(0, false);
        }

        holder.likeCount.setText(CommonUtils.formatCount(info.getLikes()));
        holder.viewCount.setText(CommonUtils.formatCount(info.getViews()));
        holder.visibilityImage.setVisibility(info.getOnlySelfVisible() ? View.VISIBLE : View.GONE);

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click the filter reports as intercepted opens nothing and notifies no host.
                if (clickInterceptor != null && clickInterceptor.intercept(view)) {
                    return;
                }
                final String creationId = info.getCreationId();
                // Tells the host activity before leaving; if the context is a different type, the
                // failed cast is caught and navigation goes on.
                if (sourceType == 0) {
                    try {
                        ((InvestDetailActivity)context).showUpdated();
                    } catch (Exception e){}
                }else if (sourceType == 1){
                    try {
                        ((MusicCollectActivity)context).onVideoClick();
                    } catch (Exception e){}
                }
                // The service receives the full current list before the player route is opened.
                IProfileInfoService ipis = (IProfileInfoService) ARouter.getInstance().build("/recommend/profileinfo_manager").navigation();
                ipis.init(videos);

                final Bundle b = new Bundle();
                // The tapped item is converted to AfVideoInfo, and the ids of all items follow in
                // list order.
                b.putSerializable("resource_creation", AfVideoInfo.getAfVideoInfo(videos.get(position)));
                b.putStringArrayList("resource_creation_list",getCreationIds());
                b.putBoolean("resourecefromme",fromMe);
                b.putBoolean("resourecefrommusic",fromMusic);
                b.putString("resourecefromactivity",fromActivity);
                b.putBoolean("resourecefromduet",fromDuet);

                b.putBoolean("has_more_videoS", hasMoreVideos());
                b.putString("source_for_videos", source);
                b.putString("user_id_for_videos", userId);
                b.putString("activity_id_for_videos", activityId);
                b.putInt("id_for_videos_type", sourceType);
                // Source "PersonLike" selects PROFILE_LIKE and any other source selects
                // PROFILE_MY; source must be non-null because equals is called on it.
                if(source.equals("PersonLike")){
                    b.putSerializable("source_video_enum", VideoSourceEnum.PROFILE_LIKE);
                }else{
                    b.putSerializable("source_video_enum", VideoSourceEnum.PROFILE_MY);
                }
                ARouter.getInstance().build("/main/play_video").with(b).navigation();
            }
        });


        // Once the preference records the guide as shown, every bind strips the guide from the
        // cell being bound.
        if (pinGuideView != null && UserPreferences.getInstance().isPinToTopGuideShown()) {
            removePinGuide(holder.videoGrid);
        }

        // The guide is attached only to the fourth cell (position 3).
        if (isLongPressEnabled() && position == 3) {
            updatePinGuide(holder.videoGrid);
        }

        // Long press is wired only on the "PersonVideo" and "PersonVideoMain" pages, and only
        // while it is enabled.
        if (isPersonPage()) {
            final ProfileInfo value = videos.get(position);
            if (isLongPressEnabled()){
                holder.coverImage.setOnLongClickListener(v -> notifyItemLongClick(value, position, v));
            }
        }
    }

    /**
     * Always returns true, so the long press is consumed even when no listener is set.
     */
    private boolean notifyItemLongClick(ProfileInfo value, int position, View v) {
        if(itemLongClickListener != null){
            itemLongClickListener.onItemLongClick(value, position);
        }
        return true;
    }
    /**
     * Produces one id per item in list order and keeps duplicates, so index i matches
     * videos.get(i).
     */
    private ArrayList<String> getCreationIds() {
        ArrayList<String> creationIds = new ArrayList<>();
        for ( ProfileInfo p : videos){
            creationIds.add(p.getCreationId());
        }
        return creationIds;
    }

    /**
     * The guide is attached only when the cell is a CardView. If the cell already holds it,
     * nothing happens; otherwise it is detached from its previous cell first, because adding a
     * view that already has a parent throws.
     */
    private void updatePinGuide(View videoGrid) {
        if (UserPreferences.getInstance().isPinToTopGuideShown()) {
            removePinGuide(videoGrid);
        }else {
            View pinGuideView = getPinGuideView();
            if (videoGrid instanceof CardView) {
                ViewGroup grid = (ViewGroup) videoGrid;
                if (grid.indexOfChild(pinGuideView) != -1) {
                    return;
                }

                if(pinGuideView.getParent() != null&&pinGuideView.getParent() instanceof  ViewGroup){
                    ((ViewGroup)(pinGuideView.getParent())).removeView(pinGuideView);
                }
                grid.addView(pinGuideView);
            }
        }
    }

    /**
     * The field is cleared only when the guide is a child of this grid, so the next
     * getPinGuideView call inflates a fresh one.
     */
    private void removePinGuide(View videoGrid) {
        if (pinGuideView != null) {
            ViewGroup grid = (ViewGroup) videoGrid;
            if (grid.indexOfChild(pinGuideView) != -1) {
                grid.removeView(pinGuideView);
                pinGuideView = null;
            }
        }
    }

    /**
     * Inflates lazily with a null root, so no parent layout params are applied; match-parent
     * params are set by hand. The Lottie view loads its images from the "pin_to_top/" asset
     * folder.
     */
    private View getPinGuideView() {
        if (pinGuideView != null) return pinGuideView;

        pinGuideView = LayoutInflater.from(context).inflate(R.layout.layout_pin_to_top_guide, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pinGuideView.setLayoutParams(params);
        LottieAnimationView animationView = pinGuideView.findViewById(R.id.pin_to_top_anim_view);
        animationView.setImageAssetsFolder("pin_to_top/");
        return pinGuideView;
    }

    // Long press to pin is currently switched off.
    private boolean isLongPressEnabled() {
        return false;
    }


    private boolean isPersonPage() {
        // Requires a non-null source, since equals is called on it.
        return source.equals("PersonVideo")  || source.equals("PersonVideoMain");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Null or empty input is ignored. Otherwise the items are appended, the whole list is
     * refreshed, and each new creation id is recorded in creationIdMap.
     */
    public void addVideos(List<ProfileInfo> videos) {
        if (this.videos == null) return;
        if (videos == null) return;
        if (videos.isEmpty()) return;
        this.videos.addAll(videos);
        notifyDataSetChanged();

        for (int i = 0; i < videos.size(); i++) {
            creationIdMap.put(videos.get(i).getCreationId(), videos.get(i).getCreationId());
        }
    }

    /**
     * Unlike replaceVideos, an empty list is accepted and empties the adapter. creationIdMap is
     * left empty afterwards, and null input would throw from addAll.
     */
    public void setVideos(List<ProfileInfo> videos) {
        if(this.videos != null){
            this.videos.clear();
            this.videos.addAll(videos);
            creationIdMap.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input leaves the current list and map untouched. Otherwise both are rebuilt
     * from the new items.
     */
    public void replaceVideos(List<ProfileInfo> videos) {
        if (this.videos == null) return;
        if (videos == null) return;
        if (videos.isEmpty()) return;
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
        if(creationIdMap!=null) {
            creationIdMap.clear();
            for (int i = 0; i < videos.size(); i++) {
                creationIdMap.put(videos.get(i).getCreationId(), videos.get(i).getCreationId());
            }
        }
    }

    public Map<String, String> getCreationIdMap(){
        return this.creationIdMap;
    }



    /**
     * Returns the live backing list, so changes made by a caller bypass notifyDataSetChanged.
     */
    public List<ProfileInfo> getVideos() {
        return videos;
    }

    public boolean isEmpty() {
        return videos.size() == 0;
    }

    /**
     * Always refreshes the view, even when the list is already empty.
     */
    public void clearAllVideos() {
        videos.clear();
        creationIdMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(PersonVideoViewHolder holder) {
        super.onViewRecycled(holder);
        GlideUtil.clear(holder.coverImage);
        holder.coverImage.setImageDrawable(null);

        if(pinGuideView != null && ((ViewGroup)holder.videoGrid).indexOfChild(pinGuideView) != -1 ){
            ((ViewGroup)holder.videoGrid).removeView(pinGuideView);
        }
    }

    /**
     * List.remove matches by equals against the ProfileInfo items, and the map key is the vid. Any
     * exception is swallowed.
     */
    public void removeVideo(AfVideoInfo currentVideo) {
        try{
            videos.remove(currentVideo);
            creationIdMap.remove(currentVideo.vid);
            notifyDataSetChanged();

        }catch (Exception e){}
    }

    /**
     * Same as clearAllVideos, but it skips the refresh when the list is already empty.
     */
    public void clearVideosIfAny() {
        if (videos.size() == 0) return;
        videos.clear();
        creationIdMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }


    /**
     * firstFlag, indexLayout and indexText stay null until their ViewStubs are inflated on the
     * first show.
     */
    static class PersonVideoViewHolder extends RecyclerView.ViewHolder {
        View videoGrid;
        MyImageView coverImage;
        TextView likeCount, viewCount;
        RelativeLayout textInfoLayout;
        FlagView pinFlag, firstFlag;
        LinearLayout indexLayout;
        ImageView visibilityImage;
        TextView indexText;

        public PersonVideoViewHolder(View itemView) {
            super(itemView);
            videoGrid = itemView.findViewById(R.id.video_grid);
            coverImage = itemView.findViewById(R.id.video_image);
            likeCount = itemView.findViewById(R.id.tv_person_like);
            viewCount = itemView.findViewById(R.id.tv_person_view);
            textInfoLayout = itemView.findViewById(R.id.video_text_info_layout);
            pinFlag = itemView.findViewById(R.id.view_item_pin_image);
            visibilityImage = itemView.findViewById(R.id.person_video_visibility_image);
        }

        /**
         * A ViewStub can be inflated only once, so inflation happens on the first show while
         * firstFlag is null. Later calls only toggle visibility, and a holder that was never shown
         * the flag does nothing when asked to hide it.
         */
        void showFlag(int textId, boolean show) {
            if (show) {
                if (firstFlag == null) {
                    ViewStub flagStub = itemView.findViewById(R.id.video_item_flag_stub);
                    flagStub.inflate();
                    firstFlag = itemView.findViewById(R.id.iv_music_frist);
                }
            }

            if (firstFlag != null) {
                if (show) {
                    firstFlag.setVisibility(View.VISIBLE);
                    firstFlag.setText(textId);
                } else {
                    firstFlag.setVisibility(View.GONE);
                }
            }

        }

        /**
         * The badge and the like and view counts are mutually exclusive: showing the badge hides
         * both counts, and hiding it shows them again.
         */
        void showIndex(int index, boolean show) {
            if (show) {
                if (indexLayout == null) {
                    ViewStub flagStub = itemView.findViewById(R.id.ll_index_stub);
                    flagStub.inflate();
                    indexLayout = itemView.findViewById(R.id.ll_index);
                    indexText = itemView.findViewById(R.id.tv_index);
                }
            }

            if (indexLayout != null) {
                if (show) {
                    indexLayout.setVisibility(View.VISIBLE);
                    indexText.setText(String.valueOf(index));
                    likeCount.setVisibility(View.GONE);
                    viewCount.setVisibility(View.GONE);
                } else {
                    indexLayout.setVisibility(View.GONE);
                    likeCount.setVisibility(View.VISIBLE);
                    viewCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Receives the item and its bind-time position; fired from notifyItemLongClick.
     */
    public interface  OnItemLongClickListener{
         void onItemLongClick(ProfileInfo currentVideo, int position) ;
    }
}
