/*
 * Collects every item of a stream into one list and hands the whole list to a ResultCallback on
 * completion, or forwards the error instead. loadImages subscribes it after observeOn(mainThread).
 */
package com.melvirex.sdk.image;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class MergeObserver<T> implements Observer<T> {
    private final WeakReference<Context> contextRef;
    private final ResultCallback<List<T>> callback;
    private final List<T> items;

    public MergeObserver(Context context, ResultCallback<List<T>> callback) {
        contextRef = new WeakReference<>(context);
        this.callback = callback;
        items = new ArrayList<>();
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Items are added without locking; this relies on observeOn delivering every onNext on one
        // thread.
        items.add(t);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("MergeDownloadObserver", "onError:" + e.getMessage());
        final ResultCallback<List<T>> callback = this.callback;
        if (callback == null) {
            return;
        }

        callback.onError(e);
    }

    @Override
    public void onComplete() {
        if (callback == null) {
            return;
        }

        Context context = contextRef.get();
        // If the Context has been collected, the gathered items are dropped and no callback method
        // runs.
        if (context == null) {
            Log.d("MergeDownloadObserver", "onComplete context == null");
            return;
        }

        Log.d("MergeDownloadObserver", "onComplete");
        callback.onSuccess(items);
    }
}
