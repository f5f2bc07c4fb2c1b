/*
 * Hosts an image picker fragment, sends the chosen image to ImageCropActivity, and returns the
 * crop result to the caller. start packs the crop size, picture position and optional ids into the
 * intent. onCreate reads them back, adds the fragment on first creation and, when a default image
 * is given, opens the crop screen at once. Picks arrive through the view model's LiveData:
 * onImageLoaded starts a crop with request code 12, and onActivityResult finishes with the crop's
 * data when that code comes back RESULT_OK with a URI. A clip list from the view model also
 * finishes the activity, as canceled when the list is empty.
 */
package com.talriza.chat.ui.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.galviza.Clip;
import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.camera.player.MvMediaPlayer;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.ui.activity.image.model.ImageItemPair;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.fragment.ImageSelectFragment;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectActivity extends BaseSupportActivity {

    /**
     * Target crop size passed to every ImageCropActivity.startCrop call; onCreate falls back to
     * 544 by 960 when the intent lacks these extras.
     */
    private int cropWidth;
    private int cropHeight;
    private MediaPickerViewModel viewModel;
    /**
     * Picture slot from the launching intent, -1 when absent; only a value of 0 or more makes a
     * successful crop release the shared MvMediaPlayer first.
     */
    private int picPos = -1;


    /**
     * Starts the picker for a result under requestCode; null ids and a null default URL are left
     * out of the intent, so onCreate reads them back as null.
     */
    public static void start(Activity activity,
                             int cropWidth,
                             int cropHeight,
                             int requestCode,
                             String mvId,
                             String mvFrom,
                             String defaultImageUrl,
                             int pos) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra("cropWidth", cropWidth);
        intent.putExtra("cropHeight", cropHeight);
        intent.putExtra("mvPicPos", pos);

        if (null != mvId) {
            intent.putExtra("mvId", mvId);
        }
        if (null != mvFrom) {
            intent.putExtra("mvFrom", mvFrom);
        }
        if (null != defaultImageUrl) {
            intent.putExtra("key_default_image", defaultImageUrl);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a crop result that carries a data URI ends the picker, since both startCrop calls
        // use code 12; a canceled crop leaves the user in the grid.
        if (resultCode == Activity.RESULT_OK && requestCode == 12 && data != null) {
            if (data.getData() != null) {
                if(picPos >= 0){
                    MvMediaPlayer.getInstance().release();
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }else if(requestCode == 14 && PermissionUtils.hasRequiredPermissions(this)){
            viewModel.toggleFirstRecorder(getApplicationContext(), true);
        }
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);
        setContentView(R.layout.image_select_activity);

        viewModel = new ViewModelProvider(this).get(MediaPickerViewModel.class);

        // The crop size and picture position are read on every creation, a restore included.
        Intent intent = getIntent();
        cropWidth = intent.getIntExtra("cropWidth", 544);
        cropHeight = intent.getIntExtra("cropHeight", 960);
        picPos = intent.getIntExtra("mvPicPos", -1);
        // On a restore the fragment and the pending crop already exist, so they are not created
        // again.
        if (savedInstanceState == null) {
            String mvId = intent.getStringExtra("mvId");
            String defaultImageUrl = intent.getStringExtra("key_default_image");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, ImageSelectFragment.newInstance(mvId))
                    .commitAllowingStateLoss();
            // A default image skips the grid and goes straight to cropping; an absolute path to an
            // existing, readable file becomes a file URI, and any other string is used as
            // Uri.parse gives it.
            if (!TextUtils.isEmpty(defaultImageUrl)) {
                Uri uri = Uri.parse(defaultImageUrl);
                if (defaultImageUrl.startsWith("/")) {
                    File file = new File(defaultImageUrl);
                    if (file.exists() && file.canRead()) {
                        uri = Uri.fromFile(file);
                    }
                }
                ImageCropActivity.startCrop(this, uri, 12, cropWidth, cropHeight);
            }
        }

        // Observers are added on every creation, a restore included, because they belong to this
        // activity instance.
        viewModel.getClips().observe(this, this::onClipsLoaded);
        viewModel.getViewHolder().observe(this, this::onImageLoaded);

        if(PermissionUtils.hasRequiredPermissions(this)){
            viewModel.toggleFirstRecorder(getApplicationContext(), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For permission request 1002 the view model is told whether every result was granted, and
        // the file observer service is bound only if permission is now held.
        if(requestCode == 1002){
            if(viewModel != null){
                viewModel.toggleFirstRecorder(getApplicationContext(), PermissionUtils.isAllGranted(grantResults));
            }
            if(PermissionUtils.hasPermission(getApplicationContext())){
                FileObserverService.launcher.bind(VshowApplication.getInstance());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A null pair, item, MediaInfo or empty path is ignored; otherwise the file goes to the crop
     * screen under code 12, whose result onActivityResult handles.
     */
    private void onImageLoaded(ImageItemPair holder) {
        if (holder != null) {
            SelectableMedia media = holder.item;
            MediaInfo mediaInfo = media == null ? null : media.getMediaInfo();
            String filePath = mediaInfo == null ? null : mediaInfo.filePath;

            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);
            ImageCropActivity.startCrop(this, uri, 12, cropWidth, cropHeight);
        }
    }

    /**
     * Any clip list ends the picker: null or empty gives RESULT_CANCELED, anything else RESULT_OK
     * with an empty intent, so the clips themselves are not returned.
     */
    private void onClipsLoaded(ArrayList<Clip> arrayList) {
        if (arrayList == null || arrayList.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
