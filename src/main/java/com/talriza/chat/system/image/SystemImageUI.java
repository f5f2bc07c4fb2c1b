/*
 * Acts as a pass-through screen for images shared to the app. It takes the EXTRA_STREAM URI of an
 * ACTION_SEND intent, turns it into a file path where it can, and hands it to LaunchActivity
 * before finishing. Launches whose referrer contains the Google keyboard package are refused with
 * a toast. imageUri is the only state: it is saved and restored across recreation, and
 * forwardToLaunch, called from onCreate, is the single place that sends it on.
 */
package com.talriza.chat.system.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.camera.recorder.common.media.MediaFileUtils;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.util2.CommonUtils;

import java.io.File;
import java.util.Objects;

public class SystemImageUI extends BaseSupportActivity{
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);

        if (Build.VERSION.SDK_INT >= 22) {
            //屏蔽掉google自带的英文输入法输入
            String referrer = Objects.toString(getReferrer(), null);
            if (referrer != null) {
                if (referrer.contains("com.google.android.inputmethod.latin")) {
                    ToastHelper.getInstance().show(VshowApplication.getInstance(),
                            getString(R.string.lannetro_not_supported_input));
                    finish();
                    return;
                }
            }
        }

        // A fresh start reads the shared URI from the intent. A recreated activity restores it
        // from the key that saveImageUri writes, where an empty string means no image was set.
        if (savedInstanceState == null) {
            parseIntent(getIntent());
        } else {
            String uri = savedInstanceState.getString("ImageUri", "");
            if (!TextUtils.isEmpty(uri)) {
                imageUri = Uri.parse(uri);
            }
        }

        forwardToLaunch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent updates imageUri but does not forward it again, because forwardToLaunch runs
        // only from onCreate.
        parseIntent(intent);
    }

    @Override
    protected boolean isStatEnabled() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveImageUri(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void saveImageUri(Bundle outState) {
        if (outState != null) {
            outState.putString("ImageUri", imageUri == null ? "" : imageUri.toString());
        }
    }

    /**
     * Only ACTION_SEND intents that carry extras set imageUri; any other intent leaves the
     * previous value, which may be null.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            imageUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
        }
    }

    /**
     * Returns "" for a null URI. Otherwise it tries the resolved file path first; on API 29 and
     * above that path is used only with storage permission. Then it tries a file from
     * MediaFileUtils, and as a last resort it returns the URI string itself.
     */
    private String resolveImagePath(Uri imgUri) {
        if (imgUri == null) return "";

        File  image =  null;
        String path = CommonUtils.getFilePathFromUri(VshowApplication.getInstance().getApplicationContext(), imgUri);
        if (path != null) {
            image = new File(path);
        }
        // The resolved path is kept only when the file exists and is readable, plus storage
        // permission on API 29 and above. A path that fails any of these tests is replaced by the
        // MediaFileUtils result.
        if (image!=null && image.exists()
                && image.canRead()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || PermissionUtils.checkStoragePermission(getApplicationContext()))
                ) {
            path = image.getAbsolutePath();
        }else {
            image = MediaFileUtils.getFileFromUri(VshowApplication.getInstance().getApplicationContext(), imgUri, true);
            if (image !=null && image.exists()
                    && image.canRead()) {

                path = image.getAbsolutePath();

            } else {
                // Clearing path here makes the empty check below return imgUri.toString() as the
                // result.
                path = null;
            }
        }

        if (TextUtils.isEmpty(path)) path = imgUri.toString();
        return path;
    }

    /**
     * forwardToLaunch runs only from onCreate, so each creation forwards the image once. CLEAR_TOP
     * with SINGLE_TOP lets an existing LaunchActivity take the extras through onNewIntent instead
     * of creating a new instance. finish removes this screen from the back stack.
     */
    private void forwardToLaunch() {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.putExtra("camera_from", "play_mv_share_image");
        intent.putExtra("key_default_image", resolveImagePath(imageUri));
        intent.putExtra("intent_launch_type", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }
}
