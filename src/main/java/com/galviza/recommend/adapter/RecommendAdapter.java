package com.galviza.recommend.adapter;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.imageview.ShapeableImageView;
import com.lannetro.status.R;
import com.galviza.recommend.utils.RecommendSharePreferencesUtil;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.util.DensityUtil2;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.glide.GlideWith;
import com.talriza.chat.glide.ImageLoader;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one list of profiles per tab key and shows only the list for mTabId; the list-changing
 * methods also switch mTabId to their key.
 */
public final class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {
    private final String TAG = "RecommendAdapter";
    private int mTabId;
    /**
     * Set once the guide stub has been inflated in any holder; shared across all holders of this
     * adapter.
     */
    private boolean isInflated;


    public interface OnItemClickListener {
        void onItemClick(ProfileInfo profileInfo, View view);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;
        private final ShapeableImageView ivImage;
        private final ImageView ivAvatar;
        private final ConstraintLayout root;
        private final ImageView ivMediaType;
        private final TextView tvLikeCount;
        private final TextView tvFollow;
        private final ViewStub clickViewStub;
        private final TextView tvDuration;
        private LottieAnimationView animClick;
        private LinearLayout clickAnimContainer;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            ivImage = view.findViewById(R.id.iv_recommend);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            root = view.findViewById(R.id.root);
            ivMediaType = view.findViewById(R.id.iv_media_type);
            tvLikeCount = view.findViewById(R.id.tv_like_count);
            tvFollow = view.findViewById(R.id.tv_follow);
            clickViewStub = view.findViewById(R.id.click_video_stub);
            tvDuration = view.findViewById(R.id.tv_duration);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + tvName.getText() + "'";
        }

        public final TextView getTvName() {
            return tvName;
        }

        public final ShapeableImageView getIvImage() {
            return ivImage;
        }

        public final ImageView getIvAvatar() {
            return ivAvatar;
        }

        public final ConstraintLayout getRoot() {
            return root;
        }

        public final ImageView getIvMediaType() {
            return ivMediaType;
        }

        public final TextView getTvLikeCount() {
            return tvLikeCount;
        }

        public final TextView getTvFollow() {
            return tvFollow;
        }

        public final ViewStub getClickViewStub() {
            return clickViewStub;
        }

        public final TextView getTvDuration() {
            return tvDuration;
        }

        public final LottieAnimationView getAnimClick() {
            return animClick;
        }

        public final void setAnimClick(LottieAnimationView l) {
            animClick = l;
        }

        public final LinearLayout getClickAnimContainer() {
            return clickAnimContainer;
        }

