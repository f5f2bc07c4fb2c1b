/*
 * Lets the user fill an ordered list of MvMediaConfig slots with photos, then returns the filled
 * list to the caller. The start intent carries the slot list and a preselected index. initData
 * reads them and requests storage permission, and initListener wires the fragment, the
 * PickMediaView and the two view models. A chosen image enters through onImageSelected and goes
 * one of three ways. A slot without the crop flag takes it directly. A matting slot runs it
 * through MvStickerViewModel's bitmap-then-uri LiveData chain. Any other crop slot sends it to
 * MvImageCropActivity, whose result comes back in onActivityResult. All three paths end in
 * updateSelectedMedia, which writes into pickView's selected slot and either finishes (single
 * slot) or shows the next-step guide.
 */
package com.talriza.chat.camera.mv.selectmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.lannetro.status.R;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.camera.mv.selectmedia.fragment.MediaSelectFragment;
import com.talriza.chat.camera.mv.widget.PickMediaView;
import com.talriza.chat.camera.recorder.common.util.ComposeBaseViewModel;
import com.talriza.chat.dialog.ProgressDialog;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.util2.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MvPhotoActivity extends BaseActivity implements View.OnClickListener,
        MvImageSelectListener {
    /**
     * Only created on a fresh start; after recreation the fragment manager restores the fragment
     * and this stays null.
     */
    private MediaSelectFragment selectFragment;
    private ViewStub noPermissionStub;
    private View noPermissionView;
    private PickMediaView pickView;
    private MvPhotoViewModel viewModel;
    private MvStickerViewModel stickerViewModel;
    private ProgressDialog loadingDialog;
    /**
     * Slot list read from the intent; null means the extra was missing, and initListener then
     * closes the screen.
     */
    private List<MvMediaConfig> mediaConfigs;
    /**
     * Slot preselected in pickView when the screen opens; defaults to 0.
     */
    private int selectIndex;
    private ViewStub fingerStub;
    /**
     * Inflated lazily from fingerStub on the first guide; being non-null also tells
     * finishWithResult the guide has been shown.
     */
    private LottieAnimationView fingerAnimView;

    /**
     * A null list becomes empty, so the receiver sees a non-null list and does not finish early.
     * Copying into an ArrayList gives putSerializable a Serializable type. The key is the same one
     * initData reads and finishWithResult uses for the result.
     */
    public static Intent createIntent(Context context, List<MvMediaConfig> mediaConfigs, int selectIndex) {
        Intent intent = new Intent(context, MvPhotoActivity.class);
        Bundle bundle = new Bundle();
        if (mediaConfigs == null) {
            mediaConfigs = new ArrayList<>();
        }
        ArrayList<MvMediaConfig> mediaData = new ArrayList<>(mediaConfigs);
        bundle.putSerializable("key_camera_mv_select_img_data", mediaData);
        bundle.putInt("key_camera_mv_select_img_index", selectIndex);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        DeviceUtils.setFullScreen(this, true);

        setContentView(R.layout.camera_activity_mv_select_media);
        DeviceUtils.addStatusBarPadding((ViewGroup) findViewById(R.id.container));

        //重建接受的参数列表应该是空列表
        mediaConfigs = (List<MvMediaConfig>) getIntent().getSerializableExtra("key_camera_mv_select_img_data");
        // A missing index falls back to slot 0.
        selectIndex = getIntent().getIntExtra("key_camera_mv_select_img_index", 0);
        // Only the request is made here; onRequestPermissionsResult adds nothing, and onResume
        // decides whether the no-permission view is shown.
        PermissionUtils.requestStoragePermissions(this, 1002);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return true;
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // Relies on mediaConfigs already being read in initData, because the fragment's size limit
        // is the slot count.
        setupFragment(savedInstanceState);
        findViewById(R.id.btn_left).setOnClickListener(this);
        noPermissionStub = findViewById(R.id.image_select_no_permission_vs);
        pickView = findViewById(R.id.pick_v);
        fingerStub = findViewById(R.id.vs_finger);
        // Only a missing extra is null here; an empty list from createIntent passes through.
        if (mediaConfigs == null) {
            finish();
        } else {
            pickView.setMediaConfigs(mediaConfigs);
            // The slot at selectIndex is selected up front so the first pick goes into that slot.
            pickView.selectMediaAt(selectIndex);
            pickView.setItemClickListener((v, pos) -> onItemClicked(v, pos));
            pickView.setNextClickListener(v -> onNextClicked(v));
            initViewModels();
        }
    }

    private void onItemClicked(View v, int pos) {
        //点击图片
        selectPhotoAt(pos);
    }

    private void onNextClicked(View v) {
        finishWithResult();
    }

    private void initViewModels() {
        viewModel = new ViewModelProvider(this).get(MvPhotoViewModel.class);
        // Each media posted to the preview LiveData gets editfrom set to 1.
        viewModel.getPreviewImage().observe(this, new Observer<SelectableMedia>() {
            @Override
            public void onChanged(SelectableMedia media) {
                media.getMediaInfo().editfrom = 1;
            }
        });
        stickerViewModel = new ViewModelProvider(this).get(MvStickerViewModel.class);
        // Matting output, or null when matting failed, goes straight on to scaling and saving for
        // the selected slot.
        stickerViewModel.getBitmapData().observe(this, bitmap -> onImageMatted(bitmap));
        stickerViewModel.getUriData().observe(this, new Observer<Uri>() {
            @Override
            public void onChanged(Uri uri) {
                // Ends the loading dialog opened in cropImage, whether or not saving succeeded.
                hideLoading();
                // A null uri comes from a null bitmap or a failed scale/save step, so the user is
                // told the body could not be cut out.
                if (uri == null) {
                    showToast(R.string.camera_mv_mt_not_full_body);
                } else {
                    // The slot is still pickView's selection, and cropImage stored the source
                    // image in it before matting, so image is normally non-null here.
                    MvMediaConfig config = pickView.getSelectInfo();
                    SelectableMedia image = config.getImageInfo();
                    if (image != null) {
                        MediaInfo media = new MediaInfo();
                        media.filePath = uri.getPath();
                        config.setImageInfo(config.getImageInfo());
                        updateSelectedMedia(config.getImageInfo(), media);
                    }
                }
            }
        });
    }

    private void onImageMatted(Bitmap bitmap) {
        // Slot geometry is taken from the currently selected slot, so the selection must not
        // change while matting runs.
        stickerViewModel.processBitmap(bitmap, pickView.getSelectInfo());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Nullable
    @Override
    public HashMap<String, String> eventObjectId() {
        HashMap<String, String> objectId = super.eventObjectId();
        if (objectId == null) {
            objectId = new HashMap<>();
        }
        // Adds the path id on top of whatever the base class reports.
        String id = getPathID();
        objectId.put("generate_path_id", id);
        return objectId;
    }

    @Nullable
    @Override
    public HashMap<String, String> eventResultSet() {
        HashMap<String, String> objectId = super.eventObjectId();
        if (objectId == null) {
            objectId = new HashMap<>();
        }
        // pic_nums counts slots that hold an image; for example, 3 slots with 2 filled gives "2".
        // Nothing is added when the list is null or empty.
        if (mediaConfigs != null && mediaConfigs.size() > 0) {
            int index = 0;
            for (MvMediaConfig mediaConfig : mediaConfigs) {
                if (mediaConfig.getImageInfo() != null) {
                    index++;
                }
            }
            objectId.put("pic_nums", String.valueOf(index));
        }
        return objectId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume so returning from system settings hides or shows the
        // no-permission view.
        if (PermissionUtils.hasPermissions(this)) {
            if (noPermissionView != null && noPermissionView.getVisibility() == View.VISIBLE) {
                noPermissionView.setVisibility(View.GONE);
            }
        } else {
            showNoPermissionView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop with data is applied; the crop screen sends back the whole slot
        // config, and updateSelectedMedia ignores it if either part is null.
        if (resultCode == Activity.RESULT_OK && null != data) {
            Bundle bundle = data.getExtras();
            final MvMediaConfig mediaConfig = (MvMediaConfig) bundle.getSerializable("intent_key_crop_image_config");
            if (mediaConfig != null) {
                updateSelectedMedia(mediaConfig.getImageInfo(), mediaConfig.getMediaInfo());
            }
        }
    }

    private void setupFragment(Bundle savedInstanceState) {
        // On recreation the previous fragment is restored by the fragment manager, so no second
        // one is added.
        if (savedInstanceState == null) {
            if (mediaConfigs != null) {
                Bundle bundle = getIntent().getExtras();
                // The second argument caps the selection at the slot count.
                selectFragment = MediaSelectFragment.newInstance(1, mediaConfigs.size(), getResources().getString(R.string.pick_photo), 1, bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl, selectFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public int getPageId() {
        return 31;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            onBackPressed();
        }
    }

    @Override
    public void onImageSelected(SelectableMedia image) {
        if (mediaConfigs == null) {
            return;
        }
        // Videos are ignored; only still images fill slots.
        if (!image.isVideo()) {
            // The target is pickView's selected slot, and its crop flag decides between cropping
            // and taking the file as is.
            final int index = pickView.getSelectPosition();
            MvMediaConfig config = mediaConfigs.get(index);
            // A crop value of 1 routes through cropImage; any other value copies the original file
            // path into a new MediaInfo.
            if (config.getCrop() == 1) {
                cropImage(image);
            } else {
                MediaInfo media = new MediaInfo();
                media.filePath = image.getMediaInfo().filePath;
                updateSelectedMedia(image, media);
            }
        }
    }

    private void showLoading() {
        // Created once and reused for later matting runs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void cropImage(SelectableMedia image) {
        if (image != null) {
            MvMediaConfig config = pickView.getSelectInfo();
            // Matting runs asynchronously, with the loading dialog shown until the uri observer
            // hides it. The image is stored in the slot first so that observer can read it back.
            // Other slots open the crop screen with request code 1.
            if (config.getMt() == 1) {
                showLoading();
                config.setImageInfo(image);
                stickerViewModel.startMatting(config, image);
            } else {
                MvImageCropActivity.startForResult(this, image, 1, pickView.getSelectInfo());
            }
        }
    }

    private void updateSelectedMedia(final SelectableMedia image, final MediaInfo media) {
        if (image == null || media == null) {
            return;
        }
        MvMediaConfig config = pickView.getSelectInfo();
        SelectableMedia oldImage = config.getImageInfo();
        // A slot being replaced may share its image with other slots, so the old image's flags are
        // only cleared when it is no longer used elsewhere.
        if (oldImage != null) {
            // The old image is released only when no other slot still uses it
            int counter = 0;
            int count = pickView.getItemCount();
            for (int i = 0; i < count; i++) {
                MvMediaConfig slotConfig = pickView.getMediaConfig(i);
                // Compared by reference, so two different objects for the same file count
                // separately. For example, if slots 0 and 2 hold one object and slot 2 is
                // replaced, counter reaches 2 and the image stays selected for slot 0.
                if (slotConfig.getImageInfo() == oldImage) {
                    counter++;
                    if (counter == 2) {
                        break;
                    }
                }
            }
            if (counter < 2) {
                oldImage.selected = false;
                oldImage.marked = false;
                viewModel.deselectImage(oldImage);
            }
        }
        // The new image is flagged and published through the view model's picked-image LiveData
        // before the slot is updated.
        image.marked = true;
        image.selected = true;
        viewModel.selectImage(image);
        config.setMediaInfo(media);
        config.setImageInfo(image);
        // Hands the updated config back to pickView so the slot reflects the new media.
        pickView.addMediaConfig(config);
        // With a single slot there is nothing left to choose, so the screen returns at once; with
        // several slots the next-step guide is shown.
        if (mediaConfigs != null && mediaConfigs.size() == 1) {
            finishWithResult();
        } else {
            showNextGuide();
        }
    }

    private void finishWithResult() {
        // With nothing selected, tapping next does nothing.
        if (pickView.getSelectCount() <= 0) {
            return;
        }
        // A single selection with no MediaInfo in slot 0 also keeps the screen open.
        if (pickView.getSelectCount() == 1 && mediaConfigs.get(0).getMediaInfo() == null) {
            return;
        }
        // Records that the guide has been seen, so showNextGuide stops playing it on later visits.
        if (fingerAnimView != null) {
            UserPreferences.getInstance().setVshowBoolean("SHOW_MV_MAKE_SELECT_ALBUM_NEXT", true);
        }
        Intent data = new Intent();
        Bundle b = new Bundle();
        // Returned under the same key the caller used to pass the list in.
        b.putSerializable("key_camera_mv_select_img_data", new ArrayList<>(mediaConfigs));
        data.putExtras(b);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void selectPhotoAt(int index) {
        // For example, with slots 0 and 1 filled, count is 2. Index 3 is rejected, index 2 is
        // selected silently, and index 1 is selected with the replace tip.
        int count = pickView.getSelectCount();
        // Slots fill in order: clicking past the first empty slot is rejected, the first empty
        // slot is taken as is, and a filled slot is selected for replacement with a tip.
        if (index > count) {
            showToast(R.string.select_photo_order);
        } else {
            pickView.selectMediaAt(index);
            if (index < count) {
                showToast(R.string.replace_photo_tips);
            }
        }
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    public void showNoPermissionView() {
        // The stub is looked up in initListener, so calls before then do nothing.
        if (noPermissionStub == null) {
            return;
        }

        if (noPermissionView == null) {
            // A ViewStub can be inflated only once, so the inflated view is kept and later calls
            // only toggle its visibility.
            noPermissionView = noPermissionStub.inflate();
            noPermissionView.findViewById(R.id.req_photo_perm_setting).setOnClickListener(new ComposeBaseViewModel((ClickFilter) null) {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The settings screen's result is not handled separately; onResume rechecks
                    // permissions on return.
                    int code = 14;
                    PermissionUtils.openPermissionSettings(MvPhotoActivity.this, code);
                }
            });
        }
        noPermissionView.setVisibility(View.VISIBLE);
    }

    public void showNextGuide() {
        // The preference defaults to false, so the guide plays after each filled slot until
        // finishWithResult records that it was seen.
        if (!UserPreferences.getInstance().getVshowBoolean("SHOW_MV_MAKE_SELECT_ALBUM_NEXT", false)) {
            if (fingerAnimView == null) {
                final View inflate = fingerStub.inflate();
                fingerAnimView = inflate.findViewById(R.id.lottieAnimationView);
            }
            fingerAnimView.setVisibility(View.VISIBLE);
            fingerAnimView.playAnimation();
        } else {
            hideGuideAnimation();
        }
    }

    private void hideGuideAnimation() {
        if (fingerAnimView != null) {
            fingerAnimView.setVisibility(View.GONE);
            fingerAnimView.cancelAnimation();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Lottie animation so it does not keep running after the screen is gone.
        hideGuideAnimation();
    }
}
