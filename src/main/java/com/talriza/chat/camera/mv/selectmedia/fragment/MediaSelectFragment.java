/*
 * Shows the device's local media in a four-column grid and keeps each cell's selection state in
 * step with a shared view model and the host activity. The view model is looked up from the
 * activity, the parent fragment or this fragment, in that order. Its media list feeds
 * onMediaLoaded, which appends only the entries beyond the adapter's current count, and its load
 * state switches between the loading, permission and empty views. Taps go to the host activity
 * when it implements MvImageSelectListener. Selection changes flow through toggleSelection, which
 * keeps a local selected list and marks cells by media id.
 */
package com.talriza.chat.camera.mv.selectmedia.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.lannetro.status.R;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.mv.selectmedia.MvImageSelectListener;
import com.talriza.chat.camera.mv.selectmedia.MvPhotoViewModel;
import com.talriza.chat.camera.mv.selectmedia.adapter.GridSpacingDecoration;
import com.talriza.chat.camera.mv.selectmedia.adapter.MediaAdapter;
import com.talriza.chat.camera.recorder.common.util.ComposeBaseViewModel;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.PickerHost;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectFragment extends BaseFragment implements PickerHost {
    /**
     * Defaults used when the host intent carries no camera or flash extra.
     */
    private CameraType cameraType = CameraType.FRONT;
    private FlashType flashType = FlashType.ON;
    private RecyclerView recyclerView;
    private MediaAdapter adapter;
    private View emptyView;
    private ViewStub emptyStub;
    private ViewStub permissionStub;
    private View permissionView;

    private ImageView loadingView;

    /**
     * Stays -1 when no arguments are supplied, which getPageId maps to its default id.
     */
    private int sortMode = -1;

    private MvPhotoViewModel viewModel;

    /**
     * Created lazily on the first toggle; it may hold several entries with the same media id.
     */
    private List<SelectableMedia> selectedList;

    public static MediaSelectFragment newInstance(int minCount, int maxCount, String desc, int sortmode, Bundle bundle) {
        MediaSelectFragment fragment = new MediaSelectFragment();
        // A caller's bundle is reused, and any keys with the same names are overwritten; in this
        // class only sortmode is read back.
        Bundle b = bundle;
        if (b == null) {
            b = new Bundle();
        }
        b.putInt("minCount", minCount);
        b.putInt("maxCount", maxCount);
        b.putString("desc", desc);
        b.putInt("sortmode", sortmode);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sortMode = args.getInt("sortmode");
            // Camera and flash types come from the host activity's intent, not from the arguments,
            // and fall back to front camera and flash on.
            Intent intent = getActivity().getIntent();
            cameraType = (CameraType) intent.getSerializableExtra("camera_type");
            if (cameraType == null) {
                cameraType = CameraType.FRONT;
            }
            flashType = (FlashType) intent.getSerializableExtra("falsh_type");
            if (flashType == null) {
                flashType = FlashType.ON;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume when permission is granted, so media added while away can
        // appear; viewModel is already set by onActivityCreated.
        if (PermissionUtils.hasPermission(getContext())) {
            this.loadMedia();
        }
    }

    /**
     * <p>
     * 说明：加载本地相册
     */
    public void loadMedia() {
        viewModel.loadMedia(getContext(), this.sortMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sync mode refreshes only the matching row instead of the whole grid.
     */
    public void onEventMainThread(SelectableMedia item) {
        updateSelection(item, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_select_fragmentv1, container, false);
        this.initViews(view);
        return view;
    }

    /**
     * <p>
     * 说明：初始化View
     */
    private void initViews(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.permissionStub = (ViewStub) view.findViewById(R.id.image_select_no_permission_vs);
        this.emptyStub = (ViewStub) view.findViewById(R.id.view_stub);
        this.loadingView = (ImageView) view.findViewById(R.id.loading);
        // The spinner starts hidden; only load state 0 shows it.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observers are registered before the adapter is built, but LiveData delivers only once
        // this fragment is started, and setupRecyclerView has run by then.
        observeViewModel();
        setupRecyclerView();
    }

    private void observeViewModel() {
        // Activity scope lets other pages of the same activity share the media list and selection
        // events.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(MvPhotoViewModel.class);
        } else if (getParentFragment() != null) {
            viewModel = new ViewModelProvider(getParentFragment()).get(MvPhotoViewModel.class);
        } else {
            viewModel = new ViewModelProvider(this).get(MvPhotoViewModel.class);
        }
        viewModel.getMediaList().observe(this, medias -> onMediaLoaded(medias));
        viewModel.getLoadState().observe(this, state -> updateViewState(state));

        // Both streams only copy the item's highlighted and marked flags onto the stored row with
        // the same id.
        viewModel.getPickedImage().observe(this, this::onItemRemoved);
        viewModel.getCropImage().observe(this, this::onItemAdded);
    }

    private void onItemRemoved(SelectableMedia item) {
        if (null == item) {
            return;
        }
        adapter.updateItem(item);
    }

    private void onItemAdded(SelectableMedia item) {
        if (null == item) {
            return;
        }
        adapter.updateItem(item);
    }

    private void updateSelection(SelectableMedia item, boolean syncSelectionFromOtherPage) {
        if (item == null || adapter == null) {
            return;
        }
        toggleSelection(item, syncSelectionFromOtherPage);
        // Without sync, the whole list is redrawn once more, after refreshItem has already done
        // so.
        if (!syncSelectionFromOtherPage) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateViewState(Integer state) {
        // A null state is treated as an empty result.
        if (state == null) {
            hideLoading();
            showEmptyView();
            return;
        }
        // 0 shows the spinner, -2 shows the permission view, 1 hides all overlays, and any other
        // value shows the empty view.
        switch (state) {
            case 0:
                showLoading();
                hidePermissionView();
                break;
            case -2:
                hideLoading();
                hideEmptyView();
                showPermissionView();
                break;
            case 1:
                hideLoading();
                hideEmptyView();
                hidePermissionView();
                break;
            default:
                hideLoading();
                hidePermissionView();
                showEmptyView();
        }
    }

    private void showEmptyView() {
        // The empty stub is inflated on first use and the view is kept, since a ViewStub inflates
        // only once.
        if (emptyView == null) {
            View inflatedView = emptyStub.inflate();
            emptyView = inflatedView;
            emptyView.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView emptyTips = emptyView.findViewById(R.id.no_content_tis1);
            emptyTips.setText(R.string.no_content);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        // The loading image must hold an AnimationDrawable, because both show and hide cast to it;
        // the visibility check avoids restarting a running animation.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) (loadingView.getDrawable())).start();
            loadingView.bringToFront();
        }
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            ((AnimationDrawable) loadingView.getDrawable()).stop();
        }
    }

    private void showPermissionView() {
        if (permissionView == null) {
            permissionView = permissionStub.inflate();
            // A tap on the settings button asks for permission again with request code 14, through
            // the base class's click wrapper.
            permissionView.findViewById(R.id.req_photo_perm_setting).setOnClickListener(new ComposeBaseViewModel(mDoubleClick) {
                @Override
                protected void onNoDoubleClick(View v) {
                    PermissionUtils.requestPermission(MediaSelectFragment.this, 14);
                }
            });
        }
        permissionView.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hidePermissionView() {
        // The grid is restored only when the permission view was showing, matching
        // showPermissionView, the one place here that hides the grid.
        if (permissionView != null && permissionView.getVisibility() == View.VISIBLE) {
            permissionView.setVisibility(View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void selectItem(SelectableMedia item) {
        toggleSelection(item, false);
    }

    private void toggleSelection(SelectableMedia item, boolean syncSelectionFromOtherPage) {
        if (item == null || adapter == null) {
            return;
        }
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        Log.d("MediaSelect", "selectedList.size = " + selectedList.size());
        // A highlighted item is added; if an equal entry is already listed, a copy built from its
        // media info is added instead of the same object. For an unhighlighted item, the first
        // equal entry is removed.
        if (item.highlighted) {
            if (selectedList.contains(item)) {
                MediaInfo mediaInfo = new MediaInfo().copy(item.getMediaInfo());
                SelectableMedia selectableMedia = new SelectableMedia(mediaInfo);
                selectableMedia.highlighted = item.highlighted;
                selectedList.add(selectableMedia);
            } else {
                selectedList.add(item);
            }
        } else {
            selectedList.remove(item);
        }
        // Marked is decided by id, so an item stays marked while any entry with its id remains.
        // For example, with two entries of id 7 and one removed, the item is still marked.
        item.marked = indexOfItem(selectedList, item.getMediaInfo().id) > -1;
        //刷新某条数据
        adapter.refreshItem(item, syncSelectionFromOtherPage);
    }

    public int indexOfItem(List<SelectableMedia> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMediaInfo().id == id) {
                return i;
            }
        }
        return -1;
    }

    private void onMediaLoaded(List<MediaInfo> mediaList) {
        if (mediaList == null) {
            return;
        }
        if (adapter != null) {
            int lastItemCount = adapter.getItemCount();
            int curItemCount = mediaList.size();
            if (curItemCount > 0) {
                hideLoading();
            }
            // Only new tail entries are wrapped. For example, with the adapter at 40 and the list
            // at 60, positions 40 to 59 are built; a shorter list adds nothing and removes
            // nothing.
            if (curItemCount - lastItemCount > 0) {
                SelectableMedia defaultItem = null;
                List<SelectableMedia> list = new ArrayList<>();
                for (int i = lastItemCount; i < curItemCount; i++) {
                    MediaInfo m = mediaList.get(i);
                    SelectableMedia item = new SelectableMedia(m, i);
                    // A default image is highlighted with the current uptime and selected only
                    // after being added, so its row exists when it is refreshed.
                    if (m.isDefaultImage) {
                        //高亮
                        item.highlighted = true;
                        item.highlightTime = SystemClock.elapsedRealtime();
                        defaultItem = item;
                    }
                    list.add(item);
                }
                adapter.addItems(list);
                if (defaultItem != null) {
                    selectItem(defaultItem);
                }
            }
        } else {
            // Only creates the adapter; the entries from this call are not added here.
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        this.adapter = new MediaAdapter(null, getContext());
        // Four columns, with 0.5 dp on every side of each cell and 8 dp under the last item.
        GridLayoutManager layoutmanager = new GridLayoutManager(this.getContext(), 4, RecyclerView.VERTICAL,
                false);
        this.recyclerView.setLayoutManager(layoutmanager);
        int spacing = DeviceUtils.dipToPx(getContext(), 0.5f);
        int bottomSpacing = DeviceUtils.dipToPx(getContext(), 8.0f);
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, bottomSpacing));
        this.recyclerView.setAdapter(this.adapter);
        adapter.setListener(new MediaAdapter.OnItemActionListener() {
            // Taps are ignored unless the host activity implements MvImageSelectListener; the
            // position indexes the adapter's current list.
            @Override
            public void onItemSelected(int position) {
                FragmentActivity activity = requireActivity();
                if (activity instanceof MvImageSelectListener) {
                    ((MvImageSelectListener) activity).onImageSelected(adapter.getItems().get(position));
                }
            }

            // A tap on the edit icon hands the item to the activity's crop method.
            @Override
            public void onItemDeselected(int position) {
                FragmentActivity activity = requireActivity();
                if (activity instanceof MvImageSelectListener) {
                    ((MvImageSelectListener) activity).cropImage(adapter.getItems().get(position));
                }
            }
        });
    }

    @Override
    protected void pvLog() {
        super.pvLog(new PageLogData());
    }

    @Override
    public int getPageId() {
        // Sort modes 0, 1 and 2 map to distinct page ids; any other value, including the unset -1,
        // gets the same id as mode 1.
        switch (sortMode) {
            case 0:
                return 26;
            case 1:
                return 75;
            case 2:
                return 89;
            default:
                return 75;
        }
    }

    @Override
    public String getClsName() {
        return "ImageSelectFragmentV1";
    }
}
