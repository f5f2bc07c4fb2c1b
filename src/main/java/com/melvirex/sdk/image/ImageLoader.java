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

import d.a.g_2;
import d.a.h_2;
import d.a.i_2;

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

    private static class SingletonHolder {
        private static final ImageLoader instance = new ImageLoader();
    }

    public void loadImages(Context context, NotificationModel request, Runnable currentProcess, List<Bitmap> dynamicSubPushIcon) {
        final ResultCallback<List<PushImage>> callback = new ImageLoaderCallback(context, request, currentProcess);
        final int loadCount = getLoadCount(request);

        if (loadCount == 0) {
            callback.onError(new NullPointerException("no image need to load"));
            return;
        }

        List<g_2<PushImage>> list = new ArrayList<>();
        final String[] imageUrls = request.getImageUrls();
        for (int i = 0; i < loadCount; ++i) {
            final String url = imageUrls[i];
            Bitmap loadIcon = null;
            if (dynamicSubPushIcon != null && i < dynamicSubPushIcon.size()) {
                loadIcon = dynamicSubPushIcon.get(i);
            }
            list.add(createImageObservable(context, url, loadIcon));
        }

        g_2.b(list)
                .b(d.a.i.a_2.b())
                .a(d.a.a.b.a_2.a())
                .a(new MergeObserver<PushImage>(context, callback));
    }

    public int getLoadCount(NotificationModel request) {
        final String[] imageUrls = request.getImageUrls();
        if (imageUrls == null || imageUrls.length == 0) {
            return 0;
        } else {
            return Math.min(request.getPushStyle().getCategory(), imageUrls.length);
        }
    }

    private g_2<PushImage> createImageObservable(Context context, String url, Bitmap loadIcon) {
        return g_2.a(new ImageFetcher(context, url, loadIcon));
    }

    private static class ImageFetcher implements i_2<PushImage> {
        private final WeakReference<Context> contextRef;
        private final String url;
        private final Bitmap fallbackBitmap;

        public ImageFetcher(Context context, String url, Bitmap loadIcon) {
            this.contextRef = new WeakReference<>(context);
            this.url = url;
            this.fallbackBitmap = loadIcon;
        }

        @Override
        public void subscribe(h_2<PushImage> emitter) throws Exception {
            if (emitter == null) {
                return;
            }

            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            try {
                Bitmap bitmap = Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .submit()
                        .get();
                emitter.a(new PushImage(url, bitmap));
                emitter.bi_();
            } catch (Exception e) {
                Log.e("push_ImageLoader", "loadImageError" + e.getMessage());
                if (fallbackBitmap == null) {
                    emitter.a(e);
                } else {
                    emitter.a(new PushImage(url, fallbackBitmap));
                    emitter.bi_();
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

            request.setPushStyle(PushStyle.StyleConstants.STYLE_0);
            runOnMain();
        }

        private void runOnMain() {
            if (onDone == null) {
                return;
            }

            Log.d("ImageLoaderCallback", "runInMain");
            onDone.run();
        }
    }
}
