/*
 * Binds user search or recommendation results into rows showing a name, avatar, VIP flag, video
 * and follower counts, and an id line. Each bind stores the row's user as the item view's tag. The
 * adapter itself is the click listener for every row and reads that tag back to report
 * onUserClick, while a per-row follow animation reports onFollowClick. The keyword from the latest
 * appendUsers call decides, for every row, whether the name and id are highlighted and whether the
 * follow animation may appear.
 */
package com.talriza.chat.discover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;

import java.util.List;

public class RecommendAdapter2 extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private RecommendAdapter2.RecommendClickListener clickListener;
    private List<AfUserInfo> userList;
    /**
     * Null until the first appendUsers call. TextUtils.isEmpty treats null and empty alike, so
     * both mean no search.
     */
    private String keyword;

    public RecommendAdapter2(List<AfUserInfo> list, Context context) {
        userList = list;
        this.context = context;
    }

    public void setClickListener(RecommendAdapter2.RecommendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecommendViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecommendItem((RecommendViewHolder) holder, position);
    }

    public RecommendViewHolder createRecommendViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.me_association_item_recommend_compound, parent, false);
        view.setOnClickListener(this);
        RecommendViewHolder holder = new RecommendViewHolder(view);
        return holder;
    }

    static class RecommendViewHolder extends RecyclerView.ViewHolder {
        private View arrowView;
        private TextView tipsText;
        private TextView videosText;
        private TextView followersText;
        TextView nameText;
        LottieAnimationView followAnimation;
        ImageView honorFlag;
        ImageView avatarImage;

        public RecommendViewHolder(View view) {
            super(view);
            arrowView = view.findViewById(R.id.recommend_item_arrow);
            tipsText = view.findViewById(R.id.recommend_tips);
            videosText = view.findViewById(R.id.recommend_user_videos);
            followersText = view.findViewById(R.id.recommend_user_followers);
            nameText = view.findViewById(R.id.tv_name);
            followAnimation = view.findViewById(R.id.follow_animation_view);
            honorFlag = view.findViewById(R.id.honor_flag);
            avatarImage = view.findViewById(R.id.user_avatar);
        }
    }

    public void bindRecommendItem(final RecommendViewHolder holder, int position) {
        final AfUserInfo userinfo = userList.get(position);
        holder.itemView.setTag(userinfo);

        if (!TextUtils.isEmpty(keyword)) {
            CommonUtils.highlightKeyword(holder.nameText, userinfo.name, keyword);
        } else {
            holder.nameText.setText(userinfo.name);
        }
        GlideUtil.loadAvatar(holder.avatarImage, userinfo.getSmallAvatarUrl());
        // The flag is cleared for non-VIP users so a recycled row does not keep the previous
        // user's badge.
        if(userinfo.isVIP()){
            holder.honorFlag.setImageResource(R.drawable.ic_v);
        }else {
            holder.honorFlag.setImageDrawable(null);
        }
        // The follow animation replaces the arrow only when the user is not followed, is not the
        // signed-in user and no keyword is set. During a search, every row shows the arrow.
        if (!userinfo.isFollow() && !UserPreferences.isCurrentUser(userinfo) && TextUtils.isEmpty(keyword)) {
            holder.followAnimation.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
        } else {
            holder.followAnimation.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind so it captures this row's user. isFollow is checked
        // again at click time, so a user followed since binding is not reported.
        holder.followAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && !userinfo.isFollow()) {
                    clickListener.onFollowClick(v, userinfo);
                }
            }
        });
        String videosCount = CommonUtils.formatNumber(userinfo.getPublishedVideoNumber());
        holder.videosText.setText(context.getString(R.string.videos_number, videosCount));
        String followersCount = CommonUtils.formatNumber(userinfo.getFollowerNumber());
        holder.followersText.setText(context.getString(R.string.followers_number, followersCount));

        // With a keyword, the id line is highlighted against it; without one, it is set as plain
        // text using the same id fallback.
        if (!TextUtils.isEmpty(keyword)) {
            // Falls back to the numeric id when lannetro_id is empty.
            if (!TextUtils.isEmpty(userinfo.lannetro_id)) {
                CommonUtils.highlightKeyword(holder.tipsText, context.getString(R.string.personal_id, userinfo.lannetro_id), keyword);
            } else {
                CommonUtils.highlightKeyword(holder.tipsText, context.getString(R.string.personal_id, userinfo.id), keyword);
            }
        } else {
            if (!TextUtils.isEmpty(userinfo.lannetro_id)) {
                holder.tipsText.setText(context.getString(R.string.personal_id, userinfo.lannetro_id));
            } else {
                holder.tipsText.setText(context.getString(R.string.personal_id, userinfo.id));
            }
        }
    }


    /**
     * Appends to the caller's list and redraws every row, since a new keyword can change the
     * highlighting and follow visibility of rows already shown. A null or empty keyword becomes an
     * empty string.
     */
    public void appendUsers(List<AfUserInfo> list, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        } else {
            this.keyword = "";
        }
        if (userList != null) {
            userList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the caller's list in place and leaves the keyword as it was.
     */
    public void clearUsers() {
        if (userList != null) {
            userList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null userList from the constructor.
        return userList.size();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The cast relies on the item view's tag holding the AfUserInfo set in
            // bindRecommendItem.
            clickListener.onUserClick(v, (AfUserInfo) v.getTag());
        }
    }

    /**
     * Callers get whole-row taps through onUserClick and follow taps through onFollowClick, each
     * with the tapped view and its user.
     */
    public interface RecommendClickListener {
        void onUserClick(View view, AfUserInfo info);

        void onFollowClick(View view, AfUserInfo info);
    }
}
