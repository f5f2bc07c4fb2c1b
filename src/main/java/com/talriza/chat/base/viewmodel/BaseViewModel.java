/*
 * Base for plain ViewModels. It offers a retry LiveData exposed read-only, thread-aware setValues,
 * the application Context from BaseApplication, and a helper that wraps a JSON string as an OkHttp
 * request body.
 */
package com.talriza.chat.base.viewmodel;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talriza.chat.base.app.BaseApplication;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BaseViewModel extends ViewModel {
    //记录Retry信息
    protected MutableLiveData<LoopRetryBean> loopRetryLiveData = new MutableLiveData<>();

    /**
     * 在主线程上直接设置值，在其他线程上投递到主线程；值为空时不做处理
     */
    protected <T> void setValues(T bean, MutableLiveData<T> data) {
        if (bean != null) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                data.setValue(bean);
            } else {
                data.postValue(bean);
            }
        }
    }

    protected Context getContext() {
        return BaseApplication.getInstance().getApplicationContext();
    }

    /**
     * Returned as LiveData so observers cannot set values; only subclasses write through the
     * mutable field.
     */
    public LiveData<LoopRetryBean> loopRetryLiveData() {
        return loopRetryLiveData;
    }

    public RequestBody createRequestBody(String jsonString) {
        // Uses the OkHttp 3 create(MediaType, String) overload, which encodes the string with the
        // charset named in the media type.
        return RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), jsonString
        );
    }
}
