/*
 * Shows the device's local videos as a three-column grid and opens a tapped video in
 * LocalVideoPlayActivity. Loading is gated twice. First, onVisibilityChanged starts it only once
 * the view exists, otherwise pendingLoad defers it to onCreateView. Second, refreshAlbum builds
 * the MediaLoader only when PermissionUtils reports the permission as held. The loader's callbacks
 * feed items into AlbumAdapter, report counts to an optional CountChangeListener and drive a
 * ViewStub loading animation and the empty view. A denied permission leads to a dialog, a settings
 * round trip (request 14) or a delayed re-check through refreshHandler, and onDestroy releases the
 * loaders and any queued messages.
 */
package com.talriza.chat.me.person.album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.galviza.utils.JSONSupportImpl;
import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.app.LogInfoModel;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseActivity2;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.helper.AppUtils;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.recorder.common.media.MediaLoader;
import com.talriza.chat.camera.recorder.common.media.ThumbnailLoader;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.me.common.listener.CountChangeListener;
import com.talriza.chat.system.player.album.LocalVideoPlayActivity;
import com.talriza.chat.widget.GridSpacingItemDecoration;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumFragment extends BaseFragment implements View.OnClickListener {

    private AfRecyclerView recyclerView;
    private ViewStub loadingStub;
    private ImageView loadingView;
    private MediaLoader mediaLoader;
    private AlbumAdapter albumAdapter;
    private ThumbnailLoader thumbnailLoader;

    /**
     * Page ids captured when a permission request is launched; onRequestPermissionsResult compares
     * them with the page ids current at that moment.
     */
    private int cachedFirstCount;
    private int cachedSecondCount;
    /**
     * True while the album waits on permission. It enables scheduleRefresh and the delayed
     * refresh, and it is cleared when that refresh runs or when the loader reports an empty
     * result.
     */
    private boolean awaitingPermission;
    private CountChangeListener countCallback;

    /**
     * dataLoaded limits onVisibilityChanged to one load. pendingLoad keeps a visible signal that
     * arrived before onCreateView so that onCreateView can replay it.
     */
    private boolean dataLoaded = false;
    private boolean viewCreated = false;
    private boolean pendingLoad;

    // 添加权限请求状态标志，避免重复请求
    private AtomicBoolean permissionRequesting = new AtomicBoolean(false);

    /**
     * Runs on the main thread. Message 100, queued by scheduleRefresh, reloads without requesting
     * permission, and only while still awaiting permission and while the fragment is showing.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && awaitingPermission && isShowing()) {
                awaitingPermission = false;
                refreshAlbum(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.me_fragment_album, container, false);
        initViews(contentView);
        // Creates the adapter with no items so the grid and any no-permission empty view are in
        // place before loading. viewCreated is set only after this, and then a deferred visibility
        // signal is replayed.
        applyMediaList(null, false);
        viewCreated = true;
        if (pendingLoad) {
            onVisibilityChanged(true, false);
        }
        return contentView;
    }

    /**
     * With true, a missing permission is requested; with false, it is only checked. In both cases
     * the loader is built only when the permission is already held at this call.
     */
    private void refreshAlbum(boolean checkPermission) {
        if (checkPermission(checkPermission)) {
            initMediaLoader();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(boolean requestPermission) {
        if (requestPermission) {
            // checkAndRequest checks and, if the permission is missing, requests it. compareAndSet
            // lets only the first of overlapping requests record the page ids and arm the result
            // handler.
            boolean hasPermission = PermissionUtils.checkAndRequest(this);
            // 保存Page信息并标记正在请求权限
            if (!hasPermission && permissionRequesting.compareAndSet(false, true)) {
                cachedFirstCount = EventReporter.getCurrentPageId();
                cachedSecondCount = EventReporter.getPreviousPageId();
            }
            return hasPermission;
        } else {
            return PermissionUtils.hasPermission(getContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 14 is the code the dialog passes to openPermissionSettings, so coming back with
        // RESULT_OK re-checks and loads without asking again.
        if (14 == requestCode && resultCode == Activity.RESULT_OK) {
            refreshAlbum(false);
        }
    }

    // 加上标志位避免一次请求导致方法被执行多次
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result is handled only if checkPermission armed the flag, and it is disarmed here so a
        // repeated callback is ignored.
        if (requestCode == 1002 && permissionRequesting.compareAndSet(true, false)) {
            for (int result : grantResults) {
                // -1 is PackageManager.PERMISSION_DENIED. Any single denial shows the dialog and
                // returns, so the album load and the file observer start only when every result is
                // granted.
                if (result == -1) {
                    /**
                     * Android官方策略：
                     * 当用户拒绝权限并选择不再提示后，此方法将返回false。
                     * 第一次安装应用程序并首次询问权限时，它始终返回false。
                     */
                    boolean isFirstUse = shouldShowRequestPermissionRationale(permissions.length > 0
                            ? permissions[0] : "");

                    // 如果系统弹出了权限设置框，用户未授权，则进行Alert提示。
                    if (!isFirstUse && cachedFirstCount == EventReporter.getCurrentPageId()
                            && cachedSecondCount == EventReporter.getPreviousPageId()) {
                        awaitingPermission = true;
                        showPermissionDialog(this, isFirstUse);
                    } else {
                        awaitingPermission = true;
                        showPermissionDialog(this, isFirstUse);
                    }
                    return;
                }
            }

            // All results are granted: load the album, then bind FileObserverService to the
            // application if AppUtils allows it.
            refreshAlbum(false);
            if (AppUtils.isEnableRegisterStatusObserver(getContext())) {
                FileObserverService.launcher.bind(VshowApplication.getInstance());
            }
        }
    }

    /**
     * The right button opens the app's permission settings (returning as request 14) when the
     * rationale check was false, or requests permission again when it was true. Both buttons
     * dismiss the dialog.
     */
    private void showPermissionDialog(final Fragment fragment, final boolean isFirstUse) {
        if (fragment == null) {
            return;
        }
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.showMessage(activity, 0,
                activity.getString(com.lannetro.status.R.string.permission_deny_share_video,
                        "\"" + activity.getString(com.lannetro.status.R.string.system_settings) + "\"",
                        "\"" + activity.getString(com.lannetro.status.R.string.app_name) + "\""),
                R.string.cancel, R.string.setting, AutoPlayStrings.DIALOG_TYPE_PERMISSION,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onRightClick() {
                        if (!isFirstUse) {
                            PermissionUtils.openPermissionSettings(activity, 14);
                        } else {
                            refreshAlbum(true);
                        }
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onLeftClick() {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.styleRightButton();
        confirmDialog.show();
    }

    /**
     * Removes the no-permission empty view and turns empty-view display off while loading;
     * onLoadFinished turns it back on.
     */
    private void initMediaLoader() {
        if (recyclerView != null) {
            recyclerView.setEmptyView(null);
            recyclerView.setEmptyViewEnabled(false);
        }

        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }

        // The loader is built only once, so later calls only reset the empty view. The count
        // listener is attached before load(), while the start, list and empty callbacks are
        // attached after load() and after the spinner is shown.
        if (mediaLoader == null) {
            mediaLoader = new MediaLoader(getContext(), new JSONSupportImpl());
            mediaLoader.setMediaType(0);

            mediaLoader.setDurationRange(0, 7200000);
            mediaLoader.setOnCountChangeListener(count -> onCountChanged(count));
            mediaLoader.load();
            updateLoading();

            mediaLoader.setOnLoadStartCallback(() -> onLoadStart());
            mediaLoader.setOnListCallback(items -> refreshList(items));
            mediaLoader.setOnEmptyCallback(() -> updateEmptyState());
        }
    }

    /**
     * The count listener is called on the calling thread; the view updates are posted through
     * runOnUiThread.
     */
    private void onCountChanged(int count) {
        if (countCallback != null) {
            countCallback.update(count);
        }
        runOnUiThread(() -> onLoadFinished(count));
    }

    private void onLoadFinished(int count) {
        if (recyclerView != null) {
            recyclerView.setEmptyViewEnabled(true);
        }

        // Only a zero count hides the spinner here. Non-empty lists hide it in applyMediaList.
        if (count == 0) {
            hideLoading();
        }
    }

    private void refreshList(List items) {
        applyMediaList(items, true);
    }

    /**
     * With an empty adapter, awaitingPermission is cleared so scheduleRefresh stops queuing
     * reloads. The empty view is dropped only when permission is held, so the no-permission prompt
     * stays otherwise.
     */
    private void updateEmptyState() {
        if (countCallback != null && albumAdapter != null) {
            countCallback.update(albumAdapter.getItemCount());
        }
        if (albumAdapter != null && albumAdapter.getItemCount() == 0) {
            if (checkPermission(false)) {
                recyclerView.setEmptyView(null);
                albumAdapter.notifyDataSetChanged();
            }
            awaitingPermission = false;
            hideLoading();
        }
    }

    private void onLoadStart() {

    }

    /**
     * The first call, from onCreateView with null items, creates the ThumbnailLoader and the
     * adapter and wires item clicks. Later calls append when append is true and replace the list
     * otherwise. The spinner is hidden only when non-empty items arrive.
     */
    private void applyMediaList(List<MediaInfo> items, boolean append) {
        if (albumAdapter == null) {
            thumbnailLoader = new ThumbnailLoader(getContext());
            albumAdapter = new AlbumAdapter(getContext(), items, thumbnailLoader);
            recyclerView.setAdapter(albumAdapter);
            albumAdapter.setOnItemClickListener(position -> openVideoPlayer(position));
        } else if (append) {
            albumAdapter.appendItems(items);
        } else {
            albumAdapter.setItems(items);
        }
        if (items != null && !items.isEmpty()) {
            hideLoading();
        }
    }

    private void openVideoPlayer(int position) {
        // The adapter's list is posted as a sticky EventBus event and is also passed to the player
        // along with the tapped position.
        ArrayList<MediaInfo> items = albumAdapter == null ? null : (ArrayList<MediaInfo>) albumAdapter.getItems();
        if (items != null) {
            de.greenrobot.event.EventBus.getDefault().postSticky(items);
        }
        LocalVideoPlayActivity.start(this, items, position);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.album_recycler);
        loadingStub = view.findViewById(R.id.loading_view_stub);
        // Three columns with 1 dp spacing match AlbumAdapter's screen-width/3 cells. Without
        // permission, the empty view becomes a prompt whose allow button reaches onClick, and
        // awaitingPermission is set.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DeviceUtils.dipToPx(getContext(), 1), 3));
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setEmptyViewEnabled(true);
        boolean hasPermission = checkPermission(false);
        if (!hasPermission) {
            awaitingPermission = true;
            View noPermissionView = View.inflate(getContext(), R.layout.layout_album_no_permission, null);
            noPermissionView.findViewById(R.id.album_allow_btn).setOnClickListener(this);
            recyclerView.setEmptyView(noPermissionView);
        }
    }

    @Override
    public String getClsName() {
        return "AlbumFragment";
    }

    @Override
    public String logGetTabId() {
        return "602";
    }

    @Override
    public int getPageId() {
        return 6;
    }

    @Override
    public int logPageType() {
        return 3;
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        // Takes the LogInfoModel from the hosting activity when it is a BaseActivity2 or a
        // BaseSupportActivity, otherwise from this fragment, and maps its non-empty fields. A
        // model with every field empty yields null, not an empty map.
        LogInfoModel logInfoModel;
        if (getActivity() instanceof BaseActivity2)
            logInfoModel = ((BaseActivity2) getActivity()).getLogInfoModel();
        else if (getActivity() instanceof BaseSupportActivity)
            logInfoModel = ((BaseSupportActivity) getActivity()).getLogInfoModel();
        else
            logInfoModel = getLogInfoModel();
        HashMap<String, String> eventObjectId = new HashMap<>();
        if (!TextUtils.isEmpty(logInfoModel.getSourceId())){
            eventObjectId.put("source_app", logInfoModel.getSourceId());
        }
        if (!TextUtils.isEmpty(logInfoModel.getPageName())){
            eventObjectId.put("source_url", logInfoModel.getPageName());
        }
        if (!TextUtils.isEmpty(logInfoModel.getExtra())){
            eventObjectId.put("source_message_id", logInfoModel.getExtra());
        }
        return eventObjectId.size() > 0 ? eventObjectId : null;
    }

    @Override
    protected boolean needPvLog() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases both loaders and drops any queued delayed refresh, so the handler
        // does not run after the fragment is destroyed.
        if (mediaLoader != null) {
            mediaLoader.stop();
            mediaLoader.release();
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {

        // Taps that mDoubleClick.isFastClick flags for a 1500 ms window are dropped, so repeated
        // taps on the allow button do not start overlapping requests.
        if (mDoubleClick.isFastClick(v, 1500)) {
            return;
        }

        if (v.getId() == R.id.album_allow_btn) {
            refreshAlbum(true);
        }
    }

    public void reload() {
        // dataLoaded doubles as the request flag: before the first visible load it is false, so
        // reload only checks permission; after that load it may request it.
        refreshAlbum(dataLoaded);
    }

    /**
     * Loads at most once, and isNavigateBack decides whether a missing permission is requested. If
     * the view does not exist yet, the signal waits in pendingLoad and is replayed from
     * onCreateView with isNavigateBack false.
     */
    public void onVisibilityChanged(boolean isVisibleToUser, boolean isNavigateBack) {
        if (isVisibleToUser && !dataLoaded) {
            if (viewCreated) {
                dataLoaded = true;
                refreshAlbum(isNavigateBack);
            } else {
                pendingLoad = true;
            }
        }
    }

    public void setCountCallback(CountChangeListener callback) {
        this.countCallback = callback;
    }

    // 优化无权限 视频缩略图延迟加载功能
    public void scheduleRefresh() {
        // Debounces the refresh: each call cancels any queued message 100 and queues a new one 333
        // ms out, so a burst of calls leads to one refresh. Nothing is queued unless
        // awaitingPermission is set.
        if (refreshHandler != null && awaitingPermission) {
            refreshHandler.removeMessages(100);
            refreshHandler.sendEmptyMessageDelayed(100, 333);
        }
    }

    private void updateLoading() {
        int count = albumAdapter == null ? 0 : albumAdapter.getItemCount();
        if (count >= 0) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void hideLoading() {
        // The visibility check skips redundant hides. The drawable is cast to AnimationDrawable,
        // so the loading image must hold one.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            ((AnimationDrawable) loadingView.getDrawable()).stop();
        }
    }

    private void showLoading() {
        // A ViewStub can be inflated only once, so it is inflated on the first show and the found
        // view is kept in loadingView for later calls.
        if (loadingView == null && loadingStub != null) {
            View inflated = loadingStub.inflate();
            loadingView = inflated.findViewById(R.id.base_img_loading);
        }

        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            ((AnimationDrawable) loadingView.getDrawable()).start();
        }
    }
}
