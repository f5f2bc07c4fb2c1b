/*
 * Shows the image from the launching intent's data in a ClipImageView under a ClipView sized to
 * the screen width by 185 dp. The confirm button crops the framed region into a JPEG under the app
 * storage's image/crop folder, returns its file URI as the result and finishes. The back icon
 * finishes with no result. Views are looked up through findCachedView, which caches findViewById
 * results by id.
 */
package com.talriza.chat.ui.activity.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevo.mvlibrary.util.StorageUtils;
import com.lannetro.status.R;
import com.talriza.chat.AppResourceIds.ViewIdList;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.util.DensityUtil2;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.ClipImageView;
import com.talriza.chat.ui.customview.ClipView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class CoverImageCropActivity extends BaseSupportActivity {
    public static final Companion companion = new Companion();
    private HashMap viewCache;

    public static final Uri getCroppedUri(CoverImageCropActivity activity) {
        return activity.cropImage();
    }

    public static final void setResultUri(CoverImageCropActivity activity, Uri uri) {
        activity.finishWithResult(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_image_crop);
        initClipViews();
        initClickListeners();
    }

    /**
     * The clip frame and the image both get the same size, the full screen width by 185 dp
     * converted to pixels, so the two views agree on the region being cropped.
     */
    public final void initClipViews() {
        Context appContext = getApplicationContext();
        Intent intent = getIntent();
        GlideUtil.load(appContext, intent.getData(), (ClipImageView) findCachedView(ViewIdList.cover_image));

        int total_hight = DensityUtil2.dipToPx(185.f);
        int total_width = DeviceUtils.getScreenWidth(VshowApplication.getInstance());
        ((ClipView) findCachedView(ViewIdList.cover_clip_view)).setNeedDivider(false);
        ((ClipView) findCachedView(ViewIdList.cover_clip_view)).setClipSize(total_width,total_hight);
        ((ClipView) findCachedView(ViewIdList.cover_clip_view)).setSizeNeedChange(false);
        ((ClipImageView) findCachedView(ViewIdList.cover_image)).setClipSize(total_width, total_hight);

    }

    public final void initClickListeners() {
        ((TextView) findCachedView(ViewIdList.cover_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CoverImageCropActivity activity = CoverImageCropActivity.this;
                // Crops first, then finishes only if a URI came back; a failed crop leaves the
                // screen open.
                setResultUri(activity, getCroppedUri(activity));
            }
        });
        ((ImageView) findCachedView(ViewIdList.icon_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CoverImageCropActivity.this.finish();
            }
        });
    }

    /**
     * -1 is Activity.RESULT_OK. A null URI sets no result and leaves the activity running.
     */
    private final void finishWithResult(Uri localUri) {
        if (localUri != null) {
            Intent intent = new Intent();
            intent.setData(localUri);
            setResult(-1, intent);
            finish();
        }
    }

    /**
     * Writes the clipped bitmap to image/crop/<millis>_mv.jpg at JPEG quality 100 and returns its
     * file URI. A failed mkdirs is only logged; opening the stream then throws, and the method
     * returns null. The finally block flushes and closes the stream before the returned URI
     * reaches the caller.
     */
    private final Uri cropImage() {
        FileOutputStream fos = null;

        Rect rect = ((ClipView) findCachedView(ViewIdList.cover_clip_view)).rect();
        Bitmap bitmap = ((ClipImageView) findCachedView(ViewIdList.cover_image)).getClippedBitmap(rect);
        File tempFile = new File(StorageUtils.getRootDir(VshowApplication.getInstance()), "image");
        if (!tempFile.exists() && !tempFile.mkdirs()) {
            Log.e("CoverImageCropActivity", "cropImage, mkdirs failed, file is " + tempFile.getAbsolutePath());
        }
        tempFile = new File(tempFile, "crop");
        if (!tempFile.exists() && !tempFile.mkdirs()) {
            Log.e("CoverImageCropActivity", "cropImage, mkdirs failed, file is " + tempFile.getAbsolutePath());
        }
        tempFile = new File(tempFile.getAbsolutePath(), System.currentTimeMillis() + "_mv.jpg");
        try {
            fos = new FileOutputStream(tempFile);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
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

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public int getPageId() {
        return 64;
    }

    /**
     * Caches each id's view in viewCache. A null result is stored but reads back as absent, so a
     * missing id is looked up again on every call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }
}
