/*
 * Checks a chosen file and starts an upload for a recorded work, splitting on the work's creation
 * type. loadCover hands the check to UploadChecker along with this model's own MutableLiveData,
 * and observers read the outcome through getResult. upload sends type 1 (photo works) through an
 * RxJava Single on the io scheduler, which re-encodes and zips the photos before UploadObserver
 * hands the work to UploadVideoManager. Every other type is built and handed to UploadVideoManager
 * at once, on the caller's thread.
 */
package com.talriza.chat.camera.recorder.viewmodel;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.lannetro.common.video.AfPhotoInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.camera.upload2.UploadChecker;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.glide.BitmapLoader;
import com.talriza.chat.util2.FileUtil2;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.io.File;

public final class UploadViewModel extends BaseViewModel {
    /**
     * The width and height bounds passed to BitmapLoader when each photo is re-encoded as JPEG.
     */
    private final int videoWidth = 720;
    private final int videoHeight = 1080;

    private final MutableLiveData<UploadChecker.CheckResult> result = new MutableLiveData<>();
    public final LiveData<UploadChecker.CheckResult> getResult() {
        return result;
    }

    /**
     * The check result arrives through the LiveData returned by getResult, not as a return value.
     */
    public final void loadCover(String path) {
        UploadChecker.instance.checkUploadFile(path, result);
    }
    public final void upload(final AfUploadVideoInfo uploadInfo) {
        if (uploadInfo.creationType == 1) {
            // Photo work: re-encode every photo as JPEG, zip them and upload the archive
            Single.just(uploadInfo).map(new Function<AfUploadVideoInfo, AfUploadVideoInfo>() {
                @Override
                public final AfUploadVideoInfo apply(AfUploadVideoInfo afUploadVideoInfo) throws Exception {
                    // Each run gets a fresh cache subdirectory named by the current millisecond,
                    // so the zip holds only this run's JPEGs.
                    String unique = FileUtil2.getCacheDirPath(VshowApplication.getInstance()) + System.currentTimeMillis();
                    String zipPath = FileUtil2.getCacheDirPath(VshowApplication.getInstance()) + "zip_" + System.currentTimeMillis() + ".zip";
                    File file = new File(unique);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    for (AfPhotoInfo next : uploadInfo.getPhotoInfoList()) {
                        String path = next.getPath();
                        String jpgPath = unique + File.separator + System.currentTimeMillis() + ".jpg";
                        Bitmap bitmap = BitmapLoader.convertBitmap2Jpg(path, jpgPath, videoWidth, videoHeight);
                        // The photo entry is rewritten to point at the re-encoded JPEG, so the
                        // later upload data describes the file that is actually zipped.
                        next.setPath(jpgPath);
                        // The MD5 is taken from the new JPEG, not from the source photo.
                        next.setMd5(FileUtils2.fileMd5(new File(jpgPath)));
                        next.setWidth(bitmap.getWidth());
                        next.setHeight(bitmap.getHeight());
                    }
                    ZipUtils.zip(unique, zipPath);
                    // The zip archive takes the place of the video file, so the shared upload path
                    // carries the photos.
                    uploadInfo.videoFile = zipPath;
                    uploadInfo.buildUploadPhotoInfo();
                    return uploadInfo;
                }
            }).subscribeOn(Schedulers.io()).subscribe((SingleObserver<? super AfUploadVideoInfo>) new UploadObserver(uploadInfo));
            return;
        }
        // Non-photo works skip re-encoding and are uploaded straight from their existing files.
        uploadInfo.buildUploadInfo();
        UploadVideoManager.getInstance().uploadVideo(VshowApplication.getInstance(), uploadInfo, false);
    }

    public static final class UploadObserver implements SingleObserver<AfUploadVideoInfo> {
        final AfUploadVideoInfo uploadInfo;

        UploadObserver(AfUploadVideoInfo uploadInfo) {
            this.uploadInfo = uploadInfo;
        }

        // Errors during photo preparation are logged; the upload does not start
        @Override
        public void onError(Throwable th) {
            Log.e("UploadViewModel", "Photo work preparation failed, upload not started", th);
        }

        /**
         * The Disposable is not stored, so this observer cannot cancel the preparation work.
         */
        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onSuccess(AfUploadVideoInfo afUploadVideoInfo) {
            saveUploadInfo(afUploadVideoInfo);
        }

        public void saveUploadInfo(AfUploadVideoInfo afUploadVideoInfo) {
            // Passes the constructor-captured uploadInfo. It is the same object the map returned,
            // so the zip path and photo data are already set.
            UploadVideoManager.getInstance().uploadVideo(VshowApplication.getInstance(), uploadInfo, false);
        }
    }
}
