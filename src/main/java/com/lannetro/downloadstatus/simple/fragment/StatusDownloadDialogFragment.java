/*
 * Shows a bottom dialog for downloading saved status items, either one previewed item or a grid of
 * several to choose from. Callers build it with Companion.create, pass the history list and link
 * flag, then call showDialog; onViewCreated reads those values once, through initViewModel,
 * initViews and bindSelection in that order. With one history item, the action button hands that
 * item straight to the status download service. With several, the view model loads them into a
 * three-column grid and downloads the selected ones. View model LiveData refreshes the grid,
 * single cells and the button label, and each counted download click is reported to the statistics
 * SDK and AppsFlyer.
 */
package com.lannetro.downloadstatus.simple.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.adapter.ImageSelectAdapter;
import com.lannetro.downloadstatus.simple.adapter.SpacingItemDecoration;
import com.lannetro.downloadstatus.simple.bean.ImageSelectInfo;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;
import com.lannetro.downloadstatus.simple.util.CommonUtils;
import com.lannetro.downloadstatus.simple.viewmodel.BaseViewModel;
import com.lannetro.downloadstatus.simple.viewmodel.StatusInstagramViewModel;
import com.lannetro.statistics.open.PageTracker;
import com.lannetro.statistics.open.PageTrackable;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.base.core.ChatBaseHelper;
import com.talriza.chat.base.fragment.AbstractStatPage;
import com.talriza.chat.base.fragment.BaseRootFragment;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.NoDoubleClickListener;
import com.talriza.chat.base.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 下载弹框
 */
public final class StatusDownloadDialogFragment extends BaseRootFragment implements View.OnClickListener {
    /**
     * Holds the factory method, so callers write
     * StatusDownloadDialogFragment.Companion.create(type).
     */
    public static final Companion Companion = new Companion();

    private StatusInstagramViewModel viewModel;
    /**
     * Starts as an empty list and is replaced wholesale by setHistory; it must be set before the
     * view is created, because bindSelection reads it only once.
     */
    private List<StatusHistory> historyList = new ArrayList<>();

    private TextView tvTitle;
    private ImageView ivClose;
    private RecyclerView rvMultipleFile;

    // 预览信息
    private View previewView;
    private ViewStub vsPreviewLayout;

    // 底部确认按钮
    private Button actionButton;

    /**
     * Read from the arguments in initViews; a value of 2 selects the "instagram" AppsFlyer channel
     * and page id 21, and anything else selects "facebook" and 22.
     */
    private int sourceType;

    // 选择适配器
    private ImageSelectAdapter adapter;

    /**
     * The source path of the last single item sent to the download service; the next single-item
     * click compares against it to avoid queueing the same item twice while downloads run.
     */
    private String sourcePath;

    /**
     * Only read in initViews to pick the title, so setLinkDownload has to be called before the
     * view is created.
     */
    private boolean linkDownload;

    private HashMap cachedViews;

