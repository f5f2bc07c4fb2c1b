/*
 * Shows the device's media as a grid and keeps it in sync with an activity-scoped
 * MediaPickerViewModel. onCreateView inflates the views and registers for EventBus events;
 * onActivityCreated then fetches the view model, builds the adapter and subscribes to the media
 * list, highlight, selection and status values. List updates only append entries past the
 * adapter's current count. Selections from LiveData or the bus both go through applySelection, and
 * status codes switch between the loading, grid, empty and no-permission views, the last two
 * inflated from ViewStubs on first use.
 */
package com.talriza.chat.ui.activity.image.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.recorder.common.util.ComposeBaseViewModel;
import com.talriza.chat.ui.activity.image.adapter.GridSpacingItemDecoration;
import com.talriza.chat.ui.activity.image.adapter.ImageSelectAdapter;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.util2.TitleBarUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectFragment extends BaseFragment
{
    
    private ViewStub                       emptyStub;
    private ViewStub                       noPermissionStub;
    private RecyclerView                   recyclerView;
    private ImageSelectAdapter             adapter;
    private View                           emptyView;
    private View                           noPermissionView;
    private MediaPickerViewModel           viewModel;
    private ImageView                      loadingView;
    private String mvId;
    
    /**
     * The id travels in the arguments bundle so it is restored if the system recreates the
     * fragment; onCreate reads it back.
     */
    public static ImageSelectFragment newInstance(String mvId)
    {
        ImageSelectFragment imageSelectFragment = new ImageSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mvId", mvId);
        imageSelectFragment.setArguments(bundle);
        return imageSelectFragment;
    }
    
    @Override
    public int getPageId()
    {
        return 52;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // mvId stays null when no arguments were set, and pvLog then logs a null id.
            mvId = args.getString("mvId");
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // 状态无效且已获得存储权限时重新加载数据
        if (viewModel != null && !viewModel.hasValidStatus())
        {
            // Reloads only once permission is present, such as after the user grants storage
            // access in settings.
            boolean hasPermission = PermissionUtils.hasStoragePermission(getContext());
            if (hasPermission)
            {
                viewModel.toggleFirstRecorder(getContext(), true);
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters from the bus registered in onCreateView. Views can be recreated, so
        // onCreateView registers only while not yet registered, and this unregisters once.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }
    
    /**
     * The onEventMainThread name makes EventBus deliver posted SelectableMedia on the main thread;
     * these are applied with scrolling enabled.
     */
    public void onEventMainThread(SelectableMedia selectableMedia)
    {
        applySelection(selectableMedia, true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this))
        {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        View rootView = inflater.inflate(R.layout.image_select_fragment, container, false);
        initViews(rootView);
        return rootView;
    }
    
    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        noPermissionStub = rootView.findViewById(R.id.image_select_no_permission_vs);
        emptyStub = rootView.findViewById(R.id.view_stub);
        loadingView = rootView.findViewById(R.id.loading);
        // Starting hidden lets the first loading status start the animation, since showLoading
        // checks visibility first.
        loadingView.setVisibility(View.GONE);
        initToolbar(rootView);
    }
    
    private void initToolbar(View rootView) {
        TitleBarUtils.setTitleLeftListener(
            rootView,
            v -> onBackClick(v));
        TitleBarUtils.setTitleText(rootView, R.string.pick_photo);
        TitleBarUtils.setTitleRightVisibility(rootView, View.GONE);
        TitleBarUtils.setTitleBackground(rootView, R.drawable.bg_play_top);
        TitleBarUtils.applyTitleLayoutPadding(rootView);
    }
    
    private void onBackClick(View v) {
        if (this.viewModel != null) {
            // Back only clears the view model's clips.
            this.viewModel.setClips(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Scoped to the activity, so other fragments of the same activity get the same view model
        // instance.
        viewModel = ViewModelProviders.of(getActivity()).get(MediaPickerViewModel.class);
        
        // The adapter must exist before observers attach, or the list observer would rebuild the
        // grid instead of appending.
        setupRecyclerView();
        // 观察媒体列表、条目和加载状态的变化
        viewModel.getFirstList().observe(this, this::onMediaListChanged);
        viewModel.getFirstItem().observe(this, this::onItemHighlight);
        viewModel.getFourthItem().observe(this, (SelectableMedia item) -> onItemSelected(item));
        viewModel.getStatus().observe(this, this::updateStatus);
    }
    
    private void onItemSelected(SelectableMedia item) {
        applySelection(item, false);
    }

    /**
     * A non-null result from updateItem is highlighted, scrolling only for bus events; a null
     * result forces a full refresh for LiveData selections but is ignored for bus events, and
     * nothing happens before the adapter exists.
     */
    private void applySelection(SelectableMedia item, boolean fromEvent) {
        if (item == null || adapter == null) return;
        SelectableMedia updateResult = adapter.updateItem(item);
        if (updateResult != null) {
            highlightItem(updateResult, fromEvent);
        } else if (!fromEvent) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateStatus(Integer status)
    {
        // A null status is treated like an empty result.
        if (status == null)
        {
            hideLoading();
            showEmpty();
            return;
        }
        switch (status)
        {
            // 加载中
            case 0:
                showLoading();
                hideNoPermission();
                break;
            // 有数据
            case 1:
                hideLoading();
                hideEmpty();
                hideNoPermission();
                break;
            // 无存储权限
            case -2:
                hideLoading();
                hideEmpty();
                showNoPermission();
                break;
            // Any code other than 0, 1 and -2 shows the empty view.
            default:
                hideLoading();
                hideNoPermission();
                showEmpty();
                break;
        }
        
    }
    
    private void showEmpty()
    {
        if (emptyView == null)
        {
            // A ViewStub can be inflated only once, so the inflated view is kept and later calls
            // just show it.
            emptyView = emptyStub.inflate();
            emptyView.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView tv1 = emptyView.findViewById(R.id.no_content_tis1);
            tv1.setText(R.string.no_content);
        }
        emptyView.setVisibility(View.VISIBLE);
    }
    
    private void hideEmpty()
    {
        if (emptyView != null)
        {
            emptyView.setVisibility(View.GONE);
        }
    }
    
    private void showLoading()
    {
        // Checking visibility first keeps repeated loading statuses from restarting the animation;
        // the drawable must be an AnimationDrawable for the cast.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE)
        {
            loadingView.setVisibility(View.VISIBLE);
            // 开始播放动画
            AnimationDrawable ad = (AnimationDrawable) loadingView.getDrawable();
            ad.start();
        }
    }
    
    private void hideLoading()
    {
        if (loadingView != null && loadingView.getVisibility() != View.GONE)
        {
            loadingView.setVisibility(View.GONE);
            AnimationDrawable ad = (AnimationDrawable) loadingView.getDrawable();
            // 关闭动画
            ad.stop();
        }
    }
    
    private void showNoPermission()
    {
        if (noPermissionView == null)
        {
            // Inflated once, like the empty view; its button calls
            // PermissionUtils.requestStoragePermission from onNoDoubleClick.
            noPermissionView = noPermissionStub.inflate();
            View button = noPermissionView.findViewById(R.id.req_photo_perm_setting);
            TextView text = noPermissionView.findViewById(R.id.tv_permission_tips);
            text.setText(getString(R.string.open_setting_mv));
            button.setOnClickListener(new ComposeBaseViewModel(mDoubleClick)
            {
                @Override
                protected void onNoDoubleClick(View view)
                {
                    PermissionUtils.requestStoragePermission(ImageSelectFragment.this, 14);
                }
            });
        }
        noPermissionView.setVisibility(View.VISIBLE);
        if (recyclerView != null)
        {
            // The grid stays hidden while the prompt shows; only hideNoPermission makes it visible
            // again.
            recyclerView.setVisibility(View.GONE);
        }
    }
    
    private void hideNoPermission()
    {
        // The grid is restored only if the prompt was actually visible, so calls made before any
        // permission failure leave the grid unchanged.
        if (noPermissionView != null && noPermissionView.getVisibility() == View.VISIBLE)
        {
            noPermissionView.setVisibility(View.GONE);
            if (recyclerView != null)
            {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void onItemHighlight(SelectableMedia item) {
        highlightItem(item, false);
    }

    private void highlightItem(SelectableMedia item, boolean scrollTo) {
    }
    
    private void onMediaListChanged(List<MediaInfo> newItems)
    {
        if (newItems == null)
        {
            return;
        }
        if (adapter != null)
        {
            
            // Only the tail beyond the current count is appended: with 40 shown and 100 received,
            // entries 40 to 99 become new items carrying their list index as position, while an
            // equal or shorter list changes nothing.
            int lastCount = adapter.getItemCount();
            int newCount = newItems.size();
            
            if (newCount > 0)
            {
                hideLoading();
            }
            // 追加项目
            int addCount = newCount - lastCount;
            if (addCount > 0)
            {
                List<SelectableMedia> medias = new ArrayList<>();
                SelectableMedia defaultMedia = null;
                for (int i = lastCount; i < newCount; i++)
                {
                    MediaInfo media = newItems.get(i);
                    SelectableMedia item = new SelectableMedia(media, i);
                    // If several tail entries are default images, the last one gets the highlight;
                    // elapsedRealtime keeps highlightTime unaffected by wall-clock changes.
                    if (media.isDefaultImage) {
                        defaultMedia = item;
                        defaultMedia.highlighted = true;
                        defaultMedia.highlightTime = SystemClock.elapsedRealtime();
                    }
                    medias.add(item);
                }
                
                adapter.addItems(medias);
                if (defaultMedia != null) {
                    onItemHighlight(defaultMedia);
                }
            }
        }
        else
        {
            // Without an adapter only the grid is built; the entries of this update are not added.
            setupRecyclerView();
        }
    }

    private void setupRecyclerView()
    {
        int cellHeight = DeviceUtils.dipToPx(getContext(), 92);
        int mSpacing = DeviceUtils.dipToPx(getContext(), 2);
        // Integer division drops the remainder: if the two sizes come out as 276 and 6 px on a
        // 1080 px screen, 1080 / 282 gives 3 columns, and a screen narrower than one cell gives 0,
        // which GridLayoutManager rejects.
        int columnCount = DeviceUtils.getScreenWidth(getContext()) / (cellHeight + mSpacing);
        adapter = new ImageSelectAdapter(null, getContext(), viewModel, 1);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        GridSpacingItemDecoration spacingItemDecoration = new GridSpacingItemDecoration(mSpacing, mSpacing, mSpacing, mSpacing, true);
        recyclerView.addItemDecoration(spacingItemDecoration);
        recyclerView.setAdapter(adapter);
    }
    
    @Override
    public String getClsName()
    {
        return "ImageSelectFragment";
    }

    @Override
    protected void pvLog() {
        PageLogData pageLogData = new PageLogData();
        // Page-view logging carries the id passed to newInstance.
        pageLogData.mvId = mvId;
        super.pvLog(pageLogData);
    }
}
