/*
 * Binds a comment's replies into RecyclerView rows and reports taps, long presses and like toggles
 * to a single SubCommentItemListener. The reply list is shared with the parent comment and changed
 * in place by the add, clear and remove methods, each of which refreshes the whole list. Likes are
 * toggled on the reply object before the listener hears of them, and avatar loads are cleared when
 * a row is recycled.
 */
package com.talriza.chat.recommend.popular.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.DateUtil;
import com.talriza.chat.util2.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies of one comment, shown on the comment detail page. Tapping a reply starts a reply to its
 * author under the parent comment; a long press opens the reply's menu.
 */
public class SubCommentAdapter extends RecyclerView.Adapter<SubCommentAdapter.SubCommentViewHolder> {

    /**
     * The comment these replies belong to; every reply tap reports this one, not the tapped reply.
     */
    private final AfCommentInfo parentComment;
    private final List<AfCommentInfo> comments;
    private final String currentUserShortId;
    private final String currentUserId;
    private final Context context;
    private final ClickFilter clickFilter = new ClickFilter((androidx.lifecycle.Lifecycle) null);
    /**
     * May stay null; every callback checks it first, so a missing listener only drops the events.
     */
    private SubCommentItemListener itemListener;

    public interface SubCommentItemListener {
        void onSubCommentReply(SubCommentViewHolder viewHolder, String replyTo, String toName, String toIconUrl, AfCommentInfo comment);

        void onItemLongClick(View v, String user_id, String user_name, String activity_icon_item_url, AfCommentInfo info, String content);

        void onLikeChanged(boolean like, String commentId);
    }

    /**
     * The list is kept, not copied: it is the parent's reply list, so adding and removing here
     * changes the parent too.
     */
    public SubCommentAdapter(AfCommentInfo parentComment, List<AfCommentInfo> comments, String currentUserShortId,
                             String currentUserId, Context context) {
        this.parentComment = parentComment;
        // A null list is replaced by a new empty one, which is then not shared with the parent.
        this.comments = comments != null ? comments : new ArrayList<>();
        this.currentUserShortId = currentUserShortId;
        this.currentUserId = currentUserId;
        this.context = context;
    }

