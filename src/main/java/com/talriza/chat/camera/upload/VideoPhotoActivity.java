/*
 * Hosts the media picking screen for uploads: onCreate injects route extras, adds a
 * VideoPhotoFragment and wires the activity to a MediaPickerViewModel. When the view model
 * publishes upload info, the observer tags it with the hashtag and activity values and routes it
 * to the publish screen. Permission results and onResume switch the view model's three recorders
 * on or off, and crop results from a child activity are pushed into the view model. Picture and
 * video counts from the view model are kept for the statistics result set.
 */
package com.talriza.chat.camera.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.manager.activity.ActivityStack;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.fragment.PageLogDelegate;
import com.talriza.chat.camera.upload.photo.VideoPhotoFragment;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;

import java.util.HashMap;

@Route(path = "/main/upload")
public class VideoPhotoActivity extends BaseSupportActivity {
    private VideoPhotoFragment uploadFragment;
    private MediaPickerViewModel uploadViewModel;

    /**
     * uploadVideoInfo is the info passed in through start(), while uploadInfo is created lazily by
     * getOrCreateUploadInfo.
     */
    private AfUploadVideoInfo uploadVideoInfo;
    private AfUploadVideoInfo uploadInfo;
    private String cameraFrom;
    @Autowired(name = "activityPath")
    String activityId;
    @Autowired(name = "hashTagId")
    String hashTagId;
    @Autowired(name = "hashTagTitle")
    String hashTagTitle;
    /**
     * Latest counts from the view model; null values are stored as 0, and eventResultSet leaves
     * out counts of 0.
     */
    private int picCount;
    private int videoCount;

    public static void start(Activity context, AfUploadVideoInfo info, String cameraFrom, int requestCode, EntryFrom entryFrom) {
        // Does nothing for a null context. The extras set here are read back in readIntentParams
        // and also become the fragment's arguments in addUploadFragment.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoPhotoActivity.class);
        intent.putExtra("camera_from", cameraFrom);
        intent.putExtra("upload_video_param", info);
        PageLogDelegate.params.putComeFromToIntent(intent, entryFrom);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before reportPathIdEvent and the upload observer, which read
        // activityId, hashTagId and hashTagTitle.
        ARouter.getInstance().inject(this);
        setTranslucentStatusFlags(false, true);
        setContentView(R.layout.camera_activity_router);
        ActivityStack.getInstance().attachDelegate(this);
        markNeedRefresh();
        initViewModel(savedInstanceState);
        // Sets uploadVideoInfo and cameraFrom, which getUploadVideoInfo returns and
        // getOrCreateUploadInfo copies.
        readIntentParams(savedInstanceState);
        reportPathIdEvent();
    }

    /**
     * Records a path-id statistics event, adding the optional fields
     * when they are non-empty.
     */
    private void reportPathIdEvent() {
        StatisticsEvent event = new StatisticsEvent();
        event.setEventName("generate_path_id");
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("generate_path_id", getPathID());
        if (!TextUtils.isEmpty(hashTagId)) {
            stringStringHashMap.put("topic_id", hashTagId);
        }
        if (!TextUtils.isEmpty(activityId)) {
            stringStringHashMap.put("activity_id", activityId);
        }
        // The source fields come from the page log model and are each added only when non-empty,
        // so the map always holds at least generate_path_id.
        if (!TextUtils.isEmpty(getLogInfoModel().getSourceId())) {
            stringStringHashMap.put("source_app", getLogInfoModel().getSourceId());
        }
        if (!TextUtils.isEmpty(getLogInfoModel().getPageName())) {
            stringStringHashMap.put("source_url", getLogInfoModel().getPageName());
        }
        if (!TextUtils.isEmpty(getLogInfoModel().getExtra())) {
            stringStringHashMap.put("source_message_id", getLogInfoModel().getExtra());
        }
        event.setEventObjectId(stringStringHashMap);
        StatisticsSdk.INSTANCE.add(event);
    }

    protected void initViewModel(Bundle savedInstanceState) {
        uploadViewModel = ViewModelProviders.of(this).get(MediaPickerViewModel.class);
        addUploadFragment(savedInstanceState);
        // Recorders start right away only when permissions are already held; otherwise
        // onRequestPermissionsResult or onResume turns them on.
        if (PermissionUtils.hasPermissions(this)) {
            uploadViewModel.toggleFirstRecorder(getApplicationContext(), true);
            uploadViewModel.toggleSecondRecorder(getApplicationContext(), true);
            uploadViewModel.toggleThirdRecorder(getApplicationContext(), true);
        }

        uploadViewModel.getUploadInfo().observe(this, new Observer<AfUploadVideoInfo>() {
            @Override
            public void onChanged(AfUploadVideoInfo info) {
                if (info != null) {
                    // The hashtag title and id are copied only as a pair, when both are non-empty.
                    // extras is set to activityId every time, even when it is null.
                    if (!TextUtils.isEmpty(hashTagTitle) && !TextUtils.isEmpty(hashTagId)) {
                        info.activity_title = hashTagTitle;
                        info.tag = hashTagId;
                    }
                    info.extras = activityId;
                    // The info object itself goes to the publish route as a Serializable extra.
                    ARouter.getInstance().build("/main/publish_media")
                            .withSerializable("AfUploadVideoInfo", info)
                            .navigation();
                }
            }
        });

        uploadViewModel.getPicCount().observe(this, this::updatePicCount);
        uploadViewModel.getVideoCount().observe(this, this::updateVideoCount);
    }

