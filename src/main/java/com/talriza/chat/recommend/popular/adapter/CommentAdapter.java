/*
 * Shows a list of AfCommentInfo as rows, each with the comment, at most two of its sub-comments,
 * and a "view more" row once sub_count passes two. Rows and sub-comments whose author ids match
 * the two ids given to the constructor get a marker view. Taps and long presses are routed to an
 * optional CommentActionListener, several of them through a ClickFilter. The adapter itself is the
 * whole-row click and long-click listener, and it finds the comment again from the view's tag. The
 * comments list is the caller's own reference, and the add, remove and clear methods change it in
 * place and then call notifyDataSetChanged.
 */
package com.talriza.chat.recommend.popular.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.log.LannetroLog;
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

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> implements View.OnClickListener, View.OnLongClickListener{

    /**
     * Replaced by the list passed to the constructor. The adapter keeps that reference, so both
     * the caller and these methods see the same list.
     */
    List<AfCommentInfo> comments = new ArrayList<AfCommentInfo>();
    private Context context;
    private CommentActionListener actionListener;


    /**
     * Consulted before whole-row clicks, first sub-comment replies and profile opens. Likes, long
     * presses, "view more" and second sub-comment replies bypass it.
     */
    private ClickFilter clickFilter;

    private String currentUserShortId;
    private String currentUserId;

   /**
    * Either id matching is enough. TextUtils.equals treats two nulls as equal, so a null id on the
    * comment matches a null id given to the constructor.
    */
   private boolean isCurrentUser(String user_short_id, String user_id){
      return  TextUtils.equals(currentUserShortId, user_short_id) || TextUtils.equals(currentUserId, user_id);
   }

    /**
     * currentUserShortId and currentUserId only drive the marker views through isCurrentUser. The
     * lifecycle is used only to build the ClickFilter.
     */
    public CommentAdapter(List<AfCommentInfo> comments, String currentUserShortId, String currentUserId, Context context, Lifecycle lifecycleOwner) {
        this.comments = comments;
        this.context = context;
        this.currentUserShortId = currentUserShortId;
        this.currentUserId = currentUserId;
        this.clickFilter = new ClickFilter(lifecycleOwner);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listeners are set once per created view rather than per bind. The adapter instance
        // serves all rows and reads the tag and id that onBindViewHolder writes.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        final AfCommentInfo commentInfo = comments.get(position);
        // The tag lets onClick and onLongClick recover this comment. The view id is overwritten
        // with the position, which onClick passes on as its last argument.
        holder.itemView.setTag(commentInfo);
        holder.itemView.setId(position);
        GlideUtil.loadAvatar(holder.avatar.getHeadView(), commentInfo.avatar_url);
        // User type 0 additionally hides the avatar's flag view.
        holder.avatar.setUserType((null == commentInfo) ? 0 : commentInfo.userType, AfHeadView.DEFAULT_STYLE);
        if(null != commentInfo && commentInfo.userType == 0){
            holder.avatar.getFlagView().setVisibility(View.GONE);
        }
        // The marker is set in both branches because a recycled holder may still show it from a
        // previous comment.
        if(isCurrentUser(commentInfo.user_short_id, commentInfo.user_id)){
            holder.creatorView.setVisibility(View.VISIBLE);
        }else {
            holder.creatorView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(commentInfo.getUser().invest_icon_url)) {
            holder.investIcon.setVisibility(View.VISIBLE);
            GlideUtil.loadQuick(holder.investIcon,commentInfo.getUser().invest_icon_url,0);
        } else {
            holder.investIcon.setVisibility(View.GONE);
        }
        // Avatar and name taps both end in openProfile for the main comment's author.
        holder.avatar.setOnClickListener(view->onHeadClick(commentInfo,view));
        if (commentInfo.name != null)
            holder.nameView.setText(commentInfo.name);
        holder.nameView.setOnClickListener(view->onNameClick(commentInfo,view));
        // created_time is divided by 1,000,000 before formatting; for example, 2,500,000,000
        // becomes 2500.
        holder.timeView.setText(DateUtil.formatChatTime((long) (commentInfo.created_time / 1000000.0)));
        if (!TextUtils.isEmpty(commentInfo.content))
            holder.contentView.setText(commentInfo.content);
        // Both the server count and the loaded list must be non-empty. With sub_count 3 and two
        // loaded sub-comments, both slots and the "view more" row are shown.
        if (commentInfo.sub_count > 0 && commentInfo.subcommentInfoList.size()>0) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.subCommentLayout.setVisibility(View.VISIBLE);
            // Only the first loaded sub-comment fills this slot. addSubComment inserts at index 0,
            // so a newly added reply appears here.
            final AfCommentInfo subCommentInfo = commentInfo.subcommentInfoList.get(0);
            LannetroLog.logInfo("onBindViewHolder: "+subCommentInfo.name);
            holder.subNameView.setText(subCommentInfo.name);
            holder.subReplyNameView.setText(subCommentInfo.replyed_user_name);
            // Two separate markers: one for the sub-comment's author, and one for the user it
            // replies to.
            if(isCurrentUser(subCommentInfo.user_short_id, subCommentInfo.user_id)){
                holder.subCreatorNameView.setVisibility(View.VISIBLE);
            }else {
                holder.subCreatorNameView.setVisibility(View.GONE);
            }
            if(isCurrentUser(subCommentInfo.replyed_user_short_id, subCommentInfo.replyed_user_id)){
                holder.subReplyCreatorView.setVisibility(View.VISIBLE);
            }else {
                holder.subReplyCreatorView.setVisibility(View.GONE);
            }
            holder.subContentView.setText(subCommentInfo.content);
            if (!TextUtils.isEmpty(subCommentInfo.getUser().invest_icon_url)) {
                holder.subInvestIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadQuick(holder.subInvestIcon,subCommentInfo.getUser().invest_icon_url,0);
            } else {
                holder.subInvestIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(subCommentInfo.replyed_activity_icon_item_url)) {
                holder.replyActivityIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadQuick(holder.replyActivityIcon,subCommentInfo.replyed_activity_icon_item_url,0);
            } else {
                holder.replyActivityIcon.setVisibility(View.GONE);
            }
            holder.subTimeView.setText(DateUtil.formatChatTime((long) (subCommentInfo.created_time / 1000000.0)));
            // Tapping the slot asks the listener to reply to this sub-comment's author under its
            // parent comment, after the click filter. The tag is the sub-comment, so a long press
            // on this slot reports the sub-comment rather than the row's comment.
            holder.subCommentLayout.setOnClickListener(view->onSubCommentClick(holder,subCommentInfo,commentInfo,view));
            holder.subCommentLayout.setTag(subCommentInfo);
            holder.subCommentLayout.setOnLongClickListener(this);
            holder.subNameView.setOnClickListener(view->onSubNameClick(subCommentInfo,view));
        } else {
            holder.subCommentLayout.setVisibility(View.GONE);
        }
        // The second slot needs at least two in both the count and the loaded list. It is filled
        // from index 1.
        if(commentInfo.sub_count > 1 && commentInfo.subcommentInfoList.size()>1){
            holder.secondSubCommentLayout.setVisibility(View.VISIBLE);
            AfCommentInfo subCommentInfo = commentInfo.subcommentInfoList.get(1);
            holder.secondSubContentView.setText(subCommentInfo.content);
            holder.secondSubNameView.setText(subCommentInfo.name);
            holder.secondSubReplyNameView.setText(subCommentInfo.replyed_user_name);
            if (!TextUtils.isEmpty(subCommentInfo.getUser().invest_icon_url)) {
                holder.secondSubInvestIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadQuick(holder.secondSubInvestIcon,subCommentInfo.getUser().invest_icon_url,0);
            } else {
                holder.secondSubInvestIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(subCommentInfo.replyed_activity_icon_item_url)) {
                holder.secondReplyActivityIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadQuick(holder.secondReplyActivityIcon,subCommentInfo.replyed_activity_icon_item_url,0);
            } else {
                holder.secondReplyActivityIcon.setVisibility(View.GONE);
            }
            holder.secondSubTimeView.setText(DateUtil.formatChatTime((long) (subCommentInfo.created_time / 1000000.0)));
            if(isCurrentUser(subCommentInfo.user_short_id, subCommentInfo.user_id)){
                holder.secondSubCreatorNameView.setVisibility(View.VISIBLE);
            }else {
                holder.secondSubCreatorNameView.setVisibility(View.GONE);
            }
            if(isCurrentUser(subCommentInfo.replyed_user_short_id, subCommentInfo.replyed_user_id)){
                holder.secondSubReplyCreatorView.setVisibility(View.VISIBLE);
            }else {
                holder.secondSubReplyCreatorView.setVisibility(View.GONE);
            }
            // Calls onReplyClick directly, without the click filter used by the first slot.
            holder.secondSubCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener!=null){
                        actionListener.onReplyClick(holder,subCommentInfo.user_id,subCommentInfo.name,subCommentInfo.activity_icon_item_url,commentInfo);
                    }
                }
            });
            holder.secondSubCommentLayout.setTag(subCommentInfo);
            holder.secondSubCommentLayout.setOnLongClickListener(this);
            // Tapping the second slot's name opens that sub-comment author's profile through
            // openProfile.
            holder.secondSubNameView.setOnClickListener(view->onSubReplyClick(subCommentInfo,view));
        }else {
            holder.secondSubCommentLayout.setVisibility(View.GONE);
        }
        // Depends only on sub_count, not on how many sub-comments are loaded.
        if(commentInfo.sub_count > 2){
            holder.moreSubCommentLayout.setVisibility(View.VISIBLE);
            // The label is the fixed "view more" string, not the actual count.
            holder.subCountView.setText(context.getString(R.string.view_more));
            holder.moreSubCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener!=null){
                        actionListener.onViewMoreClick(holder,commentInfo);
                    }
                }
            });
        } else {
            holder.moreSubCommentLayout.setVisibility(View.GONE);
        }
        // A negative like count hides the like controls and clears the like area's listener.
        if (commentInfo.likes < 0) {
            holder.likeIcon.setVisibility(View.GONE);
            holder.likeCountView.setVisibility(View.GONE);
            holder.commentClickArea.setOnClickListener(null);
            holder.commentClickArea.setClickable(false);
        } else {
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeCountView.setVisibility(View.VISIBLE);
            // The like view's selected state and count are refreshed here on bind as well as after
            // each tap.
            updateLikeState(holder,commentInfo);
            holder.commentClickArea.setOnClickListener(view->onLikeClick(commentInfo,holder,view));
        }
        // Set on every bind so a recycled row does not keep a line from an earlier comment.
        holder.topCommentLine.setVisibility(commentInfo.showTopCommentLine ? View.VISIBLE : View.GONE);
    }

    private void onHeadClick(AfCommentInfo commentInfo,View view){
        openProfile(view,commentInfo);
    }

    private void onNameClick(AfCommentInfo commentInfo,View view){
        openProfile(view,commentInfo);
    }

    /**
     * Gives the holder, the sub-comment author's id, name and icon url, and the parent comment, so
     * the listener can reply under the parent.
     */
    private void onSubCommentClick(CommentViewHolder holder,AfCommentInfo subCommentInfo,AfCommentInfo commentInfo,View view){
        if(clickFilter.shouldIgnoreClick(view)){
            return;
        }
        if(actionListener!=null){
            actionListener.onReplyClick(holder,subCommentInfo.user_id,subCommentInfo.name,subCommentInfo.activity_icon_item_url,commentInfo);
        }
    }

    private void onSubNameClick(AfCommentInfo subCommentInfo,View view){
        openProfile(view,subCommentInfo);
    }

    private void onSubReplyClick(AfCommentInfo subCommentInfo,View view){
        openProfile(view,subCommentInfo);
    }

    /**
     * The local toggle only happens when UserPreferences has user info. For example, likes 10 with
     * like_status false becomes true and 11, and a second tap returns to false and 10. The
     * listener is told in either case, with whatever like_status now holds, so without user info
     * it gets the unchanged state.
     */
    private void onLikeClick(AfCommentInfo commentInfo, CommentViewHolder holder, View view) {
        if (UserPreferences.getInstance().hasUserInfo()) {
            commentInfo.like_status = !commentInfo.like_status;
            commentInfo.likes = commentInfo.like_status ? commentInfo.likes + 1 : commentInfo.likes - 1;
            updateLikeState(holder,commentInfo);
        }
        if (actionListener != null)
            actionListener.onLikeChanged(commentInfo.like_status, commentInfo.comment_id);
    }

    /**
     * Opens the person page for the comment's user unless that user_id equals the cached user's
     * userid. When there is no cached user info, the page always opens.
     */
    private void openProfile(View view, AfCommentInfo commentInfo){
        if(clickFilter.shouldIgnoreClick(view)){
            return;
        }
        if(CacheManager.getInstance().getUserInfo() == null || !commentInfo.user_id.equals(CacheManager.getInstance().getUserInfo().userid)){
            PersonActivity.startPersonPage( context,commentInfo.getUser());
        }
    }

    /**
     * The selected state drives both the icon and the count text. CommonUtils.formatCount formats
     * the number shown.
     */
    private void updateLikeState(CommentViewHolder holder,AfCommentInfo info) {
        holder.likeCountView.setSelected(info.like_status);
        holder.likeIcon.setSelected(info.like_status);
        holder.likeCountView.setText(CommonUtils.formatCount(info.likes));
    }


    /**
     * Drops incoming comments whose comment_id already appears near the end of the current list,
     * then appends the rest in their incoming order. The batch size limits how far back the check
     * looks. Entries within the same batch are not compared with each other.
     */
    public void addComments(List<AfCommentInfo> list) {
        if(comments == null || list == null){
            return;
        }
        List<AfCommentInfo> filter = new ArrayList();
        int length = list.size();
        for(AfCommentInfo commentInfo : list){
            if(!containsComment(commentInfo, length)){
                filter.add(commentInfo);
            }
        }
        comments.addAll(filter);
        notifyDataSetChanged();
    }

    private boolean containsComment(AfCommentInfo commentInfo, int length) {
        // end is the last index, so an empty list gives -1 and a single comment gives 0. Both
        // return false below without any comparison.
        int end = comments == null ? 0 : comments.size() - 1;
        int start = end;
        if(start <= 0){
            return false;
        }
        if(length >= 0){
            // The loop checks indices end down to start + 1, which is the last length entries. For
            // example, 5 comments and a batch of 3 give end 4 and start 1, so indices 4, 3 and 2
            // are checked. A batch of 10 gives start -1, so every index from 4 to 0 is checked.
            start = Math.max(end - length, -1);
        } else {
            start = 0;
        }
        for(; end > start; end--){
            // Entries are matched by comment_id alone, and null entries in the list are skipped.
            if(comments != null && comments.get(end) != null && TextUtils.equals(comments.get(end).comment_id, commentInfo.comment_id)){
                return true;
            }
        }
        return false;
    }

    public void clearComments(){
        if(comments != null){
            comments.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the new reply at the front of the first comment whose id matches and increases
     * sub_count, so it shows in the first slot. comment_id must not be null because equals is
     * called on it. Nothing happens when no comment matches.
     */
    public void addSubComment(String comment_id, AfCommentInfo subComment) {
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (comment_id.equals(comments.get(i).comment_id)) {
                    comments.get(i).subcommentInfoList.add(0,subComment);
                    comments.get(i).sub_count ++;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    // 删除评论
    // commentId != null  subCommentId==null 删除主评论
    // commentId != null  subCommentId!=null 删除子评论
    // totalCount 返回的最新的评论个数
    public long removeComment(String commentId, String subCommentId, long totalCount) {
        // The returned count starts from the caller's totalCount and only goes down by what is
        // removed here. It is returned unchanged when nothing matches.
        long newCount = totalCount;
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (commentId.equals(comments.get(i).comment_id)) {
                    AfCommentInfo commentInfo= comments.get(i);
                    if(TextUtils.isEmpty(subCommentId)){
                        //主评论
                        if(commentInfo.subcommentInfoList.size() > 0){
                            // Uses the number of loaded sub-comments, not sub_count. For example,
                            // totalCount 20 with a main comment holding 2 loaded replies returns
                            // 17.
                            newCount = newCount - commentInfo.subcommentInfoList.size() - 1;
                        } else {
                            newCount = newCount - 1;
                        }
                        comments.remove(commentInfo);
                        notifyDataSetChanged();
                        // Returns right after the removal, so the index loop never continues over
                        // the shortened list.
                        return newCount;
                    } else {
                        //子评论
                        if(commentInfo.subcommentInfoList.size() > 0){
                            for(int n = 0; n < commentInfo.subcommentInfoList.size(); n++){
                                if(subCommentId.equals(commentInfo.subcommentInfoList.get(n).comment_id)){
                                    // Only the first sub-comment with that id is removed, and the
                                    // count goes down by one. The outer loop then keeps scanning
                                    // the remaining comments.
                                    newCount = newCount - 1;
                                    commentInfo.subcommentInfoList.remove(commentInfo.subcommentInfoList.get(n));
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return newCount;
    }

    public void addComment(AfCommentInfo info) {
        if (comments == null)
            return;
        // New comments go to the top, ahead of those added by addComments, which appends.
        comments.add(0, info);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onViewRecycled(CommentViewHolder holder) {
        super.onViewRecycled(holder);
        // Asks GlideUtil to clear the avatar image view when RecyclerView recycles the row.
        GlideUtil.clear(holder.avatar.getHeadView());
    }

    /**
     * Caches every child view lookup once per row, so onBindViewHolder only sets content and
     * visibility.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        AfHeadView avatar;
        TextView nameView;
        TextView timeView;
        TextView creatorView;
        ImageView investIcon;
        TextView contentView;
        LinearLayout subCommentLayout;
        LinearLayout secondSubCommentLayout;
        LinearLayout moreSubCommentLayout;
        RelativeLayout contentLayout;
        TextView subContentView;
        ImageView subInvestIcon;
        ImageView secondSubInvestIcon;
        ImageView replyActivityIcon;
        ImageView secondReplyActivityIcon;
        TextView subTimeView;
        TextView subNameView;
        TextView subReplyNameView;
        TextView secondSubNameView;
        TextView secondSubReplyNameView;
        TextView secondSubContentView;
        TextView secondSubTimeView;
        TextView subCountView;
        TextView subCreatorNameView;
        TextView subReplyCreatorView;
        TextView secondSubCreatorNameView;
        TextView secondSubReplyCreatorView;
        ImageView likeIcon;
        TextView likeCountView;
        View commentClickArea;
        View topCommentLine;


        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (AfHeadView) itemView.findViewById(R.id.img_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            creatorView = (TextView) itemView.findViewById(R.id.tv_creator);
            investIcon = itemView.findViewById(R.id.iv_comment_flag);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            subCommentLayout = (LinearLayout) itemView.findViewById(R.id.ll_subcomment);
            secondSubCommentLayout = (LinearLayout) itemView.findViewById(R.id.ll_subcomment1);
            moreSubCommentLayout = (LinearLayout) itemView.findViewById(R.id.ll_subcomment_more);
            contentLayout = itemView.findViewById(R.id.rl_content);
            subContentView = (TextView) itemView.findViewById(R.id.sub_comment);
            subInvestIcon = itemView.findViewById(R.id.sub_flag);
            secondSubInvestIcon = itemView.findViewById(R.id.sub_flag1);
            replyActivityIcon = itemView.findViewById(R.id.reply_flag);
            secondReplyActivityIcon = itemView.findViewById(R.id.reply_flag1);
            subTimeView = (TextView) itemView.findViewById(R.id.tv_sub_time);
            subNameView = (TextView) itemView.findViewById(R.id.sub_dispaly);
            subReplyNameView = (TextView) itemView.findViewById(R.id.sub_reply);
            secondSubNameView = (TextView) itemView.findViewById(R.id.sub_dispaly1);
            secondSubReplyNameView = (TextView) itemView.findViewById(R.id.sub_reply1);
            secondSubNameView = (TextView) itemView.findViewById(R.id.sub_dispaly1);
            secondSubContentView = (TextView) itemView.findViewById(R.id.sub_comment1);
            secondSubTimeView = (TextView) itemView.findViewById(R.id.tv_sub_time1);
            subCountView = (TextView) itemView.findViewById(R.id.tv_subcommentcount);
            subCreatorNameView = (TextView) itemView.findViewById(R.id.sub_dispaly_creator);
            subReplyCreatorView = (TextView) itemView.findViewById(R.id.sub_reply_creator);
            secondSubCreatorNameView = (TextView) itemView.findViewById(R.id.sub_dispaly_creator1);
            secondSubReplyCreatorView = (TextView) itemView.findViewById(R.id.sub_reply_creator1);
            likeIcon = (ImageView) itemView.findViewById(R.id.comment_like);
            likeCountView = (TextView) itemView.findViewById(R.id.comment_like_txt);
            commentClickArea = itemView.findViewById(R.id.comment_view);
            topCommentLine = itemView.findViewById(R.id.top_comment_line);
        }
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Handles whole-row taps only, because only onCreateViewHolder registers this listener.
     * Nothing happens without a listener or when the filter rejects the click. The tag is the
     * row's comment and the view id is the position set on bind.
     */
    @Override
    public void onClick(View v) {
        if (actionListener!= null) {
            if(clickFilter.shouldIgnoreClick(v)){
                return ;
            }
            AfCommentInfo info = (AfCommentInfo) v.getTag();
            actionListener.onItemClick(
                    v,
                    info.user_id,
                    info.name,
                    info.activity_icon_item_url,
                    info, v.getId());
        }
    }

    /**
     * Registered on whole rows and on both sub-comment slots, so info is whichever comment that
     * view's tag holds. Returns true even when no listener is set, which consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        if (actionListener != null) {
            AfCommentInfo info = (AfCommentInfo) v.getTag();
            actionListener.onItemLongClick(
                    v,
                    info.user_id,
                    info.name,
                    info.activity_icon_item_url,
                    info, info.content);
        }
        return true;
    }

    /**
     * Implemented by the owner of the list. Clicks and likes only act on the data here, and any
     * follow-up is left to these callbacks.
     */
    public interface CommentActionListener {
        void onItemClick(View v, String user_id, String user_name, String activity_icon_item_url, AfCommentInfo info, int id);
        void onItemLongClick(View v, String user_id, String user_name, String activity_icon_item_url, AfCommentInfo info, String content);
        void onViewMoreClick(CommentViewHolder holder,AfCommentInfo info);
        void onReplyClick(CommentViewHolder holder,String user_id, String user_name, String activity_icon_item_url, AfCommentInfo info);
        void onLikeChanged(boolean like, String commentId);
    }
}