    public void setItemListener(SubCommentItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Either id is enough, so a reply that matches the current user on only one of them still
     * counts as theirs.
     */
    private boolean isCurrentUser(String userShortId, String userId) {
        return TextUtils.equals(currentUserShortId, userShortId) || TextUtils.equals(currentUserId, userId);
    }

    @NonNull
    @Override
    public SubCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_comment_item, parent, false);
        return new SubCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubCommentViewHolder holder, int position) {
        final AfCommentInfo info = comments.get(position);
        // The row's tag holds its reply, so the reply can be read back from the view alone.
        holder.itemView.setTag(info);
        GlideUtil.loadAvatar(holder.avatar.getHeadView(), info.avatar_url);
        holder.avatar.setUserType(info.userType, AfHeadView.DEFAULT_STYLE);
        // Only userType 0 hides the flag here; for other types its visibility is left to
        // setUserType.
        if (info.userType == 0) {
            holder.avatar.getFlagView().setVisibility(View.GONE);
        }
        holder.nameView.setText(info.name != null ? info.name : "");
        // The creator label marks replies written by the current user.
        holder.creatorView.setVisibility(isCurrentUser(info.user_short_id, info.user_id) ? View.VISIBLE : View.GONE);
        // The reply-to name shows only when the reply names someone it answers, and is hidden
        // again for empty names because rows are reused.
        if (!TextUtils.isEmpty(info.replyed_user_name)) {
            holder.replyNameView.setVisibility(View.VISIBLE);
            holder.replyNameView.setText(info.replyed_user_name);
        } else {
            holder.replyNameView.setVisibility(View.GONE);
        }
        holder.contentView.setText(info.content != null ? info.content : "");
        // created_time is divided by 1,000,000 before formatting, e.g. 5,000,000 becomes 5, and
        // the cast drops any fraction.
        holder.timeView.setText(DateUtil.formatChatTime((long) (info.created_time / 1000000.0)));
        updateLikeState(holder, info);

        holder.avatar.setOnClickListener(v -> openProfile(v, info));
        holder.nameView.setOnClickListener(v -> openProfile(v, info));
        // The reply target is the tapped reply's author and icon, but the comment passed is
        // parentComment, so new replies attach to the top-level comment.
        holder.itemView.setOnClickListener(v -> {
            if (clickFilter.shouldIgnoreClick(v)) {
                return;
            }
            if (itemListener != null) {
                itemListener.onSubCommentReply(holder, info.user_id, info.name, info.activity_icon_item_url, parentComment);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemLongClick(v, info.user_id, info.name, info.activity_icon_item_url, info, info.content);
            }
            // Returns true even without a listener, so the long press is always consumed and no
            // click follows it.
            return true;
        });
        holder.likeIcon.setOnClickListener(v -> onLikeClick(holder, info));
    }

    private void onLikeClick(SubCommentViewHolder holder, AfCommentInfo info) {
        // Without stored user info the like is not toggled, yet the listener is still called with
        // the unchanged status.
        if (UserPreferences.getInstance().hasUserInfo()) {
            info.like_status = !info.like_status;
            // The count moves with the flag: 10 likes become 11 on like and go back to 10 on
            // unlike.
            info.likes = info.like_status ? info.likes + 1 : info.likes - 1;
            updateLikeState(holder, info);
        }
        if (itemListener != null) {
            itemListener.onLikeChanged(info.like_status, info.comment_id);
        }
    }

    private void updateLikeState(SubCommentViewHolder holder, AfCommentInfo info) {
        holder.likeIcon.setSelected(info.like_status);
        holder.likeCountView.setSelected(info.like_status);
        holder.likeCountView.setText(CommonUtils.formatCount(info.likes));
    }

    private void openProfile(View view, AfCommentInfo info) {
        if (clickFilter.shouldIgnoreClick(view)) {
            return;
        }
        // The profile opens unless the reply's author is the cached user; with no cached user it
        // always opens.
        if (CacheManager.getInstance().getUserInfo() == null || !info.user_id.equals(CacheManager.getInstance().getUserInfo().userid)) {
            PersonActivity.startPersonPage(context, info.getUser());
        }
    }

    /** Adds a page of replies after the ones shown, skipping replies already in the list. */
    public void addComments(List<AfCommentInfo> list) {
        if (list == null) {
            return;
        }
        for (AfCommentInfo info : list) {
            // Replies are checked by comment_id against the current list, which already holds
            // those added earlier in this loop, so repeats within a page are dropped too. Each
            // check scans the list, so a page costs list size times page size comparisons.
            if (info != null && indexOf(info.comment_id) < 0) {
                comments.add(info);
            }
        }
        // notifyDataSetChanged rebinds every row, not only the new ones.
        notifyDataSetChanged();
    }

    /** A new reply goes to the top. */
    public void addComment(AfCommentInfo info) {
        if (info == null) {
            return;
        }
        // Inserted at index 0 with no duplicate check, unlike addComments.
        comments.add(0, info);
        notifyDataSetChanged();
    }

    public void clearComments() {
        // Clears the shared list, so the parent comment's replies are emptied too.
        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the reply with this id and returns the video's new comment total (one less), or the
     * total unchanged when no reply matches.
     */
    public long removeComment(String commentId, long totalCount) {
        int index = indexOf(commentId);
        if (index < 0) {
            return totalCount;
        }
        comments.remove(index);
        notifyDataSetChanged();
        // Example: removing a found reply with totalCount 12 returns 11; the total is only
        // adjusted, never recounted.
        return totalCount - 1;
    }

    private int indexOf(String commentId) {
        for (int i = 0; i < comments.size(); i++) {
            // Null entries are skipped; a null commentId matches only a reply whose comment_id is
            // also null.
            if (comments.get(i) != null && TextUtils.equals(comments.get(i).comment_id, commentId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onViewRecycled(@NonNull SubCommentViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels the recycled row's avatar load, so a late image cannot land on the holder's next
        // reply.
        GlideUtil.clear(holder.avatar.getHeadView());
    }

    public static class SubCommentViewHolder extends RecyclerView.ViewHolder {
        AfHeadView avatar;
        TextView nameView;
        TextView creatorView;
        TextView replyNameView;
        TextView contentView;
        TextView timeView;
        ImageView likeIcon;
        TextView likeCountView;

        /**
         * Looks up every view once per holder, so binding needs no findViewById calls.
         */
        public SubCommentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_head);
            nameView = itemView.findViewById(R.id.tv_name);
            creatorView = itemView.findViewById(R.id.tv_creator);
            replyNameView = itemView.findViewById(R.id.sub_reply);
            contentView = itemView.findViewById(R.id.tv_content);
            timeView = itemView.findViewById(R.id.tv_time);
            likeIcon = itemView.findViewById(R.id.comment_like);
            likeCountView = itemView.findViewById(R.id.comment_like_txt);
        }
    }
}
