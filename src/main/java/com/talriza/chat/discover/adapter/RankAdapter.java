/*
 * Binds a caller-owned list of ranked users into rows showing a rank badge or number, the rank
 * change, follow state, a board-specific count and an expandable bottom panel with a horizontal
 * list. Each row's isExpandStatus chooses the panel: 1 shows real data, 0 shows the placeholder
 * entries made in the constructor, and -1 hides it. Callers fill the real data before rebinding:
 * updateVideoInfos stores videos on the matching user, and putDuets stores duets in a map keyed by
 * user id. Methods that change the data do not notify the RecyclerView; only setSelectedPosition
 * does.
 */
package com.talriza.chat.discover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.camera.recorder.grid.spacing.SpaceItemDecoration;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.discover.common.bean.AfJoinDuetInfo;
import com.talriza.chat.discover.common.bean.AfRankUserinfo;
import com.talriza.chat.discover.viewmodel.DiscoverViewModel;
import com.talriza.chat.ui.activity.home.feed.BaseFeedAdapter;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for a ranking board. boardType picks what each row shows: likes for "lannetro_board_tc" and
 * duet counts plus joined-user avatars for "lannetro_board_dl". Any other type gets neither branch.
 */
public class RankAdapter extends BaseFeedAdapter {
    private Context context;
    /**
     * Adapter position of the selected row. -1 means none, and setSelectedPosition uses that to
     * skip refreshing an old row.
     */
    private int selectedPosition = -1;
    /**
     * Placeholder videos, filled only for the "lannetro_board_tc" board and empty otherwise.
     */
    private List<AfVideoInfo> videoList = new ArrayList<>();
    /**
     * Placeholder duets, filled only for the "lannetro_board_dl" board and empty otherwise.
     */
    private List<AfJoinDuetInfo> duetList = new ArrayList<>();
    private String boardType;

    private boolean expandEnabled;
    private boolean partialUpdate;

    /**
     * Duet lists stored by putDuets, keyed by user id. A later put for the same id replaces the
     * earlier list.
     */
    private Map<String, List<AfJoinDuetInfo>> duetsByUser = new HashMap<>();
    private DiscoverViewModel viewModel;
    private List<AfRankUserinfo> rankUsers;
    /**
     * Rebuilt as a fresh copy of the map entry each time a duet-board row with status 1 is bound,
     * so it holds only the last such row's duets.
     */
    private List<AfJoinDuetInfo> currentDuets;

    // Three placeholder entries shown for items whose expand status is 0
    private void prepareBoardData(String type) {
        // Exactly one list gets three entries, with ids "0", "1" and "2". Any other type leaves
        // both lists empty, so status-0 rows get no placeholder adapter.
        if ("lannetro_board_tc".equals(type)) {
            for (int i = 0; i < 3; i++) {
                AfVideoInfo aff = new AfVideoInfo();
                aff.vid = String.valueOf(i);
                videoList.add(aff);
            }
        } else if ("lannetro_board_dl".equals(type)) {
            for (int i = 0; i < 3; i++) {
                AfJoinDuetInfo aff = new AfJoinDuetInfo();
                aff.duet_video_id = String.valueOf(i);
                duetList.add(aff);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankItem((RankViewHolder) holder, position);
    }

    public RankAdapter(List<AfRankUserinfo> rankUsers, Context context,
                       String type,
                       DiscoverViewModel viewModel) {
        this.rankUsers = rankUsers;
        this.context = context;
        this.viewModel = viewModel;
        this.boardType = type;
        prepareBoardData(type);
    }

    public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discover_rank_info_item, parent, false);
        RankViewHolder holder = new RankViewHolder(view);
        return holder;
    }


