/*
 * Lets the user replace their profile cover image. The page shows the cover URL passed in the
 * start intent, and the change button opens a dialog whose camera or gallery choice launches a
 * capture or picker activity after a permission check. Results return through onActivityResult:
 * request codes 1 (camera) and 2 (gallery) each resolve a file or content Uri and send it to the
 * crop screen, and code 3 uploads the cropped file. A successful upload yields a server path,
 * which is submitted as the new background, posted on EventBus as an UPDATE_COVER RequestParams
 * and loaded into the view; the outcome of that load picks the toast. The externalPageOpened flag
 * is set after the camera, gallery or crop screen is launched and cleared when its result arrives,
 * so the default page-view log is skipped while another page is on top.
 */
package com.talriza.chat.me.edit.cover;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.BaseResponse;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.request.RequestParams;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.me.edit.dialog.EditDialogManager;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.image.CoverImageCropActivity;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * bindListeners, called from initView, uses views looked up in initListener, so initListener must
 * run before initView; initListener also reads currentCover, which is set in initData.
 */
public class CoverEditorActivity extends BaseActivity {

    private static final String TAG = "CoverEditorActivity";
    private ImageView coverImage;
    private RelativeLayout coverLayout;
    private TextView changeButton;
    private ImageView backIcon;
    private Toolbar toolbar;
    private EditDialogManager editDialogManager;
    /**
     * 相機返回圖片
     */
    private File cameraFile;
    /**
     * Set only in takePhoto's MediaStore fallback, to the row inserted to receive the capture; in
     * that case cameraFile is set to null.
     */
    private Uri cameraUri;
    /**
     * 系统相册返回
     */
    private String galleryImagePath;
    /**
     * Created in initView and used for the image upload and for the later updateBackground call.
     */
    private UseOkHttp useOkHttp;

    /**
     * 当前封面
     */
    private String currentCover;

    /**
     * 是否拉起了外部页面（相机、相册、裁剪），为true时不上报默认页面曝光
     */
    private boolean externalPageOpened = false;


