package com.talriza.chat.camera.upload2;

import android.os.Looper;

import androidx.lifecycle.v;

import f.n;

@n
public interface ValuePoster {
    @n
    final class PosterDefaults {
        /**
         * Null values are dropped. On the main thread the value is set directly; from any other
         * thread it is posted to the main thread.
         */
        public static <T> void postValue(ValuePoster poster, T value, v<T> liveData) {
            if (value == null) return;
            Looper mainLooper = Looper.getMainLooper();
            if(mainLooper.getThread() == Thread.currentThread()) liveData.b(value);
            else liveData.a(value);
        }
    }
}
