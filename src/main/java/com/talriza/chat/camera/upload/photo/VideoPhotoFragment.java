/*
 * A fragment that runs a media picker with three swipeable pages and their tab headers. It keeps
 * an ordered list of the photos and videos the user picked and shows them in a horizontal strip
 * that can be reordered by dragging. Selection events arrive through LiveData observers on the
 * shared MediaPickerViewModel and are handled in onItemSelected, which renumbers the items,
 * updates counts and refreshes the duration tip. The fragment hands the result on in one of two
 * ways: a route bundle of file paths, or an AfUploadVideoInfo passed to the view model. The views
 * are wired in initViews; the pager and its adapter come before the tab link, and the view model
 * observers are set up last so that every view they touch already exists.
 */
package com.talriza.chat.camera.upload.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.tanssnetviewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.galviza.Clip;
import com.lannetro.common.video.AfPhotoInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.edit.widget.SpaceItemDecoration;
import com.talriza.chat.camera.recorder.adapter.RecorderPagerAdapter;
import com.talriza.chat.camera.recorder.common.util.BitmapSaver;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.camera.upload.tab.TabLinkHelper;
import com.talriza.chat.ui.activity.image.ViewDismisser;
import com.talriza.chat.ui.activity.image.adapter.SelectImageAdapter;
import com.talriza.chat.ui.activity.image.model.ImageItemPair;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.ItemDragCallback;
import com.talriza.chat.ui.activity.image.ui.PickerHost;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;
import com.talriza.chat.ui.activity.image.ui.select.PickTabItem;
import com.talriza.chat.util2.FileUtil2;
import com.talriza.chat.util2.TitleBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as the host to SelectImageAdapter, so the strip adapter can call back into this fragment.
 */
