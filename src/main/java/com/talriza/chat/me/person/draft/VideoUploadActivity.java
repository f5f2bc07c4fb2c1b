/*
 * Shows the uploads and drafts that UploadVideoManager still holds, and lets the user retry,
 * delete or reopen them. initView fills UploadVideoAdapter once from collectPendingUploads. After
 * that the list changes through EventBus upload events, row callbacks from the adapter and the
 * delete-all dialog. The activity registers with EventBus in initData and unregisters in
 * onDestroy, so events reach it only between those calls. Starting an upload either hands an
 * exported file straight to UploadVideoManager or sends the draft through ComposeUtils. A draft
 * whose project file is missing is offered for deletion instead.
 */
package com.talriza.chat.me.person.draft;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import de.greenrobot.event.EventBus;

import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseUploadActivity;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.camera.recorder.common.util.ComposeUtils;
import com.talriza.chat.camera.recorder.common.util.UploadComposeCallback;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.me.person.draft.adapter.UploadVideoAdapter;
import com.talriza.chat.me.person.draft.protocol.impl.VideoUploadPresenter;
import com.talriza.chat.message.UploadTracker;
import com.talriza.chat.ui.share.SharePostManager;
import com.talriza.chat.ui.video.UploadVideoCallback;
import com.talriza.chat.util2.VideoCacheController;
import com.talriza.chat.widget.afrecyclerview.AfRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 上次没上传完成的任务界面
 */
public class VideoUploadActivity extends BaseUploadActivity implements View.OnClickListener, UploadVideoCallback {

    private static final String TAG = VideoUploadActivity.class.getSimpleName();

    private AfRecyclerView recyclerView;
    private UploadVideoAdapter adapter;
    private TextView toolbarAction;
    /**
     * Created in initData, so it runs work on the thread that called initData; uploadProgress
     * posts its delayed row refreshes through it.
     */
    private Handler handler;

    @Override
    protected BasePresenter providePresenter() {
        return createUploadPresenter();
    }
    @Override
    protected void initData(final Bundle savedInstanceState) {
        setTranslucentStatus(true);
        setContentView(R.layout.me_activity_upload);
        handler = new Handler();
        // Pairs with unregister in onDestroy; without this registration onEventMainThread never
        // receives upload events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initListener(final Bundle bundle) {
        recyclerView = findViewById(R.id.upload_list);
        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        ImageView backBtn = findViewById(R.id.toolbar_back_btn);
        backBtn.setOnClickListener(this);
        toolbarAction = findViewById(R.id.toolbar_action);
        toolbarAction.setOnClickListener(this);
        recyclerView.setEmptyView(R.layout.item_empty_video);
        recyclerView.setLoadingViewEnable(false);
    }

    @Override
    protected void initView(final Bundle bundle) {
        ArrayList<AfUploadVideoInfo> list = new ArrayList<AfUploadVideoInfo>();
        // collectPendingUploads fills the passed list, and reversing it puts the last collected
        // entry first, matching addItem, which inserts new entries at index 0.
        UploadVideoManager.getInstance().collectPendingUploads(list);
        Collections.reverse(list);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        // The adapter copies the list's entries into its own list, so later changes to this local
        // list do not reach the rows.
        adapter = new UploadVideoAdapter(list, this, this, clickGuard);
        recyclerView.setAdapter(adapter);
        adapter.setItems(list);
        if (list.size()>0) {
            recyclerView.setEmptyViewEnabled(false);
        } else {
            recyclerView.setEmptyViewEnabled(true);
        }
        // The delete-all action only shows while there is something to delete. updateEmptyState and
        // the event for state 3 keep this in step as the list empties or refills.
        toolbarAction.setVisibility(list.size()>0?View.VISIBLE:View.GONE);
        ArrayList<String> uploadIds = new ArrayList<>();
        for (AfUploadVideoInfo info : list){
            uploadIds.add(info.url_config);
        }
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
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 14;
    }

