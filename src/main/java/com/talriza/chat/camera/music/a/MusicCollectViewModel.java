/*
 * Sends a request to mark or unmark a music item as collected and publishes the parsed server
 * reply as LiveData. The API client is created lazily on the first request. The reply arrives in a
 * callback, is parsed from JSON into a Result, and is posted to observers.
 */
package com.talriza.chat.camera.music.a;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.util.JsonUtils;
import com.talriza.chat.base.viewmodel.BaseAndroidViewModel;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.common.base.Result;
import com.talriza.chat.net.UseOkHttp;

import java.lang.reflect.Type;

public class MusicCollectViewModel extends BaseAndroidViewModel {

    private UseOkHttp api;

    protected androidx.lifecycle.MutableLiveData<LoopRetryBean> collectState = new androidx.lifecycle.MutableLiveData<>();

    private MutableLiveData<Result> collectResult;

    public MusicCollectViewModel(Application application) {
        super(application);
    }

    /**
     * This also creates the LiveData that onCollectResult posts to, so it must be called before a
     * collect reply arrives.
     */
    public LiveData<Result> getCollectResult() {
        if (collectResult == null) {
            collectResult = new MutableLiveData<>();
        }
        return collectResult;
    }

    public void collectMusic(String musicId, int collect) {
        if (api == null) {
            api = new UseOkHttp();
        }
        api.addMusicCollect(musicId, collect,
                (requestId, code, msg, data, tag) -> onCollectResult(requestId, code, msg, (String) data, tag));
    }


    private void onCollectResult(int requestId, int code, String msg, String data, Object tag) {
        // If parsing yields null, a blank Result carrying the callback's code is posted instead,
        // so observers always receive a value.
        Result result = (Result) JsonUtils.fromJson(data, (Type) Result.class);
        if (result == null) {
            result = new Result();
            result.code = code;
        }
        // postValue can be called from any thread, so the callback's thread does not matter.
        collectResult.postValue(result);
    }
}