        public final void setClickAnimContainer(LinearLayout l) {
            clickAnimContainer = l;
        }


    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ViewHolder, int)
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_recommend_item, parent, false);
        return new ViewHolder(view);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Insertion-ordered map from tab key to that tab's items; a key may be present with an empty
     * list.
     */
    private Map<Integer, List<ProfileInfo>> mMap = new LinkedHashMap<>();

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param pos    The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        // A missing list or an out-of-range position leaves the holder as it was instead of
        // throwing.
        List<ProfileInfo> list = mMap.get(mTabId);
        if (list == null) {
            return;
        }
        if (pos >= list.size()) {
            return;
        }
        ProfileInfo profileInfo = list.get(pos);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.getIvImage().getLayoutParams();
        // Each column is half the screen wide, so heights scale from this width.
        int ww = DensityUtil2.getScreenWidth() / 2;

        if (layoutParams != null) {
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        }
        // Covers taller than 3:4 are capped at 4:3 of the column width, e.g. width 540 gives
        // height 720. The width is divided by 3 first, so integer rounding applies: 1000 / 3 * 4 =
        // 1332.
        if (profileInfo.getCoverPicHeight() > profileInfo.getCoverPicWidth() / 3 * 4) {
            if (layoutParams != null) {
                layoutParams.height = ww * 4 / 3;
            }
        } else if (profileInfo.getCoverPicWidth() > 0) {
            if (layoutParams != null) {
                layoutParams.height = ww * profileInfo.getCoverPicHeight() / profileInfo.getCoverPicWidth();
            }
        } else if (layoutParams != null) {
            // An unknown width gives a square cell.
            layoutParams.height = ww;
        }
        holder.getIvImage().setLayoutParams(layoutParams);
        // The guide stub gets the same size as the image so the overlay covers it.
        holder.getClickViewStub().setLayoutParams(layoutParams);
        StaggeredGridLayoutManager.LayoutParams rootLayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.getRoot().getLayoutParams();
        if (rootLayoutParams != null) {
            // Only the first two positions, the top row of a two-column grid, get an 8dp top
            // margin.
            rootLayoutParams.topMargin = DeviceUtils.dipToPx(holder.getRoot().getContext(), pos == 0 || pos == 1 ? 8 : 0);
        }
        holder.getRoot().setLayoutParams(rootLayoutParams);

        final String coverUrl = profileInfo.getCoverPicUrl();
        // Start time for the cover-load statistics event sent by either listener callback.
        final long loadBeginTime = System.currentTimeMillis();
        if (coverUrl != null) {
            GlideWith.with(holder.getIvImage().getContext())
                    .load(coverUrl)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            addCoverLoadEvent(loadBeginTime, coverUrl, "success");
                            // Returning false lets Glide go on and set the image or the error
                            // drawable itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            addCoverLoadEvent(loadBeginTime, coverUrl, "failed");
                            return false;
                        }
                    })
                    .into(holder.getIvImage());
        }
        holder.getTvName().setText(
                profileInfo.getUser() != null ? profileInfo.getUser().getName() : null);
        Drawable default_avatar = ContextCompat.getDrawable(holder.getIvAvatar().getContext(), R.drawable.icon_default_avatar);
        ImageLoader.loadImage(holder.getIvAvatar(),
                (profileInfo.getUser() != null ? profileInfo.getUser().getAvatar() : null), true,
                0, default_avatar, null);
        // The captured pos and list are those bound now; onItemClick checks the range again before
        // using them.
        holder.getRoot().setOnClickListener(v -> onItemClick(holder, pos, v, list));
        // Creation type 1 is shown as a picture without a duration; any other type is shown as a
        // video.
        if (profileInfo.getCreationType() == 1) {
            holder.getTvDuration().setVisibility(View.GONE);
            if (coverUrl != null && kotlin.text.StringsKt.endsWith(coverUrl, ".gif", false)) {
                holder.getIvMediaType().setImageResource(R.mipmap.ic_gif);
                holder.getIvMediaType().setVisibility(View.VISIBLE);
            } else if (profileInfo.getPicList() != null && profileInfo.getPicList().size() > 1) {
                holder.getIvMediaType().setImageResource(R.mipmap.status_photo);
                holder.getIvMediaType().setVisibility(View.VISIBLE);
            } else {
                holder.getIvMediaType().setVisibility(View.GONE);
            }
        } else {
            holder.getIvMediaType().setVisibility(View.VISIBLE);
            holder.getIvMediaType().setImageResource(R.mipmap.status_video);
            holder.getTvDuration().setVisibility(View.VISIBLE);
            ProfileInfo.VideoProfile videoInfo = profileInfo.getVideo();
            if (videoInfo != null) {
                DeviceUtils.setDurationText(holder.getTvDuration(), (int) videoInfo.getDuration());
            }
        }

        holder.getTvLikeCount().setText(NetworkUtils.formatCount(profileInfo.getLikes()));
        ProfileInfo.UserProfile userInfo = profileInfo.getUser();
        if (userInfo != null && userInfo.isFollowed()) {
            //关注
            holder.getTvFollow().setVisibility(View.VISIBLE);
        } else {
            //未关注
            holder.getTvFollow().setVisibility(View.GONE);
        }
        // The click guide appears only on position 0 and only until the flag says it has been
        // shown.
        if (!RecommendSharePreferencesUtil.INSTANCE.isShowClickGuide() && pos == 0) {
            holder.getClickViewStub().setOnInflateListener((stub, inflated) -> {
                isInflated = true;
            });
            // A ViewStub can be inflated only once, so after that the inflated views are looked up
            // in the holder's root instead.
            if (!isInflated) {
                View root = holder.getClickViewStub().inflate();
                holder.setAnimClick(root.findViewById(R.id.anim_click));
                holder.setClickAnimContainer(root.findViewById(R.id.click_anim_ll));
            } else {
                holder.getClickViewStub().setVisibility(View.VISIBLE);
                holder.setClickAnimContainer(holder.getRoot().findViewById(R.id.click_anim_ll));
                holder.setAnimClick(holder.getRoot().findViewById(R.id.anim_click));
            }
            if (holder.getClickAnimContainer() != null)
                holder.getClickAnimContainer().setVisibility(View.VISIBLE);
            if (holder.getAnimClick() != null) {
                holder.getAnimClick().playAnimation();
            }
            if (holder.getAnimClick() != null) {
                holder.getAnimClick().setOnClickListener(v -> onItemClick(holder, pos, v, list));
            }
        } else {
            holder.getClickViewStub().setVisibility(View.GONE);
            if (holder.getClickAnimContainer() != null)
                holder.getClickAnimContainer().setVisibility(View.GONE);
        }
    }

    private void onItemClick(ViewHolder holder, int pos, View v, List<ProfileInfo> list) {
        // A visible guide is hidden and its animation stopped before the click is passed on.
        if (holder.getClickAnimContainer() != null && holder.getClickAnimContainer().getVisibility() == View.VISIBLE) {
            holder.getClickViewStub().setVisibility(View.GONE);
            if (holder.getAnimClick() != null) {
                holder.getAnimClick().cancelAnimation();
            }
            if (holder.getAnimClick() != null) {
                holder.getAnimClick().removeAllAnimatorListeners();
            }
            if (holder.getClickAnimContainer() != null) {
                holder.getClickAnimContainer().setVisibility(View.GONE);
            }
        }
        // Any item click marks the guide as seen, so it is not shown again.
        RecommendSharePreferencesUtil.INSTANCE.setShowClickGuide();
        if (pos < list.size() && pos >= 0) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(list.get(pos), v);
            }
        }
    }

    /**
     * Reports how long one cover took to load, with its URL and result.
     */
    private void addCoverLoadEvent(long loadBeginTime, String coverUrl, String result) {
        long loadEndTime = System.currentTimeMillis();
        StatisticsEvent event = new StatisticsEvent();
        event.setEventName("skill_foryoulist_cover_load_time");
        HashMap<String, String> param = new HashMap<>();
        param.put("cover_url", coverUrl);
        param.put("cover_load_begin_timestamp", "" + loadBeginTime);
        param.put("cover_load_end_timestamp", "" + loadEndTime);
        // For example, begin 1000 and end 1250 report a duration of 250.
        param.put("duration", "" + (loadEndTime - loadBeginTime));
        param.put("result", result);
        event.setEventParams(param);
        StatisticsSdk.INSTANCE.add(event);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {

        if (mMap.containsKey(mTabId)) {
            List<ProfileInfo> list = mMap.get(mTabId);
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * get datas from map
     *
     * @param key key for get
     * @return list
     */
    public final List<ProfileInfo> getDatas(int key) {
        if (mMap.containsKey(key)) {
            return mMap.get(key);
        } else {
            return null;
        }
    }

    /**
     * Returns one id per item in list order, using an empty string for null ids; an unknown key
     * gives an empty list.
     */
    public final List<String> getCreateIds(int key) {
        List<String> list = new ArrayList<String>();
        if (mMap.containsKey(key)) {
            List<ProfileInfo> temp = mMap.get(key);
            if (temp != null) {
                for (ProfileInfo p : temp) {
                    list.add(p.getCreationId() != null ? p.getCreationId() : "");
                }
            }
        }
        return list;
    }

    /**
     * An absent key or a null list counts as empty.
     */
    public final boolean isEmpty(int key) {
        if (mMap.containsKey(key)) {
            List<ProfileInfo> list = mMap.get(key);
            if (list != null) {
                return list.isEmpty();
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * add all datas -> replace all datas
     *
     * @param key      key for save datas
     * @param datas    datas set
     */
    public final void refresh(int key, List<ProfileInfo> datas) {
        // A null list changes nothing, not even the current tab.
        if (datas == null) {
            return;
        }
        mTabId = key;
        if (mMap.containsKey(key) && mMap.get(key) != null) {
            int size = mMap.get(key) != null ? mMap.get(key).size() : 0;
            List<ProfileInfo> list = mMap.get(key);
            if (list != null && size > 0) {
                list.clear();
                // The removal is signalled before the list is filled again.
                notifyItemRangeRemoved(0, size);
            }
        } else {
            mMap.put(key, new ArrayList<ProfileInfo>());
        }
        for (ProfileInfo profileInfo : datas) {
            // Items whose creation id is already in the list are skipped; items with a null id are
            // always added.
            if (!isContained(profileInfo.getCreationId(), mMap.get(key))) {
                List<ProfileInfo> list = mMap.get(key);
                if (list != null) {
                    list.add(profileInfo);
                }
            }
        }
        notifyDataSetChanged();
    }

    public final void refresh(int key, AfVideoInfo videoInfo) {
        changeDatas(key);
        if (videoInfo != null && mMap.containsKey(key)) {
            List<ProfileInfo> profileInfoList = mMap.get(key);
            if (profileInfoList != null) {
                for (int i = 0; i < profileInfoList.size(); i++) {
                    // Every item with a matching id gets the new like count, narrowed to int.
                    if (kotlin.text.StringsKt.equals(profileInfoList.get(i).getCreationId(), videoInfo.vid, false)) {
                        profileInfoList.get(i).setLikes((int) videoInfo.getLikeCount());
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Copies counters from cached videos onto matching items; only the first match for each video
     * is updated.
     */
    public final void refreshFromCache(int key, List<? extends AfVideoInfo> videoInfoList) {
        mTabId = key;
        if (mMap.containsKey(key)) {
            List<ProfileInfo> profileInfoList = mMap.get(key);
            if (profileInfoList == null) {
                // This replacement list is not stored, so the loop below has nothing to update.
                profileInfoList = new ArrayList<ProfileInfo>();
            }
            for (AfVideoInfo videoInfo : videoInfoList) {
                for (ProfileInfo profileInfo : profileInfoList) {
                    // Items whose id does not equal the video's vid are skipped.
                    if (!Intrinsics.areEqual(videoInfo.vid, profileInfo.getCreationId())) {
                        continue;
                    }
                    profileInfo.setLikes((int) videoInfo.likecount);
                    profileInfo.setLike(videoInfo.isLiked());
                    profileInfo.setDownloads(videoInfo.downloads);
                    profileInfo.setComments((int) videoInfo.comment_count);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * all datas added at end
     *
     * @param key   key for save datas
     * @param datas datas set
     */
    public final void addAll(int key, List<ProfileInfo> datas) {
        changeDatas(key);
        if (datas == null) {
            return;
        }
        if (!mMap.containsKey(key) || mMap.get(key) == null) {
            mMap.put(key, new ArrayList<ProfileInfo>());
        }

        List<ProfileInfo> list = mMap.get(key);

        // New items are appended after this position.
        int startPosition = list == null ? 0 : list.size();

        for (ProfileInfo profileInfo : datas) {
            // Duplicates within this list, or against items already present, are skipped, so fewer
            // than datas.size() items may be added.
            if (!isContained(profileInfo.getCreationId(), list)) {
                List<ProfileInfo> ll = mMap.get(key);
                if (ll != null) {
                    ll.add(profileInfo);
                }
            }
        }
        Log.d(TAG, "addAll: notifyDataSetChanged");
        // Only the items actually added are announced, so skipped duplicates are not counted.
        notifyItemRangeInserted(startPosition, list.size() - startPosition);
    }

    /**
     * insert to header
     *
     * @param key         insert key
     * @param profileInfo data
     */
    public final void insertToHeader(int key, ProfileInfo profileInfo) {
        // Inserts at position 0 without changing mTabId, unless the list already holds the creation.
        if (!mMap.containsKey(key) || mMap.get(key) == null) {
            mMap.put(key, new ArrayList<ProfileInfo>());
        }
        List<ProfileInfo> list = mMap.get(key);
        if (list != null && !isContained(profileInfo.getCreationId(), list)) {
            list.add(0, profileInfo);
        }
        notifyDataSetChanged();
    }


    /**
     * A null id or null list never counts as contained.
     */
    private boolean isContained(String id, List<ProfileInfo> list) {
        if (id == null) {
            return false;
        } else if (list == null) {
            return false;
        } else {
            for (ProfileInfo profileInfo : list) {
                if (kotlin.text.StringsKt.equals(profileInfo.getCreationId(), id, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Switches the visible tab, rebinding only when it actually changes.
     */
    public final void changeDatas(int from) {
        if (mTabId != from) {
            mTabId = from;
            notifyDataSetChanged();
        }
    }

    /**
     * Reports whether the key is present, even when its list is empty or null.
     */
    public final boolean isContained(int key) {
        return mMap.containsKey(key);
    }

    /**
     * Empties the list but keeps the key, so isContained(key) stays true.
     */
    public final void clear(int key) {
        if (mMap.containsKey(key)) {
            List<ProfileInfo> list = mMap.get(key);

            if (list != null) {
                list.clear();
            }

            notifyDataSetChanged();
        }
    }


    public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 进入已回收状态的ViewHolder，暂时不需要复用到新的视图（已经有position对应到），也不需要再绑定数据
     * 通常在此处释放ViewHolder持有的View资源
     *
     * @param holder ViewHolder inherited from RecyclerView.ViewHolder
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Drops the old cover and cancels its load so a recycled holder does not show or receive
        // the previous image.
        holder.getIvImage().setImageDrawable(null);
        ImageLoader.clear(holder.getIvImage());
        super.onViewRecycled(holder);
    }
}