    private void updatePicCount(Integer picCount) {
        this.picCount = picCount == null ? 0 : picCount;
    }

    private void updateVideoCount(Integer videoCount) {
        this.videoCount = videoCount == null ? 0 : videoCount;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1002 == requestCode) {
            if (uploadViewModel != null) {
                // All three recorders take the same all-granted result, so one denied permission
                // in the request turns every recorder off.
                uploadViewModel.toggleFirstRecorder(getApplicationContext(), PermissionUtils.isAllGranted(grantResults));
                uploadViewModel.toggleSecondRecorder(getApplicationContext(), PermissionUtils.isAllGranted(grantResults));
                uploadViewModel.toggleThirdRecorder(getApplicationContext(), PermissionUtils.isAllGranted(grantResults));
                if (PermissionUtils.hasStoragePermissions(getApplicationContext())) {
                    // 重新开启观察者
                    FileObserverService.launcher.bind(VshowApplication.getInstance());
                }
            }
        }
    }

    protected void readIntentParams(Bundle instance) {
        Intent intent = getIntent();
        if (intent.getSerializableExtra("upload_video_param") != null) {
            uploadVideoInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }
        cameraFrom = intent.getStringExtra("camera_from");
        // The transition is overridden only when launched with camera_from equal to
        // recordActivity, which gives a bottom slide animation.
        if (TextUtils.equals("recordActivity", cameraFrom)) {
            overridePendingTransition(R.anim.base_anim_in_bottom, R.anim.base_anim_out_bottom);
        }

    }


    @Override
    public HashMap<String, String> eventObjectId() {
        HashMap<String, String> stringStringHashMap = super.eventObjectId();
        if (stringStringHashMap == null) {
            stringStringHashMap = new HashMap<>();
        }
        stringStringHashMap.put("generate_path_id", getPathID());
        return stringStringHashMap;
    }

    @Override
    public HashMap<String, String> eventResultSet() {
        HashMap<String, String> stringStringHashMap = super.eventObjectId();
        if (stringStringHashMap == null) {
            stringStringHashMap = new HashMap<>();
        }
        // Counts of 0 are left out, so the map has pic_nums and video_nums keys only when the view
        // model reported a positive count.
        if (picCount > 0) {
            stringStringHashMap.put("pic_nums", picCount + "");
        }
        if (videoCount > 0) {
            stringStringHashMap.put("video_nums", videoCount + "");
        }
        return stringStringHashMap;
    }

    @Override
    public void onBackPressedSupport() {
        // Back is swallowed while the fragment reports the picker ready. After recreation
        // uploadFragment is null, so back always reaches super.
        if (uploadFragment != null && uploadFragment.isPickerReady()) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public int getPageId() {
        return 35;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (uploadViewModel != null) {
            // Restarts the recorders when the view model has no valid status but permissions are
            // now held.
            if (!uploadViewModel.hasValidStatus() && PermissionUtils.hasPermissions(this)) {
                uploadViewModel.toggleFirstRecorder(getApplicationContext(), true);
                uploadViewModel.toggleSecondRecorder(getApplicationContext(), true);
                uploadViewModel.toggleThirdRecorder(getApplicationContext(), true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and results without extras.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Bundle s = data.getExtras();
            // Cropped video takes priority, and the cropped picture is used only when no video is
            // present.
            MediaInfo postVideo = (MediaInfo) s.getSerializable("cropvideo");
            if (postVideo != null) {
                uploadViewModel.setMediaInfo(postVideo);
            } else {
                MediaInfo postPic = (MediaInfo) s.getSerializable("croppic");
                if (postPic != null) {
                    uploadViewModel.setMediaInfo(postPic);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the ActivityStack records for this class after the base finish runs.
        ActivityStack.getInstance().removeClassRecords(getClass());
    }

    private void addUploadFragment(Bundle savedInstanceState) {
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the earlier one. The whole intent extras bundle, including upload_video_param
        // and camera_from, becomes its arguments.
        if (null == savedInstanceState) {
            uploadFragment = new VideoPhotoFragment();
            Bundle bundle = getIntent().getExtras();
            uploadFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the commit proceed even if state was already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, uploadFragment)
                    .commitAllowingStateLoss();
        }
    }

    public AfUploadVideoInfo getUploadVideoInfo() {
        return uploadVideoInfo;
    }

    public AfUploadVideoInfo getOrCreateUploadInfo() {
        // Created once and then reused. camera_from is copied only at creation, so a call before
        // readIntentParams would leave it unset.
        if (uploadInfo == null) {
            uploadInfo = new AfUploadVideoInfo();
            if (!TextUtils.isEmpty(cameraFrom)) {
                uploadInfo.camera_from = cameraFrom;
            }
        }
        return uploadInfo;
    }


}
