/*
 * Holds the LiveData channels that the feed screen observes and gives the subclass no-op hooks,
 * two abstract load methods, and helpers that post state signals. The mutable holders are
 * protected so only the subclass writes them, while the getters hand the UI read-only LiveData.
 * Each state helper posts the constant 1 as a bare signal, so observers react to the event rather
 * than to a value.
 */
package com.talriza.chat.recommend.popular.viewmodel2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.viewmodel.BaseViewModel;

import java.util.List;

public abstract class PopularViewModelBase extends BaseViewModel {

    /**
     * Replaced whole on each refresh or exposure update; appended batches go to moreVideos
     * instead.
     */
    protected MutableLiveData<List<AfVideoInfo>> videoList = new MutableLiveData<>();
    protected MutableLiveData<Integer> refreshCount = new MutableLiveData<>();
    protected MutableLiveData<Object> emptyState = new MutableLiveData<>();
    protected MutableLiveData<Object> errorState = new MutableLiveData<>();
    protected MutableLiveData<Object> loadingState = new MutableLiveData<>();
    /**
     * Receives only the new items of an appended batch, never the full list.
     */
    protected MutableLiveData<List<AfVideoInfo>> moreVideos = new MutableLiveData<>();
    protected MutableLiveData<AfVideoInfo> singleVideo = new MutableLiveData<>();
    protected MutableLiveData<Object> messageEvent = new MutableLiveData<>();
    /**
     * Receives true when an append starts and false when any load ends.
     */
    protected MutableLiveData<Boolean> loadingMoreState = new MutableLiveData<>();
    protected MutableLiveData<Integer> position = new MutableLiveData<>();

    /**
     * No-op by default; subclasses that use a presenter create it here.
     */
    public void initPresenter(Fragment fragment) {
    }

    public void handleLaunchBundle(String data, Bundle extras) {

    }

    public abstract void loadFirstPage();

    public abstract void loadNextPage();

    /**
     * No-op by default. In the subclass it appends videos from an index onward on a background
     * thread.
     */
    public void loadMoreVideos(List<AfVideoInfo> datas, int startIndex) {
    }

    public LiveData<Integer> getPositionLiveData() {
        return position;
    }

    public LiveData<Boolean> getLoadingMoreStateLiveData() {
        return loadingMoreState;
    }

    public LiveData<List<AfVideoInfo>> getMoreVideosLiveData() {
        return moreVideos;
    }

    public LiveData<List<AfVideoInfo>> getVideoListLiveData() {
        return videoList;
    }

    public LiveData<Integer> getRefreshCountLiveData() {
        return refreshCount;
    }

    public LiveData<Object> getEmptyStateLiveData() {
        return emptyState;
    }

    public LiveData<Object> getErrorStateLiveData() {
        return errorState;
    }

    public LiveData<Object> getLoadingStateLiveData() {
        return loadingState;
    }

    public LiveData<Object> getMessageLiveData() {
        return messageEvent;
    }

    public LiveData<AfVideoInfo> getSingleVideoLiveData() {
        return singleVideo;
    }

    protected void showEmptyState() {
        setValues(1, emptyState);
    }

    protected void showErrorState() {
        setValues(1, errorState);
    }

    protected void showLoadingState() {
        setValues(1, loadingState);
    }

    protected void showMessage(Object resourceOrString) {
        setValues(resourceOrString, messageEvent);
    }


    /**
     * Posts to errorState first and then replaces videoList with the given list.
     */
    public void showVideos(List<AfVideoInfo> datas) {
        showErrorState();
        setValues(datas, videoList);
    }

    /**
     * find a video info' index in the list, also set the exposure_tag
     * @param videoInfo current video
     * @param list current data list
     * @param exposureTag current exposure tag
     * @return if found the video info, return index
     */
    public int indexOfVideo(AfVideoInfo videoInfo, List<AfVideoInfo> list, String exposureTag) {
        int index = -1;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Entries for which isShowNetData is true are skipped and never matched, even when
                // their vid is equal.
                if (list.get(i).isShowNetData()) {
                    continue;
                }
                // Stops at the first equal vid, so a duplicate later in the list keeps its
                // exposure tag. A null list or no match returns -1.
                if (list.get(i).vid.equals(videoInfo.vid)) {
                    index = i;
                    list.get(i).exposure_tag = exposureTag;
                    break;
                }
            }
        }
        return index;
    }
}
