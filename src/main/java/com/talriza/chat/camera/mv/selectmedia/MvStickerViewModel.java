/*
 * Runs the image steps of cut-out stickers on an IO thread with RxJava and reports results on the
 * main thread through LiveData. startMatting decodes the chosen image down to the slot size, cuts
 * out the person, posts the cut-out bitmap, then posts the source image. The caller passes that
 * bitmap to processBitmap. processBitmap scales it to the slot's fill rect, places it on a fixed
 * canvas, saves a PNG in the image cache and posts its file Uri. saveBitmapAsync saves a bitmap
 * unchanged. Any failure ends in a null value on the matching LiveData, and every step recycles
 * its input bitmap, so callers must not reuse a bitmap they hand in.
 */
package com.talriza.chat.camera.mv.selectmedia;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galviza.lannetro.effect.matting.ImageMattingUtil;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.viewmodel.BaseAndroidViewModel;
import com.talriza.chat.camera.mv.bean.MvMediaConfig;
import com.talriza.chat.glide.BitmapLoader;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.util2.FileUtil2;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.io.File;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MvStickerViewModel extends BaseAndroidViewModel {
    private final MutableLiveData<SelectableMedia> imageData;
    private final MutableLiveData<Uri> uriData;
    private final MutableLiveData<Bitmap> bitmapData;

    public MvStickerViewModel(Application application) {
        super(application);
        imageData = new MutableLiveData<>();
        uriData = new MutableLiveData<>();
        bitmapData = new MutableLiveData<>();
    }

    public LiveData<SelectableMedia> getImageData() {
        return imageData;
    }

    public LiveData<Bitmap> getBitmapData() {
        return bitmapData;
    }

    public MutableLiveData<Uri> getUriData() {
        return uriData;
    }

    @SuppressLint("CheckResult")
    public void startMatting(@NonNull MvMediaConfig config, @NonNull SelectableMedia image) {
        // The map runs on the IO scheduler and the observer on the main thread, so its setValue
        // calls are allowed.
        Single.just(image)
                .map(image1 -> matteImage(config, image1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<SelectableMedia>() {
                    @Override
                    public void onSuccess(SelectableMedia selectableMedia) {
                        // The cut-out bitmap was already posted inside matteImage; this only
                        // echoes the source image back.
                        imageData.setValue(selectableMedia);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Posting null still triggers the bitmap observer, which sends it to
                        // processBitmap and so produces a null uri.
                        bitmapData.postValue(null);
                        imageData.setValue(null);
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void saveBitmapAsync(@NonNull Bitmap bitmap) {
        Single.just(bitmap)
                .map(bitmap1 -> saveBitmapToPng(bitmap1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        uriData.setValue(uri);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed save reports a null uri, the same signal processBitmap uses.
                        uriData.setValue(null);
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void processBitmap(Bitmap bitmap, @NonNull MvMediaConfig config) {
        // Handled synchronously, so a failed matting reaches the uri observer without a thread
        // hop.
        if (bitmap == null) {
            uriData.setValue(null);
        } else {
            // Order matters: the fill-rect scale sets the sticker size before it is placed on the
            // canvas, and each step recycles the bitmap it received.
            Single.just(bitmap)
                    .map(bitmap1 -> scaleToFillRect(config, bitmap1))
                    .map(bitmap1 -> scaleToCanvas(config, bitmap1))
                    .map(bitmap1 -> saveStickerToPng(bitmap1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uriData.setValue(uri);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            uriData.setValue(null);
                        }
                    });
        }
    }

    /**
     * Runs on the IO thread; any exception here reaches onError of startMatting.
     */
    private SelectableMedia matteImage(@NonNull MvMediaConfig config, @NonNull SelectableMedia image) throws Exception {
        //将原始图片压缩
        Bitmap bitmap = BitmapLoader.decodeSampledBitmap(image.getMediaInfo().filePath, config.getH(), config.getW());
        //抠取用户
        Bitmap output = ImageMattingUtil.mattingProcess(VshowApplication.getInstance(), bitmap);
        Bitmap result = ImageMattingUtil.cutStickerBitmap(output, true);
        // Only the decoded input is recycled; the cut-out result is handed to observers.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // postValue is needed because this runs off the main thread.
        bitmapData.postValue(result);
        return image;
    }

    private static Uri saveBitmapToPng(Bitmap src) throws Exception {
        // The file name comes from the current time in milliseconds under the app image cache
        // directory.
        String path = FileUtil2.getImageCacheDir(VshowApplication.getInstance()) + System.currentTimeMillis() + ".png";
        ImageMattingUtil.saveBitmap(path, src);
        if (!src.isRecycled()) {
            src.recycle();
        }
        return Uri.fromFile(new File(path));
    }

    private static Bitmap scaleToFillRect(MvMediaConfig model, Bitmap src) throws Exception {
        Bitmap output = null;
        // Entries 2 and 3 of the fill rect are passed as the target size; for a rect {x, y, 300,
        // 400} the bitmap is scaled with 300 and 400.
        Integer[] rect = model.getFillRect();
        output = BitmapLoader.scaleBitmap(src, rect[2], rect[3]);
        if (!src.isRecycled()) {
            src.recycle();
        }
        return output;
    }

    private static Uri saveStickerToPng(Bitmap src) throws Exception {
        String path = FileUtil2.getImageCacheDir(VshowApplication.getInstance()) + System.currentTimeMillis() + ".png";
        ImageMattingUtil.saveBitmap(path, src);
        if (!src.isRecycled()) {
            src.recycle();
        }
        return Uri.fromFile(new File(path));
    }

    private static Bitmap scaleToCanvas(MvMediaConfig model, Bitmap src) throws Exception {
        // The sticker is placed on a fixed 544 by 960 canvas using the slot's fill rect.
        Bitmap output = BitmapLoader.placeInCanvas(src, 544, 960, model.getFillRect());
        if (!src.isRecycled()) {
            src.recycle();
        }
        return output;
    }
}