    //region fragment生命周期
    private Observer<List<ImageSelectInfo>> selectedObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            // The raw Observer is unchecked, so a value of any other type would fail here with a
            // ClassCastException.
            onSelectionChanged((List<? extends ImageSelectInfo>) o);
        }

        public final void onSelectionChanged(List<? extends ImageSelectInfo> it) {
            refreshList();
        }
    };

    /**
     * Registered with observeForever in initViewModel, so it fires independently of the view
     * lifecycle and is removed only in onDestroy.
     */
    private Observer<List<Long>> idListObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            onIdListChanged((List<Long>) o);
        }

        public final void onIdListChanged(List<Long> it) {
            // An empty result list means nothing was queued, so the grid is left untouched.
            if (!it.isEmpty()) {
                refreshList();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 2 is DialogFragment.STYLE_NO_FRAME, and it has to be set here, before the dialog
        // is created, to take effect.
        setStyle(2, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.status_fragment_download_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view model must exist before initViews, because the adapter is built from it;
        // bindSelection runs last because it uses the views and the adapter.
        initViewModel();
        initViews(view);
        bindSelection();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // No title comes from STYLE_NO_FRAME (onCreate), requested when the dialog is made. The
        // layout changes below need the content view, so they come after super.
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // Clearing the decor padding lets the dialog reach the screen edges, so
                    // MATCH_PARENT below really spans the full width.
                    decorView.setPadding(0, 0, 0, 0);
                }
                // Full width, height follows the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Anchors the dialog to the bottom of the screen so it behaves like a bottom
                // sheet.
                window.setGravity(Gravity.BOTTOM);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These two observers were added with observeForever, so they must be removed by hand;
        // otherwise the view model would keep calling into a destroyed fragment.
        viewModel.getDownloadResultLiveData().removeObserver(idListObserver);
        viewModel.getMediaListLiveData().removeObserver(selectedObserver);
    }
    //endregion

    private void initViews(View view) {
        Bundle arguments = getArguments();
        // With no arguments the type falls back to 0, which counts as the non-2 (facebook) case
        // everywhere it is checked.
        sourceType = arguments != null ? arguments.getInt("sourceType") : 0;

        // region 初始化资源
        ivClose = view.findViewById(R.id.iv_close);
        tvTitle = view.findViewById(R.id.tv_title);
        actionButton = view.findViewById(R.id.bt_download);
        rvMultipleFile = view.findViewById(R.id.rv_multiple_file);
        vsPreviewLayout = view.findViewById(R.id.vs_preview_layout);
        // endregion

        // region 事件监听
        ivClose.setOnClickListener(this);
        // endregion

        // region 初始化数据源和适配器
        int dividerSpacing = DeviceUtils.dipToPx(getContext(), 0.5f);
        // Adds 0.5 dp of spacing, converted to pixels, between grid cells.
        rvMultipleFile.addItemDecoration(new SpacingItemDecoration(dividerSpacing));
        rvMultipleFile.setHasFixedSize(true);
        // Three columns, vertical, not reversed.
        rvMultipleFile.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        // The adapter shares the view model, so selections made in the grid reach the select map
        // observed below.
        adapter = new ImageSelectAdapter(getContext(), (BaseViewModel) viewModel);
        rvMultipleFile.setAdapter(adapter);
        // endregion

        tvTitle.setText(getString(linkDownload ? R.string.link_download : R.string.select_to_download));
    }

    private void initViewModel() {
        // Scoped to this fragment, so the dialog gets its own view model instance that lives until
        // the fragment is destroyed.
        viewModel = new ViewModelProvider(this).get(StatusInstagramViewModel.class);
        StatusInstagramViewModel viewModel = this.viewModel;
        viewModel.getPositionLiveData().observe(this.getViewLifecycleOwner(), (Observer) (new Observer() {
            @Override
            public void onChanged(Object o) {
                onItemChanged((Integer) o);
            }

            public final void onItemChanged(Integer it) {
                // Null-checked because this observer is registered before initViews creates the
                // adapter.
                ImageSelectAdapter imageSelectAdapter = StatusDownloadDialogFragment.this.adapter;
                if (imageSelectAdapter != null) {
                    // Refreshes only the cell at the posted position instead of the whole grid.
                    imageSelectAdapter.refresh(it.intValue());
                }
            }
        }));
        viewModel = this.viewModel;
        viewModel.getSelectMapLiveData().observe(this.getViewLifecycleOwner(), (Observer) (new Observer() {
            @Override
            public void onChanged(Object o) {
                onSelectedMapChanged((TreeMap<Integer, ImageSelectInfo>) o);
            }

            public final void onSelectedMapChanged(TreeMap<Integer, ImageSelectInfo> treeMap) {
                // The label shows the size of the selection map; for example, three selected cells
                // give the "download 3" style text.
                StatusDownloadDialogFragment.this.updateActionButton(treeMap.size());
            }
        }));
        viewModel = this.viewModel;
        // Observed forever rather than with the view lifecycle owner; onDestroy undoes both of
        // these registrations.
        viewModel.getMediaListLiveData().observeForever((Observer) this.selectedObserver);
        viewModel = this.viewModel;
        viewModel.getDownloadResultLiveData().observeForever((Observer) this.idListObserver);
    }

    private void refreshList() {
        // The grid is only VISIBLE in multi-item mode, so in single-item mode, where it is
        // INVISIBLE, list updates are ignored here.
        if (rvMultipleFile.getVisibility() == View.VISIBLE) {
            ImageSelectAdapter imageSelectAdapter = adapter;
            if (imageSelectAdapter != null) {
                // Once every grid item has been handed off and the adapter is empty, the user sees
                // the "added to download list" toast and the dialog closes.
                if (imageSelectAdapter.getItems().isEmpty()) {
                    showToastRes(R.string.added_to_download_list);
                    dismiss();
                } else {
                    imageSelectAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void updateActionButton(int count) {
        String text = null;
        // Three cases: any selection enables the button with a count; otherwise it stays enabled
        // with the plain label when the grid is empty or there is a single history item; otherwise
        // it is disabled.
        if (count > 0) {
            actionButton.setEnabled(true);
            actionButton.setSelected(true);
            text = getString(R.string.status_download_which_count, count);
        } else if (adapter != null && adapter.getItemCount() == 0 || historyList.size() == 1) {
            actionButton.setEnabled(true);
            actionButton.setSelected(true);
            text = getString(R.string.status_download);
        } else {
            actionButton.setEnabled(false);
            actionButton.setSelected(false);
            text = getString(R.string.status_download);
        }
        actionButton.setText(text);
    }

    public final void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public final String getSourcePath() {
        return this.sourcePath;
    }

    public final List<StatusHistory> getHistory() {
        // Returns the held list itself, so changes the caller makes afterwards are visible here.
        return this.historyList;
    }

    public final void setHistory(List<StatusHistory> list) {
        this.historyList = list;
    }

    private void bindSelection() {
        // Skips setup when the fragment is not attached to an activity.
        if (!isAdded()) {
            return;
        }
        int historySize;

        Collection<StatusHistory> collections = historyList;
        // historySize briefly acts as a flag: 1 means the list is null or empty, and then the
        // method returns before the action button gets any click listener.
        historySize = (collections == null || collections.isEmpty()) ?  1: 0;
        if(historySize != 0){
            return;
        }

        historySize = historyList.size();
        if (historySize == 1) {
            StatusHistory statusHistory = historyList.get(0);
            if (previewView == null) {
                // A ViewStub can be inflated only once, so the inflated view is cached in
                // previewView and reused on later calls.
                previewView = vsPreviewLayout != null ? vsPreviewLayout.inflate() : null;
            }
            // INVISIBLE keeps the grid's space in the layout, and it also makes refreshList skip
            // its work while the preview is shown.
            rvMultipleFile.setVisibility(View.INVISIBLE);
            if (previewView != null) {
                previewView.setVisibility(View.VISIBLE);
            }
            if (previewView != null) {
                // Hides the preview's own close icon; the dialog's header close icon still
                // dismisses the dialog.
                ImageView mView = previewView.findViewById(R.id.iv_close);
                if (mView != null) {
                    mView.setVisibility(View.GONE);
                }
            }
            ImageView thumbnail = previewView != null ? previewView.findViewById(R.id.thumbnail) : null;
            ImageView ivMimeType = previewView != null ? previewView.findViewById(R.id.iv_mime_type) : null;
            TextView tvDuration = previewView != null ? previewView.findViewById(R.id.tv_duration) : null;
            TextView tvSize = previewView != null ? previewView.findViewById(R.id.tv_size) : null;
            // GIF is checked before video, so an item reporting both is shown with the GIF badge.
            if (statusHistory.isGif()) {
                if (ivMimeType != null) {
                    ivMimeType.setImageResource(R.drawable.status_ic_gif);
                }
                if (ivMimeType != null) {
                    ivMimeType.setVisibility(View.VISIBLE);
                }

            } else if (statusHistory.isVideo()) {
                if (ivMimeType != null) {
                    ivMimeType.setImageResource(R.drawable.status_ic_video);
                }
                if (ivMimeType != null) {
                    ivMimeType.setVisibility(View.VISIBLE);
                }
            } else if (ivMimeType != null) {
                ivMimeType.setVisibility(View.INVISIBLE);
            }
            if (tvDuration != null) {
                String formatDuration = "";
                // A zero duration, such as for images, leaves the text empty instead of formatting
                // "0".
                if (statusHistory.getDuration() != 0) {
                    formatDuration = CommonUtils.formatDuration(statusHistory.getDuration());
                }
                tvDuration.setText(formatDuration);
            }

            if (tvSize != null) {
                String formatFileSize = "";
                if (statusHistory.getFileSize() != 0) {
                    formatFileSize = CommonUtils.formatFileSize(statusHistory.getFileSize());
                }
                tvSize.setText(formatFileSize);
            }
            FragmentActivity activity = getActivity();
            if (activity != null && thumbnail != null) {
                String iconPath = statusHistory.getIconPath();
                Glide.with(activity)
                        .load(iconPath)
                        .placeholder(R.drawable.bg_default_gray)
                        .into(thumbnail);
            }
            // A single item needs no selection, so the button is enabled directly;
            // updateActionButton applies the same rule when historyList.size() is 1.
            actionButton.setEnabled(true);
            actionButton.setSelected(true);
        } else if (historyList.size() > 1) {
            if (previewView != null) {
                previewView.setVisibility(View.GONE);
            }
            rvMultipleFile.setVisibility(View.VISIBLE);
            // The loaded files arrive through the media list LiveData, whose observer then
            // refreshes the grid.
            viewModel.loadFiles(historyList);
        }

        //region 按钮点击效果及加载布局
        actionButton.setOnClickListener(new NoDoubleClickListener(getLifecycle()) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!ChatBaseHelper.isActivityValid(getActivity()))
                    return;
                boolean mView = false;
                int historySize = getHistory().size();
                StatusHistory _history = null;
                if (historySize == 1) {
                    _history = getHistory().get(0);
                    // With no active tasks the item is always sent. While something is
                    // downloading, it is sent only if its source path differs from the one last
                    // sent from this dialog.
                    boolean downloading = StatusServiceLocator.INSTANCE.getStatusDownloadService().getDownloadEngine().hasActiveTasks();
                    if (!downloading)
                        mView = true;
                    else
                        mView = !TextUtils.equals(getSourcePath(), _history != null ? _history.getSourcePath() : null);
                    if (mView) {
                        setSourcePath(_history != null ? _history.getSourcePath() : null);
                        StatusServiceLocator.INSTANCE.getStatusDownloadService().download(_history);
                    }
                    // Set to true even when the download was skipped, so the toast and tracking
                    // below still run for a single item.
                    mView = true;
                    dismiss();
                } else {
                    if (getHistory().size() > 1) {
                        ArrayList<ImageSelectInfo> arrayList = viewModel.getSelectedList();
                        // With several items, a click with nothing selected does nothing at all:
                        // no download, no toast and no tracking.
                        if (!arrayList.isEmpty()) {
                            viewModel.downloadSelected();
                            mView = true;
                        }
                    }
                }
                if (mView) {
                    ToastHelper.getInstance().show(getActivity(), R.string.start_downloading);
                    // Records usage with the service only for clicks that actually counted.
                    StatusServiceLocator.INSTANCE.getStatusService().recordUsed(2);
                    trackDownloadClick();
                }
            }
        });
        //endregion
    }

    private void trackDownloadClick(){
        // 点击下载按钮
        StatisticsEvent paramEvent = new StatisticsEvent();
        paramEvent.setEventName(EVENT_ID_DOWNLOAD_CLICK);
        int mType;
        String select_pic_nums = "0";
        String select_video_nums = "0";
        String  select_gif_nums = "0";
        // Media types 1, 2 and 3 map to picture, GIF and video. A single item sets exactly one
        // counter to "1", and an unknown type leaves all three at "0".
        if (historyList.size() == 1) {
            mType = historyList.get(0).getMediaType();
            switch (mType) {
                case 1:
                    select_pic_nums = "1";
                    break;
                case 2:
                    select_gif_nums = "1";
                    break;
                case 3:
                    select_video_nums = "1";
                    break;
                default:
                    break;
            }
        } else {
            int pic = 0, video = 0, gif = 0;
            ArrayList<ImageSelectInfo> selectList = viewModel.getSelectedList();
            if(selectList != null){
                for (ImageSelectInfo info : selectList) {
                    // Null entries or missing media info count as type 0 and are not tallied. For
                    // example, two pictures and one video give "2", "0" and "1" for pic, gif and
                    // video.
                    int type = (info != null && info.getMediaInfo() != null) ? info.getMediaInfo().getMediaType() : 0;
                    switch (type) {
                        case 1:
                            pic++;
                            break;
                        case 2:
                            gif++;
                            break;
                        case 3:
                            video++;
                            break;
                        default:
                            break;
                    }
                }
                select_pic_nums = String.valueOf(pic);
                select_video_nums = String.valueOf(video);
                select_gif_nums = String.valueOf(gif);
            }
        }

        //埋点打点规则
        HashMap<String, String> ResultSet =  new HashMap<>();
        ResultSet.put("select_pic_nums", select_pic_nums);
        ResultSet.put("select_video_nums", select_video_nums);
        ResultSet.put("select_gif_nums", select_gif_nums);
        paramEvent.setEventResultSet(ResultSet);

        HashMap<String, String> anchorsMap = new HashMap<>();
        anchorsMap.put("page_id", String.valueOf(2));
        String tabId = getTabId();

        anchorsMap.put("tab_id", (tabId == null) ? "" : tabId);
        // The previous page id is whatever value the SDK has stored under the key "2", which
        // matches the page_id sent above.
        anchorsMap.put("previous_page_id", StatisticsSdk.INSTANCE.getStoredValue(String.valueOf(2)));
        paramEvent.setEventAnchors(anchorsMap);

        StatisticsSdk.INSTANCE.add(paramEvent);

        Map<String, Object> eventValue = new HashMap<>();
        // The channel depends only on sourceType, for both single and multiple item downloads.
        eventValue.put("af_channel", (sourceType == 2) ? "instagram" : "facebook");
        AppsFlyerLib.getInstance().logEvent((Context) getActivity(), EVENT_ID_DOWNLOAD_CLICK, eventValue);
    }

    public final boolean showDialog(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            show(fragmentManager, "StatusDownloadDialogFragment");
        }
        // Returns true even when the manager is null and nothing is shown.
        return true;
    }

    @Override
    public void onClick(View v) {
        Integer clickedId;
        if (v != null) {
            clickedId = v.getId();
        } else {
            clickedId = null;
        }
        // The only view registered with this listener is the header close icon, and any other id
        // is ignored.
        if (clickedId != null && clickedId.intValue() == R.id.iv_close) {
            dismiss();
        }
    }

    public final void setLinkDownload(boolean linkDownload) {
        this.linkDownload = linkDownload;
    }

    public static final class Companion {
        private Companion() {
        }

        public final StatusDownloadDialogFragment create(int type) {
            StatusDownloadDialogFragment statusDownloadDialogFragment = new StatusDownloadDialogFragment();
            Bundle bundle = new Bundle();
            // Stored under the same "sourceType" key that initViews reads back.
            bundle.putInt("sourceType", type);
            statusDownloadDialogFragment.setArguments(bundle);
            return statusDownloadDialogFragment;
        }
    }

    //region 埋点
    private static final String EVENT_ID_DOWNLOAD_CLICK = "click_download_statussaver_page";
    private final PageTracker statisticsTracker = new PageTracker();

    @Override
    protected void refreshVisibleState() {
        if (isVisibleToUser()) {
            // Page start and end are recorded as the fragment's visibility changes, before the
            // base class updates its own state.
            statisticsTracker.onPageStart((PageTrackable) pageStatsListener);
        } else {
            statisticsTracker.onPageEnd((PageTrackable) pageStatsListener);
        }
        super.refreshVisibleState();
    }

    /**
     * Built while the fragment is being constructed, before initViews reads the arguments, so
     * getPageId3 sees sourceType still at 0 here and returns 22.
     */
    private final StatPage pageStatsListener = (StatPage) (new AbstractStatPage(getPageId3(), "StatusSaverH5Download", 1) {
        @Override
        public String getPanelId() {
            return "2002";
        }
    });

    /**
     * Static accessors for private members, so the callbacks and other callers can reach them
     * through the fragment instance.
     */
    public static final ImageSelectAdapter getAdapter(StatusDownloadDialogFragment fragment) {
        return fragment.adapter;
    }

    public static final void refreshButtonState(StatusDownloadDialogFragment fragment, int count) {
        fragment.updateActionButton(count);
    }

    public static final StatusInstagramViewModel getViewModel(StatusDownloadDialogFragment fragment) {
        return fragment.viewModel;
    }

    public static final void reportDownloadClick(StatusDownloadDialogFragment fragment) {
        fragment.trackDownloadClick();
    }

    public static final void refreshMultipleList(StatusDownloadDialogFragment fragment) {
        fragment.refreshList();
    }

    @Override
    public int getPageId3() {
        // Source type 2 maps to page id 21, and every other value maps to 22.
        return sourceType == 2 ? 21 : 22;
    }

    public final String getTabId() {
        return "211";
    }

    @Override
    protected String getClsName() {
        return "StatusSaverH5Download";
    }

    @Override
    protected boolean isTrackable() {
        return true;
    }

    //endregion

    public void clearCachedViews() {
        // Clears the view cache if it exists; a null cache means there is nothing to clear.
        HashMap cache = this.cachedViews;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base class has torn down the view, dropping any cached view references
        // along with it.
        this.clearCachedViews();
    }

}
