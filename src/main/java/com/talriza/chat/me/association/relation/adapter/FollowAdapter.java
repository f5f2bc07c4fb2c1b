/*
 * RecyclerView adapter for a list of users, each row showing avatar, name, id, a VIP mark and
 * either a follow button or an arrow. Binding reads each AfUserInfo. Clicks pass through the
 * shared ClickFilter and then either open the user's profile or ask the FollowActionView protocol
 * to change the follow state; an unfollow needs a confirm dialog first. The adapter does not flip
 * the follow flag itself: the owner calls updateFollowState once the change is done, and that call
 * refreshes the rows. The adapter owns its list: appendUsers and setUsers copy elements into it,
 * while getUsers hands out the live list.
 */
package com.talriza.chat.me.association.relation.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.association.relation.follower.protocol.FollowActionView;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.util2.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {
    private Context context;
    private FollowActionView protocol;
    private List<AfUserInfo> users = new ArrayList<>();
    private boolean showFollowButton;
    private String sourceFrom;
    /**
     * Reported as page_id in click_follow events; the constructor always overwrites this default.
     */
    private int pageId = 9;
    /**
     * Read once at construction. It hides the follow button on the signed-in user's own row and
     * stops that row from opening a profile.
     */
    private final String currentUserId;
    private ClickFilter clickFilter;

    public FollowAdapter(Context context, FollowActionView protocol,
                         ClickFilter clickFilter, boolean show_follow, String from,
                         int pageId) {
        this.context = context;
        this.protocol = protocol;
        this.showFollowButton = show_follow;
        this.sourceFrom = from;
        this.pageId = pageId;
        this.clickFilter = clickFilter;
        currentUserId = UserPreferences.getInstance().getMyUserId();
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemlayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.me_association_item_person_follow, parent, false);
        // showFollowButton sets the initial button/arrow visibility of each new holder.
        return new FollowViewHolder(itemlayout, showFollowButton);
    }

    /**
     * Builds a click_follow statistics event with page type 4, the target id, this page's id and
     * follow_result "1" for follow or "-1" for unfollow. Only follows are also sent to AppsFlyer
     * and Firebase.
     */
    private void trackFollowClick(String uid, boolean follow) {
        StatisticsEvent event = new StatisticsEvent();
        event.setEventName("click_follow");
        event.setPageType(4);
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("follow_user_id", uid);
        event.setEventParams(eventParams);
        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("page_id", "" + pageId);
        // The previous page id is looked up under this page's id as a string, e.g. pageId 9 reads
        // the value stored under "9".
        keyValues.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue("" + pageId));
        event.setEventAnchors(keyValues);
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("follow_result", follow ? "1" : "-1");
        event.setEventResultSet(attributes);
        StatisticsSdk.INSTANCE.add(event);

        if(follow){
            AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "follow", null);
            FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent("follow", null);
        }
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, int position) {

        final AfUserInfo user = users.get(position);
        GlideUtil.loadAvatar(holder.avatarView, user.getSmallAvatarUrl());

        // An empty name clears the text from the recycled row.
        if (user.name != null && !user.name.isEmpty()) {
            final String name = user.name;
            holder.nameView.setText(name);
        } else {
            // A missing or empty name clears the text so a recycled row does not show the previous
            // user's name.
            holder.nameView.setText("");
        }

        final String id = user.lannetro_id;
        holder.idView.setText(context.getString(R.string.personal_id, id));
        if (holder.headInfoLayout != null) {
            holder.headInfoLayout.setOnClickListener(v -> openProfile(user, v));
        }

        if(user.isVIP()){
            holder.honorView.setVisibility(View.VISIBLE);
            holder.honorView.setImageResource(R.drawable.ic_v);
        }else{
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between VIP and non-VIP users.
            holder.honorView.setVisibility(View.INVISIBLE);
        }

        // Visibility is recomputed on every bind so a recycled row does not keep another user's
        // state. For example, a followed user gets the button hidden and the arrow shown, so the
        // block below is skipped.
        if (showFollowButton) {
            holder.setFollowButtonState(!user.isFollow());
        }
        if (holder.isFollowButtonVisible()) {
            final Drawable drawable;
            if (user.isFollow()) {
                drawable = ContextCompat.getDrawable(context, R.drawable.button_selector_following);
                holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.color_70738a));
                holder.followButton.setText(R.string.un_follow);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.button_selector);
                holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
                holder.followButton.setText(R.string.add_follow);
            }
            holder.followButton.setBackground(drawable);

            // The own-row button is hidden here; when showFollowButton is set, the call above
            // makes it visible again when the holder is bound to another user.
            if (currentUserId.equals(user.userid)) {
                holder.followButton.setVisibility(View.GONE);
            }
            else {
                // handleFollowClick disables the button while a follow request is pending, so a
                // rebind must enable it again.
                if (!holder.followButton.isEnabled()) {
                    holder.followButton.setEnabled(true);
                }
            }
            // The lambda captures this bind's user and holder, so a click acts on the row as it
            // was last bound.
            holder.followButton.setOnClickListener(v -> handleFollowClick(user, holder, v));
        }
    }

    private void openProfile(AfUserInfo user, View v) {
        if (clickFilter.isFastClick(v)) {
            return;
        }
        // The signed-in user's own row does nothing on tap.
        if (!currentUserId.equals(user.userid)) {
            PersonActivity.startPersonPage(context, user);
        }
    }

    private void handleFollowClick(final AfUserInfo user, FollowViewHolder holder, View v) {
        if (clickFilter.isFastClick(v)) {
            return;
        }
        UserPreferences userPreferences = UserPreferences.getInstance();
        if (!userPreferences.isLoggedIn()) {
            // A guest is sent to login with a source tag, and the follow state stays unchanged.
            LoginLauncher.startLogin(v.getContext(), "page_person_followerlist_follow");
        } else {
            // A row without a user id cannot be followed or unfollowed, so the click is dropped.
            if (user.userid == null || user.userid.isEmpty()) {
                return;
            }
            // Follow goes straight to the protocol. The button stays disabled until a rebind,
            // which normally follows updateFollowState.
            if (!user.isFollow()) {
                trackFollowClick(user.userid, true);
                EventReporter.reportTypedEvent(100068, sourceFrom);
                protocol.setFollowState(user.userid, true);
                holder.followButton.setEnabled(false);
            } else {
                // Walk up to the top-level activity to host the dialog
                Activity activity = (Activity) context;
                while (activity.getParent() != null) {
                    activity = activity.getParent();
                }
                // No dialog is shown on a finishing activity; the click is then dropped.
                if (!activity.isFinishing()) {
                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.showMessageById(activity, 0, R.string.unfollow_notice, R.string.cancel, R.string.yes, AutoPlayStrings.DIALOG_STYLE, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onLeftClick() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick() {
                            // Unfollow is tracked and requested only on the confirm button; cancel
                            // just closes the dialog.
                            trackFollowClick(user.userid, false);
                            protocol.setFollowState(user.userid, false);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onViewRecycled(FollowViewHolder holder) {
        // Clears the avatar load so a recycled view does not receive a late image for another
        // user.
        releaseHolder(holder);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * The list argument must be non-null, since addAll rejects null.
     */
    public void appendUsers(List<AfUserInfo> list) {
        if (this.users != null) {
            this.users.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search that returns the first row whose userid matches; an empty or null id gives
     * null.
     */
    public AfUserInfo findUser(String userId) {
        if (TextUtils.isEmpty(userId))
            return null;

        if(this.users!=null && this.users.size()>0){
            for (AfUserInfo user : this.users) {
                if(userId.equals(user.userid)){
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Prepends the user only when no row already has the same userid; duplicates and null input
     * are logged and return false.
     */
    public boolean addUser(AfUserInfo userInfo) {
        if (users != null && userInfo != null && findUser(userInfo.userid) == null) {
            users.add(0, userInfo);
            notifyDataSetChanged();
            return true;
        } else {
            LannetroLog.logErrorWithPrefix("PersonFollowAdapter", "there are none user information");
            return false;
        }
    }

    /**
     * Removes the first match and returns at once, so the loop never continues over the changed
     * list. No change notification is sent here, so the caller must refresh the view.
     */
    public boolean removeUser(String userId) {
        if(TextUtils.isEmpty(userId)) return false;
        for (AfUserInfo user : users) {
            if(userId.equals(user.userid)){
                users.remove(user);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live backing list; changes made through it are not announced to the
     * RecyclerView.
     */
    public List<AfUserInfo> getUsers() {
        return users;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the argument list do
     * not reach the adapter.
     */
    public void setUsers(List<AfUserInfo> list) {
        if (this.users != null) {
            this.users.clear();
            this.users.addAll(list);
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return users == null || users.size() == 0;
    }

    public void clearUsers() {
        if (this.users != null) {
            this.users.clear();
            notifyDataSetChanged();
        }
    }

    private void releaseHolder(FollowViewHolder holder) {
        super.onViewRecycled(holder);

        GlideUtil.clear(holder.avatarView);
    }

    /**
     * Same lookup as findUser but null-safe on userid via TextUtils.equals.
     */
    public AfUserInfo findUserInList(String uid) {
        if (TextUtils.isEmpty(uid))
            return null;

        for(AfUserInfo user: this.getUsers()) {
            if (TextUtils.equals(uid, user.userid)) {
                return user;
            }
        }

        return null;
    }

    /**
     * Skips users whose flag already matches, updates every row with the uid, and refreshes only
     * if something changed. For example, following an already-followed uid returns false with no
     * redraw.
     */
    public boolean updateFollowState(String uid, boolean isFollow) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        boolean result = false;
        List<AfUserInfo> userList = this.getUsers();
        for (AfUserInfo user : userList) {
            if (user.isFollow() == isFollow) {
                continue;
            }
            if (uid.equals(user.userid)) {
                user.updateFollowFlag(isFollow);
                result = true;
            }
        }
        if (result) {
            notifyDataSetChanged();
        }

        return result;
    }

    static class FollowViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView idView;
        TextView friendView;
        Button followButton;
        ImageView honorView;
        RelativeLayout headInfoLayout;

        public FollowViewHolder(View itemView, boolean follow) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_head_follow);
            nameView = itemView.findViewById(R.id.tv_name_follow);
            idView = itemView.findViewById(R.id.tv_id_follow);
            followButton = itemView.findViewById(R.id.btn_follow_follow);
            honorView = itemView.findViewById(R.id.follow_honor_flag);
            friendView = itemView.findViewById(R.id.tv_friend_follow);

            // Must run after followButton is looked up, since it dereferences the button.
            // headInfoLayout may be null, which onBindViewHolder checks for.
            setFollowButtonState(follow);
            headInfoLayout = itemView.findViewById(R.id.follow_headinfo);
        }

        boolean isFollowButtonVisible() {
            return followButton != null && followButton.getVisibility() == View.VISIBLE;
        }

        /**
         * The button and the row arrow are shown one at a time; showing one hides the other.
         */
        void setFollowButtonState(boolean show) {
            followButton.setVisibility(show ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.person_follow_item_arrow).setVisibility(!show ? View.VISIBLE : View.GONE);
        }
    }
}
