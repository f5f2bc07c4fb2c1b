/*
 * Shows a grid of video thumbnails in a RecyclerView and turns a tap into a launch of
 * PlayVideoListActivity, passing the list, its playable ids and the paging context. Callers
 * configure it through the setters, feed pages with appendVideos and reset it with clearAll;
 * hasMore is passed along to the player. bindVideo prefers a CacheManager copy of each item, and
 * getVideoIds fills that cache with every playable item whenever a tap builds the player intent. A
 * single pin-guide overlay view is built lazily, moved between item cards, and detached when
 * holders are recycled or UserPreferences records the guide as shown.
 */
package com.talriza.chat.profile.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.me.person.draft.VideoUploadActivity;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.customview.FlagView;
import com.talriza.chat.ui.customview.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder and onViewRecycled cast every holder
 * to VideoViewHolder, the only holder type onCreateViewHolder creates.
 */
public class VideoGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private String source;
    /**
     * Backing list in display order: adapter positions index straight into it, and a tap hands the
     * whole list to the player service.
     */
    private List<AfVideoInfo> videoList = new ArrayList();
    /**
     * Maps each appended vid to itself, acting as a set of the ids already loaded; clearAll
     * empties it together with the list.
     */
    Map<String, String> idMap = new HashMap<>();
    private boolean hasMore = true;
    private String userId = "";
    private String activityId = "";
    private String musicId = "";
    private boolean pinEnabled = false;
    /**
     * Chooses the badge and reporting branch: 0, 1 and 2 each have their own case in bindVideo and
     * the click handler, and the default -1 takes the generic branch.
     */
    private int fromType = -1;
    private boolean fromMe = false;
    private boolean showIndexes = false;
    private String fromActivity = "";
    private boolean fromMusic = false;
    private boolean fromDuet = false;
    /**
     * The item treated as selected; isSelected compares against it by identity, and a selected
     * item opens VideoUploadActivity instead of the player.
     */
    private AfVideoInfo selectedVideo = null;
    /**
     * The single pin-guide overlay shared by all holders; null until createPinGuideView builds it,
     * and set back to null once removePinGuide detaches it.
     */
    private View pinGuideView;

    private ItemLongClickListener longClickListener;

    /**
     * Optional gate checked first on every thumbnail tap; when it intercepts, the tap does nothing
     * else.
     */
    private ClickFilter clickInterceptor;

    /**
     * source must be non-null, because isPersonVideoPage and the order_type extra both call equals
     * on it.
     */
    public VideoGridAdapter(Context context, String source, ClickFilter clickInterceptor) {
        this.context = context;
        this.source = source;
        this.clickInterceptor = clickInterceptor;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }

    public void setFromMusic(boolean fromMusic) {
        this.fromMusic = fromMusic;
    }

    public void setFromDuet(boolean fromDuet){
        this.fromDuet = fromDuet;
    }

    public void setShowIndexes(boolean showIndexes) {
        this.showIndexes = showIndexes;
    }

    /**
     * Shifts the pin-guide slot: when the item at index 0 is the selected one, the guide goes at
     * position 4 instead of 3.
     */
    private boolean isFirstVideoSelected() {
        if (videoList.size() == 0) {
            return false;
        }
        return isSelected(videoList.get(0));
    }

    /**
     * Two empty vids match even for different objects, an empty vid on only one side never
     * matches, and non-empty vids match only by reference, so an equal vid held by another object
     * returns false; with no selectedVideo nothing is selected.
     */
    private boolean isSelected(AfVideoInfo video) {
        if (selectedVideo != null) {
            if (TextUtils.isEmpty(selectedVideo.vid) && TextUtils.isEmpty(video.vid)) {
                return true;
            } else if (TextUtils.isEmpty(selectedVideo.vid)) {
                return false;
            } else if (TextUtils.isEmpty(video.vid)) {
                return false;
            } else if (video == selectedVideo) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Both view types use the same layout, so the type argument is ignored.
     */
    public VideoViewHolder createVideoViewHolder(ViewGroup viewGroup, int type) {
        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.person_video_item, viewGroup, false);
        // Inflating with attachToRoot false normally leaves the view without a parent; this
        // removal only guards against a view that is already attached.
        if (convertView.getParent() != null) {
            viewGroup.removeView(convertView);
        }
        return new VideoViewHolder(convertView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createVideoViewHolder(viewGroup, type);
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions defer to the base adapter instead of reading the list.
        if (position < 0 || position >= videoList.size()) {
            return super.getItemViewType(position);
        }
        try {
            AfVideoInfo video = videoList.get(position);
            if (isSelected(video)) {
                // Type 1 marks the selected item and 0 any other item; onCreateViewHolder builds
                // the same holder for both.
                return 1;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        bindVideo(holder, position);
    }

    private AfVideoInfo getVideoInfo(int position) {
        AfVideoInfo video = videoList.get(position);
        // A cached copy with the same vid, placed there by getVideoIds on an earlier tap, wins
        // over the list entry.
        AfVideoInfo cached = CacheManager.getInstance().getVideoInfo(video.vid);
        if (cached != null) {
            return cached;
        }
        return video;
    }

    public void bindVideo(VideoViewHolder holder, int position) {
        AfVideoInfo video = getVideoInfo(position);

        // For drafts and for the selected item, the draft overlay replaces the info bar.
        holder.setDraftVisible(video.isDraftVideo() || isSelected(video));
        if (isSelected(video)) {
            // The selected item shows the latest local picture from UploadVideoManager rather than
            // its remote cover.
            GlideUtil.loadQuick(holder.image, UploadVideoManager.getInstance().getLatestPicFile(), R.color.color_2e324b);
        } else {
            GlideUtil.loadQuick(holder.image, video.popular_picture_url, R.color.color_2e324b);
        }

        // Example for fromType 0 with showIndexes true: positions 0, 1 and 2 show badges 1, 2 and
        // 3 and hide their counts; with showIndexes false, only position 0 gets the demo flag.
        if (fromType == 0) {
            holder.setMusicFlag(R.string.video_activity_demo, position == 0 && !showIndexes);
            holder.setIndexVisible(position + 1, position < 3 && showIndexes);
            holder.likeText.setText(CommonUtils.formatCount(video.likecount));
            holder.viewText.setText(CommonUtils.formatCount(video.viewcount));
        } else if (fromType == 1) {
            // The flag marks the item whose vid equals musicId; vid must be non-null here because
            // equals is called on it.
            holder.setMusicFlag(R.string.video_first_music, video.vid.equals(musicId));
            holder.setIndexVisible(0, false);
            holder.likeText.setText(CommonUtils.formatCount(video.likecount));
            holder.viewText.setText(CommonUtils.formatCount(video.viewcount));
        } else if (fromType == 2) {
            holder.setMusicFlag(R.string.video_duet_origin, video.vid.equals(musicId));
            holder.setIndexVisible(0, false);
            holder.likeText.setText(CommonUtils.formatCount(video.likecount));
            holder.viewText.setText(CommonUtils.formatCount(video.viewcount));
        } else {
            holder.setIndexVisible(0, false);
            holder.likeText.setText(CommonUtils.formatCount(video.likecount));
            holder.viewText.setText(CommonUtils.formatCount(video.viewcount));
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interceptor is consulted before anything else, so an intercepted tap neither
                // opens a screen nor reports an event.
                if (clickInterceptor != null && clickInterceptor.shouldIntercept(view)) {
                    return;
                }
                if (isSelected(video)) {
                    Intent intent = new Intent(context, VideoUploadActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else {
                    String vid = video.vid;
                    if (fromType == 0) {
                        // The cast throws when the context is a different activity; the catch
                        // swallows that so the tap still goes on.
                        try {
                            ((InvestDetailActivity) context).showUpdated();
                        } catch (Exception e) {
                            //ignore
                        }
                    } else if (fromType == 1) {
                        try {
                            ((MusicCollectActivity) context).showUpdated();
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                    // The reported ids depend on the host: for fromType 0 the owner is the
                    // invest_id, for fromType 2 it is the duet source vid, and each falls back to
                    // a String the activity returns when the video lacks the value.
                    if (context instanceof InvestDetailActivity) {
                        String itemId = null;
                        String ownerId = null;
                        String approvalVid = null;
                        if (fromType == 0) {
                            ownerId = video.invest_id;
                            if (TextUtils.isEmpty(ownerId)) {
                                ownerId = ((InvestDetailActivity) context).showNetworkError();
                            }
                        } else if (fromType == 2) {
                            approvalVid = video.mDuetViedoinfo == null ? "" : video.mDuetViedoinfo.vid;
                            if (TextUtils.isEmpty(approvalVid)) {
                                approvalVid = ((InvestDetailActivity) context).showOtherError();
                            }
                        }
                        // itemId stays null in this branch; only the music host reports one.
                        EventReporter.reportDetailedEventSimple(100147, ownerId, itemId, approvalVid, vid);
                    } else if (context instanceof MusicCollectActivity) {
                        // Example: a video with no music_detail yields an empty id, so the value
                        // from the activity's showNetworkError() is reported instead.
                        String itemId = video.music_detail == null ? "" : video.music_detail.music_id;
                        itemId = TextUtils.isEmpty(itemId) ? ((MusicCollectActivity) context).showNetworkError() : itemId;
                        EventReporter.reportDetailedEventSimple(100147, null, itemId, null, vid);
                    }
                    // The service receives the full list, drafts included, while the intent
                    // carries only the playable ids.
                    IProfileInfoService infoService = (IProfileInfoService) ARouter.getInstance().build("/recommend/profileinfo_manager").navigation();
                    infoService.initVideoInfoList(videoList);
                    Intent intent = new Intent(context, PlayVideoListActivity.class);
                    intent.putExtra("resource_creation", video);
                    // getVideoIds also caches every listed video in CacheManager, so later binds
                    // read those cached copies.
                    intent.putStringArrayListExtra("resource_creation_list", getVideoIds());
                    intent.putExtra("resourecefromme", fromMe);
                    intent.putExtra("resourecefrommusic", fromMusic);
                    intent.putExtra("resourecefromactivity", fromActivity);
                    intent.putExtra("resourecefromduet", fromDuet);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("has_more_videoS", hasMore());
                    intent.putExtra("source_for_videos", source);
                    intent.putExtra("user_id_for_videos", userId);
                    intent.putExtra("activity_id_for_videos", activityId);
                    intent.putExtra("id_for_videos_type", fromType);
                    intent.putExtra("source_video_enum", VideoSourceEnum.COLLECT);
                    // Order type is 1 only for the HottestFragment source; every other source
                    // sends 2.
                    intent.putExtra("order_type", source.equals("HottestFragment")? 1 : 2);
                    context.startActivity(intent);
                }
            }
        });

        // Once the guide is recorded as shown, binding a holder detaches the overlay if it sits in
        // that holder's card.
        if (pinGuideView != null && UserPreferences.getInstance().isPinToTopGuideShown()) {
            removePinGuide(holder.gridView);
        }
        boolean firstVideoSelected = isFirstVideoSelected();
        // Position 3 is the fourth item; when the first item is the selected one the slot moves to
        // 4, so the guide still lands on the fourth real video.
        if (isPinMode() && ((firstVideoSelected && position == 4) ||
                (!firstVideoSelected && position == 3))) {
            // The flag is updated before showing: a list that cannot fill four slots marks the
            // guide as shown, and showPinGuide then removes the overlay instead of adding it.
            updatePinGuideFlag();
            showPinGuide(holder.gridView);
        }
        if (isPersonVideoPage()) {
            // The pin and secret flags read the list entry itself, not the cached copy used above.
            AfVideoInfo videoInfo = videoList.get(position);
            holder.pinFlag.setVisibility(
                    videoInfo.isPined() ? View.VISIBLE : View.GONE);
            holder.pinFlag.setText(R.string.me_activity_video_pinned);
            if (isPinMode()) {
                if (!isSelected(video)) {
                    // Long-press is wired only in pin mode, and never for the selected item.
                    holder.image.setOnLongClickListener(v -> onItemLongClick(videoInfo, position, v));
                }
            }
            if (videoInfo.isSecretVideo()) {
                holder.visibilityImage.setVisibility(View.VISIBLE);
            } else {
                holder.visibilityImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returning true consumes the long press so the tap listener does not also fire; with no
     * listener set, the long press does nothing else.
     */
    private boolean onItemLongClick(AfVideoInfo video, int position, View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(video, position);
        }
        return true;
    }

    private void updatePinGuideFlag() {
        // Lists shorter than four return without touching the preference.
        if (videoList == null || videoList.size() < 4) {
            return;
        }
        int count = 0;
        // Counts non-null, non-draft videos that come before the first pinned one, stopping at
        // four. Example: [v1, draft, v2, pinned, v3, v4] counts 2, so the guide is marked as
        // shown.
        for (int i = 0; i < videoList.size(); i++) {
            AfVideoInfo videoInfo = videoList.get(i);
            if (videoInfo == null) {
                continue;
            }
            if (videoInfo.isPined()) {
                break;
            }
            if (videoInfo.isDraftVideo()) {
                continue;
            }
            count++;
            if (count == 4) {
                break;
            }
        }
        if (count < 4) {
            UserPreferences.getInstance().setPinToTopGuideShown(true);
        }
    }

    private void showPinGuide(View v) {
        // A guide already recorded as shown is removed from this card rather than added.
        if (UserPreferences.getInstance().isPinToTopGuideShown()) {
            removePinGuide(v);
            return;
        }
        View pinGuide = createPinGuideView();
        // Only a CardView item root receives the overlay; any other root leaves it unattached.
        if (v instanceof CardView) {
            ViewGroup parent = (ViewGroup) v;
            int indexOfChild = parent.indexOfChild(pinGuide);
            if (indexOfChild != -1) {
                return;
            }
            // A view can have only one parent, so the shared overlay is detached from the card it
            // last sat in before being added here.
            if (pinGuide.getParent() != null && pinGuide.getParent() instanceof ViewGroup) {
                ((ViewGroup) pinGuide.getParent()).removeView(pinGuide);
            }
            parent.addView(pinGuide);
        }
    }

    private void removePinGuide(View v) {
        // pinGuideView is nulled only when it is found in this parent; if it sits in another card
        // the reference stays set.
        if (pinGuideView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) v;
        int indexOfChild = parent.indexOfChild(pinGuideView);
        if (indexOfChild != -1) {
            parent.removeView(pinGuideView);
            pinGuideView = null;
        }
    }

    private View createPinGuideView() {
        // Returns the existing overlay, so all cards share one instance.
        if (pinGuideView != null) {
            return pinGuideView;
        }
        // Inflating with a null root applies no layout params, so full-size params are set
        // explicitly right after.
        pinGuideView = LayoutInflater.from(context).inflate(R.layout.layout_pin_to_top_guide, null);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pinGuideView.setLayoutParams(layoutParams);
        LottieAnimationView animationView = pinGuideView.findViewById(R.id.pin_to_top_anim_view);
        // Tells Lottie which asset folder holds the animation's images.
        animationView.setImageAssetsFolder("pin_to_top/");
        return pinGuideView;
    }

    /**
     * The pin guide and long-press handling in bindVideo are gated on this value.
     */
    private boolean isPinMode() {
        return false;
    }

    private boolean isPersonVideoPage() {
        // Pin flags, long-press and the secret-video icon apply only for these two source values.
        return source.equals("PersonVideo") || source.equals("PersonVideoMain");
    }

    private ArrayList<String> getVideoIds() {
        ArrayList<String> vids = new ArrayList<>();
        for (AfVideoInfo video : videoList) {
            // Drafts and the selected item are left out of the player's id list.
            if (video.isDraftVideo() || isSelected(video)) {
                continue;
            }
            vids.add(video.vid);
            CacheManager.getInstance().addVideoInfo(video);
        }
        return vids;
    }

    /**
     * Appends without removing duplicates, then announces just the new items as inserted at the
     * end.
     */
    public void appendVideos(List<AfVideoInfo> videoList) {
        // Guards the field itself; a null or empty argument is skipped below without any
        // notification.
        if (this.videoList == null) {
            return;
        }

        if (videoList != null) {
            if (!videoList.isEmpty()) {
                this.videoList.addAll(videoList);
                // The inserted range starts at the old size: with 10 items and 5 new ones, this
                // announces positions 10 to 14.
                notifyItemRangeInserted(this.videoList.size() - videoList.size(), videoList.size());
                for (int i = 0; i < videoList.size(); i++) {
                    // Duplicate vids collapse to one map key, even though the list keeps both
                    // copies.
                    idMap.put(videoList.get(i).vid, videoList.get(i).vid);
                }
            }
        }
    }

    public Map<String, String> getIdMap() {
        return idMap;
    }

    public boolean isEmpty() {
        return videoList.size() == 0;
    }

    public void clearAll() {
        videoList.clear();
        idMap.clear();
        // A full data-set change is needed because every position has been removed.
        notifyDataSetChanged();
    }

    public void recycleViewHolder(VideoViewHolder videoViewHolder) {
        super.onViewRecycled(videoViewHolder);
        // Cancels any pending image load and clears the drawable, so a reused holder never shows
        // the previous thumbnail.
        GlideUtil.clear(videoViewHolder.image);
        videoViewHolder.image.setImageDrawable(null);

        // Detaches the shared overlay from a recycled card but keeps the reference, so
        // showPinGuide can attach it to another card.
        if (pinGuideView != null) {
            int index = ((ViewGroup) videoViewHolder.gridView).indexOfChild(pinGuideView);
            if (index != -1) {
                ((ViewGroup) videoViewHolder.gridView).removeView(pinGuideView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return videoList != null ? videoList.size() : 0;
    }

    /**
     * Receives the long-pressed video together with its adapter position.
     */
    public interface ItemLongClickListener {
        void onItemLongClick(AfVideoInfo videoInfo, int position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        VideoViewHolder personVideoViewHolder = (VideoViewHolder) holder;
        this.recycleViewHolder(personVideoViewHolder);
    }

    /**
     * Views behind ViewStubs (music flag, draft layout and index badge) are inflated on first need
     * and cached in fields; until then those fields stay null.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        View gridView;
        MyImageView image;
        TextView viewText;
        TextView likeText;
        LinearLayout indexLayout;
        RelativeLayout infoLayout;
        TextView indexText;
        FlagView musicFlag;
        RelativeLayout draftLayout;
        FlagView pinFlag;
        ImageView visibilityImage;

        /**
         * Looks up only the views that are always present; the stub-backed fields are filled in by
         * the setters below.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            gridView = itemView.findViewById(R.id.video_grid);
            image = itemView.findViewById(R.id.video_image);
            likeText = itemView.findViewById(R.id.tv_person_like);
            viewText = itemView.findViewById(R.id.tv_person_view);
            infoLayout = itemView.findViewById(R.id.video_text_info_layout);
            pinFlag = itemView.findViewById(R.id.view_item_pin_image);
            visibilityImage = itemView.findViewById(R.id.person_video_visibility_image);
        }

        void setMusicFlag(int resId, boolean visible) {
            // A ViewStub can be inflated only once and then leaves the hierarchy, so the cached
            // field, not the stub, decides whether to inflate.
            if (visible && musicFlag == null) {
                ((ViewStub) itemView.findViewById(R.id.video_item_flag_stub)).inflate();
                musicFlag = itemView.findViewById(R.id.iv_music_frist);
            }
            // A hide request that comes before the flag was ever inflated leaves the stub
            // untouched.
            if (musicFlag != null) {
                if (visible) {
                    musicFlag.setVisibility(View.VISIBLE);
                    musicFlag.setText(resId);
                } else {
                    musicFlag.setVisibility(View.GONE);
                }
            }
        }

        void setDraftVisible(boolean visible) {
            // Inflation happens only on the first visible request; a hide request before that
            // changes only the info bar.
            if (visible && draftLayout == null) {
                ((ViewStub) itemView.findViewById(R.id.video_draft_layout_stub)).inflate();
                draftLayout = itemView.findViewById(R.id.video_draft_layout);
            }
            if (draftLayout != null) {
                draftLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            if (infoLayout != null) {
                // The draft overlay and the info bar are always toggled in opposite directions.
                infoLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }

        void setIndexVisible(int index, boolean visible) {
            // On the first visible request, inflates the index stub and caches both its layout and
            // its text view.
            if (visible && indexLayout == null) {
                ((ViewStub) itemView.findViewById(R.id.ll_index_stub)).inflate();
                indexLayout = itemView.findViewById(R.id.ll_index);
                indexText = itemView.findViewById(R.id.tv_index);
            }
            if (indexLayout != null) {
                if (visible) {
                    indexLayout.setVisibility(View.VISIBLE);
                    indexText.setText(String.valueOf(index));
                    // While the index badge is shown, it replaces the like and view counts.
                    likeText.setVisibility(View.GONE);
                    viewText.setVisibility(View.GONE);
                } else {
                    // Counts are restored only if the badge was inflated before; otherwise their
                    // visibility is left untouched.
                    indexLayout.setVisibility(View.GONE);
                    likeText.setVisibility(View.VISIBLE);
                    viewText.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
