/*
 * Composes an MV video from chosen images and a template folder, shows its progress, then uploads,
 * saves or shares it. After the routed extras are injected, hashtags are written into the upload
 * info and the recorder starts; low-memory devices show a waiting dialog instead of the live GL
 * preview until composing ends. Recorder callbacks drive the progress bar and, on success, copy
 * the output, fill the upload info and either hand it to UploadVideoManager or finish locally.
 * Upload events then fetch the server video info through the view model, polling while its
 * creation status is 1.
 */
package com.talriza.chat.camera.mv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import de.greenrobot.event.EventBus;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rentevo.mvlibrary.util.FileCopyUtil;
import com.galviza.lannetro.mv.core.MvPreview;
import com.galviza.lannetro.mv.core.MvPreviewImpl;
import com.galviza.lannetro.mv.core.OnRecordListener;
import com.galviza.lannetro.mv.recorder.MvMediaRecorderExt;
import com.lannetro.common.main.service.IShareDialogListener;
import com.lannetro.common.main.service.IShareService;
import com.lannetro.common.main.service.IVideoShareHandler;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.HashTagInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.common.video.EventBeanUploadVideo;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.mv.storage.MvConfigStore;
import com.talriza.chat.camera.mv.viewmodel.MvPostViewModel;
import com.talriza.chat.camera.mv.widget.MvPostProgressView;
import com.talriza.chat.camera.recorder.common.util.BitmapSaver;
import com.talriza.chat.camera.recorder.common.util.ComposeUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.dialog.ProgressDialog;
import com.talriza.chat.util2.FileUtil2;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.widget.RoundOutlineProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Route(path = "/main/post_mv")
public class MvPostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first progress value below 100 and cancelled once progress reaches 100.
     */
    private RotateAnimation rotateAnimation;
    private MvPostProgressView progressView;

    /**
     * Read right away in initListener for the title, resource path and picture, so it must be
     * present in the routing extras.
     */
    @Autowired(name = "mvInfo")
    MvDetailInfo mvDetail;
    @Autowired(name = "invest_id")
    String investId;
    @Autowired(name = "invest_title")
    String investTitle;
    /**
     * Image paths given to both the recorder and the preview; its size is also logged as the
     * picture count.
     */
    @Autowired(name = "source_list")
    ArrayList<String> sourceList;
    /**
     * May arrive null from the intent; prepareUpload creates an empty one before the hashtags are
     * built.
     */
    @Autowired(name = "uploadInfo")
    AfUploadVideoInfo uploadInfo;
    /**
     * When true, the local copy is inserted into the media store once, either at local completion
     * or when the first server info arrives; the download button sets it so later taps do not
     * insert again.
     */
    @Autowired(name = "save")
    boolean saveToPhone;

    private ImageView bgImage;
    private GLSurfaceView previewView;
    /**
     * A ProgressDialog shown on low-memory devices while composing runs without a live preview.
     */
    private ProgressDialog backgroundPlayer;

    private MvMediaRecorderExt mvRecorder;
    private MvPreviewImpl mvPreview;


    /**
     * The server video id from the finished-upload event; every later info fetch and poll uses it.
     */
    private String composedPath;
    /**
     * Latest server-side info from the view model, null until the upload has been created and
     * fetched; back navigation checks it first.
     */
    private AfVideoInfo videoInfo;

    private boolean isMake = false;
    private MvPostViewModel viewModel;

    private TextView statusText;
    private ImageView statusIcon;
    private TextView downloadText, facebookText, whatsappText, instagramText, moreText;
    protected ClickFilter lifecycleHelper = new ClickFilter(getLifecycle());
    /**
     * Decides whether the composed video is uploaded and whether the share buttons use the server
     * video or the local file.
     */
    private boolean isShareEnabled = false;
    private boolean isLowMemory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is ready before the base class runs and the
        // layout, preview and waiting-dialog choices read it.
        isLowMemory = DeviceUtils.isLowMemoryPhone(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must run before initListener, which reads mvDetail and sourceList straight away.
        ARouter.getInstance().inject(this);
        if (isLowMemory) {
            setContentView(R.layout.camera_activity_mv_post_low_memory);
        } else {
            setContentView(R.layout.camera_activity_mv_post);
        }
        DeviceUtils.addStatusBarPadding((ViewGroup) findViewById(R.id.cl_mv_post_root));

        // Registered here and unregistered in onDestroy, so upload events keep arriving while the
        // screen is in the background.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            isMake = savedInstanceState.getBoolean("isMake", false);
        }
        isShareEnabled = UserPreferences.getInstance().hasUserInfo();

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        statusText = findViewById(R.id.tv_status);
        statusIcon = findViewById(R.id.iv_status);
        downloadText = findViewById(R.id.tv_download);
        facebookText = findViewById(R.id.tv_fb);
        whatsappText = findViewById(R.id.tv_whatsapp);
        instagramText = findViewById(R.id.tv_ins);
        moreText = findViewById(R.id.tv_more);
        progressView = findViewById(R.id.progress);

        findViewById(R.id.common_title_left).setOnClickListener(this);
        downloadText.setOnClickListener(this);
        facebookText.setOnClickListener(this);
        whatsappText.setOnClickListener(this);
        instagramText.setOnClickListener(this);
        moreText.setOnClickListener(this);

        ((TextView) findViewById(R.id.common_title_tv)).setText(mvDetail.getTitle());
        // Starts the spinner and shows 0% before any recorder callback arrives.
        postProgress(0);
        previewView = findViewById(R.id.imageView);
        // 设置圆角
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            previewView.setOutlineProvider(new RoundOutlineProvider(DeviceUtils.dipToPx(this, 4)));
            previewView.setClipToOutline(true);
        }

        // The recorder and the preview share recordListener, so progress and success callbacks
        // from either end in onRecordProgress and onRecordFinished.
        MvMediaRecorderExt.Builder builder = new MvMediaRecorderExt.Builder(this);
        builder.bitmaps = sourceList;
        builder.folder = mvDetail.getResPath() + File.separator;
        builder.onRecordListener = recordListener;
        mvRecorder = builder.build();

        // Low-memory devices skip the GL preview and blurred backdrop while composing;
        // onPreviewReady builds the preview after composing ends.
        if (isLowMemory) {
            findViewById(R.id.cl_mv_post_root).setBackgroundResource(R.color.color_f5f5f5);
            startBackgroundPlayer();
        } else {
            previewView.setVisibility(View.VISIBLE);
            bgImage = findViewById(R.id.iv_bg);
            GlideUtil.loadBlur(bgImage, mvDetail.getPicture_url(),
                    R.drawable.bg_recorder_tabview);
            createPreview();
        }

        // Posted so the GL view is laid out and has its real width and height before the progress
        // overlay is sized to match it.
        previewView.post(() -> updateProgressLayout());


        isMake = true;

        // Builds the hashtags first, then starts the recorder through startRecording().
        prepareUpload();
    }

    /**
     * Makes the progress overlay exactly cover the preview, then shows it.
     */
    private void updateProgressLayout() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) progressView.getLayoutParams();
        layoutParams.width = previewView.getWidth();
        layoutParams.height = previewView.getHeight();
        progressView.setLayoutParams(layoutParams);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the preview only once, so onPreviewReady can call this on low-memory devices without
     * creating a second one.
     */
    private void createPreview() {
        if (mvPreview == null) {
            mvPreview = new MvPreview.Builder(this)
                    .setGLSurfaceView(previewView)
                    .setOnRecordListener(recordListener)
                    .setResource(mvDetail.getResPath())
                    .setImageResource(sourceList)
                    .build();
        }
    }

    /**
     * This starts recording.
     */
    private void startRecording() {
        if (mvRecorder != null) {
            mvRecorder.onStartRecord();
        }
    }

    /**
     * Used when the user backs out before a result is kept.
     */
    private void stopRecording() {
        if (mvRecorder != null) {
            mvRecorder.onStopRecord();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initViewModel();
    }

    private void initViewModel() {
        // The observer is bound to this activity's lifecycle, so onVideoInfoUpdated gets every
        // fetch result, null ones included.
        viewModel = new ViewModelProvider(this).get(MvPostViewModel.class);
        viewModel.getVideoInfo().observe(this, this::onVideoInfoUpdated);
    }

    private void onVideoInfoUpdated(AfVideoInfo videoInfo) {
        if (null != videoInfo) {
            // Attaches the template detail so the share handler receiving this info also has the
            // MV data.
            videoInfo.mv_detail = mvDetail;
        }
        // Fires only on the first non-null result, while the field is still null, so later poll
        // results never insert the same file again.
        if (saveToPhone && this.videoInfo == null && videoInfo != null) {
            uploadInfo.logSaveSuccess = true;
            viewModel.insertVideoToMediaStore(savedPath);
        }

        this.videoInfo = videoInfo;

        postStatusUpdate();

        // A null result or creation status 1 schedules another fetch three seconds later, and that
        // result can schedule the next, so polling continues until another status arrives or
        // onPause removes it while finishing.
        if (this.videoInfo == null || 1 == this.videoInfo.getCreationStatus()) {
            previewView.postDelayed(pollRunnable, 3000);
        }
    }

    private void postStatusUpdate() {
        runOnUiThread(this::updateButtonStates);
    }

    /**
     * Every button except facebookText is always selectable; facebookText needs sharing enabled
     * and a server video whose creation status is not 1.
     */
    private void updateButtonStates() {
        downloadText.setSelected(true);
        facebookText.setSelected(isShareEnabled && videoInfo != null && 1 != videoInfo.getCreationStatus());
        whatsappText.setSelected(true);
        instagramText.setSelected(true);
        moreText.setSelected(true);
    }

    /**
     * Goes through runOnUiThread so recorder callbacks and event handlers can call it alike.
     */
    private void postProgress(int progress) {
        runOnUiThread(() -> updateProgressUi(progress));
    }

    /**
     * For example, 40 keeps the spinner turning and shows the posting tip with "40%"; 100 or more
     * shows the created text, stops the spinner and sets the success icon. The animation is made
     * only once, so repeated updates below 100 do not restart it.
     */
    private void updateProgressUi(int progress) {
        if (progress < 100) {
            if (rotateAnimation == null) {
                rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.base_anim_rotate);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                statusIcon.startAnimation(rotateAnimation);
            }
            statusText.setText(getString(R.string.camera_mv_posting_tips, progress + "%"));
        } else {
            statusText.setText(R.string.camera_mv_created);
            if (rotateAnimation != null) {
                rotateAnimation.cancel();
            }
            statusIcon.setImageResource(isLowMemory ? R.drawable.mv_post_success_low_memory : R.drawable.mv_post_success);
        }
        progressView.setProgress(progress);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mvPreview != null) {
            mvPreview.onDestroy();
        }
        if (mvRecorder != null) {
            mvRecorder.onDestroy();
        }
        stopBackgroundPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mvPreview != null) {
            mvPreview.onPause();
        }

        // Publishing happens only when the screen is really closing, not on a
        // temporary pause. The pending poll is removed so it cannot fire after the activity is
        // gone.
        if (isFinishing()) {
            // Hands over the local path and whatever server info has arrived, which can still be
            // null.
            viewModel.publishMv(saveToPhone, savedPath, videoInfo);
            previewView.removeCallbacks(pollRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mvPreview != null) {
            mvPreview.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public HashMap<String, String> eventObjectId() {
        HashMap<String, String> object = super.eventObjectId();
        if (null == object) {
            object = new HashMap<>();
        }
        object.put("generate_path_id", getPathID());
        return object;
    }

    @Override
    public void onClick(View v) {
        // Taps on the same view within 1500 ms are dropped; player_view is exempt from this
        // filter.
        if (v.getId() != R.id.player_view && lifecycleHelper.isFastClick(v, 1500)) {
            return;
        }

        if (v.getId() == R.id.common_title_left) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_download) {
            // Nothing can be saved before onRecordFinished has set the local copy's path.
            if (TextUtils.isEmpty(savedPath)) return;
            if (v.isSelected()) {
                // Inserts only once; later taps just repeat the toast.
                if (!saveToPhone) {
                    viewModel.insertVideoToMediaStore(savedPath);
                    saveToPhone = true;
                }
                showToast(R.string.save_to_phone);
            }
        } else if (downloadText.isSelected()) {
            if (isShareEnabled && videoInfo != null && 1 != videoInfo.getCreationStatus()) {
                shareToApp(v);
            } else {
                shareToLocal(v);
            }
        }
    }

    /**
     * Each share button maps to one handler call with the server video info; any exception from
     * the handler is printed and dropped.
     */
    private void shareToApp(View v) {
        try {
            if (v.getId() == R.id.tv_fb) {
                getShareHelper().shareToFacebook(videoInfo, shareListener);
            } else if (v.getId() == R.id.tv_whatsapp) {
                getShareHelper().shareToWhatsApp(videoInfo, shareListener);
            } else if (v.getId() == R.id.tv_ins) {
                getShareHelper().shareToInstagram(videoInfo, shareListener);
            } else if (v.getId() == R.id.tv_more) {
                getShareHelper().shareToMore(videoInfo, shareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the local copy instead; facebookText has no local route and only shows a toast.
     */
    private void shareToLocal(View v) {
        if (TextUtils.isEmpty(savedPath)) {
            return;
        }
        try {
            if (v.getId() == R.id.tv_fb) {
                showToast(R.string.camera_mv_share_not_support);
            } else if (v.getId() == R.id.tv_whatsapp) {
                getShareHelper().shareToWhatsApp(savedPath, 2, shareListener);
            } else if (v.getId() == R.id.tv_ins) {
                getShareHelper().shareToInstagram(savedPath, 2, shareListener);
            } else if (v.getId() == R.id.tv_more) {
                getShareHelper().shareToMore(savedPath, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the invest, activity and title names into one hashtag title and records each tag's
     * range, starting one past its '#' and ending before the next. Example: "My Tag", "Go" and
     * "Cool MV" give "#MyTag#Go#CoolMV" with ranges 1-6, 7-9 and 10-16, since start grows by each
     * name's length plus one.
     */
    private void buildHashTags(AfUploadVideoInfo uploadVideoInfo) {
        StringBuilder hashtagName = new StringBuilder();
        List<HashTagInfo> hashTags = new ArrayList<>();
        int start = 0;
        // The invest tag needs both id and title; spaces are removed so each tag is a single word.
        if (!TextUtils.isEmpty(investId) && !TextUtils.isEmpty(investTitle)) {
            String investName = investTitle.replace(" ", "");
            HashTagInfo hashTag = new HashTagInfo(1, 1 + investName.length());
            hashTag.setId(investId);
            hashTag.setName(investName);
            hashTag.setRecommendType(7);
            hashTags.add(hashTag);
            hashtagName.append("#").append(investName);
            start = start + investName.length() + 1;
        }

        if (!TextUtils.isEmpty(uploadVideoInfo.activity_title)) {
            String activityName = uploadVideoInfo.activity_title.replace(" ", "");
            HashTagInfo hashTag = new HashTagInfo(start + 1, start + 1 + activityName.length());
            hashTag.setId(uploadVideoInfo.tag);
            hashTag.setName(activityName);
            hashTag.setRecommendType(7);
            hashTags.add(hashTag);
            hashtagName.append("#").append(activityName);
            start = start + activityName.length() + 1;
        }

        // An empty title falls back to the mv string resource, written into both the template
        // detail and the upload info.
        if (TextUtils.isEmpty(uploadVideoInfo.title)) {
            String title = getString(R.string.mv);
            mvDetail.setTitle(title);
            uploadVideoInfo.title = title;
        }
        String name = uploadVideoInfo.title.replace(" ", "");
        // Unlike the other two tags, the title tag gets no id.
        HashTagInfo hashTag = new HashTagInfo(start + 1, start + 1 + name.length());
        hashTag.setName(name);
        hashTag.setRecommendType(7);
        hashTags.add(hashTag);
        hashtagName.append("#").append(name);
        // The plain title is replaced by the joined hashtag string.
        uploadVideoInfo.title = hashtagName.toString();
        uploadVideoInfo.hashTags = hashTags;
    }

    private void prepareUpload() {
        // Creates an empty upload info when none was routed in, so buildHashTags always has one to
        // fill.
        if (uploadInfo == null) {
            uploadInfo = new AfUploadVideoInfo();
        }
        buildHashTags(uploadInfo);

        startRecording();
    }

    private String savedPath;

    /**
     * Receives the recorder's output through recordListener, then fills the upload info from the
     * template, the video's metadata and a cover frame, and either uploads it or finishes locally.
     */
    public void onRecordFinished(String path, String musicPath) {
        // A separate copy: the media store insert and local sharing use savedPath, while the
        // upload uses the recorder's own path.
        savedPath = ComposeUtils.getInstance().buildOutputPath();
        FileCopyUtil.copyFile(new File(path), new File(savedPath));
        uploadInfo.logPathId = getPathID();
        uploadInfo.logPicNum = sourceList != null ? sourceList.size() : 0;


        uploadInfo.videoFile = path;
        if (TextUtils.isEmpty(path)) {
            ToastHelper.getInstance().show(VshowApplication.getInstance().getApplicationContext(), R.string.make_mv_failed);
            return;
        }

        if (null != uploadInfo) {
            if (!TextUtils.isEmpty(uploadInfo.icon_group_id)) {
                uploadInfo.choose_flag = CacheManager.getInstance().getSelectBadgeId(uploadInfo.icon_group_id);
            }
            // Takes the text between the last slash and the last dot, so "/a/b/clip.mp4" gives
            // "clip".
            String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            uploadInfo.mOriginalVideoName = name;
        } else {
            uploadInfo = new AfUploadVideoInfo();
        }

        // These fields overwrite the values set earlier, except the title that buildHashTags
        // produced.
        if (null != mvDetail) {
            // buildHashTags has already set hashTags before recording, so the joined hashtag title
            // normally stays; the template title is used only when no hashtags exist.
            if (uploadInfo.hashTags == null) uploadInfo.title = mvDetail.getTitle();
            uploadInfo.music_id = mvDetail.getMusic_id();
            uploadInfo.mvId = mvDetail.getMv_id();
            uploadInfo.activity_title = mvDetail.getBindHashTagTitle();
            uploadInfo.tag = mvDetail.getBindHashTagId();
            uploadInfo.music_title = mvDetail.music_title;
            uploadInfo.music_cover_url = mvDetail.music_picture_url;
            uploadInfo.choose_audio = null;
            uploadInfo.mvPath = mvDetail.outVideoPath;
        }

        try {
            // 获取原始宽高值
            MediaMetadataRetriever retriever;
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(uploadInfo.videoFile);
            // The metadata strings are parsed as ints; a missing value throws, and the catch
            // leaves width, height and cover unset while the upload still goes ahead.
            uploadInfo.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            uploadInfo.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // The first frame becomes the cover image, saved at the video's own width and height.
            Bitmap bitmap = retriever.getFrameAtTime(0L);
            String coverPath = FileUtil2.newPicFilePath(VshowApplication.getInstance().getApplicationContext());
            BitmapSaver.saveBitmap(bitmap, coverPath, uploadInfo.width, uploadInfo.height);
            uploadInfo.picFile = coverPath;
            if (bitmap != null) bitmap.recycle();
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadInfo.buildUploadInfo();
        // With sharing enabled, later progress comes from upload events; otherwise composing is
        // the last step and the bar jumps to 100.
        if (isShareEnabled) {
            // The client upload id lets a retry after a lost save answer find the saved creation
            uploadInfo.setUploadId();
            UploadVideoManager.getInstance().uploadVideo(VshowApplication.getInstance(), uploadInfo, false);
        } else {
            postProgress(100);
            postStatusUpdate();
            if (saveToPhone) {
                uploadInfo.logSaveSuccess = true;
                viewModel.insertVideoToMediaStore(savedPath);
            }
        }

        // Low-memory devices start the preview only now that composing is done.
        if (isLowMemory) {
            runOnUiThread(this::onPreviewReady);
        }
    }

    /**
     * Closes the waiting dialog, clears the overlay's background so the preview shows through, and
     * starts playback only while the activity is resumed.
     */
    private void onPreviewReady() {
        stopBackgroundPlayer();
        progressView.setBackground(null);
        if (mvPreview == null) {
            createPreview();
            previewView.setVisibility(View.VISIBLE);
        }
        if (isActivityResumed()) {
            mvPreview.onResume();
            mvPreview.onStartPlay();
        }
    }

    public void onRecordProgress(int process) {
        // when the video is uploaded afterwards, composing covers only part of the progress bar
        if (isShareEnabled) {
            // Composing fills only 63% of the bar here: 50 shows 31 by integer division, and a
            // full compose reaches 63; upload events supply the later values.
            postProgress(process * 63 / 100);
        } else {
            postProgress(process);
        }
    }

    /**
     * Ignores events for other uploads by comparing video files. State 2 reports upload progress;
     * state 0 fills the bar, stores the server video id, fetches its info and requests its MV
     * path.
     */
    public void onEventMainThread(EventBeanUploadVideo uploadVideo) {
        if (TextUtils.equals(uploadVideo.videoInfo.videoFile, uploadInfo.videoFile)) {
            if (uploadVideo.tempState == 2) {
                postProgress(uploadVideo.progress);
            } else if (uploadVideo.tempState == 0) {
                postProgress(100);
                composedPath = uploadVideo.getVideoId();
                viewModel.fetchVideoInfo(composedPath);
                MvConfigStore.getService().getMvPath(composedPath);
            }
        }
    }

    /**
     * Fetches with the latest server id; each result may schedule this again through
     * onVideoInfoUpdated.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            viewModel.fetchVideoInfo(composedPath);
        }
    };

    private IVideoShareHandler shareHelper;

    /**
     * Looked up once from the share route and cached; it stays null when the route does not return
     * an IShareService.
     */
    private IVideoShareHandler getShareHelper() {
        if (null == shareHelper) {
            Object object = ARouter.getInstance().build("/main/share").navigation();
            if (object instanceof IShareService) {
                shareHelper = ((IShareService) object).getShareHandlerFor(this);
            }
        }
        return shareHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share handler can complete flows it started from this screen.
        if (null != shareHelper) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * All callbacks are empty, so share outcomes do not change this screen.
     */
    IShareDialogListener shareListener = new IShareDialogListener() {
        @Override
        public void onDismissDialog() {

        }

        @Override
        public void onShareSuccess(int id) {

        }

        @Override
        public void onShareCancel(int shareType) {

        }

        @Override
        public void onShareFailed(int shareType) {

        }
    };

    @Override
    public boolean isEnabled() {
        return isLowMemory;
    }

    @Override
    public void onBackPressed() {

        // With server info present it reports OK and opens the home tab with home_type 1. If the
        // upload path is in use or no local copy exists, recording stops and the result is
        // cancelled. Otherwise only a local copy exists, which still counts as OK.
        if (this.videoInfo != null) {
            setResult(Activity.RESULT_OK, new Intent());
            ARouter.getInstance().build("/home/home_tab").withInt("home_type", 1).navigation();
        } else if (isShareEnabled || savedPath == null) {
            stopRecording();
            setResult(Activity.RESULT_CANCELED, new Intent());
        } else {
            setResult(Activity.RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initData reads isMake back when the activity is recreated.
        outState.putBoolean("isMake", isMake);
        outState.putString("savePath", savedPath);
    }

    /**
     * Reuses one dialog across calls.
     */
    private void startBackgroundPlayer() {
        if (backgroundPlayer == null) {
            backgroundPlayer = new ProgressDialog(this);
        }
        backgroundPlayer.show();
    }

    private void stopBackgroundPlayer() {
        if (backgroundPlayer != null) {
            backgroundPlayer.dismiss();
        }
    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return true;
    }

    /**
     * Drives this screen from recorder and preview callbacks; a failure logs its code, then shows
     * a toast and closes the screen on the main thread.
     */
    private final OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onSuccess(String path, String musicPath) {
            // An empty path is ignored here, so no local copy or upload is attempted.
            if (TextUtils.isEmpty(path)) return;
            onRecordFinished(path, musicPath);
        }

        @Override
        public void onProgress(int process) {
            onRecordProgress(process);
        }

        @Override
        public void onFailed(int ret) {
            Log.e("mv", "compose onFailed:" + ret);
            runOnUiThread(() -> {
                showToast(R.string.camera_mv_compose_failed);
                finish();
            });

        }
    };

    @Override
    public int getPageId() {
        return 34;

    }
}