    protected VideoUploadPresenter createUploadPresenter() {
        return new VideoUploadPresenter();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back_btn:{
                finish();
                break;
            }
            case R.id.toolbar_action:{
            	// Avoids building and showing a dialog for an activity that is already closing.
            	if(isFinishing())return;
            	final ConfirmDialog dialog = new ConfirmDialog(this);
	        	dialog.showMessageById(this, 0, R.string.delete_all_drafts, R.string.cancel, R.string.yes, AutoPlayStrings.refreshWhat, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onRightClick() {
						// Works on a copy because getItems returns the adapter's live list, and
						// setItems clears that list before adding, which would empty a list passed
						// to it that is the same object.
						ArrayList<AfUploadVideoInfo> currentData = new ArrayList<>(adapter.getItems());
						if (currentData.size() > 0) {
						    //下面这个列表不包括正在上传的
						    AfUploadVideoInfo underHandling = null;
							// Every idle row has its cached video deleted. A row under handling is
							// kept instead, and if several are, underHandling ends as the last one
							// found.
							for (AfUploadVideoInfo info : currentData) {
								if(info.isUnderHandling()){
									underHandling = info;
								}else {
									VideoCacheController.getInstance().deleteVideo(VideoUploadActivity.this, true, info);
								}
							}
							// Called whether or not a row under handling was found, so it can
							// receive null.
							UploadVideoManager.getInstance().replaceUpload(underHandling);
							currentData.clear();
							// The row still in flight stays in the list, and the toast appears
							// only while ComposeUtils reports composing. With no such row, an
							// event with tempState 6 is posted instead.
							if (underHandling != null) {
							    currentData.add(underHandling);
								//提示用户上传中的Draft删除失败
								if (ComposeUtils.getInstance().isComposing()) {
									showToast(R.string.pop_uploading_draft_cannot_delete);
								}
                            } else {
                                EventBus.getDefault().post(new EventBeanUploadVideo(null, 6));
                            }
						}
						// Runs even when the list was already empty; updateEmptyState then shows
						// the empty view and hides this action when nothing was kept.
						adapter.setItems(currentData);
						updateEmptyState();
						dialog.dismiss();
					}
					@Override
					public void onLeftClick() {
						dialog.dismiss();
					}
				});
				dialog.show();
            	break;
            }
        }
    }

    private static void onCorruptCancel(DialogInterface dialog, int which) {

    }

    @Override
    public void onError(int errorCode, String errorMessage, AfUploadVideoInfo info) {
        // The row is refreshed for every error, but logging and the toast happen only for a
        // logged-in user. Code -99 picks the network-unavailable message; any other code picks the
        // generic post-failure one.
        adapter.updateItem(info);
        if (isLogin()){
            LannetroLog.logErrorWithPrefix(TAG, "upload failed " + errorCode + errorMessage);
            if (errorCode == -99) {
                showToast(R.string.base_network_unavailable);
            } else {
                showToast(R.string.base_post_failed);
            }
        }
    }

    @Override
    public void uploadVideoSuccess(AfUploadVideoInfo info, String videoId) {
        // updateItem already drops the row when the info reports its upload done, and removeItem
        // takes it out if it is still there, so the row leaves the list either way. Sharing starts
        // only for a logged-in user, reusing shareHelper once it exists.
        adapter.updateItem(info);
        adapter.removeItem(info);
        updateEmptyState();
        if (isLogin()){
            if (shareHelper == null) {
                shareHelper = new SharePostManager();
            }
            shareHelper.startShare(this, info, videoId);
        }
    }

    /**
     * Only refreshes the row's progress and status; events with tempState 1 land here.
     */
    public void bindRetryClick(AfUploadVideoInfo info) {
        adapter.updateItem(info);
    }

    /**
     * EventBus delivers to onEventMainThread on the main thread. tempState picks the action: 3
     * adds a row, 1 refreshes it, 0 completes it as a success, 4 and 5 remove it, 2 schedules a
     * progress refresh and -1 reports an error. Any other state is ignored.
     */
    public void onEventMainThread(EventBeanUploadVideo eventBeanUploadVideo){
        if (eventBeanUploadVideo == null) return;
        AfUploadVideoInfo info = eventBeanUploadVideo.videoInfo;
        switch (eventBeanUploadVideo.tempState) {
            case 3:{
                adapter.addItem(info);
                // A count of 1 after adding means the list had been empty, so the empty view is
                // turned off and the delete-all action shown again.
                if (adapter.getItemCount()==1){
                    recyclerView.setEmptyViewEnabled(false);
                    toolbarAction.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1:{
                bindRetryClick(info);
                break;
            }
            case 0:{
                uploadVideoSuccess(info, eventBeanUploadVideo.getVideoId());
                // After the success handling, the cached video is deleted with the flag false,
                // unlike the true passed when the user deletes.
                VideoCacheController.getInstance().deleteVideo(this,false,info);
                break;
            }
            case 4:
            case 5:{
                adapter.removeItem(info);
                updateEmptyState();
                break;
            }
            case 2:{
                uploadProgress(eventBeanUploadVideo.progress, info);
                break;
            }
            case -1: {
                onError(eventBeanUploadVideo.code, eventBeanUploadVideo.msg, info);
                break;
            }
        }
    }

    private void updateItem(AfUploadVideoInfo info) {
        adapter.updateItem(info);
    }

    @Override
    public void uploadProgress(int progress, AfUploadVideoInfo info) {
        // The refresh runs 100 ms later on handler's thread, and the row then takes its progress
        // from info rather than from the progress argument.
        handler.postDelayed(
                () -> updateItem(info), 100);
    }

    /**
     * Acts only when the count reaches zero; it never hides the empty view or shows the action
     * again.
     */
    private void updateEmptyState(){
        if (adapter.getItemCount()==0){
            recyclerView.setEmptyViewEnabled(true);
            toolbarAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeleteUpload(AfUploadVideoInfo item) {
        VideoCacheController.getInstance().deleteVideo(this, true, item);
        UploadVideoManager.getInstance().cancelUpload(item);
        adapter.updateItem(item);
        adapter.removeItem(item);
        updateEmptyState();
        UploadTracker.INSTANCE.clearUpload(item);
    }

    @Override
    public void onStartUpload(AfUploadVideoInfo item) {
        // No upload or compose starts while ComposeUtils is composing.
        if (ComposeUtils.getInstance().isComposing()) {
            showToast(R.string.aliyun_wait_video_composing);
            return;
        }
        File exportedFile = new File(item.videoFile);
        // A finished export that is not a draft goes straight to UploadVideoManager. A draft, or
        // an export whose file is gone, is recomposed through handleDraft with isFinish true.
        if (!item.isDraft() && exportedFile.exists()) {
            UploadVideoManager.getInstance().uploadVideo(this, item, false);
        } else {
            handleDraft(item, true);
        }
    }

    @Override
    public void onRowTapped(AfUploadVideoInfo item) {
        // With isFinish false only the project-file check runs, so tapping a row with a missing
        // project offers deletion and otherwise does nothing here.
        handleDraft(item, false);
    }


    /**
     * Shared by row taps and upload starts; composing begins only when isFinish is true and the
     * project file exists.
     */
    public void handleDraft(AfUploadVideoInfo info, boolean isFinish) {
        if (ComposeUtils.getInstance().isComposing()) {
            showToast(R.string.aliyun_wait_video_composing);
            return;
        }
        String videoFile = info.videoFile;
        String project = info.url_config;

        // The draft's project is read from url_config. If that file is gone, the corrupt-draft
        // dialog opens and nothing is composed.
        File projectFile = new File(project);
        if (!projectFile.exists()) {
            showCorruptDialog(info, 1, 1);
            return;
        }

        if (isFinish) {
            ComposeUtils.getInstance().startCompose(info, new UploadComposeCallback(info), true, false);
        }
    }

    /**
     * Confirming the corrupt-draft dialog deletes the draft exactly as a row delete does.
     */
    private void onCorruptConfirm(AfUploadVideoInfo info, DialogInterface dialog, int which) {
        onDeleteUpload(info);
    }

    private void showCorruptDialog(AfUploadVideoInfo info, int _main_type, int _sub_type) {
        // The event is reported before the dialog opens, so it counts every showing, whatever the
        // user then picks.
        EventReporter.reportEventWithItem(
                200002, String.valueOf(_main_type), String.valueOf(_sub_type));

        new AlertDialog.Builder(this)
                .setMessage(R.string.del_corrupt_draft)
                .setPositiveButton(R.string.confirm, (dialog, which) -> onCorruptConfirm(info, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCorruptCancel(dialog, which))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 4097 is handled. On RESULT_OK, the info serialized under upload_video_param
        // is composed the same way handleDraft composes a draft.
        switch (requestCode) {
            case 4097:
                if (resultCode == RESULT_OK) {
                    AfUploadVideoInfo info = null;
                    if (data.getSerializableExtra("upload_video_param") != null) {
                        info = (AfUploadVideoInfo) data.getSerializableExtra("upload_video_param");
                    }

                    if (info != null) {
                        ComposeUtils.getInstance().startCompose(info, new UploadComposeCallback(info), true, false);
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        String draftVideoGrabFile = data.getStringExtra("svideo_thumbnail");
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }
}
