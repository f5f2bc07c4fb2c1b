/*
 * Shows a paged list of either official news or tutorials, picked by the int "type" argument (5
 * means news; any other value means tutorials). The view tree and adapter are built once in
 * onCreateView and reused on later calls. fetchNews asks NoticeController for a page, either the
 * first page or the page after the adapter's last item, and results come back through onDataLoaded
 * or onError. Items that ExposureScrollListener reports as exposed collect in pendingReadItems and
 * go out as one JSON event when the fragment is hidden. Clicks report an event and then route the
 * item's deeplink through a Router, which is kept so that it can receive permission results.
 */
package com.talriza.chat.ui.activity.notice;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.network.callback.ErrorCallback;
import com.lannetro.common.video.CameraEffectTypeId;
import com.lannetro.status.R;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.TutorialInfo;
import com.lannetro.statistics.exposure.ExposureScrollListener;
import com.talriza.chat.interaction.NoticeController;
import com.talriza.chat.message.PushIntentWrapper;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.request.Spare;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerAdapter;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;
import com.talriza.chat.widget.afrecyclerview.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * T is the element type of the list: newInstance builds NewsFragment<NewsInfo> for type 5 and
 * NewsFragment<TutorialInfo> otherwise. The unchecked cast in onItemClick relies on the adapter
 * holding only T items.
 */
public class NewsFragment<T extends NewsInfo> extends BaseFragment3 implements View.OnClickListener, ErrorCallback, AfRecyclerView.LoadingListener, AfRecyclerAdapter.OnItemClickListener {
    private View rootView;
    private AfRecyclerView recyclerView;
    private NewsAdapter<T> adapter;
    private NoticeController dataLoader;
    private ExposureScrollListener scrollHelper;
    /**
     * Created lazily on the first exposure, free of duplicates through a contains check, and set
     * back to null after each report.
     */
    private List<T> pendingReadItems;
    /**
     * Stays 5 (news) only when the fragment has no arguments bundle at all.
     */
    private int type = 5;

    @Override
    public boolean onItemClick(View clickView, int pos, Object item, int position) {
       return handleItemClick(clickView, pos, (T) item, position);
    }

    /**
     * The type goes into the arguments bundle so that a fragment re-created by the system reads it
     * back in onCreate. For example, newInstance(6) gives a tutorial list titled with
     * lannetro_tutorials and page id 40.
     */
    public static NewsFragment newInstance(int type) {
        NewsFragment fragment;
        if (type == 5) {
            fragment = new NewsFragment<NewsInfo>();
        } else {
            fragment = new NewsFragment<TutorialInfo>();
        }
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If a bundle exists without the key, getInt returns 0, which takes the tutorial
            // branches and page id 9.
            this.type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so it must be detached from its old parent
        // before it is returned again. It reloads from the first page only when the list is empty,
        // and redraws.
        if (rootView != null) {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
            if (adapter == null || adapter.isEmpty()) {
                fetchNews(true);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_offical_items, container, false);
        ((View) rootView).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        rootView.findViewById(R.id.toolbar_back_btn).setOnClickListener(this);

        TextView title = rootView.findViewById(R.id.toolbar_title);
        if (type == 5) {
            title.setText(R.string.lannetro_assistant);
        } else {
            title.setText(R.string.lannetro_tutorials);
        }

        adapter = new NewsAdapter<>();
        recyclerView = rootView.findViewById(R.id.notice_items_recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener<>(getActivity(), adapter, this));

        LinearLayoutManager mgr = new LinearLayoutManager(getActivity());
        mgr.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mgr);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setEmptyView(R.layout.fragment_empty_notice);
        recyclerView.setLoadingViewEnable(true);

        scrollHelper = new ExposureScrollListener(1.0f, this::onItemExposed, false, false);
        recyclerView.addOnScrollListener(scrollHelper);

        dataLoader = new NoticeController();

        // This is the only place a newly built list requests its first page; later empty-list
        // reloads come from the reuse path, onVisible and onRefresh.
        fetchNews(true);

        // The empty layout stays disabled while nothing is loaded; only onDataLoaded turns it back
        // on, and only for an empty response.
        if (adapter.isEmpty()) {
            recyclerView.setEmptyViewEnabled(false);
        }
        // The first call returns this wrapper, but the reuse path above returns rootView itself.
        return wrapRootView(rootView);
    }