    public void bindRankItem(RankViewHolder holder, int position) {
        // Throws if position is past the end of rankUsers, so the list and the item count must stay in
        // sync.
        AfRankUserinfo rankUserinfo = rankUsers.get(position);
        holder.itemRoot.setTag(rankUserinfo);
        bindItemClick(holder.itemRoot, position);
        // An empty name clears the text. An empty avatar leaves the view unchanged, so a recycled
        // holder can keep showing the previous row's image.
        if (!TextUtils.isEmpty(rankUserinfo.name)) {
            holder.nameText.setText(rankUserinfo.name);
        } else {
            holder.nameText.setText("");
        }
        if (!TextUtils.isEmpty(rankUserinfo.avatar_url)) {
            GlideUtil.loadAvatar(holder.headView.getHeadView(), rankUserinfo.avatar_url);
        }
        holder.headView.showUserType(rankUserinfo.user_type, AfHeadView.BADGE_STYLE);
        // Ranks 1, 2 and 3 get a badge image and hide the number. Any other rank, including 0 or a
        // negative value, hides the badge and shows the number; for example, rank 7 shows "7".
        if (rankUserinfo.rank == 1) {
            holder.rankBadge.setVisibility(View.VISIBLE);
            holder.myRankText.setVisibility(View.GONE);
            holder.rankBadge.setImageResource(R.drawable.discover_img_paiming_guanjun);
        } else if (rankUserinfo.rank == 2) {
            holder.rankBadge.setVisibility(View.VISIBLE);
            holder.myRankText.setVisibility(View.GONE);
            holder.rankBadge.setImageResource(R.drawable.discover_img_paiming_yajun);
        } else if (rankUserinfo.rank == 3) {
            holder.rankBadge.setVisibility(View.VISIBLE);
            holder.myRankText.setVisibility(View.GONE);
            holder.rankBadge.setImageResource(R.drawable.discover_img_paiming_jijun);
        } else {
            holder.rankBadge.setVisibility(View.GONE);
            holder.myRankText.setVisibility(View.VISIBLE);
            holder.myRankText.setText(String.valueOf(rankUserinfo.rank));
        }
        Log.i("fdgdfgdfgdff", "onBindViewHolder: position" + position + " rank_diff =" + rankUserinfo.rank_diff);

        // The sign of rank_diff picks the rising or the falling icon. Zero hides both the icon and
        // the change text.
        if (rankUserinfo.rank_diff > 0) {
            holder.upIcon.setImageResource(R.drawable.discover_ic_shangsheng);
            holder.upIcon.setVisibility(View.VISIBLE);
            holder.upRankText.setVisibility(View.VISIBLE);
        } else if (rankUserinfo.rank_diff < 0) {
            holder.upIcon.setImageResource(R.drawable.discover_ic_xiajiang);
            holder.upIcon.setVisibility(View.VISIBLE);
            holder.upRankText.setVisibility(View.VISIBLE);
        } else {
            holder.upIcon.setVisibility(View.GONE);
            holder.upRankText.setVisibility(View.GONE);
        }

        // Both branches wire the same click and differ only in look. A followed user gets the
        // following background and an INVISIBLE icon, which still takes up layout space.
        if (rankUserinfo.isfollow) {
            holder.followLabel.setText(R.string.following);
            holder.followIcon.setVisibility(View.INVISIBLE);
            holder.followButton.setBackgroundResource(R.drawable.discover_bg_rank_item_following);
            bindItemClick(holder.followButton, position);
        } else {
            holder.followIcon.setVisibility(View.VISIBLE);
            holder.followLabel.setText(R.string.follow);
            holder.followButton.setBackgroundResource(R.drawable.button_selector);
            holder.followButton.setTag(rankUserinfo);
            bindItemClick(holder.followButton, position);
        }
        holder.viewMoreLayout.setTag(rankUserinfo);
        bindItemClick(holder.viewMoreLayout, position);
        // This is set even when the change views are hidden. Math.abs drops the sign, so a diff of
        // -4 shows the formatted 4 beside the falling icon.
        holder.upRankText.setText(CommonUtils.formatNumber(Math.abs(rankUserinfo.rank_diff)));
        // The tc board shows likes with the heart. The dl board shows the formatted duet count,
        // then a space, then the localized duet string, and hides the heart.
        if ("lannetro_board_tc".equals(boardType)) {
            holder.avatarsLayout.setVisibility(View.GONE);
            holder.likesText.setText(CommonUtils.formatNumber(rankUserinfo.likes));
            holder.heartIcon.setVisibility(View.VISIBLE);
        } else if ("lannetro_board_dl".equals(boardType)) {
            // All three avatars need at least three entries. With fewer, avatarsLayout is
            // hidden.
            if (rankUserinfo.latestjoineduseravatarList != null
                    && rankUserinfo.latestjoineduseravatarList.size() > 2) {
                holder.avatarsLayout.setVisibility(View.VISIBLE);
                GlideUtil.loadAvatar(holder.topHead1,
                        rankUserinfo.latestjoineduseravatarList.get(0));
                GlideUtil.loadAvatar(holder.topHead2,
                        rankUserinfo.latestjoineduseravatarList.get(1));
                GlideUtil.loadAvatar(holder.topHead3,
                        rankUserinfo.latestjoineduseravatarList.get(2));
            } else {
                holder.avatarsLayout.setVisibility(View.GONE);
            }
            holder.likesText.setText(CommonUtils.formatNumber(rankUserinfo.duets) + " " + context.getString(R.string.discover_explore_my_duet));
            holder.heartIcon.setVisibility(View.GONE);
        }
        // Follow and view-more visibility change only in this call: through updateFollowVisibility
        // when a status-1 row has data, or set to INVISIBLE for status -1. Other cases do not
        // touch them.
        bindExpandedContent(holder, rankUserinfo);
    }

