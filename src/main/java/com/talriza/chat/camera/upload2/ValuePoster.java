/*
 * Posts a LiveData value from any thread: null is dropped, setValue delivers at once on the main
 * thread, and postValue queues it for the main looper otherwise.
 */
package com.talriza.chat.camera.upload2;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import kotlin.Metadata;

@Metadata
public interface ValuePoster {
    @Metadata
    final class PosterDefaults {
        public static <T> void postValue(ValuePoster poster, T value, MutableLiveData<T> liveData) {
            if (value == null) return;
            Looper mainLooper = Looper.getMainLooper();
            if(mainLooper.getThread() == Thread.currentThread()) liveData.setValue(value);
            else liveData.postValue(value);
        }
    }
}
