package com.talriza.chat.ui.activity.notice;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * RecyclerView adapter for a single notice category. Every row uses the same holder class, chosen
 * from noticeType, and it also keeps track of unread items that have been bound.
 */
public class NoticeAdapter extends RecyclerView.Adapter implements AfRecyclerAdapter.ItemProvider {

    private List<NoticeInfo> items = Collections.emptyList();
    /**
     * Items that were bound while unread. markRead and flushReadState remove them from this set.
     */
    private Set<NoticeInfo> unreadItems = new HashSet<>();
    private boolean loadMoreEnabled = true;

    @Deprecated
    private long lastSeenMessageId = 0L;

    private int[] tagIds = null;
    private NoticeInfo.NoticeType noticeType;


    @Override
    public int[] getViewIds(Object o) {
        return getTagIds((NoticeInfo) o);
    }

    /** Rows always take clicks. */
    @Override
    public boolean isEnabled() {
        return true;
    }

    public Object getItemObject(int position) {
        return getItem(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((NoticeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItemHolder((NoticeViewHolder) holder);
    }

    static class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView coverImage;
        TextView userNameView;
        TextView timeView;
        TextView tipsView;
        View unreadDot;

        NoticeViewHolder(View view, int avatarContainerId, int userNameId, int timeViewId) {
            super(view);

            avatarView = view.findViewById(avatarContainerId);
            userNameView = view.findViewById(userNameId);
            timeView = view.findViewById(timeViewId);
            unreadDot = view.findViewById(R.id.notice_unread_dot);
        }

        public void bind(NoticeInfo data, long mayUnreadMessageId) {
            timeView.setText(data.getTime());
            if (data.getType() == NoticeInfo.NoticeType.DUET) {
                GlideUtil.load(avatarView, data.getAvatarUrl(), R.drawable.img_duet_with_me_defult_image);
            } else {
                GlideUtil.load(avatarView, data.getAvatarUrl(), R.drawable.icon_default_avatar);
            }
            userNameView.setText(data.getUserName());
            userNameView.requestLayout();
            // The dot shows only for an unread item whose id is at least mayUnreadMessageId.
            // INVISIBLE keeps its space so rows keep the same layout.
            if (!data.getReadFlag() && mayUnreadMessageId <= data.getMessageId()) {
                unreadDot.setVisibility(View.VISIBLE);
            } else {
                unreadDot.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Clears images before reuse so a recycled row does not briefly show another item's avatar
         * or cover.
         */
        void recycle() {
            avatarView.setImageDrawable(null);
            GlideUtil.clear(avatarView);
            if (coverImage != null) {
                coverImage.setImageDrawable(null);
                GlideUtil.clear(coverImage);
            }
        }
    }

    static class DuetHolder extends NoticeViewHolder {
        DuetHolder(View view) {
            super(view, R.id.notice_duet_avatar, R.id.notice_duet_user_name, R.id.notice_duet_time);
            coverImage = view.findViewById(R.id.notice_duet_video_cover);
        }

        @Override
        public void bind(NoticeInfo data, long mayUnreadMessageId) {
            super.bind(data, mayUnreadMessageId);
            GlideUtil.load(coverImage, data.getVideoCover(), R.drawable.img_default_cover);
        }
    }

    static class LikeHolder extends NoticeViewHolder {
        LikeHolder(View view) {
            super(view, R.id.notice_like_avatar, R.id.notice_like_user_name, R.id.notice_like_time);
            coverImage = view.findViewById(R.id.notice_like_video_cover);
            tipsView = view.findViewById(R.id.notice_actions_tips);
        }

        @Override
        public void bind(NoticeInfo data, long mayUnreadMessageId) {
            super.bind(data, mayUnreadMessageId);
            GlideUtil.load(coverImage, data.getVideoCover(), R.drawable.img_default_cover);
            if (data.getRawType() == NoticeInfo.NoticeType.COMMENT_LIKE) {
                tipsView.setText(R.string.like_your_comment);
            } else {
                tipsView.setText(R.string.like_your_video);
            }
        }
    }

    static class CommentHolder extends NoticeViewHolder {
        TextView contentView;
        View statusView;

        CommentHolder(View view) {
            super(view, R.id.notice_comment_avatar, R.id.notice_comment_user_name, R.id.notice_comment_time);
            contentView = view.findViewById(R.id.notice_comment_content);
            coverImage = view.findViewById(R.id.notice_comment_video_cover);
            tipsView = view.findViewById(R.id.notice_actions_tips);
            statusView = view.findViewById(R.id.notice_comment_status);
        }

        @Override
        public void bind(NoticeInfo data, long mayUnreadMessageId) {
            super.bind(data, mayUnreadMessageId);
            GlideUtil.load(coverImage, data.getVideoCover(), R.drawable.img_default_cover);
            if (data.isCommentDeleted()) {
                // Once hidden, this row stays GONE even when the holder is later bound to a
                // comment that is not deleted.
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(data.getCommentContent());
            }
            tipsView.setText(data.isReplyComment() ? R.string.reply_your_comment : R.string.comment_your_video);
            statusView.setVisibility(data.isCommentDeleted() ? View.VISIBLE : View.GONE);
        }
    }

    static class FollowerHolder extends NoticeViewHolder {
        View actionButton;
        View arrowView;

        FollowerHolder(View view) {
            super(view, R.id.notice_follow_avatar, R.id.notice_follow_user_name, R.id.notice_follow_time);
            actionButton = view.findViewById(R.id.notice_follow_action_button);
            arrowView = view.findViewById(R.id.follow_arrow);
        }

        @Override
        public void bind(NoticeInfo data, long mayUnreadMessageId) {
            super.bind(data, mayUnreadMessageId);

            // INVISIBLE, not GONE, keeps the follow button's space, so the arrow takes its place
            // without shifting the layout.
            actionButton.setVisibility(data.isFansOfFollower() ? View.INVISIBLE : View.VISIBLE);
            arrowView.setVisibility(data.isFansOfFollower() ? View.VISIBLE : View.GONE);
        }
    }

    static class AtMeHolder extends NoticeViewHolder {
        AtMeHolder(View view) {
            super(view, R.id.notice_at_me_avatar, R.id.notice_at_me_user_name, R.id.notice_at_me_time);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    NoticeAdapter(NoticeInfo.NoticeType type) {
        this.items = new ArrayList<>();
        noticeType = type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has the same view type, so one adapter never mixes layouts.
        return noticeType.getValue() ;
    }

    /**
     * Returns null, not an exception, for any position that is out of range.
     */
    public NoticeInfo getItem(int pos) {
        try {
            return items.get(pos);
        } catch (Exception e) {
            Log.e("NoticeAdapter", e.toString());
            return null;
        }
    }

    public boolean isEmpty() {
        return (items == null || items.isEmpty());
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setTagIds(int[] values) {
        tagIds = values;
    }

    public int[] getTagIds(NoticeInfo noticeInfo) {
        return tagIds;
    }

    /**
     * Any type other than comments, like, duet or follower falls back to the at-me layout and logs
     * an error.
     */
    public NoticeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (noticeType == NoticeInfo.NoticeType.COMMENTS) {
            View view = inflater.inflate(R.layout.notice_comment_item, parent, false);
            return new CommentHolder(view);
        }
        if (noticeType == NoticeInfo.NoticeType.LIKE) {
            View view = inflater.inflate(R.layout.notice_like_item, parent, false);
            return new LikeHolder(view);
        }
        if (noticeType == NoticeInfo.NoticeType.DUET) {
            View view = inflater.inflate(R.layout.notice_duet_item, parent, false);
            return new DuetHolder(view);
        }
        if (noticeType == NoticeInfo.NoticeType.FOLLOWER) {
            View view = inflater.inflate(R.layout.notice_follower_item, parent, false);
            return new FollowerHolder(view);
        }
        Log.e("NoticeAdapter", "getTouchId unknown type.");
        View view = inflater.inflate(R.layout.notice_at_me_item, parent, false);
        return new AtMeHolder(view);
    }

    public void bindItemHolder(NoticeViewHolder holder, int position) {
        // Guards against a bind that arrives after the list has shrunk.
        if (position >= items.size()) {
            Log.e("NoticeAdapter", "position is great than data size");
            return;
        }
        NoticeInfo item = getItem(position);
        holder.bind(item, lastSeenMessageId);
        if (!item.getReadFlag()) {
            unreadItems.add(item);
        }
    }

    public void addItems(List<NoticeInfo> values) {
        items.addAll(values);
        notifyDataSetChanged();
    }

    /**
     * Items are expected newest first, so the last item is the oldest and the first is the latest.
     * An empty list returns def.
     */
    public long getOldestMessageId(long def) {
        long messageId = def;
        if (items != null && items.size() > 0) {
            messageId = items.get(items.size() - 1).getMessageId();
        }
        return messageId;
    }

    public long getLatestMessageId(long def) {
        if (items != null && items.size() > 0) {
            return items.get(0).getMessageId();
        }
        return def;
    }

    public void markRead(NoticeInfo item) {
        // A null item or one already read is ignored, so the manager is not called twice.
        if (item != null && !item.getReadFlag()) {
            NoticesManager.getInstance().markRead(item);
            unreadItems.remove(item);
        }
    }

    void updateFollowState(String userId, boolean isFansOfFollower) {
        if (items == null || items.size() == 0 || TextUtils.isEmpty(userId)) {
            return;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            NoticeInfo noticeInfo = items.get(i);
            if (userId.equals(noticeInfo.getUserId())) {
                noticeInfo.setFansOfFollower(isFansOfFollower);
            }
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Marks all loaded items as read at once and empties the unread set.
     */
    public void flushReadState() {
        unreadItems.clear();
        NoticesManager.getInstance().markAllRead(items);
    }

    public void recycleItemHolder(NoticeViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }
}
