/*
 * Crop screen that lets the user move and scale an image inside a 9:16 clip frame, with optional
 * foreground and background layers drawn around it. The caller's intent supplies the source config
 * and the picked image. Setup sizes the clip frame, then loads the image or starts matting through
 * a shared view model. Confirm clips the visible region and hands the bitmap to the view model;
 * when a saved Uri is delivered, the activity returns it with either the updated config or the
 * clip size. Back returns RESULT_CANCELED.
 */
package com.talriza.chat.camera.mv.selectmedia;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lannetro.status.R;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.customview.ClipImageView;
import com.talriza.chat.ui.customview.ClipView;
import com.talriza.chat.util2.TitleBarUtils;
import com.talriza.chat.util2.ViewAnimator;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MvImageCropActivity extends BaseActivity {
    /**
     * Shared with the observers set up in initView; matting, saving and their results all pass
     * through it.
     */
    private MvStickerViewModel viewModel;
    private SelectableMedia imageInfo;

    private Button confirmButton;
    private ClipImageView clipImageView;

    private ClipView clipView;

    private ImageView layerView;
    private MvMediaConfig mediaConfig;
    /**
     * Set once by the first confirm and never cleared, so the crop and save run at most once per
     * activity instance.
     */
    private final AtomicBoolean finishOnce = new AtomicBoolean();

    /**
     * Only changes getPageId(); it stays false unless the launching intent carries the flag.
     */
    private boolean fromCoverEdit = false;

    /**
     * The extra keys used here must match the ones initData reads back and finishWithResult
     * writes.
     */
    public static void startForResult(Activity activity, SelectableMedia imageInfo, int requestCode, MvMediaConfig mediaConfig) {
        Intent intent = new Intent(activity, MvImageCropActivity.class);
        intent.putExtra("intent_key_crop_image_config", mediaConfig);
        intent.putExtra("intent_key_image_select_info", imageInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getPageId() {

        if (fromCoverEdit) {
            return 42;
        }

        return 32;
    }

    /**
     * Reuses the parent's map when there is one, else starts an empty map, then always adds the
     * path id.
     */
    @Override
    public HashMap<String, String> eventObjectId() {
        HashMap<String, String> eventObject = super.eventObjectId();

        if (eventObject == null) {
            eventObject = new HashMap<>();
        }

        eventObject.put("generate_path_id", getPathID());
        return eventObject;
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        DeviceUtils.setFullScreen(this, true);

        mediaConfig = (MvMediaConfig) getIntent().getSerializableExtra("intent_key_crop_image_config");
        imageInfo = (SelectableMedia) getIntent().getSerializableExtra("intent_key_image_select_info");


        if (getIntent().hasExtra("intent_from_cover_edit")) {
            fromCoverEdit = getIntent().getBooleanExtra("intent_from_cover_edit", false);
        }

        setContentView(R.layout.activity_mv_crop_image);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initListener(Bundle savedInstanceState) {
        initTitleBar();
        clipImageView = findViewById(R.id.src_pic);
        clipView = findViewById(R.id.clipview);

        int width = mediaConfig.getW();
        int height = mediaConfig.getH();

        final int[] outSize = calculateClipSize();
        if (outSize != null && outSize.length == 2) {
            width = outSize[0];
            height = outSize[1];
        }

        clipView.setClipSize(width, height);
        clipImageView.setClipSize(width, height);
        clipImageView.setCanDragOut(true);

        // Loading waits until the clip view has been laid out, because addLayerOverlays() sizes
        // the overlays from its clip width and height.
        clipView.post(this::loadSourceImage);
    }

    /**
     * With getMt() equal to 1, confirm stays disabled until onImageSelected receives the matted
     * result. Otherwise Glide loads the original file straight into the clip view. Overlays are
     * added in both cases.
     */
    private void loadSourceImage() {
        if (mediaConfig.getMt() == 1) {
            confirmButton.setEnabled(false);
            viewModel.startMatting(mediaConfig, imageInfo);
        } else {
            Glide.with(this).load(imageInfo.getMediaInfo().filePath).into(clipImageView);
        }

        addLayerOverlays();
    }

    //裁剪区域9:16
    public int[] calculateClipSize() {
        // Reference 9:16 size that sets the frame's shape. For example, a 1080-pixel-wide screen
        // with 2200 usable pixels, an 80-pixel status bar and 52dp at density 3 (156 pixels)
        // leaves a 1080 by 1964 area for calculateScaledSize to fit it into.
        int w = 540;
        int h = 960;

        int cropWidth = DeviceUtils.getRealScreenWidth(this);
        int cropHeight = DeviceUtils.getUsableScreenHeight(this) - DeviceUtils.getStatusBarHeight(this) - DeviceUtils.dipToPx(this, 52);
        return DeviceUtils.calculateScaledSize(w, h, cropWidth, cropHeight);
    }

    /**
     * Each overlay is centered and 2dp smaller than the clip frame, using one shared set of layout
     * params. The foreground goes in at index 1, so fl_img must already hold a child. The
     * background goes in at index 0, beneath everything, which pushes an existing foreground to
     * index 2. With both present, layerView ends up pointing at the background.
     */
    private void addLayerOverlays() {
        int pd = DeviceUtils.dipToPx(this, 2);
        FrameLayout.LayoutParams lp_mask = new FrameLayout.LayoutParams(clipView.getClipWidth() - pd, clipView.getClipHeight() - pd);
        FrameLayout fl_img = findViewById(R.id.fl_img);
        lp_mask.gravity = Gravity.CENTER;
        if (!TextUtils.isEmpty(mediaConfig.getFgId())) {
            layerView = new ImageView(this);
            String url = mediaConfig.getFgSourcePath();
            fl_img.addView(layerView, 1, lp_mask);
            GlideUtil.load(layerView, url);
        }

        if (!TextUtils.isEmpty(mediaConfig.getBgId())) {
            layerView = new ImageView(this);
            String url = mediaConfig.getBgSourcePath();
            fl_img.addView(layerView, 0, lp_mask);
            GlideUtil.load(layerView, url);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(MvStickerViewModel.class);
        viewModel.getImageData().observe(this, this::onImageSelected);
        viewModel.getBitmapData().observe(this, bitmap -> showBitmap(bitmap));
        viewModel.getUriData().observe(this, this::onUriCropped);
    }

    /**
     * A null value is ignored; otherwise the matted media replaces the original, so the returned
     * config carries it, and confirm is enabled again.
     */
    private void onImageSelected(SelectableMedia selectableMedia) {
        if (selectableMedia == null) {
            return;
        }

        imageInfo = selectableMedia;
        confirmButton.setEnabled(true);
    }

    /**
     * dontAnimate shows the bitmap at once, with no transition over the earlier image.
     */
    private void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        ((RequestBuilder) Glide.with(clipImageView)
                .load(bitmap)
                .dontAnimate())
                .into(clipImageView);
    }

    /**
     * This is the only path by which a successful crop finishes the screen.
     */
    private void onUriCropped(Uri uri) {
        if (uri == null) {
            return;
        }

        finishWithResult(uri);
    }

    /**
     * confirmButton is the title bar's right button, so it must be found here before
     * loadSourceImage can disable it.
     */
    private void initTitleBar() {
        TitleBarUtils.setTitleLeftListener(this, this::onBackClick);
        TitleBarUtils.setTitleText(this, R.string.move_and_scale);
        confirmButton = findViewById(R.id.common_title_right);
        confirmButton.setText(getString(R.string._ok));
        TitleBarUtils.setTitleRight(this, 0, this::onConfirmClick);
        TitleBarUtils.applyTitleLayoutPadding(this);
    }

    private void onConfirmClick(View view) {
        ViewAnimator.animateClick(view, this::onConfirmAnimationEnd);
    }

    private void onConfirmAnimationEnd(View view, Animator animation) {
        confirmCrop();
    }

    /**
     * compareAndSet lets only the first confirm reach cropAndSubmit, even if taps arrive while the
     * click animation runs.
     */
    private void confirmCrop() {
        if (finishOnce.compareAndSet(false, true)) {
            cropAndSubmit();
        }
    }

    /**
     * A null Uri gives RESULT_CANCELED. With a config, the result carries the Uri and the config,
     * now holding the picked image and the cropped path. Without one, it carries the Uri plus the
     * clip width and height, with 544 by 960 used when there is no clip view.
     */
    private void finishWithResult(Uri uri) {

        if (uri != null) {
            if (mediaConfig != null) {
                mediaConfig.setImageInfo(imageInfo);
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.filePath = uri.getPath();
                mediaConfig.setMediaInfo(mediaInfo);
                Intent intent = new Intent();
                intent.setData(uri);

                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_key_crop_image_config", mediaConfig);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent resultData = new Intent();
                resultData.setData(uri);

                int w = 544, h = 960;
                if (clipView != null) {
                    w = clipView.getClipWidth();
                    h = clipView.getClipHeight();
                }

                resultData.putExtra("cropWidth", w);
                resultData.putExtra("cropHeight", h);
                setResult(RESULT_OK, resultData);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The clip rect decides which part of the displayed image is copied out; with no bitmap it
     * returns quietly. Nothing here finishes the activity; that happens once the observed Uri data
     * delivers a non-null Uri.
     */
    private void cropAndSubmit() {
        Rect rect = clipView == null ? null : clipView.getClipRect();
        Bitmap bitmap = clipImageView == null ? null : clipImageView.getClippedBitmap(rect);

        if (bitmap == null) {
            return;
        }

        viewModel.saveBitmapAsync(bitmap);
    }

    private void onCancelAnimationEnd(View view, Animator animation) {
        finishWithResult(null);
    }

    /**
     * Back, like confirm, waits for the click animation to end before it acts.
     */
    private void onBackClick(View view) {
        ViewAnimator.animateClick(view, this::onCancelAnimationEnd);
    }
}
