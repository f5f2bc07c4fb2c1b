/*
 * Shows a multi-level help menu fetched by UseOkHttp.getHelperMenu, with one fragment instance per
 * level. All instances share the static navigationStack, whose top holds the current level's list.
 * setHelperList replaces the stack with the fetched root level. Tapping a non-leaf item pushes its
 * children and opens a new instance, which peeks them in onCreateView; onDestroy pops that level
 * again. Leaf items open a report editor or an HTML page in type 1, or a question-answer page in
 * type 2, and both factory methods reset the stack so a new root fetches the menu afresh.
 */
package com.talriza.chat.me.setting.helper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.me.setting.helper.question.QuestionAnswerFragment;
import com.talriza.chat.me.setting.helper.html.HtmlViewerFragment;
import com.talriza.chat.me.setting.helper.report.ReportEditorFragment;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerAdapter;
import com.talriza.chat.widget.afrecyclerview.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class HelperSelectorFragment extends BaseFragment3
    implements DataCallback2, ErrorCallback, AfRecyclerView.LoadingListener, AfRecyclerAdapter.OnItemClickListener {

    /**
     * Header row for a group: it reuses ItemViewHolder's binding but points titleView at the group
     * label. It shows the divider only when the header is not the first row.
     */
    static class GroupViewHolder extends ItemViewHolder {

        public GroupViewHolder(View v, boolean isBottomVisible) {
            super(v);

            titleView = v.findViewById(R.id.selector_group);
            if (isBottomVisible) {
                View divider = v.findViewById(R.id.selector_item_divider);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ItemViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.selector_item);
        }

        /**
         * A null item, which getItem returns for a position out of range, leaves the row's
         * previous text in place.
         */
        public void bindInfo(HelperInfo helperInfo) {
            if (helperInfo == null) {
                return;
            }
            titleView.setText(helperInfo.getDescription());
        }
    }

    /**
     * Adapter over a flat HelperInfo list; as an ItemProvider it also gives the click listener
     * each row's item and clickable view ids.
     */
    static class HelperAdapter extends RecyclerView.Adapter implements AfRecyclerAdapter.ItemProvider {

        private static final int[] clickableIds =
            { R.id.selector_item_container };

        private List<HelperInfo> items = null;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // 0: plain item, 1: group header, 2: group header at the top
            HelperInfo helperInfo = getItem(position);
            if (helperInfo == null || !helperInfo.isGroup()) {
                return 0;
            } else {
                // Example: for [groupA, x, y, groupB, z] the types are 2, 0, 0, 1, 0, so only
                // groupB gets a divider.
                return (position == 0) ? 2 : 1;
            }
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Both header types share the group layout and differ only in whether the divider
            // shows.
            int layoutId = (viewType == 0)
                ? R.layout.me_st_item_helper_selector
                : R.layout.me_st_item_helper_selector_group;

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = inflater.inflate(layoutId, parent, false);
            if (viewType == 0) {
                return new ItemViewHolder(itemView);
            } else {
                return new GroupViewHolder(itemView, viewType != 2);
            }
        }

        public void bindItemViewHolder(ItemViewHolder itemViewHolder, int position) {
            HelperInfo helperInfo = getItem(position);
            itemViewHolder.bindInfo(helperInfo);
        }

        /**
         * Returns null rather than throwing when there is no list yet or the position is past the
         * end. A negative position throws inside items.get and is caught and logged the same way.
         */
        public HelperInfo getItem(int position) {
            if (items == null) {
                return null;
            } else if (position >= items.size()) {
                LannetroLog.logErrorWithPrefix("HelperAdapter", "position is great than data size");
                return null;
            } else {
                try {
                    return items.get(position);
                } catch (Exception e) {
                    LannetroLog.logErrorWithPrefix("HelperAdapter", e.toString());
                    return null;
                }
            }
        }

        @Override
        public int getItemCount() {
            return (items == null) ? 0 : items.size();
        }

        public Object getItemData(int position) {
            return getItem(position);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public int[] getViewIds(Object dataObj) {
            return getClickableIds((HelperInfo) dataObj);
        }

        /**
         * Every item, group or not, reports the same single container view as clickable.
         */
        public int[] getClickableIds(HelperInfo helperInfo) {
            return clickableIds;
        }

        /**
         * A null list is ignored, so the rows already shown stay in place.
         */
        public void setItems(List<HelperInfo> items) {
            if (items != null) {
                this.items = items;
                notifyDataSetChanged();
            }
        }
    }

    private AfRecyclerView recyclerView;
    private HelperAdapter adapter;

    // 1: menu leading to reports or html pages, 2: menu leading to question answers
    private int type = 1;
    private String title = "";
    private String resourceCreationId = "";

    /**
     * Static so that every level's fragment sees the same stack; it belongs to the class, not to
     * any one fragment.
     */
    private static Stack<List<HelperInfo>> navigationStack = null;

    @Override
    public void onDone(Object obj) {
        setHelperList((List<HelperInfo>) obj);
    }

    @Override
    public boolean onItemClick(View itemView, int viewType, Object dataObj, int position) {
        return onItemSelected(itemView, viewType, (HelperInfo) dataObj, position);
    }

    /**
     * Type 1 menu; resourceCreationId is passed on to every submenu and to each
     * ReportEditorFragment opened from it.
     */
    public static BaseFragment3 newInstance(String title, String resourceCreationId) {
        navigationStack = null;
        return newInstanceOfType(1,
            title, resourceCreationId);
    }

    /**
     * Type 2 menu, with no resource id.
     */
    public static BaseFragment3 newInstanceWithTitle(String title) {
        navigationStack = null;
        return newInstanceOfType(2,
            title, null);
    }

    /**
     * The arguments are read back in onCreate, so they survive the fragment being recreated.
     */
    private static BaseFragment3 newInstanceOfType(int type, String title, String resourceCreationId) {
        HelperSelectorFragment fragment = new HelperSelectorFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        args.putString("resource_creation_id", resourceCreationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            title = args.getString("title");
            resourceCreationId = args.getString("resource_creation_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_st_fragment_helper_selector,
            container, false);

        recyclerView = rootView.findViewById(R.id.selector_recycler_view);
        adapter = new HelperAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener<>(getActivity(),
            adapter, this));

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        recyclerView.setEmptyView(R.layout.fragment_empty_notice);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setEmptyView(
            R.layout.fragment_empty_notice);
        recyclerView.setLoadingViewEnable(true);

        // A child level finds its list already pushed by the parent's onItemSelected; the root
        // finds nothing and waits for the request sent from onRefresh.
        if (navigationStack != null) {
            if (!navigationStack.isEmpty()) {
                adapter.setItems(navigationStack.peek());
            }
        }
        // onRefresh sends a request only when the stack is empty, so child levels do not fetch
        // again.
        onRefresh();
        return wrapContentView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pops the level this instance displayed, which keeps the stack depth matched to the open
        // menu fragments.
        if (navigationStack != null) {
            if (!navigationStack.isEmpty()) {
                navigationStack.pop();
            }
        }
    }

    public boolean onItemSelected(View itemView, int viewType, HelperInfo helperInfo, int position) {
        // Group headers are labels only and open nothing.
        if (helperInfo.isGroup()) {
            return false;
        }
        if (helperInfo.isLeaf()) {
            if (type == 1) {
                if (helperInfo.isEditable()) {
                    showFragment(ReportEditorFragment
                            .newInstance(helperInfo, resourceCreationId),
                        R.id.activity_settings_content_layout);
                } else {
                    // The toolbar title is set before the page opens; this fragment's onVisible
                    // and onHiddenChanged put its own title back when it shows again.
                    setToolbarTitle(helperInfo.getDescription());
                    showFragment(HtmlViewerFragment
                            .newInstance(helperInfo.getPath()),
                        R.id.activity_settings_content_layout);
                }
                return true;
            } else if (type == 2) {
                setToolbarTitle(helperInfo.getDescription());
                showFragment(QuestionAnswerFragment
                        .newInstance(helperInfo),
                    R.id.activity_settings_content_layout);
                return true;
            }
        } else {
            // navigationStack must already exist here; setHelperList creates it when the root menu
            // loads.
            navigationStack.push(helperInfo.getChildren());
            showFragment(HelperSelectorFragment
                    .newInstanceOfType(type, helperInfo.getDescription(), resourceCreationId),
                R.id.activity_settings_content_layout);
            // Non-leaf navigation returns false, as do leaves when the type is neither 1 nor 2.
            return false;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public int getPageId() {
        // Reports a fixed id only for the feedback menu, matched by its title text; other menus
        // fall back to the base id.
        if (TextUtils.equals(title,
            getString(R.string.me_setting_feedback))) {
            return 9;
        }
        return super.getPageId();
    }

    @Override
    public String getClsName() {
        if (TextUtils.equals(title,
            getString(R.string.me_setting_feedback))) {
            return "HelperSelectorFragment";
        }
        // Submenus carry their title; for example, a menu titled Account reports
        // HelperSelectorFragment_Account.
        return "HelperSelectorFragment_" + title;
    }

    @Override
    public void onVisible() {
        super.onVisible();

        setToolbarTitle(title);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            setToolbarTitle(title);
        }
    }

    /**
     * Writes into the host activity's toolbar_title view, if it has one, rather than into a view
     * owned by this fragment.
     */
    private void setToolbarTitle(String title) {
        Activity activity = getActivity();
        if (activity != null) {
            TextView tv = activity.findViewById(R.id.toolbar_title);
            if (tv != null) {
                tv.setText(title);
            }
        }
    }

    public void setHelperList(List<HelperInfo> list) {
        if (list == null) {
            return;
        }

        // Replaces the whole stack with the fetched root level, dropping any levels pushed
        // earlier.
        if (navigationStack == null) {
            navigationStack = new Stack<>();
        } else {
            navigationStack.clear();
        }

        if (this.type == 1) {
            // flatten one level: each group is followed by its children
            List<HelperInfo> filteredList = new ArrayList<>();
            for (HelperInfo info : list) {
                filteredList.add(info);
                // Each top-level non-leaf is marked as a group and followed by its children. For
                // example, [A(x, y), B] becomes [A, x, y, B] with A as a header. Deeper non-leaf
                // children are not marked, so tapping them still navigates.
                if (!info.isLeaf()) {
                    info.setGroup(true);
                    filteredList.addAll(info.getChildren());
                }
            }
            navigationStack.push(filteredList);
        } else {
            navigationStack.push(list);
        }

        // Guarded because the adapter exists only once onCreateView has run.
        if (adapter != null) {
            adapter.setItems(navigationStack.peek());
        }
    }

    @Override
    public void onError(int method, String err) {
        // Error display goes to the base fragment's handleListResult, together with the list view
        // and adapter.
        handleListResult(recyclerView, adapter, method, err);
    }

    public void onRetryLoad() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Without a network, the loading indicators are stopped and the default view is shown
        // instead of sending a request.
        if (!CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
            showToast(R.string.base_network_unavailable);
            if (recyclerView != null) {
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                recyclerView.setDefaultView(true);
            }
            return;
        }
        // the menu is only requested when nothing is cached yet
        if ((navigationStack == null) || (navigationStack.size() == 0)) {
            UseOkHttp okHttp = new UseOkHttp();
            okHttp.getHelperMenu(type, this, this);
        }
    }

    public void onLoadFinished() {
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled in onCreateView; if it is ever triggered, this only clears both
        // indicators.
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
    }

    @Override
    public int logPageType() {
        return 0;
    }
}