    /**
     * Adapts ExposureScrollListener's callback signature to addExposedItem.
     */
    private void onItemExposed(int pos, View view) {
        addExposedItem(pos, view);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (type == 5) {
            NoticesManager.getInstance().saveOfficialNewsTime();
        } else {
            NoticesManager.getInstance().saveTutorialTime();
        }
        // Last-read times are loaded only when rows exist, after the per-type time has been saved.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.loadLastReadTimes();
        }
    }

    /**
     * Records an item as seen if it is still bound to the reported view. The tag identity check
     * skips views that have been recycled to another item since the exposure fired. An item
     * exposed twice is stored once.
     */
    private void addExposedItem(int pos, View view) {
        if (adapter == null) {
            return;
        }
        T item = adapter.getItem(pos);
        if (item == null) {
            return;
        }
        if (view.getTag() != item) {
            return;
        }
        if (pendingReadItems == null) {
            pendingReadItems = new ArrayList<>();
        }
        if (!pendingReadItems.contains(item)) {
            pendingReadItems.add(item);
        }
    }

    /**
     * Builds one CameraEffectTypeId per pending item, with item_type left null and item_id set to
     * the item's id, and sends them all as one JSON array under event 100100. For example, three
     * exposed items produce a three-entry array and a single report. The list is dropped before
     * reporting, so a later hide sends only new exposures.
     */
    private void reportPendingExposures() {
        if (pendingReadItems != null && pendingReadItems.size() > 0) {
            ArrayList<CameraEffectTypeId> types = new ArrayList<>();
            for (NewsInfo info : pendingReadItems) {
                CameraEffectTypeId exposure = new CameraEffectTypeId();
                exposure.item_type = null;
                exposure.item_id = info.getId();
                types.add(exposure);
            }
            String jsonStr = JsonUtils.toJson(types);
            pendingReadItems.clear();
            pendingReadItems = null;
            EventReporter.getInstance().reportTypedEventInstance(100100, jsonStr);
        }
    }

    @Override
    protected void onVisibilityChanged() {
        super.onVisibilityChanged();
        // Hiding the fragment flushes exposures. Showing it cancels any queued message 10 and
        // queues a new one, so several show events within 300 ms lead to a single exposure check.
        if (!isVisibleNow()) {
            reportPendingExposures();
        } else {
            if (handler != null) {
                handler.removeMessages(10);
                handler.sendEmptyMessageDelayed(10, 300L);
            }
        }
    }

    private void fetchNews(boolean refresh) {
        fetchNews(refresh, true);
    }

    /**
     * A refresh sends a null cursor and so asks for the first page. Otherwise the adapter's last
     * item is the cursor for the next page. The loading state is reset only for a refresh that
     * shows waiting; retry loops pass false. A tutorial cursor that is not a TutorialInfo is
     * logged and no request is sent.
     */
    private void fetchNews(boolean refresh, boolean showWaiting) {
        if (dataLoader == null) {
            return;
        }
        NewsInfo req = null;
        if (adapter != null && !refresh) {
            req = adapter.getLastItem();
        }
        if (refresh && showWaiting) {
            finishLoading();
        }
        if (type == 5) {
            dataLoader.fetchOfficialNews(req, this::onDataLoaded, this);
        } else {
            if (req == null || req instanceof TutorialInfo) {
                dataLoader.fetchTutorial((TutorialInfo) req, this::onDataLoaded, this);
            } else {
                LannetroLog.logErrorWithPrefix("NewsFragment", "unknown new type");
            }
        }
    }

    /**
     * Clears the empty view by id and by view, and resets the load-more and refresh states, so
     * that the next result starts from a clean list state.
     */
    private void finishLoading() {
        if (recyclerView != null) {
            recyclerView.setEmptyView(0);
            recyclerView.setEmptyView(null);
            recyclerView.resetLoadMoreState();
            recyclerView.resetRefreshState();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefreshData(LoopRetryBean loopRetryBean) {
        // Type 20 matches the LoopRetryBean that onError creates. A list with no rows retries from
        // the first page, and a list with rows continues after its last item.
        if (loopRetryBean != null && loopRetryBean.getRetry()) {
            switch (loopRetryBean.getType()) {
                case 20: {
                    boolean refresh = (adapter == null || adapter.getItemCount() == 0);
                    fetchNews(refresh, false);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Page ids: 39 for news, 40 for type 6, and 9 for any other type.
     */
    @Override
    public int getPageId() {
        switch (type) {
            case 5:
                return 39;
            case 6:
                return 40;
        }
        return 9;
    }

    @Override
    public String getClsName() {
        switch (type) {
            case 5:
                return "NewsFragment_OFFICIAL";
            case 6:
                return "NewsFragment_TUTORIALS";
        }
        return "NewsFragment";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void reportClick(NewsInfo newsInfo) {
        EventReporter.reportItemEvent(100098, newsInfo.getId());
    }

    /**
     * Returns false when there is no activity or a request is running, so the click is not
     * consumed. A second tap within 500 ms is consumed but not acted on. After the click is
     * reported, "web_text" links do nothing, "web" links with a videoId open the video player, and
     * every other non-empty deeplink is parsed into a PushIntentWrapper and routed.
     */
    public boolean handleItemClick(View clickView, int pos, T item, int position) {
        if (getActivity() == null) {
            return false;
        }
        if (dataLoader.isRequesting()) {
            Log.i("NewsFragment", "process http request ... ");
            return false;
        }
        if (DeviceUtils.isFastDoubleClick(clickView, 500)) {
            return true;
        }
        reportClick(item);
        // A new Router is stored for each click, so permission results go to the Router of the
        // most recent click.
        router = new Router("msg");
        if (getActivity() != null && !TextUtils.isEmpty(item.deeplink)) {
            if (TextUtils.equals(item.getTypeByLink(), "web_text")) {
                // mark only no jump;
            } else if (TextUtils.equals(item.getTypeByLink(), "web") && !TextUtils.isEmpty(item.videoId)) {
                router.openVideoPlayer(getActivity(), item.videoId, null);
            } else {
                Uri uri = Uri.parse(item.deeplink);
                PushIntentWrapper intent = new PushIntentWrapper(uri);
                router.handleIntentType(getActivity(), intent, 0);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back_btn) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    private Router router = null;

    @Override
    public void onDestroyView() {
        // Removes all pending handler messages so that no exposure check runs against a detached
        // view. The view and adapter fields are kept for reuse.
        super.onDestroyView();
        if (handler != null) {
            handler.removeMessages(10);
            handler.removeCallbacksAndMessages(null);
        }
        de.greenrobot.event.EventBus.getDefault().post(new Spare());
        GlideUtil.clear(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        fetchNews(true);
    }

    @Override
    public void onLoadMore() {
        // The adapter's enabled flag is cleared when a page comes back empty or the server returns
        // 110005 or 110006. After that, load-more only closes its indicator and sends no request.
        if (adapter.isEnabled()) {
            fetchNews(false);
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // These two codes stop paging for good in this adapter.
        if (errorCode == 110005 || errorCode == 110006) {
            if (adapter != null) {
                adapter.setEnabled(false);
                recyclerView.setSegmentLoad(false);
            }
        }
        // Retries through the loop only when the network is up and CommonUtils accepts the code.
        // Otherwise the shared list-error handling shows the failure.
        if (DeviceUtils.isNetworkAvailable() && CommonUtils.isErrorCode(errorCode)) {
            loopRetry(new LoopRetryBean(20));
        } else {
            handleListResult(recyclerView, adapter, errorCode, errorMsg, 64);
        }
    }

    /**
     * Appends the page and closes both the refresh and load-more indicators. An empty or null
     * response shows the empty layout and turns paging off. A non-empty response turns paging back
     * on, so one page with items undoes an earlier empty page.
     */
    public void onDataLoaded(Collection response) {
        adapter.appendItems(response);
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        recyclerView.setLoadingViewEnable(false);
        if (response == null || response.size() == 0) {
            recyclerView.setEmptyViewEnabled(true);
            adapter.setEnabled(false);
        } else {
            adapter.setEnabled(true);
            if (adapter != null && recyclerView != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onVisible() {
        if (adapter != null && adapter.isEmpty()) {
            fetchNews(true);
        }
    }

    @Override
    public void onInvisible() {
        // Runs on the UI thread because it changes the RecyclerView's state.
        runOnUi(() -> markNetworkUnavailable());
    }

    private void markNetworkUnavailable() {
        if (recyclerView != null) {
            recyclerView.setNetworkAvailable(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (router != null) {
            router.onPermissionResult(getActivity(), requestCode, permissions, grantResults, EntryFrom.DEEP_LINK);
        }
    }

    /**
     * Bound to the main looper, so checkExposure runs on the UI thread. Message 10 is the only one
     * handled, and it is posted from onVisibilityChanged.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                if (scrollHelper != null && recyclerView != null) {
                    scrollHelper.checkExposure(recyclerView);
                }
            }
        }
    };
}
