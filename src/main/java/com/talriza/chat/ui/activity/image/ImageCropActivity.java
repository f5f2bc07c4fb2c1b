/*
 * Lets the user move and scale an image inside a fixed crop frame and returns the cropped result
 * to the caller. Three static starters launch it for a result with the source URI and target crop
 * size; two of them also pass a MediaInfo, and one also passes a cover-edit flag. onCreate reads
 * these values and gives the same size to both ClipView and ClipImageView. The title bar's right
 * button crops after an animation and the left one cancels after an animation. The result carries
 * either the MediaInfo with its filePath updated, or the JPEG's file URI plus the clip size.
 */
package com.talriza.chat.ui.activity.image;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.rentevo.mvlibrary.util.StorageUtils;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.ClipImageView;
import com.talriza.chat.ui.customview.ClipView;
import com.talriza.chat.util2.TitleBarUtils;
import com.talriza.chat.util2.ViewAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageCropActivity extends BaseSupportActivity {
    private ClipView clipView;
    private ClipImageView imageView;
    private MediaInfo mediaInfo;
    private boolean fromCoverEdit = false;
    /**
     * Guards confirmCrop so that cropping and setting the result happen at most once, even if the
     * confirm animation ends more than once.
     */
    private AtomicBoolean finishOnce = new AtomicBoolean();

    /**
     * Sends only the source and the crop size, so no MediaInfo is read back and the result is a
     * data URI with the clip size.
     */
    public static void startCrop(Activity activity, Uri src, int requestCode, int expectWidth, int expectHeight) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.setData(src);
        intent.putExtra("cropWidth", expectWidth);
        intent.putExtra("cropHeight", expectHeight);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With a MediaInfo in the extras, the result returns that object under croppic instead of a
     * bare URI.
     */
    public static void startCropWithInfo(Activity activity, Uri src, int requestCode, int expectWidth, int expectHeight, MediaInfo mediaInfo) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("args_key_info", mediaInfo);
        intent.putExtras(extras);
        intent.setData(src);
        intent.putExtra("cropWidth", expectWidth);
        intent.putExtra("cropHeight", expectHeight);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startCropWithInfo plus intent_from_cover_edit, which only changes the value
     * getPageId reports.
     */
    public static void startCropFromCover(
        Activity activity,
        Uri src,
        int requestCode,
        int expectWidth,
        int expectHeight,
        MediaInfo mediaInfo, boolean fromCover) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("args_key_info", mediaInfo);
        intent.putExtras(extras);
        intent.setData(src);
        intent.putExtra("cropWidth", expectWidth);
        intent.putExtra("cropHeight", expectHeight);
        intent.putExtra("intent_from_cover_edit", fromCover);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Depends on fromCoverEdit, which onCreate sets, so before onCreate this always returns the
     * non-cover value.
     */
    @Override
    public int getPageId() {
        if (fromCoverEdit) {
            return 42;
        } else {
            return 36;
        }
    }

    /**
     * Adds generate_path_id to the parent's event map, creating a new map when the parent returns
     * none.
     */
    @Override
    public HashMap<String, String> eventObjectId() {
        HashMap<String, String> objMap = super.eventObjectId();
        if (objMap == null) {
            objMap = new HashMap<>();
        }
        objMap.put("generate_path_id", getPathID());
        return objMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);

        Intent intent = getIntent();
        Uri src = intent.getData();
        // Missing extras fall back to 544 x 960, the same defaults finishWithResult uses when
        // clipView is null.
        int expectWidth = intent.getIntExtra("cropWidth", 544);
        int expectHeight = intent.getIntExtra("cropHeight", 960);

        // Any failure here, such as a null getExtras() on an intent without a bundle, leaves
        // mediaInfo null and selects the URI result path.
        try {
            mediaInfo = (MediaInfo) intent.getExtras().getSerializable("args_key_info");
        } catch (Exception e) {
            mediaInfo = null;
        }
        if (getIntent().hasExtra("intent_from_cover_edit")){
            fromCoverEdit = getIntent().getBooleanExtra("intent_from_cover_edit", false);
        }

        setContentView(R.layout.activity_crop_image);

        initTitleBar();

        imageView = findViewById(R.id.src_pic);
        clipView = findViewById(R.id.clipview);

        // The frame and the image get the same target size so the crop rect lines up with what
        // getClippedBitmap cuts.
        clipView.setClipSize(expectWidth, expectHeight);
        imageView.setClipSize(expectWidth, expectHeight);
        GlideUtil.load(getApplicationContext(), src, imageView);

    }



    private void initTitleBar() {
        // Both title buttons play a ViewAnimator animation first and act only in its end callback.
        TitleBarUtils.setTitleLeftListener(this, this::cancelWithAnimation);
        TitleBarUtils.setTitleText(this, R.string.move_and_scale);
        TitleBarUtils.setTitleRight(this, 0, this::confirmWithAnimation);
        Button titleRightBtn = (Button) findViewById(R.id.common_title_right);
        titleRightBtn.setText(getString(R.string._ok));
        titleRightBtn.setBackgroundResource(R.drawable.button_selector);
        TitleBarUtils.setTitleBackground(this, R.drawable.bg_play_top);
        TitleBarUtils.applyTitleLayoutPadding(this);
    }

    private void confirmWithAnimation(View view) {
        ViewAnimator.playAnimation(view,this::onConfirmAnimationEnd);
    }

    private void onConfirmAnimationEnd(View view, Animator animator) {
        confirmCrop();
    }

    private void confirmCrop() {
        if (finishOnce.compareAndSet(false, true)) {
            finishWithResult(cropImage());
        }
    }

    /**
     * A null URI, from cancel or a failed crop, sets RESULT_CANCELED. With a MediaInfo, its
     * filePath becomes the JPEG path and the object goes back under croppic. Otherwise the file
     * URI goes in data, along with the clip width and height, or 544 x 960 if clipView is null.
     */
    private void finishWithResult(Uri uri) {
        if (null == uri) {
            setResult(RESULT_CANCELED);
        } else {
            if (null != mediaInfo) {
                mediaInfo.filePath = uri.getPath();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("croppic", mediaInfo);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.setData(uri);
                intent.putExtra("cropWidth", clipView != null ? clipView.getClipWidth() : 544);
                intent.putExtra("cropHeight", clipView != null ? clipView.getClipHeight() : 960);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    /**
     * Returns null before creating any file when either view or the clipped bitmap is missing.
     * Otherwise it writes image/crop/<millis>_mv.jpg at JPEG quality 100. A failed mkdirs is only
     * logged, the stream then fails to open, and the method returns null.
     */
    private Uri cropImage() {
        Rect clipRect = clipView == null ? null : clipView.rect();
        Bitmap bitmap = imageView == null ? null : imageView.getClippedBitmap(clipRect);
        if (null == bitmap) {
            return null;
        }
        File tempFile = new File(StorageUtils.getRootDir(VshowApplication.getInstance()), "image");
        if (!tempFile.exists() && !tempFile.mkdirs()) {
            Log.e("ImageCropActivity", "cropImage, mkdirs failed, file is " + tempFile.getAbsolutePath());
        }
        tempFile = new File(tempFile, "crop");
        if (!tempFile.exists() && !tempFile.mkdirs()) {
            Log.e("ImageCropActivity", "cropImage, mkdirs failed, file is " + tempFile.getAbsolutePath());
        }
        tempFile = new File(tempFile.getAbsolutePath(), System.currentTimeMillis() + "_mv.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return Uri.fromFile(tempFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Cancel always ends with RESULT_CANCELED and does not check finishOnce.
     */
    private void onCancelAnimationEnd(View view, Animator animator) {
        finishWithResult(null);
    }


    private void cancelWithAnimation(View view) {
        ViewAnimator.playAnimation(view, this::onCancelAnimationEnd);

    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
