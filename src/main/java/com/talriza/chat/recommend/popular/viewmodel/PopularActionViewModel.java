/*
 * Packs a list-row action into a new PopularItem and publishes it through setValues on one of two
 * LiveData channels. Video actions carry the video, position and tab. Intent actions carry an
 * Intent, position and a screen point. Observers cast payload according to the channel they watch.
 */
package com.talriza.chat.recommend.popular.viewmodel;

import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;

public class PopularActionViewModel extends BaseViewModel {
    private MutableLiveData<PopularItem> videoResult = new MutableLiveData<>();
    private MutableLiveData<PopularItem> intentResult = new MutableLiveData<>();

    public LiveData<PopularItem> getVideoResult() {
        return videoResult;
    }

    public LiveData<PopularItem> getIntentResult() {
        return intentResult;
    }

    public void postVideoAction(AfVideoInfo video, int position, int tab) {
        PopularItem popularItem = new PopularItem();
        popularItem.position = position;
        popularItem.payload = video;
        popularItem.tabIndex = tab;
        setValues(popularItem, videoResult);
    }

    /**
     * Each post method fills only its own fields, so intent items keep tabIndex at 0 and video
     * items keep pageX and pageY at 0.
     */
    public void postIntentAction(int x, int y, Intent intent, int position) {
        PopularItem popularItem = new PopularItem();
        popularItem.position = position;
        popularItem.payload = intent;
        popularItem.pageX = x;
        popularItem.pageY = y;
        setValues(popularItem, intentResult);
    }
}
