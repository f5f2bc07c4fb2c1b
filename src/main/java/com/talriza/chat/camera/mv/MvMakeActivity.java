/*
 * Screen that builds an MV from a template and the user's pictures, then hands the result to a
 * post page. Injected Intent extras supply the template, topic and id. readIntent fills the gaps,
 * and when no template object was passed it fetches one by mv_id through MvHomeViewModel;
 * onMvLoaded then shows the preview fragment. MvDetailViewModel drives the flow through LiveData:
 * slot requests open a crop picker (request 12), produced paths open the post page (request 13),
 * resource paths start generation, and a reset closes the page. Photos picked earlier, or the
 * cropped picture, are copied into the template's slots by fillSlots.
 */
package com.talriza.chat.camera.mv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.create.home.MvHomeViewModel;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.net.BaseResponse;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.lannetro.status.R;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.manager.activity.ActivityStack;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.log.PageLogData;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.camera.mv.make.MvMakeFragment;
import com.talriza.chat.camera.mv.viewmodel.MvDetailViewModel;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.ui.activity.image.ImageSelectActivity;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@Route(path = "/main/make_mv")
public class MvMakeActivity extends BaseActivity {
    @Autowired(name = "mvInfo")
    MvDetailInfo mvInfo;
    @Autowired(name = "invest_id")
    String investId;
    @Autowired(name = "invest_title")
    String investTitle;
    @Autowired(name = "mv_id")
    String mvId;

