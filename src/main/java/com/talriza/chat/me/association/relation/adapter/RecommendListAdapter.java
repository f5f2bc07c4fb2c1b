/*
 * Feeds a RecyclerView with recommended users, adding an optional header row at the front and an
 * optional 'more' row at the end as blank AfUserInfo objects that are recognised by identity.
 * getItemViewType picks a row kind (empty or loading placeholder, more, header, compact card or
 * compound card), createItemHolder inflates the matching layout and holder, and bindItem passes
 * the row's user to that holder's bind. Follow state is kept on the AfUserInfo objects themselves:
 * onFollowChanged changes it and redraws the list, and the holders read it back when they rebind.
 * Every item gets the same highlight id array through HighlightProvider.
 */
package com.talriza.chat.me.association.relation.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.widget.afrecyclerview.HighlightHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendListAdapter extends RecyclerView.Adapter implements HighlightHelper.HighlightProvider<AfUserInfo> {
    /**
     * Working list of rows, including any header or 'more' objects; the constructor and setUsers
     * copy the caller's list, so inserting those objects never touches the caller's list.
     */
    private List<AfUserInfo> users;
    private boolean compact;
    private boolean loading;
    /**
     * Placeholder objects for the trailing 'more' row and the leading header row, or null when not
     * requested; rows are matched against them with ==, so a real user is never taken for one even
     * if its fields are empty too.
     */
    private AfUserInfo moreItem = null;
    private AfUserInfo headerItem = null;
    /**
     * Returned for every row alike; null until setHighlightIds is called.
     */
    private int[] highlightIds = null;

    public RecommendListAdapter(List<AfUserInfo> users, boolean needHeader, boolean compact) {
        super();
        this.users = new ArrayList<>(users);
        if (needHeader) {
            headerItem = new AfUserInfo();
            // Putting the header at index 0 shifts every user down by one, e.g. three users with
            // needHeader give four rows, with the first user at position 1.
            this.users.add(0, headerItem);
        }
        this.compact = compact;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isListEmpty() {
        return users == null || users.isEmpty();
    }

    /**
     * Replaces all rows with a copy of users and, when needMore is set, appends the 'more' object
     * last; it does not notify the adapter, so the caller must trigger the redraw.
     */
    public void setUsers(List<AfUserInfo> users, boolean needMore) {
        this.users = new ArrayList<>(users);
        if (needMore) {
            moreItem = new AfUserInfo();
            this.users.add(moreItem);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the empty or loading placeholder has a position
        // to appear in.
        if (isListEmpty()) {
            return 1;
        }
        return users.size();
    }

    public AfUserInfo getItem(int position) {
        // Positions past the end give null; the catch also turns a negative position, which passes
        // the size check, into null.
        if (users == null || position >= users.size()) {
            return null;
        }

        try {
            return users.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public Object getItemAt(int position) {
        return getItem(position);
    }

    @Override
    public int[] getHighlightIds(Object item) {
        // The item is expected to be an AfUserInfo; any other type makes the cast throw
        // ClassCastException.
        return getHighlightIds((AfUserInfo) item);
    }

    /**
     * The item is ignored: every row shares the one array set through setHighlightIds.
     */
    public int[] getHighlightIds(AfUserInfo item) {
        return highlightIds;
    }

    public void setHighlightIds(int[] highlightIds) {
        this.highlightIds = highlightIds;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check must come first because an empty list has no item at position 0; the
        // loading flag then picks the placeholder, e.g. setLoading(true) on an empty list shows
        // the loading row.
        if (isListEmpty()) {
            return loading ? ItemViewTypes.LOADING : ItemViewTypes.EMPTY;
        }

        // The header and 'more' objects are tested by identity before any user layout is chosen.
        if (getItem(position) == moreItem) {
            return ItemViewTypes.MORE;
        }

        if (getItem(position) == headerItem) {
            return ItemViewTypes.TITLE;
        }

        // Every real user row uses the one layout chosen by the compact flag in the constructor.
        if (compact) {
            return ItemViewTypes.COMPACT;
        }
        return ItemViewTypes.COMPOUND;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder returns a BaseViewHolder or a subclass of it for
        // every view type.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((BaseViewHolder) holder);
    }

    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;

        // Empty, loading and header rows use the plain BaseViewHolder, whose bind does nothing;
        // only the compact and compound holders fill in views.
        if (viewType == ItemViewTypes.EMPTY) {
            itemView = inflater.inflate(R.layout.me_association_item_recommend_empty, parent, false);
            return new BaseViewHolder(itemView);
        }

        if (viewType == ItemViewTypes.LOADING) {
            itemView = inflater.inflate(R.layout.me_association_item_recommend_loading, parent, false);
            return new BaseViewHolder(itemView);
        }

        if (viewType == ItemViewTypes.MORE) {
            itemView = inflater.inflate(R.layout.me_association_item_recommend_more, parent, false);
            return new MoreViewHolder(itemView);
        }

        if (viewType == ItemViewTypes.TITLE) {
            itemView = inflater.inflate(R.layout.me_association_item_recommend_header, parent, false);
            return new BaseViewHolder(itemView);
        }

        if (viewType == ItemViewTypes.COMPACT) {
            itemView = inflater.inflate(R.layout.me_association_item_recommend_compact, parent, false);
            return new CompactViewHolder(itemView);
        }

        // Any type not matched above, COMPOUND included, gets the compound layout and holder.
        itemView = inflater.inflate(R.layout.me_association_item_recommend_compound, parent, false);
        return new CompoundViewHolder(itemView);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // With an empty list the single placeholder row at position 0 fails this check, so
        // placeholders are logged here and never bound.
        if (position >= users.size()) {
            Log.e("RecommendListAdapter", "position is great than data size");
            return;
        }
        holder.bind(getItem(position));
    }

    /**
     * Marks the first user whose userid equals userId as followed or unfollowed and reports
     * whether one was found; an empty or null id matches nothing.
     */
    private boolean updateFollow(String userId, boolean follow) {
        if (TextUtils.isEmpty(userId) || users == null) {
            return false;
        }

        for (AfUserInfo user : users) {
            if (userId.equals(user.userid)) {
                if (follow) {
                    user.setFollowed();
                }else {
                    user.cancelFollow();
                }
                return true;
            }
        }

        return false;
    }

    public void onFollowChanged(String userId, boolean follow) {
        if (updateFollow(userId, follow)) {
            // The whole list is redrawn because updateFollow does not report the changed row's
            // position.
            notifyDataSetChanged();
        }
    }

    public void recycleViewHolder(BaseViewHolder holder) {
        // The base adapter's handling runs before the holder releases its own resources.
        super.onViewRecycled(holder);
        holder.recycle();
    }

    public void setLoading(boolean loading) {
        // Only decides which placeholder an empty list shows, and takes effect the next time the
        // view type is asked for; nothing is notified here.
        this.loading = loading;
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(AfUserInfo user) {
        }

        public void recycle() {
        }
    }

    static class MoreViewHolder extends BaseViewHolder{
        TextView moreText;
        MoreViewHolder(View itemView) {
            super(itemView);
            moreText = (TextView) itemView.findViewById(R.id.recommend_more);
            // OR-ing the flag adds the underline while keeping every paint flag already set on the
            // text.
            moreText.setPaintFlags(moreText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        }

        @Override
        public void bind(AfUserInfo user) {
        }
    }

    static class CompactViewHolder extends BaseViewHolder {
        TextView nameText;
        TextView followButton;
        LottieAnimationView followAnimation;
        ImageView honorFlag;
        ImageView avatarView;
        View followContainer;

        CompactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            followButton = (TextView) itemView.findViewById(R.id.btn_follow);
            followAnimation = (LottieAnimationView) itemView.findViewById(R.id.follow_animation_view);
            honorFlag = (ImageView) itemView.findViewById(R.id.honor_flag);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            followContainer = itemView.findViewById(R.id.fl_btn_follow);
        }

        @Override
        public void bind(AfUserInfo user) {
            // A null user is logged and skipped, so the recycled views keep whatever they showed
            // before.
            if (null == user) {
                Log.i("RecommendListAdapter", "null user info is not allowed in " + this);
                return;
            }

            nameText.setText(user.name);

            GlideUtil.loadAvatar(avatarView, user.getSmallAvatarUrl());
            if (user.isVIP()) {
                honorFlag.setImageResource(R.drawable.ic_v);
            } else {
                honorFlag.setImageDrawable(null);
            }

            // Zero means no drawable, so a user who is neither female nor male gets no icon and
            // any icon left from a recycled row is cleared.
            int gender_icon = 0;
            if (user.isFemale()) {
                gender_icon = R.drawable.ic_female_color;

            } else if (user.isMale()) {
                gender_icon = R.drawable.ic_male_color;
            }
            // In right-to-left layouts the icon goes on the right, which is the start side there,
            // so it precedes the name in either direction.
            if (DeviceUtils.isRtlLayout()) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, gender_icon, 0);
            } else {
                nameText.setCompoundDrawablesWithIntrinsicBounds(gender_icon, 0, 0, 0);
            }

            bindFollow(user);
        }

        /**
         * Followed users get a disabled button with the un_follow text, no icon and grey text on
         * the following background; others get an enabled button with the follow icon on the start
         * side and white text on the normal background, which is set on the container rather than
         * the button.
         */
        protected void bindFollow(AfUserInfo user) {
            Context context = followButton.getContext();
            Drawable bg;
            int fontColor;

            if (user.isFollow()) {
                followButton.setEnabled(false);
                followButton.setText(R.string.un_follow);
                followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                bg = ContextCompat.getDrawable(context, R.drawable.button_selector_following);
                fontColor = ContextCompat.getColor(context, R.color.color_70738a);
            } else {
                followButton.setEnabled(true);
                followButton.setText(R.string.follow);
                if(DeviceUtils.isRtlLayout()){
                    followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_follow, 0);
                }else {
                    followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow, 0, 0, 0);
                }
                bg = ContextCompat.getDrawable(context, R.drawable.bg_button_n);
                fontColor = ContextCompat.getColor(followButton.getContext(), R.color.color_white);
            }
            followButton.setTextColor(fontColor);
            // setBackground exists only from API 16; older versions need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                followContainer.setBackground(bg);
            } else {
                followContainer.setBackgroundDrawable(bg);
            }
        }

        @Override
        public void recycle() {
            GlideUtil.clear(avatarView);
        }
    }

    /**
     * Shows the same views as the compact card plus an arrow, a tip line and video and follower
     * counts, reusing the parent's bind and replacing only its follow step.
     */
    static class CompoundViewHolder extends CompactViewHolder {
        private View arrowView;
        private TextView tipsText;
        private TextView videosText;
        private TextView followersText;

        public CompoundViewHolder(View itemView) {
            super(itemView);
            arrowView = itemView.findViewById(R.id.recommend_item_arrow);
            tipsText = (TextView) itemView.findViewById(R.id.recommend_tips);
            videosText = (TextView) itemView.findViewById(R.id.recommend_user_videos);
            followersText = (TextView) itemView.findViewById(R.id.recommend_user_followers);
        }

        @Override
        public void bindFollow(AfUserInfo user) {
            if (null == user) return;
            if (followButton == null && followAnimation == null) return;

            setIsRecyclable(false);
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            Context context = itemView.getContext();

            // A followed user hides the follow button and animation and shows the arrow; an
            // unfollowed user gets the reverse.
            if (user.isFollow()) {
                if (followButton != null) {
                    followButton.setVisibility(View.GONE);
                }
                if (followAnimation != null) {
                    followAnimation.setVisibility(View.GONE);
                }
                arrowView.setVisibility(View.VISIBLE);
            } else {
                if (followButton != null) {
                    followButton.setVisibility(View.VISIBLE);
                }
                if (followAnimation != null) {
                    followAnimation.setVisibility(View.VISIBLE);
                }
                arrowView.setVisibility(View.GONE);
            }

            // Counts are shortened by CommonUtils.formatCount and then placed into the videos and
            // followers format strings.
            String videos = CommonUtils.formatCount(user.getPublishedVideoNumber());
            videosText.setText(context.getString(R.string.videos_number, videos));
            String followers = CommonUtils.formatCount(user.getFollowerNumber());
            followersText.setText(context.getString(R.string.followers_number, followers));
            // Recommend type 1 gets the people-may-know tip; every other value gets the
            // people-may-like tip.
            if (user.getRecommendType() == 1){
                tipsText.setText(R.string.people_may_know);
            }else {
                tipsText.setText(R.string.me_association_people_may_like);
            }
        }

        @Override
        public void recycle() {
            followAnimation = null;
        }
    }

    /** Item view types */
    interface ItemViewTypes {
        int EMPTY = 0;
        int COMPACT = 2;
        int COMPOUND = 3;
        int TITLE = 4;
        int LOADING = 5;
        int MORE = 1;
    }
}