    /**
     * Hides the follow button and the view-more area on the signed-in user's own row by matching
     * the cached user's userid against info.user_id. With no stored user info, both stay visible.
     */
    private void updateFollowVisibility(RankViewHolder holder, AfRankUserinfo info) {
        if (UserPreferences.getInstance().hasUserInfo()) {
            if (CacheManager.getInstance().getUserInfo().userid.equals(info.user_id)) {
                holder.followButton.setVisibility(View.GONE);
                holder.viewMoreLayout.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.viewMoreLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.viewMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindExpandedContent(RankViewHolder holder, AfRankUserinfo rankUserinfo) {
        // Status 1 shows the row's real list, makes the panel visible only if it is not already,
        // and reuses the holder's adapter when it has one.
        if (rankUserinfo.isExpandStatus == 1) {
            clearExpandState(holder);
            if ("lannetro_board_tc".equals(boardType)
                    && rankUserinfo.videoInfos != null && rankUserinfo.videoInfos.size() > 0) {
                if (holder.bottomPanel.getVisibility() != View.VISIBLE) {
                    showExpandPanel(holder);
                }
                updateFollowVisibility(holder, rankUserinfo);
                if (holder.videoAdapter != null) {
                    // setVideos is skipped when getVideos() equals the row's list, so rebinding
                    // with equal videos makes no setVideos call.
                    if (!holder.videoAdapter.getVideos().equals(rankUserinfo.videoInfos)) {
                        holder.videoAdapter.setVideos(rankUserinfo.videoInfos);
                    }
                } else {
                    holder.videoAdapter = new VideoAdapter(rankUserinfo.videoInfos, context);
                    holder.duetRecycler.setAdapter(holder.videoAdapter);
                }
            } else {
                // For the dl board, an empty map or a missing entry for this user hides the panel.
                // An entry that exists but is empty changes nothing in this branch.
                if ("lannetro_board_dl".equals(boardType) && duetsByUser.size() > 0) {
                    if (duetsByUser.get(rankUserinfo.user_id) != null) {
                        // The entry is copied into a new list, so the list passed to the duet
                        // adapter is a separate object from the one stored in duetsByUser.
                        currentDuets = new ArrayList<>();
                        currentDuets.addAll(duetsByUser.get(rankUserinfo.user_id));
                        if (currentDuets != null && currentDuets.size() > 0) {
                            if (holder.bottomPanel.getVisibility() != View.VISIBLE) {
                                showExpandPanel(holder);
                            }
                            updateFollowVisibility(holder, rankUserinfo);
                            if (holder.duetAdapter != null) {
                                holder.duetAdapter.setDuets(currentDuets);
                            } else {
                                holder.duetAdapter = new DuetListAdapter(currentDuets, context);
                                holder.duetRecycler.setAdapter(holder.duetAdapter);
                            }
                        }
                    } else {
                        holder.bottomPanel.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomPanel.setVisibility(View.GONE);
                }
            }
        } else if (rankUserinfo.isExpandStatus == 0) {
            // Status 0 gives the row new placeholder adapters on every bind. Only the list filled
            // for this board is non-empty, so at most one adapter is set. The panel is shown even
            // when neither list has entries.
            if (videoList.size() > 0) {
                holder.videoAdapter = new VideoAdapter(videoList, context);
                holder.duetRecycler.setAdapter(holder.videoAdapter);
            }
            if (duetList.size() > 0) {
                holder.duetAdapter = new DuetListAdapter(duetList, context);
                holder.duetRecycler.setAdapter(holder.duetAdapter);
            }
            showExpandPanel(holder);
            prepareExpandState(holder);
        } else if (rankUserinfo.isExpandStatus == -1) {
            clearExpandState(holder);
            holder.bottomPanel.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.INVISIBLE);
            holder.viewMoreLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void showExpandPanel(RankViewHolder holder) {
        holder.bottomPanel.setVisibility(View.VISIBLE);
        holder.bottomPanel.getMeasuredHeight();
    }

    private synchronized void prepareExpandState(RankViewHolder holder) {

    }

    private synchronized void clearExpandState(RankViewHolder holder) {

    }

    @Override
    public int getItemCount() {
        // rankUsers must be non-null from construction, or this throws.
        return rankUsers.size();
    }

    public void release() {

    }

    // Refreshes the previous and the new selection
    public void setSelectedPosition(int position) {
        // Example: with row 2 selected, setSelectedPosition(5) refreshes row 2 and then row 5.
        // Calling it again with 5 refreshes only row 5.
        if (selectedPosition > -1 && selectedPosition != position) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Forgets the previously selected row, so the next selection refreshes only its own row.
     */
    public void clearExpandedState() {
        selectedPosition = -1;
    }

    /**
     * Marks whether the next refreshes change only part of a row (its expand area).
     */
    public void setPartialUpdate(boolean partialUpdate) {
        this.partialUpdate = partialUpdate;
    }

    public void setExpandEnabled(boolean enabled) {
        this.expandEnabled = enabled;
    }

    /**
     * Adds to the caller's list without notifying the RecyclerView, so the caller must notify
     * before new rows show. A null rankUsers drops the items.
     */
    public void appendRankUsers(List<AfRankUserinfo> infos) {
        if (rankUsers != null) {
            rankUsers.addAll(infos);
        }
    }

    public AfRankUserinfo getTopRankUser() {
        // Throws IndexOutOfBoundsException when the list is empty; getRankUser is the
        // bounds-checked form.
        return rankUsers.get(0);
    }

    public void updateVideoInfos(List<AfVideoInfo> list, String user_id) {
        // Stores the list on the first row whose user_id matches, then stops. No match changes
        // nothing, and nothing is redrawn until that row is rebound. Every row checked before the
        // match must have a non-null user_id.
        for (int i = 0; i < rankUsers.size(); i++) {
            if (rankUsers.get(i).user_id.equals(user_id)) {
                rankUsers.get(i).videoInfos = list;
                break;
            }
        }
    }

    /**
     * A dl-board row with status 1 needs this before it can show duets. The row picks the list up
     * on its next bind.
     */
    public void putDuets(List<AfJoinDuetInfo> duets, String userId) {
        this.duetsByUser.put(userId, duets);
    }

    /**
     * Returns the stored list's size, or 0 when no list or an empty list is stored for the id.
     */
    public int getDuetCount(String user_id) {
        if (duetsByUser.get(user_id) != null) {
            if (duetsByUser.get(user_id).size() > 0) {
                return duetsByUser.get(user_id).size();
            }
        }
        return 0;
    }

    public AfRankUserinfo getRankUser(int index) {
        // Returns null instead of throwing for a negative index, a null list or an index past the
        // end.
        if (index < 0 || rankUsers == null || index >= rankUsers.size())
            return null;
        return rankUsers.get(index);
    }

    /**
     * Not static, because the constructor reads the adapter's context for the layout manager. It
     * keeps its own video and duet adapters, so a status-1 rebind of the same holder can reuse
     * them instead of creating new ones.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        public View itemRoot;
        private ImageView rankBadge;
        private TextView myRankText;
        private TextView nameText;
        private AfHeadView headView;
        private TextView likesText;
        private ImageView heartIcon;
        private View avatarsLayout;
        private CircleImageView topHead1;
        private CircleImageView topHead2;
        private CircleImageView topHead3;
        private ImageView upIcon;
        private TextView upRankText;
        private LinearLayout followButton;
        private TextView followLabel;
        private ImageView followIcon;
        private View viewMoreLayout;
        private ConstraintLayout bottomPanel;
        private RecyclerView duetRecycler;
        private VideoAdapter videoAdapter;
        private DuetListAdapter duetAdapter;

        RankViewHolder(View view) {
            super(view);
            itemRoot = view.findViewById(R.id.item);
            rankBadge = view.findViewById(R.id.iv_rank);
            myRankText = view.findViewById(R.id.my_rank);
            nameText = view.findViewById(R.id.iv_name);
            headView = view.findViewById(R.id.iv_head);
            likesText = view.findViewById(R.id.iv_get);
            heartIcon = view.findViewById(R.id.iv_heart);
            avatarsLayout = view.findViewById(R.id.ll_avtars);
            topHead1 = view.findViewById(R.id.top_head1);
            topHead2 = view.findViewById(R.id.top_head2);
            topHead3 = view.findViewById(R.id.top_head3);

            upIcon = view.findViewById(R.id.iv_up);
            upRankText = view.findViewById(R.id.tv_up_rank);
            followButton = view.findViewById(R.id.follow_text);
            followLabel = view.findViewById(R.id.follow_text_tv);
            followIcon = view.findViewById(R.id.follow_text_iv);
            viewMoreLayout = view.findViewById(R.id.ll_view_more);
            bottomPanel = view.findViewById(R.id.rl_bottom);
            duetRecycler = view.findViewById(R.id.recycler_view);
            // The panel list scrolls horizontally. Item spacing comes from the x8 and x0
            // dimensions.
            duetRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            int posBottom = view.getResources().getDimensionPixelOffset(R.dimen.x0);
            duetRecycler.addItemDecoration(new SpaceItemDecoration(view.getContext().getResources().getDimensionPixelSize(R.dimen.x8), posBottom, posBottom));

        }

    }
}