public class VideoPhotoFragment extends BaseFragment implements View.OnClickListener, PickerHost {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TextView tabLeft;
    private TextView tabCenter;
    private TextView tabRight;
    private RecorderPagerAdapter pagerAdapter;
    private TabLinkHelper tabLinkHelper;
    private Button nextButton;
    private MediaPickerViewModel viewModel;
    private RecyclerView selectedRecycler;
    private SelectImageAdapter selectedAdapter;
    /**
     * Null until the first selection event creates it. Its order sets the 1-based editFrom and
     * index of each item, and its first element decides whether submitSelection builds a video
     * upload or a photo upload.
     */
    private List<SelectableMedia> selectedItems;
    private ImageView loadingView;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Both submit paths refuse to proceed with fewer items than this, and onItemSelected greys the
     * next button while the count is below it.
     */
    private int minPickCount = 1;
    private String tipText;
    private TextView bestTipText;
    private int imageDurationMs = 3 * 1000;
    /**
     * Set by updateTip when the total duration is over the limit. The strip's scroll listener
     * applies it again to the adapter after scrolling stops.
     */
    private boolean overDuration;
    private ViewStub previewStub;
    private View selectedLayout;
    private TextView mvText;
    private ArrayList<Clip> clipList;
    private ViewDismisser pickerHost;
    /**
     * When true, onItemSelected only updates the list and the item marks. It skips renumbering,
     * the counts, the strip and the tip.
     */
    private boolean fromGalleryAdd;
    /**
     * The last value seen from the view model's progress LiveData. updateUserInput compares it
     * with swipeTabLimit.
     */
    private Integer lastTab = 0;
    /**
     * The default of 5 is replaced in onCreateView by a value based on the screen width.
     */
    private int swipeTabLimit = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video_photo, container, false);
        initViews(view);
        // number of 56dp tab items that fit across the screen
        int tabItemWidth = DeviceUtils.dipToPx(getContext(), 56);
        int screenWidth = DeviceUtils.getScreenWidth(getContext());
        // Integer division, so partial tabs are dropped: on a 1080 px screen at density 3, 56dp is
        // 168 px and 1080 / 168 gives 6.
        swipeTabLimit = screenWidth / tabItemWidth;
        // The LiveData observers only deliver values once the fragment is started, so this flag is
        // set before onItemSelected can run.
        readGalleryAddFlag();
        return view;
    }


    private void initViews(View view) {
        previewStub = view.findViewById(R.id.image_preview_stub);
        TitleBarUtils.applyTitleLayoutPadding(view);
        TitleBarUtils.setTitleLeftListener(view, this::onResetClick);
        TitleBarUtils.setTitleText(view, R.string.album);
        tabLeft = view.findViewById(R.id.tab_l);
        tabCenter = view.findViewById(R.id.tab_c);
        tabRight = view.findViewById(R.id.tab_r);
        // All three tab labels start grey. updateTabColors darkens the one that matches the
        // selected pager page.
        tabLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.color_888888));
        tabCenter.setTextColor(ContextCompat.getColor(getContext(), R.color.color_888888));
        tabRight.setTextColor(ContextCompat.getColor(getContext(), R.color.color_888888));
        tabLeft.setOnClickListener(this);
        tabCenter.setOnClickListener(this);
        tabRight.setOnClickListener(this);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.vp);
        selectedLayout = view.findViewById(R.id.selected_layout);
        bestTipText = view.findViewById(R.id.pick_photo_best_tip);
        nextButton = view.findViewById(R.id.pick_photo_next);
        mvText = view.findViewById(R.id.tv_mv);
        // The MV text and the next button lead to different flows: onNextClick routes the file
        // paths elsewhere, while onConfirmClick builds an upload info.
        mvText.setOnClickListener(this::onNextClick);
        selectedRecycler = view.findViewById(R.id.recycler_view_selected);
        nextButton.setOnClickListener(this::onConfirmClick);
        view.findViewById(R.id.common_title_left).setOnClickListener(this);
        // The pager gets its adapter here, before TabLinkHelper is attached to it in
        // initTabHelper.
        setupPager(viewPager);
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        initTabHelper();
        // Runs last because the observers registered here touch nextButton, selectedRecycler and
        // pagerAdapter; onItemSelected returns early while pagerAdapter is still null.
        initViewModel();
    }

    private void onNextClick(View view) {
        if(!mDoubleClick.isDoubleClick(view)) {
            // A null list counts as 0, so the loop below only runs once at least minPickCount
            // items exist.
            int count = selectedItems == null ? 0 : selectedItems.size();
            if (count < minPickCount) {
                showToast(getString(R.string.pick_min_toast, minPickCount));
                return;
            }
            // For each selected file ending in .mp4, the item's oldpath is sent instead of its
            // filePath. For example [a.jpg, b.mp4] becomes [a.jpg's filePath, b.mp4's oldpath].
            List<String> stringList=new ArrayList<String>();
            for(int i=0;i<selectedItems.size();i++){
                String file = selectedItems.get(i).getMediaInfo().filePath;
                if(file.endsWith(".mp4")){
                    stringList.add(selectedItems.get(i).getMediaInfo().oldpath);
                }else{
                    stringList.add(file);
                }
            }
            // The upload info is filled only when hosted by VideoPhotoActivity, which creates one
            // if none exists yet. Otherwise it stays null and the bundle leaves that key out.
            AfUploadVideoInfo mUploadVideoInfo = null;
            if(getActivity()instanceof VideoPhotoActivity){
                mUploadVideoInfo = ((VideoPhotoActivity)getActivity()).getUploadVideoInfo();
                if(mUploadVideoInfo == null){
                    mUploadVideoInfo = ((VideoPhotoActivity) getActivity()).getOrCreateUploadInfo();
                }
            }

            Bundle data = new Bundle();
            // The cast holds because stringList was created as an ArrayList above.
            data.putStringArrayList("INTENT_KEY_LIST_PIC",(ArrayList<String>) stringList);
            if(mUploadVideoInfo != null){
                data.putSerializable("upload_video_param",mUploadVideoInfo);
            }
            data.putSerializable("LOG_COME_FROM",logComeFrom());
            data.putSerializable("home_type",3);
            // Navigates to the home tab route with home_type 3, carrying the paths, the optional
            // upload info and the log source.
            ARouter.getInstance().build("/home/home_tab")
                    .with(data)
                    .navigation();
        }
    }

    private void onConfirmClick(View view) {
        MediaPickerViewModel mediaPickerViewModel = this.viewModel;

        // Nothing happens until initViewModel has set the view model, because submitSelection ends
        // by writing into it.
        if (mediaPickerViewModel != null ) {

            if(!mDoubleClick.isDoubleClick(view)){

                int count = selectedItems == null ? 0 : selectedItems.size();
                if (count < minPickCount) {
                    showToast(getString(R.string.pick_min_toast, minPickCount));
                    return;
                }

                // Resets clipList to an empty list before every submit.
                clipList = new ArrayList<>();
                submitSelection();

            }
        }

    }

    /**
     * The first selected item decides the upload type: a video produces a single-video upload, and
     * anything else puts every selected item into a photo list.
     */
    private void submitSelection() {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        AfUploadVideoInfo mUploadVideoInfo = null;
        if(getActivity()instanceof VideoPhotoActivity){

            mUploadVideoInfo = ((VideoPhotoActivity)getActivity()).getUploadVideoInfo();
            if(mUploadVideoInfo == null){
                mUploadVideoInfo = ((VideoPhotoActivity) getActivity()).getOrCreateUploadInfo();
            }
        }

        SelectableMedia media = selectedItems.get(0);
        boolean isVideo = media.isVideo();
        if(isVideo){
            // creationType 2 marks a video upload. picFile starts as the gallery thumbnail and is
            // replaced by the extracted first frame once the cover has been saved.
            mUploadVideoInfo.creationType = 2;
            mUploadVideoInfo.videoFile = media.getMediaInfo().filePath;
            mUploadVideoInfo.picFile = media.getMediaInfo().thumbnailPath;
            String videoPath = media.getMediaInfo().filePath;
            MediaMetadataRetriever mMetadataRetriever = new MediaMetadataRetriever();
            try {
                LannetroLog.logError("video path $videoPath");
                mMetadataRetriever.setDataSource(videoPath);
                String mWidth = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String mHeight = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // A missing width or height becomes 1 and a missing duration becomes 0; for
                // example, a width of "1920" gives 1920 and no width gives 1. A parse failure
                // jumps to the catch, and fields already set stay as they are.
                int width = TextUtils.isEmpty(mWidth) ? 1 : Integer.parseInt(mWidth);
                int height = TextUtils.isEmpty(mHeight) ? 1 : Integer.parseInt(mHeight);
                mUploadVideoInfo.width = width;
                mUploadVideoInfo.height = height;


                String mDuration = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long duration = TextUtils.isEmpty(mDuration) ? 0 : Long.parseLong(mDuration);
                mUploadVideoInfo.time = duration;


                // The frame at time 0 is saved to a new temp path at the video's width and height.
                // The bitmap is recycled only after saving and only if extraction returned one.
                Bitmap bmp = mMetadataRetriever.getFrameAtTime(0);
                String coverPath = FileUtil2.createTempPicPath(getContext());
                BitmapSaver.saveBitmap(bmp, coverPath, width, height);

                mUploadVideoInfo.picFile = coverPath;
                if (bmp != null) {
                    bmp.recycle();
                }
            } catch (Exception e) {
                // If an exception is thrown before the cover is saved, picFile keeps the thumbnail
                // path set earlier.
                LannetroLog.logException(e);
            } finally {
                // Release runs on every path. It is wrapped because release is declared to throw
                // IOException.
                try { mMetadataRetriever.release(); } catch (java.io.IOException ignored) { }
            }
        }else {
            // creationType 1 marks a photo upload. The cover is the first item, and each selected
            // item becomes an AfPhotoInfo, in the same order as the strip.
            mUploadVideoInfo.creationType = 1;
            List<AfPhotoInfo> list = new ArrayList<>();
            mUploadVideoInfo.picFile = media.getMediaInfo().filePath;
            for (SelectableMedia item : selectedItems) {
                AfPhotoInfo mInfo = new AfPhotoInfo();
                mInfo.setPath(item.getMediaInfo().filePath);
                list.add(mInfo);
            }
            mUploadVideoInfo.setPhotoInfoList(list);
        }
        // upload data
        viewModel.setUploadInfo(mUploadVideoInfo);

    }

    private void initTabHelper() {
        // Paired with detach in onDestroy.
        tabLinkHelper = new TabLinkHelper(tabLayout, viewPager, true);
        tabLinkHelper.attach();
    }



    private void onResetClick(View view) {

        if (viewModel != null ) {
            // The reset action in the title bar clears the clips held by the view model.
            viewModel.setClips((ArrayList) null);
        }

    }


    private void initViewModel() {

        // Scoping to the activity shares one MediaPickerViewModel with everything else that asks
        // the same activity for it. The fragment-scoped fallback is the only path that calls
        // toggleFirstRecorder.
        if (getActivity() != null) {
            ViewModelProvider viewModelStore = new ViewModelProvider(getActivity());
            viewModel = viewModelStore.get(MediaPickerViewModel.class);
        } else {
            ViewModelProvider viewModelStore = new ViewModelProvider(this);
            viewModel = viewModelStore.get(MediaPickerViewModel.class);

            viewModel.toggleFirstRecorder(getContext(), true);
        }
        // The observers are tied to the fragment's own lifecycle, not its view lifecycle, and
        // deliver values only while it is started.
        viewModel.getViewHolder().observe(this, this::onTabEvent);
        viewModel.getProgress().observe(this, this::onCurrentTabChanged);
        viewModel.getPosition().observe(this, this::updateUserInput);
        viewModel.getStatus().observe(this, this::onPageEvent);
        viewModel.getFirstItem().observe(this, this::onItemSelected);
        viewModel.getMediaInfo().observe(this, this::onMediaEdited);
        viewModel.getItem().observe(this, this::onItemEvent);

        // Called after every observer is registered.
        viewModel.setEnabled(false);
    }


    /**
     * A highlighted item is a request to add it, and a non-highlighted one is a request to remove
     * it by id. After the list changes, the item's mark is synced, the item is echoed to the view
     * model, and, unless gallery-add mode is on, the order, the counts, the strip and the tip are
     * recomputed.
     */
    private void onItemSelected(SelectableMedia item) {
        if (item == null || pagerAdapter == null) {
            return;
        }
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        // The check is exact: once 20 items are held, a new add only raises the view model flag
        // and changes nothing. The pages are built with the same 20.
        if (selectedItems.size() == 20 && item.highlighted) {//up 20
            viewModel.setFlagTrue();
            return;
        }

        // While the next button is disabled, removals are ignored and only additions go through.
        if (!nextButton.isEnabled() && !item.highlighted) {
            return;
        }
        // The search is by media id, so picking an id already in the list adds nothing.
        int idx = indexOfMedia(selectedItems, item.getMediaInfo().id);
        if (item.highlighted) {
            if (idx == -1) {
                selectedItems.add(item);
            }
        } else {
            if (idx > -1) {
                selectedItems.remove(idx);
            }
        }

        // marked follows actual membership after the add or remove, not the request itself.
        if (indexOfMedia(selectedItems, item.getMediaInfo().id) > -1) {
            item.marked = true;
        } else {
            item.marked = false;
        }

        if (viewModel != null) {
            // The item is pushed back to the view model before the gallery-add return, so that
            // mode still propagates marks.
            viewModel.setSecondItem(item);
        }

        if (fromGalleryAdd) {
            return;
        }

        int count = 0;
        int videoCount = 0;
        int imageCount =0;
        int duration = 0;

        // Renumbers from 1 in list order: removing B from [A,B,C] makes C number 2. Only positive
        // durations are summed, and a MIME type containing neither "image" nor "video" counts in
        // neither total.
        for (SelectableMedia selectableMedia : selectedItems) {
            count++;
            selectableMedia.editFrom = count;
            selectableMedia.getMediaInfo().index = selectableMedia.editFrom;

            if (selectableMedia.getMediaInfo().duration > 0) {
                duration += selectableMedia.getMediaInfo().duration;
            }
            if(selectableMedia.getMediaInfo().mimeType.contains("image")){
                imageCount++;
            }else if(selectableMedia.getMediaInfo().mimeType.contains("video")){
                videoCount++;
            }
        }

        if (viewModel != null) {
            viewModel.setProgress(count);
            viewModel.setSecondStatus(imageCount);
            viewModel.setThirdStatus(videoCount);
        }

        if (count > 0) {
            // With the default minPickCount of 1, any non-zero count gets the active selector
            // background.
            if (count < minPickCount) {
                nextButton.setBackgroundResource(R.drawable.pick_photo_button_grey_bg);
            } else {
                nextButton.setBackgroundResource(R.drawable.button_selector);
            }
            selectedLayout.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.next_number, count));
            // The strip is built on the first non-empty selection. It uses a horizontal layout
            // with 10dp spacing, drag reordering through ItemTouchHelper, and the scroll listener.
            // Later calls only swap in the list.
            if (selectedAdapter == null) {
                int spanHorizontal = DeviceUtils.dipToPx(getContext(), 56);
                int spanVertical = DeviceUtils.dipToPx(getContext(), 56);
                int margins = DeviceUtils.dipToPx(getContext(), 10);
                selectedAdapter = new SelectImageAdapter(getContext(), selectedItems, spanHorizontal, spanVertical, viewModel, this);
                selectedRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                selectedRecycler.addItemDecoration(new SpaceItemDecoration(margins));
                ItemDragCallback itemDragCallback = new ItemDragCallback(selectedAdapter);
                itemTouchHelper = new ItemTouchHelper(itemDragCallback);
                itemTouchHelper.attachToRecyclerView(selectedRecycler);
                selectedRecycler.setAdapter(selectedAdapter);
                selectedRecycler.addOnScrollListener(scrollListener);
            } else {
                selectedAdapter.setItems(selectedItems);
            }
            // With two or more items the strip scrolls to the last one, so the newest pick is in
            // view.
            if (selectedAdapter.getItemCount() - 1 > 0) {
                selectedRecycler.scrollToPosition(selectedAdapter.getItemCount() - 1);
            }
            updateTip(duration);
            // Publishes 1 when the first item is not a video, 0 when it is, and -1 when the
            // selection is empty.
            viewModel.setCount(!selectedItems.get(0).isVideo() ? 1 : 0);
        } else {
            selectedLayout.setVisibility(View.GONE);
            viewModel.setCount(-1);
        }

        // A newly added item longer than 600000 ms is sent to setMedia with editfrom 0. An edited
        // result with editfrom 0 is what onMediaEdited merges back into the matching item.
        if (item.highlighted && item.getMediaInfo().duration > 600000) {
            item.getMediaInfo().editfrom = 0;
            viewModel.setMedia(item.getMediaInfo());
        }
    }

    /**
     * Linear scan by media id. Returns the first matching position, or -1 when none matches.
     */
    public int indexOfMedia(List<SelectableMedia> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMediaInfo().id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rounds the total milliseconds to whole seconds and picks one of three tips. A single item
     * with 0 < seconds < 60 gets the photo/video tip. Any positive total of up to 60 rounded
     * seconds gets the drag tip. Everything else, including a total of 0, gets the red 60-second
     * limit tip and sets overDuration.
     */
    private void updateTip(int duration) {

        float sec = duration / 1000f;
        int temp = Math.round(sec);
        int minute = temp / 60;

        // For example, a single 30000 ms item takes this branch. A single 59600 ms item rounds to
        // 60 s and falls to the next branch.
        if(selectedItems.size() == 1 && (duration > 0 && minute < 1)){
            tipText = getString(R.string.supports_photo_video);
            bestTipText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_60_p));
            if(selectedAdapter != null){
                overDuration = false;
                selectedAdapter.setSelectMode(overDuration);
            }
        }else if(duration > 0 && (minute < 1 || ( minute == 1 && temp == 60))){
            tipText = getString(R.string.press_to_drag);
            if(selectedAdapter != null){
                overDuration = false;
                selectedAdapter.setSelectMode(overDuration);
            }
            bestTipText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_60_p));
        }else {
            bestTipText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffff3a6b));
            tipText = getString(R.string.supports_max_60);
            if(selectedAdapter != null){
                overDuration = true;
                selectedAdapter.setSelectMode(overDuration);
            }
        }
        bestTipText.setText(tipText);

        // A lone image hides the tip with INVISIBLE, so the layout keeps its space.
        if(selectedItems.size() == 1 && selectedItems.get(0).getMediaInfo().mimeType.startsWith("image")){
            bestTipText.setVisibility(View.INVISIBLE);
        }else {
            bestTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two kinds of results are handled. With editfrom 0, the selected item matching both id and
     * index gets the new path, start time and duration, and the total is summed again. With
     * editfrom 1, the media is wrapped as a new highlighted selection and passed to
     * onItemSelected.
     */
    private void onMediaEdited(MediaInfo data) {
        List<SelectableMedia> selectedItems = this.selectedItems;

        if (selectedItems != null && selectedItems.size() > 0 && data.editfrom == 0) {
            int duration = 0;
            for (int i = 0; i < selectedItems.size(); i++) {
                MediaInfo item = selectedItems.get(i).getMediaInfo();
                if (item.id == data.id && item.index == data.index) {
                    item.filePath = data.filePath;
                    item.startTime = data.startTime;
                    item.duration = data.duration;
                }
                // Unlike onItemSelected, this sum also includes durations that are zero or
                // negative.
                duration += item.duration;
            }

            if (selectedAdapter != null) {
                selectedAdapter.setItems(selectedItems);
            }

            // The tip is only refreshed while the strip is shown, meaning the selection is
            // non-empty.
            if (selectedLayout.getVisibility() == View.VISIBLE) {
                updateTip(duration);
            }
        } else if (data.editfrom == 1) {
            if (data.mimeType.startsWith("image")) {
                // An image added from an edit counts as 3000 ms toward the total.
                data.duration = 3000;
            }
            SelectableMedia item = new SelectableMedia(data);
            item.highlighted = true;
            onItemSelected(item);
        }
    }


    /**
     * When a scroll or drag settles, the listener sends position 1 to the view model. It applies
     * overDuration to the adapter again after 200 ms, posting through the recycler so the call
     * runs on the main thread.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int state) {
            super.onScrollStateChanged(rv, state);
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                if (viewModel != null) {
                    viewModel.setPosition(1);
                }

                if (selectedRecycler != null && selectedAdapter != null) {
                    selectedRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedAdapter.setSelectMode(overDuration);
                        }
                    }, 200);
                }
            }
        }
    };

    private void onTabEvent(ImageItemPair event) {
    }

    /**
     * Positions 0, 1 and 2 map to the left, center and right labels. Any other position leaves the
     * colors as they are.
     */
    private void updateTabColors(int position) {
        int color = ContextCompat.getColor(getContext(), R.color.color_888888);
        int selectedColor = ContextCompat.getColor(getContext(), R.color.color_333333);
        if (position == 0) {
            tabLeft.setTextColor(selectedColor);
            tabCenter.setTextColor(color);
            tabRight.setTextColor(color);
        } else if (position == 1) {
            tabCenter.setTextColor(selectedColor);
            tabLeft.setTextColor(color);
            tabRight.setTextColor(color);
        } else if (position == 2) {
            tabRight.setTextColor(selectedColor);
            tabLeft.setTextColor(color);
            tabCenter.setTextColor(color);
        }
    }

    private void onPageEvent(Integer event) {
        if (event == null) {
            return;
        }
    }


    private void onItemEvent(SelectableMedia event1) {
    }


    private void setupPager(ViewPager2 viewPager) {
        // 0 is ViewPager2's horizontal orientation.
        viewPager.setOrientation(0);
        //to allow offset page rendering.
        viewPager.setOffscreenPageLimit(1);

        initPagerAdapter();
        // The callback is registered before setAdapter, so it is in place when the adapter is set
        // and the first page appears.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateTabColors(position);
            }
        });
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The early return keeps the three pages from being added again. Each page gets 1 and 20, the
     * same title, and its own index from 0 to 2.
     */
    private void initPagerAdapter() {
        if (pagerAdapter != null) {
            return;
        }
        pagerAdapter = new RecorderPagerAdapter(this);
        pagerAdapter.addFragment(PickTabItem.newInstance(
                1, 20,
                getResources().getString(R.string.pick_photos), 0));
        pagerAdapter.addFragment(PickTabItem.newInstance(
                1, 20,
                getResources().getString(R.string.pick_photos), 1));
        pagerAdapter.addFragment(PickTabItem.newInstance(
                1, 20,
                getResources().getString(R.string.pick_photos), 2));
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the tab link attached in initTabHelper.
        if (tabLinkHelper != null) {
            tabLinkHelper.detach();
        }
    }

    @Override
    protected boolean needPvLog() {
        return false;
    }

    @Override
    public String getClsName() {
        return "VideoPhotoFragment";
    }

    @Override
    public void onClick(View view) {
        // The title back button forwards to the activity's back handling. Each tab label
        // smooth-scrolls the pager to its page, and onPageSelected then recolors the labels.
        switch (view.getId()) {
            case R.id.common_title_left:
                FragmentActivity context = getActivity();
                if (context != null ) {
                    context.onBackPressed();
                }
                break;
            case R.id.tab_l:
                selectTab(0);
                break;
            case R.id.tab_c:
                selectTab(1);
                break;
            case R.id.tab_r:
                selectTab(2);
                break;
        }
    }

    private void selectTab(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Defaults to false when there is no activity or the intent lacks the extra.
     */
    private boolean readGalleryAddFlag() {
        boolean flag = false;
        Activity activity = getActivity();
        if (activity != null) {
            fromGalleryAdd = activity.getIntent().getBooleanExtra("gallery_add_media", false);
            flag = fromGalleryAdd;
        }
        return flag;
    }

    /**
     * A null value is ignored, so lastTab keeps its previous value.
     */
    private void onCurrentTabChanged(Integer position) {
        if (position != null) {
            lastTab =  position;
        }
    }

    private void updateUserInput(Integer position) {
        if (position == null ) {
            return;
        }
        // For example, with swipeTabLimit at 6, a lastTab of 7 disables swiping and a lastTab of 6
        // enables it. Position 1 always enables swiping, and any other value changes nothing.
        if (position == 0) {
            if (viewPager != null ) {
                // swiping is disabled while the current tab lies beyond the tabs that fit on screen
                viewPager.setUserInputEnabled(lastTab > swipeTabLimit ? false : true);
            }
        } else if (viewPager != null && position == 1) {
            viewPager.setUserInputEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false while pickerHost is null; otherwise returns whatever hide() returns.
     */
    public boolean isPickerReady() {
        return pickerHost != null && pickerHost.hide();
    }


}
