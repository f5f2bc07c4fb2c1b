/*
 * Loads notification images: loadImages works out how many URLs to fetch and starts one blocking
 * Glide download per URL on the IO scheduler. It merges those downloads, and MergeObserver gathers
 * the results on the main thread. ImageLoaderCallback then either attaches the bitmaps to the
 * NotificationModel or resets its style to STYLE_0, and in both cases runs the supplied Runnable.
 */
package com.melvirex.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.melvirex.sdk.model.NotificationModel;
import com.melvirex.sdk.model.PushImage;
import com.melvirex.sdk.model.PushStyle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageLoader {
    private final Handler mainHandler;

    private ImageLoader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ImageLoader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class delays creating the instance until the first getInstance call, and JVM
     * class initialization makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static final ImageLoader instance = new ImageLoader();
    }

    public void loadImages(Context context, NotificationModel request, Runnable currentProcess, List<Bitmap> dynamicSubPushIcon) {
        final ResultCallback<List<PushImage>> callback = new ImageLoaderCallback(context, request, currentProcess);
        final int loadCount = getLoadCount(request);

        // When there is nothing to load, onError runs at once on the calling thread, so the
        // request falls back to STYLE_0 and currentProcess still runs.
        if (loadCount == 0) {
            callback.onError(new NullPointerException("no image need to load"));
            return;
        }

        List<Observable<PushImage>> list = new ArrayList<>();
        final String[] imageUrls = request.getImageUrls();
        for (int i = 0; i < loadCount; ++i) {
            final String url = imageUrls[i];
            Bitmap loadIcon = null;
            // Fallback icons are matched to URLs by index; when the list is null or shorter than
            // the URLs, that URL has no fallback, and a failed download errors the whole merge.
            if (dynamicSubPushIcon != null && i < dynamicSubPushIcon.size()) {
                loadIcon = dynamicSubPushIcon.get(i);
            }
            list.add(createImageObservable(context, url, loadIcon));
        }

        // merge subscribes to all fetchers together, so items arrive in completion order rather
        // than URL order, and the first error ends the stream.
        Observable.merge(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MergeObserver<PushImage>(context, callback));
    }

    /**
     * Example: category 3 with five URLs returns 3, and category 3 with two URLs returns 2; a
     * category of 0 also yields 0 and takes the error path.
     */
    public int getLoadCount(NotificationModel request) {
        final String[] imageUrls = request.getImageUrls();
        if (imageUrls == null || imageUrls.length == 0) {
            return 0;
        } else {
            return Math.min(request.getPushStyle().getCategory(), imageUrls.length);
        }
    }

    private Observable<PushImage> createImageObservable(Context context, String url, Bitmap loadIcon) {
        return Observable.create(new ImageFetcher(context, url, loadIcon));
    }

    private static class ImageFetcher implements ObservableOnSubscribe<PushImage> {
        private final WeakReference<Context> contextRef;
        private final String url;
        private final Bitmap fallbackBitmap;

        public ImageFetcher(Context context, String url, Bitmap loadIcon) {
            this.contextRef = new WeakReference<>(context);
            this.url = url;
            this.fallbackBitmap = loadIcon;
        }

        @Override
        public void subscribe(ObservableEmitter<PushImage> emitter) throws Exception {
            if (emitter == null) {
                return;
            }

            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            try {
                // submit().get() blocks until Glide finishes; this runs on an IO thread because
                // loadImages applies subscribeOn(Schedulers.io()).
                Bitmap bitmap = Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .submit()
                        .get();
                emitter.onNext(new PushImage(url, bitmap));
                emitter.onComplete();
            } catch (Exception e) {
                Log.e("push_ImageLoader", "loadImageError" + e.getMessage());
                if (fallbackBitmap == null) {
                    emitter.onError(e);
                } else {
                    emitter.onNext(new PushImage(url, fallbackBitmap));
                    emitter.onComplete();
                }
            }
        }
    }


    public static class ImageLoaderCallback implements ResultCallback<List<PushImage>> {
        private final NotificationModel request;
        private final Runnable onDone;
        private final WeakReference<Context> contextRef;

        public ImageLoaderCallback(Context context, NotificationModel request, Runnable onDone) {
            this.contextRef = new WeakReference<>(context);
            this.request = request;
            this.onDone = onDone;
        }

        @Override
        public void onSuccess(List<PushImage> value) {
            Log.d("ImageLoaderCallback", "onSuccess");
            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            //更新通知消息
            request.addBitmaps(value);
            runOnMain();
        }

        @Override
        public void onError(Throwable t) {
            Log.e("ImageLoaderCallback", "onError", t);
            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            // On any failure the style is reset to STYLE_0 before onDone runs, so the continuation
            // runs on both outcomes.
            request.setPushStyle(PushStyle.StyleConstants.STYLE_0);
            runOnMain();
        }

        /**
         * Whatever the name says, this calls onDone on the current thread: the main thread when
         * reached through MergeObserver, but the caller's thread when loadCount is 0.
         */
        private void runOnMain() {
            if (onDone == null) {
                return;
            }

            Log.d("ImageLoaderCallback", "runInMain");
            onDone.run();
        }
    }
}
