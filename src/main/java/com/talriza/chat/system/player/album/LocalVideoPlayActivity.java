/*
 * Full-screen host for the album pager fragment, which reads the start position and video list
 * from its intent. It listens to the shared view model for close requests and for a chosen video.
 * A chosen video goes through a storage permission check, possibly waiting for the permission
 * result, and then to the crop screen if it is at least 3000 long. The shared player is released
 * when this screen finishes and before the crop screen opens.
 */
package com.talriza.chat.system.player.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.fragment.PageLogDelegate;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.recorder.activity.crop.SpeedVideoCropActivity;
import com.talriza.chat.system.player.AlbumVideoFragment;
import com.talriza.chat.system.player.VideoPlayerViewModel;

import java.util.ArrayList;

@Route(path = "/main/local_play")
public class LocalVideoPlayActivity extends BaseSupportActivity {

    private VideoPlayerViewModel playerViewModel;
    private ArrayList<MediaInfo> localVideoList = null;
    /**
     * Set by onVideoSelected and read back in onRequestPermissionsResult once storage access is
     * granted.
     */
    private MediaInfo pendingInfo;

    /**
     * Only the position is put on the intent, under the key that initFragment reads back with a
     * default of 0.
     */
    public static void start(Fragment fragment, ArrayList<MediaInfo> localVideoList, int position) {
        Intent intent = new Intent(fragment.getContext(), LocalVideoPlayActivity.class);
        intent.putExtra("intent_key_position", position);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these calls come ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity_router);
        // The view model is scoped to this activity, and both LiveData are observed with this
        // activity as lifecycle owner, so callbacks stop once it is destroyed.
        playerViewModel = ViewModelProviders.of(this).get(VideoPlayerViewModel.class);
        playerViewModel.getCloseRequest().observe(this, this::onBackRequested);
        playerViewModel.getSelectedVideo().observe(this, this::onVideoSelected);
        initFragment(savedInstanceState);

        afterInit();
    }

    /**
     * Only a true value leads to onBackPressed; null and false are ignored.
     */
    private void onBackRequested(Boolean back) {
        if (back != null && back) {
            onBackPressed();
        }
    }

    /**
     * Without an intent the index stays 0 and the list stays null. The fragment is added only on
     * first creation, because after recreation the fragment manager restores the existing one.
     */
    private void initFragment(@Nullable Bundle savedInstanceState) {
        int index = 0;
        Intent intent = getIntent();
        if (intent != null) {
            index = intent.getIntExtra("intent_key_position", 0);
            localVideoList = intent.getParcelableArrayListExtra("local_video_list");
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AlbumVideoFragment.newInstance(localVideoList, index)).commitAllowingStateLoss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The shared player is released after finishing, so the next screen that uses
        // ExoPlayerManager starts with a new player.
        ExoPlayerManager.getInstance().release();
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 60;
    }

    /**
     * For request code 1002, granting every permission continues with the video saved in
     * pendingInfo and binds FileObserverService. Any denial shows a toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1002 == requestCode) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                openCropForUpload(pendingInfo);
                FileObserverService.launcher.bind(VshowApplication.getInstance());
            } else {
                showToastRes(R.string.need_permission);
            }
        }
    }

    /**
     * With storage access already granted, the crop screen opens at once; otherwise the flow
     * continues in onRequestPermissionsResult.
     */
    private void onVideoSelected(MediaInfo info) {
        if (info == null) {
            return;
        }
        // kept for the permission result callback
        pendingInfo = info;
        if (PermissionUtils.checkStoragePermission(this)) {
            openCropForUpload(info);
        }
    }


    /**
     * A duration below 3000 shows a toast for 5000 and stops here; for example, 2500 is rejected,
     * while 3000 passes. The player is released before the isMonkey check, so it is freed even
     * when no crop screen is started.
     */
    private void openCropForUpload(MediaInfo item) {
        String videoPath = item.filePath;
        if (item.duration < 3000) {
            ToastHelper.getInstance().show(getApplicationContext(), R.string.min_video_dutation,
                    5000);
            return;
        }
        ExoPlayerManager.getInstance().release();
        if (!MonkeyUtils.isMonkey()) {
            AfUploadVideoInfo info = new AfUploadVideoInfo();
            Intent intent = new Intent(this, SpeedVideoCropActivity.class);
            intent.putExtra("upload_video_param", info);
            intent.putExtra("video_path", videoPath);
            intent.putExtra("key_from_type", 2);
            PageLogDelegate.params.putComeFromToIntent(intent, EntryFrom.ME_UPLOAD);
            startActivity(intent);
        }
    }
}