    /**
     * Created only by showPreviewFragment when there is no saved state. After recreation it stays
     * null, so request 13 results are not forwarded then.
     */
    private MvMakeFragment previewFragment = null;
    private MvDetailViewModel viewModel;
    private MvHomeViewModel homeViewModel;
    /**
     * Upload parameters taken from the launching Intent under either of two keys. When none were
     * passed, navigateToPost builds them from the video size; either way they are passed on to the
     * post page.
     */
    private AfUploadVideoInfo uploadInfo;
    private String mvFrom;
    /**
     * Count of the last reported background paths. eventResultSet reports it as pic_nums only when
     * it is positive.
     */
    private int picNums;
    private String defaultImage;
    /**
     * Image paths that fillSlots copies into the template slots. A request 12 result replaces them
     * with the single cropped path.
     */
    private List<String> pickedImages;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.camera_activity_router);
        // Fills the four autowired fields. This must come before reportPathIdEvent, which reads
        // investId.
        ARouter.getInstance().inject(this);
        setCameraActivity();
        reportPathIdEvent();
    }

    /**
     * Sends a generate_path_id event that ties this page's path ID to the topic and to the source
     * app, page and message from the log info model. Each optional key is added only when its
     * value is non-empty.
     */
    private void reportPathIdEvent() {
        StatisticsSdk statisticsSdk = StatisticsSdk.INSTANCE;
        StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("generate_path_id");
        statisticsEvent.setPageType(4);
        HashMap<String, String> object = new HashMap<>();
        object.put("generate_path_id", getPathID());
        if (!TextUtils.isEmpty(investId)) {
            object.put("topic_id", investId);
        }
        if (!TextUtils.isEmpty(getLogInfoModel().getSourceId())) {
            object.put("source_app", getLogInfoModel().getSourceId());
        }
        if (!TextUtils.isEmpty(getLogInfoModel().getPageName())) {
            object.put("source_url", getLogInfoModel().getPageName());
        }
        if (!TextUtils.isEmpty(getLogInfoModel().getExtra())) {
            object.put("source_message_id", getLogInfoModel().getExtra());
        }
        statisticsEvent.setEventObjectId(object);
        statisticsSdk.add(statisticsEvent);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // Observers register and loadMv gets the injected mvInfo before readIntent runs, so an
        // mvInfo found only by readIntent is passed to loadMv there.
        initViewModels();
        readIntent();
        // When mvInfo is still null here, no fragment is shown now; onMvLoaded shows it once the
        // detail request by mvId returns.
        if (mvInfo != null) {
            showPreviewFragment(savedInstanceState);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ActivityStack.getInstance().attachDelegate(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean isLogEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 30;
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        // Adds generate_path_id to whatever the base class supplies, and creates the map if the
        // base returns null.
        HashMap<String, String> map = super.eventObjectId();
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("generate_path_id", getPathID());
        return map;
    }

    @Override
    public HashMap<String, String> eventResultSet() {
        HashMap<String, String> map = super.eventObjectId();
        if (map == null) {
            map = new HashMap<>();
        }
        // pic_nums appears only after the background paths observer has reported at least one
        // path.
        if (picNums > 0) {
            map.put("pic_nums", picNums + "");
        }
        return map;
    }

    @Override
    protected void logDefaultPageView() {
        PageLogData data = new PageLogData();
        // mvInfo can still be null while the detail loads by mvId, and then the object id is null.
        data.objectId = mvInfo == null ? null : mvInfo.getMv_id();
        data.source = mvFrom;
        pvLog(data);
    }

    private void initViewModels() {
        // Both view models are scoped to this activity, so they and their LiveData values survive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(MvDetailViewModel.class);
        homeViewModel = new ViewModelProvider(this).get(MvHomeViewModel.class);
        // Each progress value is a slot type, and it opens the crop picker sized for that slot.
        viewModel.getProgress().observe(this, this::openImageSelect);
        viewModel.getPaths().observe(this, this::navigateToPost);
        viewModel.getBgPaths().observe(this, this::updatePicNums);
        // Any non-null reset value closes the page through the back handling. Null is ignored.
        viewModel.getReset().observe(this, this::postConnectivity);
        // Receives the injected mvInfo, which may be null. readIntent and onMvLoaded call loadMv
        // again once a template is found.
        viewModel.loadMv(mvInfo);
        // Each resource path starts generating the MV info, together with the foreground state and
        // the screen width.
        viewModel.getResPath().observe(this, this::generateMv);
        homeViewModel.getDetailLiveData().observe(this, this::onMvLoaded);
        // A picture shared into the app (SystemImageUI) goes to the crop once the page is in front;
        // the crop's result (request 12) fills the template's first slot.
        viewModel.getMvItem().observe(this, item -> getWindow().getDecorView().post(
                () -> openImageSelectWithSize(0, item.uri.toString(), item.width, item.height)));
        // An image passed under key_default_image becomes the MV item. The getMvItem observer
        // above then turns that item into a crop request.
        defaultImage = getIntent().getStringExtra("key_default_image");
        if (!TextUtils.isEmpty(defaultImage)) {
            if (viewModel != null) {
                Uri uri;
                if (defaultImage.startsWith("content") || defaultImage.startsWith("file")) {
                    uri = Uri.parse(defaultImage);
                } else if (defaultImage.startsWith("/")) {
                    // a plain file path instead of a uri
                    uri = Uri.fromFile(new File(defaultImage));
                } else {
                    uri = Uri.parse(defaultImage);
                }
                //orientation portrait, assign 960p.
                viewModel.setMvItem(uri, 544, 960, true);
            }
        }
    }

    private void generateMv(String path) {
        viewModel.generateMvInfo(mvInfo, path, DeviceUtils.isAppInForeground(this), DeviceUtils.getScreenWidth(this));
    }

    private void postConnectivity(Boolean has) {
        if (has != null) {
            onBackPressedSupport();
        }
    }

    /**
     * Fills in what injection left out: the template (from the extra, or by a detail request by
     * mvId), the upload info under either of two keys, the source tag, and any photos chosen
     * before the template.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // With neither a usable mvInfo extra nor an mvId, nothing loads and no fragment is
            // shown.
            if (mvInfo == null) {
                Serializable obj = intent.getSerializableExtra("mvInfo");
                if (obj instanceof MvDetailInfo) {
                    mvInfo = (MvDetailInfo) obj;
                    viewModel.loadMv(mvInfo);
                } else if (!TextUtils.isEmpty(mvId)) {
                    homeViewModel.loadMvDetail(mvId);
                }
            }

            Serializable obj = intent.getSerializableExtra("uploadInfo");
            if (obj == null) {
                // the picker's "Use template" hands its upload info under this name
                obj = intent.getSerializableExtra("upload_video_param");
            }
            if (obj instanceof AfUploadVideoInfo) {
                uploadInfo = (AfUploadVideoInfo) obj;
            }

            // Read before showPreviewFragment runs, so the fragment receives the source tag.
            mvFrom = intent.getStringExtra("mvFrom");
            if (TextUtils.equals("from_system_album", mvFrom)) {
                // mvInfo can still be null here when it is loading by mvId, and then mvId is
                // reported instead.
                EventReporter.reportEventWithItem(100078, "5", mvInfo != null ? mvInfo.getMv_id() : mvId);
            } else if (uploadInfo != null && TextUtils.equals(uploadInfo.camera_from, "play_mv_share_image")) {
                EventReporter.reportEventWithItem(100078, "5", mvInfo != null ? mvInfo.getMv_id() : mvId);
            }
            pickedImages = intent.getStringArrayListExtra("INTENT_KEY_LIST_PIC");
            if (pickedImages != null) {
                // Slots are filled only when photos were passed, and fillSlots runs each time the
                // media configs change.
                viewModel.getMediaConfigs().observe(this, this::fillSlots);
            }
        }
    }

    /** The photos chosen in the picker before the template ("Use template") fill its slots in order. */
    private void fillSlots(List<MvMediaConfig> configs) {
        // Stops at the shorter of the two lists, so extra photos are dropped and extra slots keep
        // their media. Example: with 3 configs and 2 photos, slots 0 and 1 are filled and slot 2
        // is left as it was.
        for (int i = 0; configs != null && i < configs.size() && i < pickedImages.size(); i++) {
            MediaInfo media = new MediaInfo();
            media.filePath = pickedImages.get(i);
            media.mimeType = "image/*";
            configs.get(i).setMediaInfo(media);
            configs.get(i).setImageInfo(new SelectableMedia(media));
        }
    }

    private void showPreviewFragment(Bundle savedInstanceState) {
        // Skipped on recreation, because the fragment manager restores the earlier fragment
        // itself. onMvLoaded passes null to force a new fragment.
        if (savedInstanceState == null) {
            previewFragment = MvMakeFragment.newInstance(mvInfo, mvFrom, getLogInfoModel());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, previewFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void openImageSelect(Integer type) {
        // Passes no tips and a zero size, so the picker opens only if the view model has a crop
        // size for the type.
        openImageSelectWithSize(type, null, 0, 0);
    }

    private void openImageSelectWithSize(Integer type, String tips, int width, int height) {
        // The view model's crop size for the slot type overrides the passed size when it returns
        // exactly two values. Example: a shared picture's 544 by 960 is replaced by the slot's
        // size if the slot has one.
        int[] outWidthHeight = viewModel == null ? null : viewModel.getCropSize(type);
        if (outWidthHeight != null && outWidthHeight.length == 2) {
            width = outWidthHeight[0];
            height = outWidthHeight[1];
        }
        // No picker is opened without a positive width and height.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Only while resumed; otherwise this request is dropped.
        if (isActivityResumed()) {
            // Request code 12 brings the cropped image back to onActivityResult.
            ImageSelectActivity.start(
                    this,
                    width,
                    height,
                    12,
                    "",
                    "",
                    tips,
                    type);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // result of the post page opened in navigateToPost
            case 13:
                // A successful post closes this page. Any other result goes to the preview
                // fragment, if this instance created one.
                switch (resultCode) {
                    case RESULT_OK:
                        finish();
                        break;
                    default:
                        if (previewFragment != null) {
                            previewFragment.onActivityResult(requestCode, resultCode, data);
                        }
                        break;
                }
                break;
            // the shared picture, cropped
            case 12:
                // The cropped path replaces pickedImages as a single item, so fillSlots fills only
                // the first slot.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    pickedImages = Collections.singletonList(data.getData().getPath());
                    viewModel.getMediaConfigs().observe(this, this::fillSlots);
                }
                break;
        }
    }

    private void updatePicNums(List<String> out) {
        // A null list counts as zero.
        picNums = out == null ? 0 : out.size();
    }

    /**
     * Opens the post page with the produced paths, the template, the topic and the log data. It
     * uses request code 13, so the result comes back to onActivityResult.
     */
    private void navigateToPost(List<String> out) {
        // Without upload info from the Intent, one is built that carries only the video size, with
        // 544 by 960 used if the view model is missing.
        if (uploadInfo == null) {
            uploadInfo = new AfUploadVideoInfo();
            int width = viewModel == null ? 544 : viewModel.getVideoWidth();
            int height = viewModel == null ? 960 : viewModel.getVideoHeight();
            uploadInfo.width = width;
            uploadInfo.height = height;
        }
        Postcard postcard = ARouter.getInstance().build("/main/post_mv")
                .withSerializable("mvInfo", mvInfo)
                .withSerializable("source_list", new ArrayList<>(out))
                .withString("invest_id", investId)
                .withString("invest_title", investTitle)
                .withSerializable("uploadInfo", uploadInfo)
                .withSerializable("LOG_INFO_MODEL", getLogInfoModel());
        // Signed-in users pass the visibility value as save, with null treated as false.
        // Signed-out users always pass true.
        if (isLogin()) {
            postcard.withBoolean("save", viewModel.getVisible().getValue() == null ? false : viewModel.getVisible().getValue());
        } else {
            postcard.withBoolean("save", true);
        }
        postcard.navigation(this, 13);
     }

    public boolean isLowMemoryPhone() {
        return DeviceUtils.isLowMemoryPhone(this);
    }

    /**
     * Handles the reply to the mvId detail request. Code 0 with data turns the model into mvInfo,
     * loads it and shows a new preview fragment even if state was saved. Any other code, or
     * missing data, only shows a toast, and no fragment is shown.
     */
    private void onMvLoaded(BaseResponse<MvModel> data) {
        if (data.getCode() == 0) {
            if (data.getData() != null) {
                mvInfo = data.getData().toMvDetail();
                viewModel.loadMv(mvInfo);
                showPreviewFragment(null);
            } else {
                showToast(R.string.get_mv_failed);
            }
        } else {
            showToast(R.string.get_mv_failed);
        }
    }
}
