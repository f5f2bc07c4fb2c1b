/*
 * Shows a grid of local media for picking and routes each choice to a crop screen or back to the
 * host activity. onCreate reads count limits and a sort mode from the fragment arguments, and
 * video, crop and recorder settings from the host activity's intent. onActivityCreated gets the
 * MediaPickerViewModel, builds the adapter and subscribes to the model's LiveData, so that list
 * loads, taps, status changes and crop requests all reach this fragment as callbacks. Videos go to
 * SpeedVideoCropActivity and images to ImageCropActivity. In gallery-add mode the chosen media is
 * posted on EventBus and the activity finishes; an image is first converted to a 3-second mp4.
 */
package com.talriza.chat.ui.activity.image.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.galviza.Clip;
import com.galviza.LannetroTranscoder;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.camera.recorder.activity.crop.SpeedVideoCropActivity;
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager;
import com.talriza.chat.camera.recorder.common.util.ComposeBaseViewModel;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.ui.activity.image.ImageCropActivity;
import com.talriza.chat.ui.activity.image.adapter.VideoGalleryAdapter;
import com.talriza.chat.ui.activity.image.model.ImageItemPair;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.PickerHost;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickTabItem<T> extends BaseFragment implements PickerHost {

    /**
     * Selection limits taken from the arguments; maxCount goes to the adapter and into the
     * max-reached toast.
     */
    private int maxCount;
    private int minCount;

    private int recordMode = 2;
    private String[] filterList;
    private int beautyLevel = 80;
    private boolean beautyStatus = true;
    private CameraType cameraType = CameraType.FRONT;
    private FlashType flashType = FlashType.ON;
    /**
     * Default in milliseconds; onCreate uses it as the fallback for the "max_duration" extra, and
     * setupAdapter passes it to the adapter as the duration limit.
     */
    private int maxDuration = 120000;
    /**
     * openCrop rejects videos shorter than this. When arguments exist, onCreate replaces it with
     * the extra or 2500, so 3000 only survives when there are no arguments.
     */
    private int minDuration = 3000;
    private boolean needRecord;
    /**
     * 100 × 1024³ bytes (100 × 1073741824 = 107374182400), passed to the adapter as its size
     * limit.
     */
    private long maxSizeBytes = 107374182400L;
    private boolean needClip = true;
    private MediaPickerViewModel viewModel;
    /**
     * onCreate sets this to 2, and openCrop sends it to the crop screen as "video_resolution".
     */
    private int sourceTypeFlag = 1;
    private int minVideoDuration;
    private int maxVideoDuration;
    private int videoFramerate;
    private int videoGop;
    private VideoDisplayMode displayMode =VideoDisplayMode.SCALE;
    private VideoQuality videoQuality = VideoQuality.SSD;
    private int videoBitrate;
    private int videoRatio;
    private int minCropDuration;
    private String desc;
    private RecyclerView recyclerView;
    private ViewStub noPermissionStub;
    private View noPermissionView;
    private ViewStub emptyStub;
    private View emptyView;
    /**
     * Created lazily in toggleSelection; it can hold several entries with the same media id.
     */
    private List<SelectableMedia> selectedList;
    private VideoGalleryAdapter adapter;
    private int selectedCount;
    private ImageView loadingView;
    /**
     * Holds the last MediaInfo given to openCrop, including null.
     */
    private MediaInfo pendingInfo;
    /**
     * Static, so the 540×960 values that onCreate assigns apply to every instance.
     */
    private static int previewWidth = 480;
    private static int previewHeight = 848;
    /**
     * -1 until arguments are read; 1, 2 and 0 select the first, second and third view-model lists
     * and also the page id.
     */
    private int sortMode=-1;

    /**
     * Stores the values as arguments so they survive fragment recreation; the keys, including the
     * lowercase "sortmode", must match the ones onCreate reads.
     */
    public static PickTabItem newInstance(int minCount, int maxCount,String desc,int sortMode){
        PickTabItem pickTabItem = new PickTabItem();
        Bundle bundle = new Bundle();
        bundle.putInt("minCount",minCount);
        bundle.putInt("maxCount",maxCount);
        bundle.putString("desc", desc);
        bundle.putInt("sortmode", sortMode);
        pickTabItem.setArguments(bundle);
        return pickTabItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setting below is read only when arguments exist; otherwise the field defaults
        // stay.
        Bundle bundle = getArguments();
        if (null != bundle){
            minCount = bundle.getInt("minCount");
            maxCount = bundle.getInt("maxCount");
            sortMode = bundle.getInt("sortmode");
            desc = bundle.getString("desc");

            // All settings below come from the host activity's intent, so every tab of the same
            // activity gets identical video and recorder values.
            Intent intent = getActivity().getIntent();
            sourceTypeFlag = 2;
            previewWidth = 540;
            previewHeight = 960;
            //crop
            displayMode = (VideoDisplayMode) intent.getSerializableExtra("crop_mode");
            videoFramerate = intent.getIntExtra("video_framerate", 15);
            videoGop = intent.getIntExtra("video_gop", 200);
            videoBitrate = intent.getIntExtra("video_bitrate", 0);
            videoQuality = (VideoQuality) intent.getSerializableExtra("video_quality");
            videoRatio = intent.getIntExtra("video_ratio", 2);
            needRecord = intent.getBooleanExtra("need_record", false);
            minVideoDuration = intent.getIntExtra("min_video_duration", 0);
            maxVideoDuration = intent.getIntExtra("max_video_duration", 900000);
            minCropDuration = intent.getIntExtra("min_crop_duration", 5000);
            //recorder
            recordMode = intent.getIntExtra("record_mode", 2);
            filterList = intent.getStringArrayExtra("filter_list");
            beautyLevel = intent.getIntExtra("beauty_level", 80);
            beautyStatus = intent.getBooleanExtra("beauty_status", true);
            cameraType = (CameraType) intent.getSerializableExtra("camera_type");
            // getSerializableExtra returns null for a missing extra, so the default is restored
            // here; the flash type below works the same way.
            if (cameraType == null) {
                cameraType = CameraType.FRONT;
            }
            flashType = (FlashType) intent.getSerializableExtra("falsh_type");
            if (flashType == null) {
                flashType = FlashType.ON;
            }
            minDuration = intent.getIntExtra("min_duration", 2500);
            // The current field value, 120000, is the fallback when the extra is absent.
            maxDuration = intent.getIntExtra("max_duration", maxDuration);
            needClip = intent.getBooleanExtra("need_clip", true);
        }
    }

    @Override
    public String getClsName() {
        // Returns a constant identifier rather than the runtime class name.
        return "ImageSelectFragmentV1";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the model has no valid status and permission is now granted, as
        // happens when the user comes back after granting access.
        if (viewModel != null && !viewModel.hasValidStatus()){
            if (PermissionUtils.hasPermission(getContext())){
                viewModel.toggleFirstRecorder(getContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses greenrobot's main-thread handler naming; it passes true, so the whole grid is not
     * redrawn.
     */
    public void onEventMainThread(SelectableMedia media) {
        applyMediaUpdate(media, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_select_fragmentv1, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        noPermissionStub = view.findViewById(R.id.image_select_no_permission_vs);
        emptyStub = view.findViewById(R.id.view_stub);
        loadingView = view.findViewById(R.id.loading);
        // The loading spinner starts hidden; updateViewState shows it when the status is 0.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When attached, the model is scoped to the activity, so all tabs share one instance and
        // its LiveData. The other two branches run only when getActivity() returns null.
        if (getActivity() != null) {
            viewModel = ViewModelProviders.of(getActivity()).get(MediaPickerViewModel.class);
        } else if (getParentFragment() != null) {
            viewModel = ViewModelProviders.of(getParentFragment()).get(MediaPickerViewModel.class);
        } else {
            viewModel = ViewModelProviders.of(this).get(MediaPickerViewModel.class);
            // In the fragment-scoped case the fragment must start loading itself: sortMode 1 calls
            // the first toggle, 2 the second, 0 the third.
            if (sortMode>-1 && sortMode==1) {
                viewModel.toggleFirstRecorder(getContext(), true);
            }else if (sortMode>-1 && sortMode==2) {
                viewModel.toggleSecondRecorder(getContext(), true);
            }else if (sortMode>-1 && sortMode==0) {
                viewModel.toggleThirdRecorder(getContext(), true);
            }
            viewModel.getFirstList().observe(getViewLifecycleOwner(), medias -> onMediaListLoaded(medias));
            viewModel.getViewHolder().observe(getViewLifecycleOwner(), pair -> cropImageItem(pair));
        }
        // The adapter must exist before the observers fire, because the list and selection
        // callbacks do nothing while it is null.
        setupAdapter();
        // Subscribes to the list that matches sortMode. Observers bound to getViewLifecycleOwner
        // are dropped when the view is destroyed.
        if (sortMode>-1 && sortMode==1) {
            viewModel.getFirstList().observe(getViewLifecycleOwner(), medias -> onMediaListLoaded(medias));
        }else if (sortMode>-1 && sortMode==2) {
            viewModel.getSecondList().observe(getViewLifecycleOwner(), medias -> onMediaListLoaded(medias));
        }else if (sortMode>-1 && sortMode==0) {
            viewModel.getThirdList().observe(getViewLifecycleOwner(), medias -> onMediaListLoaded(medias));
        }
        // In gallery-add mode a tap on the first item ends the activity with that media; otherwise
        // it only refreshes that adapter item.
        if (isGalleryAddMode()) {
            viewModel.getFirstItem().observe(getViewLifecycleOwner(), selectableMedia -> onMediaEvent(selectableMedia));
        } else {
            viewModel.getFirstItem().observe(getViewLifecycleOwner(), selectableMedia -> refreshAdapterItem(selectableMedia));
        }
        viewModel.getSecondItem().observe(getViewLifecycleOwner(), selectableMedia -> onMediaClicked(selectableMedia));
        viewModel.getSelectedMedia().observe(getViewLifecycleOwner(), info -> openCrop(info));
        viewModel.getFlag().observe(getViewLifecycleOwner(), bool -> onMaxReached(bool));
        viewModel.getStatus().observe(getViewLifecycleOwner(), integer -> updateViewState(integer));
        viewModel.getViewHolder().observe(getViewLifecycleOwner(), pair -> cropImageItem(pair));
        viewModel.getCount().observe(getViewLifecycleOwner(), integer -> onSelectedCountChanged(integer));
        viewModel.getSecondStatus().observe(getViewLifecycleOwner(), integer -> onViewModeChanged(integer));
    }

    /**
     * Images are converted only while the fragment is showing; any other mime type returns
     * immediately. transcodeImage skips paths already ending in ".mp4", so such an image produces
     * no result here.
     */
    private void onMediaEvent(SelectableMedia media) {
        if (isGalleryAddMode()) {
            if (media.getMediaInfo().mimeType.startsWith("image")) {
                if (!isShowing()) {
                    return;
                }
                transcodeImage(media.getMediaInfo());
            } else {
                finishWithMedia(media.getMediaInfo());
            }
        }
    }

    /**
     * The output path is cropDir plus the current milliseconds plus ".mp4", for example cropDir +
     * "123456.mp4". The directories are created before conversion, and the clip length is fixed at
     * 3000 ms.
     */
    private void transcodeImage(final MediaInfo mediaInfo) {
        if (mediaInfo.mimeType.startsWith("image") && !mediaInfo.filePath.endsWith(".mp4")) {
            long time = System.currentTimeMillis();
            String pathNew = FileUtils2.cropDir + time + ".mp4";
            FileUtils2.createLannetroDirs();
            long timeNew = 3000L;
            LannetroTranscoder.getInstance().convertToVideo(mediaInfo.filePath, timeNew,
                    pathNew, getContext(), null, (status, msg) -> onTranscodeResult(mediaInfo, pathNew, timeNew, status, msg));
        }
    }

    /**
     * On status 0 the same MediaInfo is changed in place: oldpath keeps the image path, filePath
     * points to the mp4, and the clip runs from 0 for 3000 ms. On any other status a toast is
     * shown, but the unchanged info is still returned, so the caller gets a result either way.
     */
    private void onTranscodeResult(MediaInfo mediaInfo, String pathNew, long timeNew, int status, String msg) {
        if (status == 0) {
            mediaInfo.oldpath = mediaInfo.filePath;
            mediaInfo.filePath = pathNew;
            mediaInfo.startTime = 0;
            mediaInfo.duration = (int) timeNew;
            finishWithMedia(mediaInfo);
        } else {
            showToast(R.string.something_wrong);
            finishWithMedia(mediaInfo);
        }
    }


    private void refreshAdapterItem(SelectableMedia selectableMedia) {
        if (adapter != null) {
            adapter.refreshItem(selectableMedia);
        }
    }

    /**
     * A fast repeat tap or a hidden fragment stops this before pendingInfo is touched. A null info
     * is stored and then ignored.
     */
    private void openCrop(MediaInfo info) {
        if (mDoubleClick.isFastDoubleClick() || !isShowing()) {
            return;
        }
        pendingInfo = info;
        if (pendingInfo == null) {
            return;
        }
        // For example, a 2000 ms clip with minDuration 2500 only shows a toast.
        if (info.duration<minDuration) {
            showToast(R.string.min_video_dutation);
            return;
        }
        Intent intent = new Intent(getActivity(), SpeedVideoCropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_key_info", info);
        intent.putExtras(bundle);
        // Assumes the host is VideoPhotoActivity. When it has page upload info, the badge choice
        // for its icon group is copied in; otherwise the created upload info is sent instead.
        AfUploadVideoInfo uploadVideoInfo = ((VideoPhotoActivity) getActivity()).getUploadVideoInfo();
        if (uploadVideoInfo != null) {
            if (!TextUtils.isEmpty(uploadVideoInfo.icon_group_id)) {
                uploadVideoInfo.choose_flag = (CacheManager.getInstance().getSelectBadgeId(uploadVideoInfo.icon_group_id));
            }
        } else {
            uploadVideoInfo = ((VideoPhotoActivity) getActivity()).getOrCreateUploadInfo();
        }
        // CLEAR_TOP together with SINGLE_TOP reuses an existing crop activity on the stack instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("upload_video_param", uploadVideoInfo);

        intent.putExtra("video_path", info.filePath);
        intent.putExtra("video_resolution", sourceTypeFlag);
        intent.putExtra("crop_mode", displayMode);
        intent.putExtra("video_quality", videoQuality);
        intent.putExtra("video_gop", videoGop);
        intent.putExtra("video_bitrate", videoBitrate);
        intent.putExtra("video_framerate", videoFramerate);
        intent.putExtra("video_ratio", videoRatio);
        intent.putExtra("min_crop_duration", minCropDuration);
        intent.putExtra("action", 0);
        // Forwarded from the host intent, defaulting to false; the result comes back with request
        // code 10.
        intent.putExtra("crop_use_gpu", getActivity().getIntent().getBooleanExtra("crop_use_gpu", false));
        startActivityForResult(intent, 10);
    }

    private void onMediaClicked(SelectableMedia media) {
        applyMediaUpdate(media, false);
    }

    /**
     * flag true comes from the EventBus path and updates only through the adapter. flag false
     * comes from the view model and redraws every item afterwards.
     */
    private void applyMediaUpdate(SelectableMedia media, boolean flag) {
        if (media == null || adapter == null) {
            return;
        }
        toggleSelection(media, flag);
        if (!flag) {
            adapter.notifyDataSetChanged();
        }
    }

    // 0: loading, 1: loaded, -2: no permission, anything else: nothing to show
    private void updateViewState(Integer state) {
        // A null status counts as empty: loading is hidden and the empty view shown, and the
        // permission view is left as it is.
        if (state == null) {
            hideLoading();
            showEmptyView();
            return;
        }
        switch (state) {
            case 0:
                showLoading();
                hidePermissionView();
                break;
            case 1:
                hideLoading();
                hideEmptyView();
                hidePermissionView();
                break;
            case -2:
                hideLoading();
                hideEmptyView();
                showPermissionView();
                break;
            default:
                hideLoading();
                hidePermissionView();
                showEmptyView();
                break;
        }
    }

    private void showEmptyView() {
        // A ViewStub can be inflated only once, so the inflated view is cached and reused on later
        // calls.
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
            emptyView.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView textView = emptyView.findViewById(R.id.no_content_tis1);
            textView.setText(R.string.no_content);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        // The visibility guard keeps the animation from restarting. The drawable must be an
        // AnimationDrawable, and bringToFront draws it above the grid.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingView.getDrawable()).start();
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
        // Inflated once. Its button asks for permission with request code 14 through a listener
        // built on mDoubleClick, the same guard openCrop checks.
        if (noPermissionView == null) {
            noPermissionView = noPermissionStub.inflate();
            noPermissionView.findViewById(R.id.req_photo_perm_setting).setOnClickListener(new ComposeBaseViewModel(mDoubleClick) {
                @Override
                protected void onNoDoubleClick(View paramView) {
                    PermissionUtils.requestPermission(PickTabItem.this, 14);
                }
            });
        }
        noPermissionView.setVisibility(View.VISIBLE);
        // The grid is hidden while the permission view shows; hidePermissionView shows it again
        // only if the permission view was visible.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hidePermissionView() {
        if (noPermissionView != null && noPermissionView.getVisibility() == View.VISIBLE) {
            noPermissionView.setVisibility(View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onMaxReached(Boolean flag) {
        // This local value shadows the sortMode field. A third status of 1 gives the video message
        // with a limit of 1; anything else gives the photo message with maxCount, for example 9.
        Integer sortMode=viewModel.getThirdStatus().getValue();
        if (flag != null && flag) {
            if (sortMode!=null && sortMode==1) {
                showToast(getString(R.string.pick_max_video_toast, 1));
            } else {
                showToast(getString(R.string.pick_max_photo_toast, maxCount));
            }
        }
    }

    /**
     * Read again on each call from the host intent; returns false while the fragment is detached.
     */
    private boolean isGalleryAddMode() {
        Activity act = getActivity();
        if (act == null) return false;
        return act.getIntent().getBooleanExtra("gallery_add_media", false);
    }

    private void finishWithMedia(MediaInfo info) {
        Activity activity = getActivity();
        // Skipped once the activity is finishing, so a second call does not post the media twice.
        if (null != activity && !activity.isFinishing()) {
            EventBus.getDefault().post(info);
            activity.finish();
        }
    }

    /**
     * Used when a loaded batch contains a default image, which gets selected automatically.
     */
    private void onSingleSelect(SelectableMedia media) {
        if (isGalleryAddMode()) {
            finishWithMedia(media.getMediaInfo());
        } else {
            toggleSelection(media, false);
        }
    }

    /**
     * A highlighted media is added to the list. If it is already in the list, a copy with copied
     * MediaInfo is appended instead, so one item can be counted more than once. An unhighlighted
     * media has one equal entry removed.
     */
    private void toggleSelection(SelectableMedia media, boolean flag) {
        if (media == null || adapter == null) {
            return;
        }
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        Log.d("mqy", "selectedList.size = " + selectedList.size());
        if (media.highlighted) {
            if (selectedList.contains(media)) {
                MediaInfo mediaInfo = new MediaInfo().copy(media.getMediaInfo());
                SelectableMedia media1 = new SelectableMedia(mediaInfo);
                media1.highlighted = media.highlighted;
                selectedList.add(media1);
            } else {
                selectedList.add(media);
            }
        } else {
            selectedList.remove(media);
        }

        // Marking is decided by id, so after selecting an item twice and unselecting it once, the
        // remaining same-id entry keeps it marked.
        if (indexOfMedia(selectedList, media.getMediaInfo().id) > -1) {
            media.marked = true;
        } else {
            media.marked = false;
        }
        // The adapter receives the new list size together with the flag from applyMediaUpdate.
        adapter.updateSelection(selectedList.size(), media, flag);
        if (viewModel != null) {
        }
    }

    /**
     * Linear scan returning the first index whose media id matches, or -1, including for an empty
     * list.
     */
    public int indexOfMedia(List<SelectableMedia> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMediaInfo().id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only entries past the adapter's current count are wrapped and appended, on the assumption
     * that the list grows at its end. For example, with 40 shown and 60 loaded, indices 40 to 59
     * are added with those positions; a list of equal or smaller size adds nothing.
     */
    private void onMediaListLoaded(List<MediaInfo> medias) {
        if (medias == null) {
            return;
        }
        if (adapter != null){
            int adapterCount = adapter.getItemCount();
            int newCount = medias.size();
            if (newCount > 0) {
                hideLoading();
            }
            if (newCount - adapterCount > 0) {
                ArrayList<SelectableMedia> items = new ArrayList<>();
                SelectableMedia oneMedia = null;
                for (int i = adapterCount; i < newCount; i++) {
                    MediaInfo mediaInfo = medias.get(i);
                    SelectableMedia media = new SelectableMedia(mediaInfo, i);
                    // Default images start highlighted. If the batch has several, only the last
                    // one is passed to onSingleSelect.
                    if (mediaInfo.isDefaultImage) {
                        media.highlighted = true;
                        media.highlightTime = SystemClock.elapsedRealtime();
                        oneMedia = media;
                    }
                    items.add(media);
                }
                adapter.addItems(items);
                if (oneMedia != null) {
                    onSingleSelect(oneMedia);
                }
            }
        } else {
            setupAdapter();
        }
    }

    /**
     * Builds a new adapter with no initial data, the shared view model and maxCount, and sets a
     * fixed 4-column grid. Calling it again replaces the adapter and its items.
     */
    private void setupAdapter() {
        int margin = DeviceUtils.dipToPx(getContext(), 2);
        int width = DeviceUtils.dipToPx(getContext(), 92);
        int totalWidth = DeviceUtils.getScreenWidth(getContext());
        int spanCount = totalWidth / (width + margin);
        adapter = new VideoGalleryAdapter(null, getContext(), viewModel, maxCount);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        adapter.setDurationLimit(maxDuration);
        adapter.setSizeLimit(maxSizeBytes);
        recyclerView.setAdapter(adapter);
    }

    /**
     * When scrolling stops, it sets the view model's position to 1.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && viewModel != null) {
                viewModel.setPosition(1);
            }
        }
    };

    @Override
    protected void pvLog() {
        // Reports the page view with an empty PageLogData.
        super.pvLog(new PageLogData());
    }

    @Override
    public int getPageId() {
        // Page ids: 0 gives 26, 1 gives 75, 2 gives 89, and anything else, including the unset -1,
        // gives 75.
        switch (sortMode){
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

    /**
     * Nothing happens if the fragment is hidden, or if the pair, its item, its MediaInfo or its
     * path is missing. The crop starts with request code 12 only when computeCropSize yields two
     * positive values.
     */
    private void cropImageItem(ImageItemPair pair) {
        if (!isShowing()) {
            return;
        }
        if (pair == null) return;
        SelectableMedia selectableMedia = pair.item;
        MediaInfo mediaInfo = selectableMedia == null ? null : selectableMedia.getMediaInfo();
        String path = mediaInfo == null ? null : mediaInfo.filePath;
        if (TextUtils.isEmpty(path)) return;
        Uri uri = Uri.fromFile(new File(path));
        int[] area = computeCropSize();
        int width = 0, height = 0;
        if (area != null && area.length == 2) {
            width = area[0];
            height = area[1];
        }
        if (width > 0 && height > 0) {
            ImageCropActivity.startCropWithInfo(getActivity(), uri, 12, width, height, mediaInfo);
        }
    }

    /**
     * Scales a 540×960 frame to fit the real screen width and usable height; cropImageItem reads
     * the array as width, then height.
     */
    public int[] computeCropSize() {
        return DeviceUtils.calculateScaledSize(540, 960, DeviceUtils.getRealScreenWidth(getActivity()), DeviceUtils.getUsableScreenHeight(getActivity()));
    }

    /**
     * Caches the shared selected count and forwards it to the adapter so the adapter can enforce
     * the limit.
     */
    private void onSelectedCountChanged(Integer count) {
        if (count == null) return;
        selectedCount = count;
        if (adapter != null) {
            adapter.setSelectedCount(selectedCount);
        }
    }

    /**
     * Ignores null; otherwise passes the mode from the view model's second status to the adapter.
     */
    private void onViewModeChanged(Integer mode) {
        if (mode == null) return;
        if (adapter != null) {
            adapter.setViewMode(mode);
        }
    }

    private void handleClips(ArrayList<Clip> clips) {
    }
}
