/*
 * Base for application-aware ViewModels. It gives subclasses a LiveData for retry info, the
 * application Context from BaseApplication, and setValues, which picks setValue or postValue based
 * on the calling thread.
 */
package com.talriza.chat.base.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.app.BaseApplication;

public abstract class BaseAndroidViewModel extends AndroidViewModel {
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
                // postValue delivers later on the main thread; if several posts happen before
                // then, only the last value is delivered.
                data.postValue(bean);
            }
        }
    }

    protected Context getContext() {
        return BaseApplication.getInstance().getApplicationContext();
    }

    public BaseAndroidViewModel(Application application) {
        super(application);
    }
}
