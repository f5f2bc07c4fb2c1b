/*
 * Shows one Instagram user's media as a three-column selectable grid and downloads the items the
 * user picks. The user pk arrives in the fragment arguments, survives recreation through the saved
 * state, and is passed to StatusInstagramViewModel.loadFullDetail when a refresh runs with network
 * available. The view model drives the screen through five LiveData streams, which this fragment
 * observes to refresh cells, relabel the download button, toggle the empty view and report
 * download results. A tap on the download button sends statistics events before it asks the view
 * model to download the selection. Network availability callbacks from BaseFragment restart
 * loading only while the grid is still empty.
 */
package com.lannetro.downloadstatus.simple.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.adapter.ImageSelectAdapter;
import com.lannetro.downloadstatus.simple.adapter.SpacingItemDecoration;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;
import com.lannetro.downloadstatus.simple.viewmodel.BaseViewModel;
import com.lannetro.downloadstatus.simple.viewmodel.StatusInstagramViewModel;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.base.core.ChatBaseHelper;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.util.NoDoubleClickListener;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class InsMediaFragment extends BaseFragment implements AfRecyclerView.LoadingListener {

    /**
     * The media page of one Instagram friend, given by its user pk.
     */
    public static InsMediaFragment newInstance(String userPk) {
        InsMediaFragment fragment = new InsMediaFragment();
        Bundle args = new Bundle();
        args.putString("userPK", userPk);
        fragment.setArguments(args);
        return fragment;
    }
    public static final Companion Companion = new Companion();
    private AfRecyclerView mediaRv;
    private StatusInstagramViewModel viewModel;
    private String userPk;
    private ImageSelectAdapter mediaListAdapter;
    private Button actionButton;

    
    private HashMap viewCache;
    
    /**
     * Lets the anonymous click listener trigger reportPageView, which builds and sends the
     * selection statistics event.
     */
    public static final void handleActionClick(InsMediaFragment fragment) {
        fragment.reportPageView();
    }
    
    /**
     * These static accessors give the anonymous listeners and observers below access to the
     * private fields; they read the field at call time, so they see values assigned after the
     * listener was created.
     */
    public static final StatusInstagramViewModel getViewModel(InsMediaFragment fragment) {
        StatusInstagramViewModel viewModel = fragment.viewModel;
        return viewModel;
    }
    
    public static final AfRecyclerView getMediaRv(InsMediaFragment fragment) {
        AfRecyclerView rv = fragment.mediaRv;
        return rv;
    }
    
    public static final ImageSelectAdapter getMediaListAdapter(InsMediaFragment fragment) {
        ImageSelectAdapter adapter = fragment.mediaListAdapter;
        return adapter;
    }
    
    public static final Button getActionButton(InsMediaFragment fragment) {
        Button button = fragment.actionButton;
        return button;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.status_fragment_download_ins_media, container, false);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = this.getArguments();
        // A null pk is allowed here; loadMedia then skips loading, and onViewStateRestored, which
        // runs after this method, can still replace it with a saved value.
        userPk = arguments != null ? arguments.getString("userPK") : null;
        actionButton = (Button)view.findViewById(R.id.bt_action);
        Button button = actionButton;
        final Lifecycle lifecycle = this.getLifecycle();
        button.setOnClickListener((View.OnClickListener)new NoDoubleClickListener(lifecycle) {
            @Override
            protected void onNoDoubleClick(final View view) {
                // The download flow runs only when ChatBaseHelper.checkActivity accepts the host
                // activity; otherwise the tap does nothing.
                if (ChatBaseHelper.checkActivity((Activity)getActivity())) {
                    // The statistics event counts the current selection, so it has to be reported
                    // before downloadSelected runs at the end of this block.
                    handleActionClick(InsMediaFragment.this);
                    Map<String,Object> map = new HashMap<String,Object>();
                    map.put("af_channel", "insmedia");
                    AppsFlyerLib.getInstance().logEvent((Context)getActivity(), "click_download_statussaver_page", map);
                    // recordUsed(2) is sent before downloadSelected, so the service records the
                    // use even if the download later fails.
                    StatusServiceLocator.INSTANCE.getStatusService().recordUsed(2);
                    getViewModel(InsMediaFragment.this).downloadSelected();
                }
            }
        });
        mediaRv = (AfRecyclerView)view.findViewById(R.id.rv_friend_media);
        // Must run before the adapter is built, because it assigns viewModel, and the adapter
        // receives that view model at its construction below; LiveData delivers values only once
        // the view lifecycle is started, by which time the adapter field is set.
        observeViewModel();
        Context context = this.getContext();
        // This gives three columns with vertical orientation and no reverse layout.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        // Auto-measure and fixed size together let the grid lay out its cells without re-measuring
        // the RecyclerView whenever the item contents change.
        layoutManager.setAutoMeasureEnabled(true);
        this.mediaRv.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
        this.mediaRv.setHasFixedSize(true);
        // The 0.5 dp gap is converted to pixels for the current screen density before
        // SpacingItemDecoration applies it between cells.
        int spacing = DeviceUtils.dipToPx(this.getContext(), 0.5f);
        this.mediaRv.addItemDecoration((RecyclerView.ItemDecoration)new SpacingItemDecoration(spacing));
        Context adapterContext = this.getContext();
        StatusInstagramViewModel viewModel = this.viewModel;
        this.mediaListAdapter = new ImageSelectAdapter(adapterContext, (BaseViewModel)viewModel);
        ImageSelectAdapter adapter = this.mediaListAdapter;
        this.mediaRv.setAdapter((RecyclerView.Adapter)adapter);
        this.mediaRv.setLoadingListener(this);
        this.mediaRv.setRefreshEnabled(true);
        // Paging is switched off: the full media list comes in one load, so the view is marked as
        // having no more pages from the start.
        this.mediaRv.setNoMore(true);
        this.mediaRv.setLoadMoreEnabled(false);
        // The empty view is set up in a posted runnable so it runs on the UI thread after the
        // current setup work, and the adapter is then redrawn to match.
        this.mediaRv.post(new Runnable() {
            @Override
            public final void run() {
                getMediaRv(InsMediaFragment.this).initEmptyView(R.layout.fragment_empty_video_ins, 4, 0);
                getMediaListAdapter(InsMediaFragment.this).notifyDataSetChanged();
            }
        });
        // Kept hidden until a load result or a connectivity callback decides whether the list is
        // really empty.
        this.mediaRv.setEmptyViewEnabled(false);
        this.mediaRv.clearFocus();
        this.mediaRv.setFocusable(false);
    }
    
    private final void observeViewModel() {
        this.viewModel = new ViewModelProvider(this).get(StatusInstagramViewModel.class);
        this.viewModel.getPositionLiveData().observe(this.getViewLifecycleOwner(), (Observer)new Observer() {
            
            public final void bindPosition(final Integer n) {
                final ImageSelectAdapter adapter = getMediaListAdapter(InsMediaFragment.this);
                // Redraws only the cell whose position the view model published, for example after
                // a selection toggle, instead of the whole grid.
                adapter.refresh(n);
            }
            
            @Override
            public void onChanged(final Object o) {
                bindPosition((Integer)o);
            }
        });
        this.viewModel.getItemClick().observe(this.getViewLifecycleOwner(), (Observer)new Observer() {
            
            public final void onItemClick(ImageSelectInfo imageSelectInfo) {
                ToastHelper.getInstance().showText(getContext(), "on item click \u627f\u63a5\u5c55\u73b0TODO");
            }
            
            @Override
            public void onChanged(final Object o) {
                onItemClick((ImageSelectInfo) o);
            }
        });
        this.viewModel.getSelectMapLiveData().observe(this.getViewLifecycleOwner(), (Observer)new Observer() {
            
            public final void updateSelection(TreeMap<Integer, ImageSelectInfo> treeMap) {
                String text;
                // The button is marked selected and shows a count while anything is picked; with
                // three entries in the map the label is status_download_which_count formatted with
                // 3, and an empty map falls back to the plain status_download label.
                if (!treeMap.isEmpty()) {
                    getActionButton(InsMediaFragment.this).setSelected(true);
                    text = getString(R.string.status_download_which_count, new Object[] { treeMap.size() });
                }
                else {
                    getActionButton(InsMediaFragment.this).setSelected(false);
                    text = getString(R.string.status_download);
                }
                getActionButton(InsMediaFragment.this).setText((CharSequence)text);
            }
            
            @Override
            public void onChanged(final Object o) {
                updateSelection((TreeMap)o);
            }
        });
        this.viewModel.getMediaListLiveData().observe(this.getViewLifecycleOwner(), (Observer)new Observer() {
            
            public final void updateMedia(List<ImageSelectInfo> list) {
                // Every list delivery ends both the pull-to-refresh and load-more indicators, even
                // if the delayed runnable from onRefresh has not fired yet.
                getMediaRv(InsMediaFragment.this).refreshComplete();
                getMediaRv(InsMediaFragment.this).loadMoreComplete();
                getMediaRv(InsMediaFragment.this).setNoMore(true);
                // A null list and an empty list are treated the same and both show the empty view.
                if (list == null) {
                    getMediaRv(InsMediaFragment.this).setEmptyViewEnabled(true);
                }
                else if (list.isEmpty()) {
                    getMediaRv(InsMediaFragment.this).setEmptyViewEnabled(true);
                }
                else {
                    getMediaRv(InsMediaFragment.this).setEmptyViewEnabled(false);
                }
                getMediaListAdapter(InsMediaFragment.this).notifyDataSetChanged();
            }
            
            @Override
            public void onChanged(final Object o) {
                updateMedia((List<ImageSelectInfo>)o);
            }
        });
        this.viewModel.getDownloadResultLiveData().observe(this.getViewLifecycleOwner(), (Observer)new Observer() {
            
            public final void handleDeleteResult(List<Long> list) {
                // A null result is ignored; an empty list means nothing was saved and shows the
                // failure toast, while a non-empty list redraws the grid so the cells can reflect
                // the saved items.
                if (list != null) {
                    if (!list.isEmpty()) {
                        getMediaListAdapter(InsMediaFragment.this).notifyDataSetChanged();
                    }
                    else {
                        ToastHelper.getInstance().showTextRes(getContext(), R.string.status_download_status_failed);
                    }
                }
            }
            
            @Override
            public void onChanged(final Object o) {
                handleDeleteResult((List<Long>)o);
            }
        });
    }
    
    @Override
    public void onViewStateRestored(Bundle bundle) {
        // A pk saved before recreation overrides the one read from the arguments in onViewCreated;
        // a missing or null saved value leaves that one in place.
        if (bundle != null) {
            String savedUserPk = bundle.getString("userPK");
            if (savedUserPk != null) {
                this.userPk = savedUserPk;
            }
        }
        super.onViewStateRestored(bundle);
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        final String userPk = this.userPk;
        // Skipped when the pk is null, so a later restore keeps the value from the arguments.
        if (userPk != null) {
            bundle.putString("userPK", userPk);
        }
        super.onSaveInstanceState(bundle);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ImageSelectAdapter mediaListAdapter = this.mediaListAdapter;
        // An empty adapter on resume means nothing has loaded yet, so the refresh indicator is
        // shown.
        if (mediaListAdapter.getItems().isEmpty()) {
            final AfRecyclerView mediaRv = this.mediaRv;
            mediaRv.setRefreshing(true);
        }
        // The network listener is registered only when mConnSniffer is still null, so repeated
        // resumes do not register again; onDestroy unregisters it.
        if (this.mConnSniffer == null) {
            this.registerNetworkStatus(false);
        }
    }
    
    @Override
    public void onConnectivityAvailable() {
        ImageSelectAdapter mediaListAdapter = this.mediaListAdapter;
        // Connectivity returning only triggers a reload while the grid is empty; a populated grid
        // is left as it is.
        if (mediaListAdapter.getItems().isEmpty()) {
            this.mediaRv.setEmptyViewEnabled(false);
            this.mediaRv.setLoadingViewEnable(true);
            this.mediaRv.showLoadingView();
            this.onRefresh();
        }
    }
    
    @Override
    public void onConnectivityUnAvailable() {
        ImageSelectAdapter mediaListAdapter = this.mediaListAdapter;
        if (mediaListAdapter.getItems().isEmpty()) {
            this.mediaRv.setEmptyViewEnabled(true);
        }
    }
    
    private final void loadMedia() {
        if (NetworkUtils.isNetworkAvailable(this.getContext())) {
            final String userPk = this.userPk;
            // With no pk nothing is requested, and the refresh indicator is still cleared later by
            // the delayed runnable in onRefresh.
            if (userPk != null) {
                StatusInstagramViewModel viewModel = this.viewModel;
                viewModel.loadFullDetail(userPk);
            }
        }
        else {
            // Without network the empty view and a no_internet toast replace the load, and the
            // view model is not called.
            this.mediaRv.setEmptyViewEnabled(true);
            this.showToast(R.string.no_internet);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterNetworkStatus();
    }
    
    @Override
    public void onLoadMore() {
        // Load-more is disabled in onViewCreated; if the view still calls this, it only ends the
        // indicator and keeps the no-more state.
        this.mediaRv.setNoMore(true);
        this.mediaRv.setEmptyViewEnabled(false);
        this.mediaRv.loadMoreComplete();
    }
    
    @Override
    public void onRefresh() {
        this.loadMedia();
        // Stop the refresh indicator after a fixed delay
        this.mediaRv.postDelayed(new Runnable() {
            @Override
            public final void run() {
                getMediaRv(InsMediaFragment.this).refreshComplete();
                getMediaRv(InsMediaFragment.this).loadMoreComplete();
                final AfRecyclerView rv = getMediaRv(InsMediaFragment.this);
                final ImageSelectAdapter adapter = getMediaListAdapter(InsMediaFragment.this);
                // After 2000 ms the empty view follows the adapter: zero items shows it, any items
                // hide it, whether or not the load has finished.
                rv.setEmptyViewEnabled(adapter.getItems().isEmpty());
            }
        }, 2000L);
    }
    
    private final void reportPageView() {
        final StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("click_download_statussaver_page");
        final StatusInstagramViewModel viewModel = this.viewModel;
        final ArrayList<ImageSelectInfo> list = viewModel.getSelectedList();
        int picCount = 0;
        int gifCount = 0;
        int videoCount = 0;
        // Count the selected items by media type
        if (list != null) {
            for (ImageSelectInfo imageSelectInfo : list) {
                // Null entries and entries without media info are skipped and add to no count.
                if (((imageSelectInfo != null) ? imageSelectInfo.getMediaInfo() : null) == null) {
                    continue;
                }
                final int mediaType = imageSelectInfo.getMediaInfo().getMediaType();
                // Each type code adds to one count: 1 to pictures, 2 to GIFs, 3 to videos, and any
                // other code is not counted; two type-1 items and one type-3 item give
                // select_pic_nums "2", select_video_nums "1" and select_gif_nums "0".
                if (mediaType == 1) {
                    ++picCount;
                }
                else if (mediaType == 2) {
                    ++gifCount;
                }
                else if (mediaType == 3) {
                    ++videoCount;
                }
            }
        }
        final HashMap<String, String> eventResultSet = new HashMap<>();
        eventResultSet.put("select_pic_nums", String.valueOf(picCount));
        eventResultSet.put("select_video_nums", String.valueOf(videoCount));
        eventResultSet.put("select_gif_nums", String.valueOf(gifCount));
        statisticsEvent.setEventResultSet(eventResultSet);
        final HashMap<String, String> eventAnchors = new HashMap<>();
        eventAnchors.put("page_id", String.valueOf(2));
        eventAnchors.put("tab_id", "209");
        // The previous page id is read from StatisticsSdk's stored values under the same key "2"
        // used as this page's id.
        eventAnchors.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue(String.valueOf(2)));
        statisticsEvent.setEventAnchors(eventAnchors);
        StatisticsSdk.INSTANCE.add(statisticsEvent);
    }
    
    /**
     * Empties viewCache only when it exists; onDestroyView calls this after the view is torn down.
     */
    public void clearCache() {
        final HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }
    
    @Override
    public String getClsName() {
        // Returns a fixed name that does not follow the Java class name, so renaming the class
        // leaves this value unchanged.
        return "StatusDownloadInsMediaFragment";
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
    
    public static final class Companion
    {
        private Companion() {
        }

        /**
         * Builds the same arguments as the static newInstance, using the same "userPK" key.
         */
        public final InsMediaFragment newInstance(String userPk) {
            final Bundle arguments = new Bundle();
            arguments.putString("userPK", userPk);
            final InsMediaFragment fragment = new InsMediaFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