    /**
     * Only type 20 is handled, which is the type onChangeButtonClicked sets on the dialog manager;
     * within it, requestCode 1 starts the camera path and 0 the gallery path. The other callbacks
     * do nothing.
     */
    EditDialogManager.EditDialogListener editDialogListener = new EditDialogManager.EditDialogListener() {
        @Override
        public void onOptionSelected(int type, int requestCode, String option) {
            if (type == 20) {
                if (requestCode == 1) {
                    requestCameraPermission();
                } else if (requestCode == 0) {
                    CoverEditorActivity.this.openGalleryWithPermission();
                }
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onYesClick() {

        }

        @Override
        public void onOkClick() {

        }
    };

    /**
     * The cover URL travels under the "current_url" extra, which initData reads back into
     * currentCover.
     */
    public static void start(Activity activity, String cover) {
        Intent intent = new Intent(activity, CoverEditorActivity.class);
        intent.putExtra("current_url", cover);
        activity.startActivity(intent);
    }


    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected void logDefaultPageView() {
        // While the camera, gallery or crop screen is open the base page-view log is skipped, so
        // coming back from those pages does not count as a new view of this page.
        if (!externalPageOpened) {
            super.logDefaultPageView();
        }
    }

    @Override
    public int getPageId() {
        return 63;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When MonkeyUtils.isNotMonkey() is true the cover-in animation plays on entry; otherwise
        // no enter or exit transition is used.
        if (MonkeyUtils.isNotMonkey()) {
            overridePendingTransition(R.anim.anim_cover_in, 0);
        } else {
            overridePendingTransition(0, 0);
        }
        super.onCreate(savedInstanceState);
        disableWindowAnimations();
    }

    /**
     * 关闭窗口动画
     */
    private void disableWindowAnimations() {
        getWindow().setWindowAnimations(0);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Also reads the cover URL, which initListener needs before it can load the image.
        setContentView(R.layout.me_cover_edit_activity);
        currentCover = getIntent().getStringExtra("current_url");
        setTranslucentStatus(true);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        coverImage = findViewById(R.id.cover_edit_image);
        coverLayout = findViewById(R.id.cover_edit_layout);
        // An empty or null cover passes R.mipmap.person_default_header as the third argument to
        // GlideUtil.load; any other cover passes 0.
        if (TextUtils.isEmpty(currentCover)) {
            GlideUtil.load(coverImage, currentCover, R.mipmap.person_default_header);
        } else {
            GlideUtil.load(coverImage, currentCover, 0);
        }
        changeButton = findViewById(R.id.cover_edit_change_btn);
        backIcon = findViewById(R.id.icon_back);
        toolbar = findViewById(R.id.cover_edit_toolbar);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The manager is handed this activity's listener, so options chosen in its dialog come
        // back through onOptionSelected.
        editDialogManager = new EditDialogManager(this, editDialogListener);
        editDialogManager.onResume(this);
        useOkHttp = new UseOkHttp();
        bindListeners();
    }


    @Override
    public void finish() {
        // Applied after super.finish, so the cover-out animation is used on every exit, including
        // those from onCoverClicked and onToolbarClicked, whatever the entry transition was.
        super.finish();
        overridePendingTransition(0, R.anim.anim_cover_out);
    }

    private void onBackClicked(View v) {
        finish();
    }


    private void bindListeners() {
        backIcon.setOnClickListener(this::onBackClicked);
        changeButton.setOnClickListener(this::onChangeButtonClicked);
        coverLayout.setOnClickListener(this::onCoverClicked);
        toolbar.setOnClickListener(this::onToolbarClicked);
    }

    /**
     * 更换封面
     */
    private void onChangeButtonClicked(View view) {
        // Type 20 is the value editDialogListener checks before acting on the chosen option.
        editDialogManager.setDialogType(20);
    }

    /**
     * 点击封面整体
     */
    private void onCoverClicked(View view) {
        // A tap anywhere on the cover layout closes the page, the same as the back icon.
        finish();
    }

    /**
     * 点击toolbar
     */
    private void onToolbarClicked(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //拍照
            case 1:
                // The flag is cleared first and set again only if the crop screen is launched, so
                // it stays true only while an external page is actually open.
                externalPageOpened = false;
                if (resultCode == RESULT_OK) {
                    // When the photo went to a FileProvider or plain file URI, cameraFile holds
                    // it. When takePhoto() used MediaStore instead, cameraFile was nulled and
                    // cameraUri holds it. In the usual case only one of the two applies.
                    if (cameraFile != null && !TextUtils.isEmpty(cameraFile.getPath())) {
                        File out = new File(cameraFile.getPath());
                        externalPageOpened = true;
                        cropImage(Uri.fromFile(out));
                    }
                    if (cameraUri != null) {
                        try {
                            externalPageOpened = true;
                            cropImage(cameraUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // cameraFile is null here when the MediaStore fallback was used.
                    LannetroLog.logInfoWithTag(TAG, "拍照图片路径 >>>>" + cameraFile);
                }
                break;
            //选择图片
            case 2:
                externalPageOpened = false;
                if (resultCode == RESULT_OK && data != null) {
                    //判断系统版本
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        handleImageIntent(data);
                    } else {
                        extractImagePath(data);
                    }
                    // galleryImagePath can be null when storage permission is missing, the query
                    // finds no row, or the Uri type is not recognised; no crop is started then.
                    if (galleryImagePath != null) {
                        File out = new File(galleryImagePath);
                        externalPageOpened = true;
                        cropImage(Uri.fromFile(out));
                    } else {
                        LannetroLog.logError("head image path is null");
                    }
                }
                break;
            //剪切图片
            case 3:
                externalPageOpened = false;
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The crop result's Uri path is used directly as a file path; when the
                        // path is null or the file does not exist, nothing is uploaded and no
                        // message is shown.
                        String filePath = uri.getPath();
                        if (filePath != null) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                // Do Upload
                                uploadCoverImage(file);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * upload cover image
     */
    private void uploadCoverImage(File file) {
        // The progress dialog shown here is dismissed on upload error, on a failed update status,
        // or when the new cover image finishes or fails to load.
        showUploadProgress();
        useOkHttp.uploadImage(file, 2, new HttpUtils.HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                // The response body is parsed as JSON, and its "data" string is taken as the
                // uploaded image's path and passed on to the update request.
                String imagePath = JSONObject.parseObject(body).getString("data");
                submitCoverUpdate(imagePath);
            }

            @Override
            public void onError(int resultCode, String resultMessage) {
                super.onError(resultCode, resultMessage);
                // 更新封面失败
                showResultToast(false);
                hideUploadProgress();
            }
        });
    }

    private void submitCoverUpdate(String imagePath) {
        // The lambda captures imagePath so the result handler knows which path to broadcast and
        // display.
        useOkHttp.updateBackground(imagePath, (requestType, status, message, data, ext) -> onUpdateCoverResult(imagePath, requestType, status, message, data, ext));
    }

    /**
     * 更新完封面的结果
     *
     * @param coverPath 封面路径
     */
    private void onUpdateCoverResult(String coverPath, int requestType, int status, String message, Object data, Object ext) {
        // Status 0 means the update succeeded; the progress dialog stays up until showCoverImage's
        // load completes, and that load, not this status, decides the toast.
        if (status == 0) {
            // 发送事件更新封面图片
            RequestParams params = new RequestParams();
            params.type = RequestParams.RequestType.UPDATE_COVER;
            params.name = coverPath;
            EventBus.getDefault().post(params);
            showCoverImage(coverPath);
        } else {
            showResultToast(false);
            hideUploadProgress();
        }
    }

    /**
     * 显示封面
     *
     * @param coverPath 封面图片地址
     */
    private void showCoverImage(String coverPath) {
        // The current drawable is used as the placeholder, so the old cover stays visible while
        // the new one loads. Both listener methods return false, so Glide still updates the target
        // itself after the callbacks.
        RequestBuilder<Drawable> fullRequest = Glide.with(this)
                .load(coverPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        ((RequestBuilder) fullRequest.placeholder(coverImage.getDrawable()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        hideUploadProgress();
                        showResultToast(true);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        hideUploadProgress();
                        showResultToast(false);
                        return false;
                    }
                })
                .into(coverImage);
    }

    private void showResultToast(boolean isSuccess) {
        showToast(isSuccess ? R.string.me_cover_edit_success_tip : R.string.me_cover_edit_fail_tip);
    }

    /**
     * 显示更新封面进度条
     */
    private void showUploadProgress() {
        showProgressDialog();
    }

    /**
     * 隐藏更新封面进度条
     */
    private void hideUploadProgress() {
        dismissAllDialog();
    }

    /**
     * 跳转到封面裁剪界面
     */
    private void cropImage(Uri uri) {
        // The cropped image comes back in onActivityResult under request code 3.
        Intent intent = new Intent(this, CoverImageCropActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, 3);
    }

    /**
     * 检查存储权限后打开系统相册
     */
    public void openGalleryWithPermission() {
        // When the check fails the gallery is not opened here; it opens from
        // onRequestPermissionsResult if request code 1002 is granted.
        if (PermissionUtils.checkStoragePermission(this)) {
            openGallery();
        }
    }

    /**
     * 打开系统相册
     */
    private void openGallery() {
        FileUtils2.createLannetroDirs();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picked image returns under request code 2; the flag is set after launching so the
        // page-view log is skipped while the picker is shown.
        startActivityForResult(intent, 2);
        externalPageOpened = true;
    }

    /**
     * 获取系统相册图片路径
     */
    private void extractImagePath(Intent data) {
        // Used on API 19 and below, where the data Uri is queried without a selection.
        galleryImagePath = queryImagePath(data.getData(), null);
    }

    /**
     * 查询获取系统相册图片路径
     */
    private String queryImagePath(Uri uri, String selection) {
        //检查存储权限
        String path = null;
        // Returns null without storage permission, when the cursor is null or empty, or when
        // reading the DATA column throws IllegalStateException.
        if (PermissionUtils.checkStoragePermission(CoverEditorActivity.this)) {
            //通过Uri和selection来获取真实的图片路径
            Cursor cursor = CoverEditorActivity.this.getContentResolver().query(uri, null, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    } catch (IllegalStateException e) {
                        LannetroLog.logException(e);
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }
        return path;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //相机
            case 1005:
                if (PermissionUtils.isGranted(grantResults)) {
                    // takePhoto runs on the app executor instead of the UI thread, the same way
                    // requestCameraPermission submits it.
                    ExecutorManager.getInstance().getAppExecutor().submit(this::takePhoto);
                }
                break;
            //文件读取
            case 1002:
                if (PermissionUtils.isGranted(grantResults)) {
                    openGallery();
                    // After storage access is granted, the gallery opens and FileObserverService
                    // is bound to the application instance.
                    FileObserverService.launcher.bind(VshowApplication.getInstance());
                }
                break;
        }
    }

    //4.4以上
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageIntent(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        LannetroLog.logDebugWithPrefix("uri=intent.getData :", "" + uri);
        // Document Uris are resolved by provider authority: media documents by row id, downloads
        // by numeric id, external storage through CommonUtils, and any other authority is only
        // logged.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has a type, a colon and a row id; for "image:42" the id is
                // "42" and the selection becomes "_id=42" against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document IDs are parsed as a numeric row ID. A non-numeric ID leaves
                // the path unset.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    imagePath = queryImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                    LannetroLog.logException(e);
                }
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                imagePath = CommonUtils.getFilePathFromUri(this, uri);
                if (TextUtils.isEmpty(imagePath)) {
                    LannetroLog.logError("unknown intent " + data.toString());
                }
            } else {
                LannetroLog.logError("unknown intent " + data.toString());
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = queryImagePath(uri, null);
        }
        // Assigned even when null, so onActivityResult can log the missing path and skip cropping.
        galleryImagePath = imagePath;
    }

    /**
     * 检查一下拍照权限
     */
    private void requestCameraPermission() {
        // When the check fails, takePhoto runs only after request code 1005 is granted in
        // onRequestPermissionsResult.
        if (PermissionUtils.checkCameraPermission(this)) {
            ExecutorManager.getInstance().getAppExecutor().submit(this::takePhoto);
        }
    }

    /**
     * 打开相机拍照
     */
    public void takePhoto() {
        int SDK_INT = Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FileUtils2.createLannetroDirs();
        // When external storage is not mounted, the camera is launched with no EXTRA_OUTPUT.
        if (isExternalStorageMounted()) {
            if (cameraFile != null) {
                // The previous temporary capture is deleted before a new file is chosen, so at
                // most one such file from this page is kept at a time.
                deleteRecursively(cameraFile);
            }
            // The name is "temp" followed by the current milliseconds, giving files like
            // temp<millis>.jpg inside FileUtils2.imageDir.
            String fileName = "temp" + System.currentTimeMillis();
            cameraFile = new File(FileUtils2.imageDir, fileName + ".jpg");
            //Android 7.0及以上通过FileProvider把file://路径转换为content://格式
            if (SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            } else {
                Uri outputUri = null;
                try {
                    outputUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If FileProvider fails, APIs above 28 fall back to a new MediaStore image row and
                // set cameraFile to null; on 24 through 28 the extra is set to null.
                if (outputUri == null) {
                    if (SDK_INT > Build.VERSION_CODES.P) {
                        cameraFile = null;
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                        outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        cameraUri = outputUri;
                    }
                }
                // Grants the camera app read access to the output Uri; the same Uri is then passed
                // as EXTRA_OUTPUT.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }
        }
        // The capture returns under request code 1, and the flag set just after keeps the
        // page-view log quiet while the camera is open.
        startActivityForResult(intent, 1);
        externalPageOpened = true;
    }


    /**
     * 判断SD卡是否存在
     */
    public static boolean isExternalStorageMounted() {
        // Only the MEDIA_MOUNTED state counts; read-only or absent storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 删除一个文件或文件夹及其所有内容
     */
    public static void deleteRecursively(final File file) {
        // Missing files are ignored; directories are emptied depth-first before the final delete,
        // because a directory must be empty to be removed. Results of delete are not checked.
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

}
