/*
 * Shows the device's media in a four-column grid and, when the user picks an item, opens the crop
 * screen sized to the width and height given to newInstance. onViewCreated binds the views, builds
 * the list, then subscribes to MediaPickerViewModel, whose LiveData streams drive everything else:
 * the media list feeds the adapter, the status value switches between loading, list, empty and
 * permission panels, and both pick streams go through cropItem. The empty and permission panels
 * are ViewStubs inflated on first use. A permission result for request code 1002 or 14 restarts
 * loading through the same ViewModel.
 */
package com.talriza.chat.camera.recorder.cover.album;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager;
import com.talriza.chat.camera.recorder.common.util.ComposeBaseViewModel;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.ui.activity.image.ImageCropActivity;
import com.talriza.chat.ui.activity.image.adapter.VideoGalleryAdapter;
import com.talriza.chat.ui.activity.image.model.ImageItemPair;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoverAlbumFragment extends BaseFragment {

    private ImageButton backButton;
    private RecyclerView recyclerView;
    private ImageView loadingView;
    private View emptyView;
    private View permissionView;
    private MediaPickerViewModel viewModel;
    private VideoGalleryAdapter adapter;

    /**
     * Target crop width and height read from the arguments in initList; they stay 0 when the
     * fragment has no arguments.
     */
    private int width;

    private int height;

    /**
     * A ViewStub can be inflated only once, so after inflation the resulting views are kept in
     * emptyView and permissionView and those fields are checked instead.
     */
    private ViewStub permissionStub;
    private ViewStub emptyStub;

    /**
     * Storing the size in the arguments Bundle lets the fragment read it again after the system
     * re-creates it.
     */
    public static CoverAlbumFragment newInstance(int width, int height) {
        CoverAlbumFragment fragment = new CoverAlbumFragment();
        Bundle args = new Bundle();
        args.putInt("width", width);
        args.putInt("height", height);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.camera_fragment_edit_cover_album, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initList needs recyclerView from bindViews, and observeData needs both
        // the ViewModel created in initList and backButton.
        bindViews(view);
        initList();
        observeData();
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.common_title_left);
        recyclerView = view.findViewById(R.id.cover_edit_recycler_view);
        loadingView = view.findViewById(R.id.loading);
        // The spinner starts hidden and only becomes visible when the status stream reports 0.
        loadingView.setVisibility(View.GONE);
        permissionStub = view.findViewById(R.id.image_select_no_permission_vs);
        emptyStub = view.findViewById(R.id.view_stub);
    }

    private void initList() {
        viewModel = ViewModelProviders.of(this).get(MediaPickerViewModel.class);
        // The adapter starts without data; rows are only ever appended later by updateMedia.
        adapter = new VideoGalleryAdapter(null, getContext(), viewModel, 20);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        if (getArguments() != null) {
            width = getArguments().getInt("width");
            height = getArguments().getInt("height");
        }
    }

    private void observeData() {

        // Loading is started here only when permission is already held; otherwise the grid stays
        // empty until the status stream or a permission result changes it.
        if (PermissionUtils.hasPermission(getContext())) {
            viewModel.toggleFirstRecorder(getContext(), PermissionUtils.checkPermission(getContext()));
        }

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are registered again if the view is re-created.
        viewModel.getFirstList().observe(getViewLifecycleOwner(), list -> updateMedia(list));

        viewModel.getStatus().observe(getViewLifecycleOwner(), state -> onStateChanged(state));

        viewModel.getFirstItem().observe(getViewLifecycleOwner(), item -> onPickItem(item));

        viewModel.getViewHolder().observe(getViewLifecycleOwner(), imageItemPair -> onPickEvent(imageItemPair));

        viewModel.setEnabled(false);

        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View view){
        if(getActivity() != null){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 1002 and 14 are handled here; the storage file observer is started only when
        // storage permissions are actually granted.
        if (1002 == requestCode || 14 == requestCode) {
            // viewModel is null when the view was never created, because initList assigns it.
            if (viewModel != null) {
                viewModel.toggleFirstRecorder(getContext(), PermissionUtils.isAllGranted(grantResults));
                if (PermissionUtils.hasStoragePermissions(getContext())) {
                    VshowApplication app = VshowApplication.getInstance();
                    FileObserverService.launcher.bind(app);
                }
            }
        }
    }

    private void onPickItem(SelectableMedia item) {
        cropItem(item);
    }

    private void onPickEvent(ImageItemPair pair) {
        cropItem(pair.item);
    }

    /**
     * Each guard returns silently with no crop: the fragment must be showing, the item non-null,
     * its file path non-empty and both computed crop dimensions positive.
     */
    private void cropItem(SelectableMedia item) {
        if (!isShowing()) {
            return;
        }

        if (item == null) {
            return;
        }

        MediaInfo mediaInfo = item.getMediaInfo();
        String path = (mediaInfo == null) ? null : mediaInfo.filePath;
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Uri uri = Uri.fromFile(new File(path));

        // The result is a two-element array, {cropWidth, cropHeight}, which fits the requested
        // width and height to the current screen.
        int[] list = computeCropSize();
        int cropWidth = list[0];
        int cropHeight = list[1];

        if (cropWidth <= 0 || cropHeight <= 0) {
            return;
        }

        ImageCropActivity.startCropFromCover(getActivity(), uri, 1, cropWidth, cropHeight, mediaInfo, true);
    }

    public int[] computeCropSize() {

        // Width uses the real screen width, while height uses only the usable height.
        int screenWidth = DeviceUtils.getRealScreenWidth(getActivity());
        int screenHeight = DeviceUtils.getUsableScreenHeight(getActivity());

        return DeviceUtils.calculateScaledSize(width, height, screenWidth, screenHeight);
    }

    /**
     * Status mapping: null shows the empty panel, 0 shows the spinner, 1 means loaded, -2 shows
     * the permission panel, and any other value shows the list together with the empty panel.
     */
    private void onStateChanged(Integer state) {

        if (state == null) {
            hideLoading();
            showEmpty();
            return;
        }

        switch (state) {
            case 0:
                showLoading();
                showList();
                break;
            case 1:
                hideLoading();
                hideEmpty();
                showList();
                break;
            case -2:
                hideLoading();
                hideEmpty();
                showPermissionDenied();
                break;
            default:
                hideLoading();
                showList();
                showEmpty();
                break;
        }
    }

    /**
     * The empty panel is inflated on first use, given a transparent background and its "no
     * content" text, and afterwards only made visible again.
     */
    private void showEmpty() {
        if (emptyView == null) {
            View view = emptyStub.inflate();
            emptyView = view;
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView textView = view.findViewById(R.id.no_content_tis1);
            textView.setText(R.string.no_content);
        }

        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Changes something only while the permission panel is visible: it hides that panel and
     * restores the grid that showPermissionDenied hid.
     */
    private void showList() {
        if (permissionView != null && permissionView.getVisibility() == View.VISIBLE) {
            permissionView.setVisibility(View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Clicking the settings button requests permission with code 14, which
     * onRequestPermissionsResult handles. The click goes through the wrapper's onNoDoubleClick.
     */
    private void showPermissionDenied() {
        if (permissionView == null) {
            permissionView = permissionStub.inflate();
            permissionView.findViewById(R.id.req_photo_perm_setting)
                    .setOnClickListener(new ComposeBaseViewModel(mDoubleClick) {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            PermissionUtils.requestPermission(CoverAlbumFragment.this, 14);
                        }
                    });
        }
        permissionView.setVisibility(View.VISIBLE);

        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Append-only diff: only entries past the adapter's current count are wrapped and added. For
     * example, with 8 rows shown and a 12-item list, indexes 8 to 11 are added. A list of the same
     * size or shorter changes nothing.
     */
    private void updateMedia(List<MediaInfo> videoList) {
        if (videoList == null) {
            return;
        }

        if (adapter != null) {
            int oldCount = adapter.getItemCount();
            int newCount = videoList.size();
            if (newCount > 0) {
                hideLoading();
            }
            int insertCount = newCount - oldCount;
            if (insertCount > 0) {
                List<SelectableMedia> items = new ArrayList<>();
                for (int i = oldCount; i < newCount; i++) {
                    MediaInfo mediaInfo = videoList.get(i);
                    SelectableMedia itemWrapper = new SelectableMedia(mediaInfo, i);
                    // Default images are marked highlighted and stamped with the current
                    // elapsedRealtime.
                    if (mediaInfo.isDefaultImage) {
                        itemWrapper.highlighted = true;
                        itemWrapper.highlightTime = SystemClock.elapsedRealtime();
                    }
                    items.add(itemWrapper);
                }
                adapter.addItems(items);
            }
        }
    }

    private void showLoading() {
        // start loading animation
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingView.getDrawable()).start();
            loadingView.bringToFront();
        }
    }

    private void hideLoading() {
        // stop loading animation
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            ((AnimationDrawable) loadingView.getDrawable()).stop();
        }
    }

    @Override
    public int getPageId() {
        return 90;
    }

    @Override
    public String getClsName() {
        return "CoverAlbumFragment";
    }

}
