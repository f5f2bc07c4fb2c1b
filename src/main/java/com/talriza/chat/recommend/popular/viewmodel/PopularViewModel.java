/*
 * Publishes feed rows for a popular-videos screen as PopularItems on per-feed LiveData. Hot and
 * latest rows wrap a video with its row index, and hot rows also carry the hashtag id and caption
 * in title and subtitle. handleError acts only for group 22. It either asks the inherited
 * loopRetryLiveData to retry that row or posts the error item on followVideos.
 */
package com.talriza.chat.recommend.popular.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.recommend.popular.viewmodel2.PopularItem;
import com.talriza.chat.util2.CommonUtils;

public class PopularViewModel extends BaseViewModel {
    private MutableLiveData<PopularItem> hotVideos;
    private MutableLiveData<PopularItem> latestVideos;
    private MutableLiveData<PopularItem> followVideos;
    private MutableLiveData<PopularItem> recommendVideos;
    private MutableLiveData<PopularItem> errorState;

    public PopularViewModel(){
        hotVideos = new MutableLiveData<>();
        latestVideos = new MutableLiveData<>();
        followVideos = new MutableLiveData<>();
        recommendVideos = new MutableLiveData<>();
        errorState = new MutableLiveData<>();
    }

    public LiveData<PopularItem> getRecommendVideos() {
        return recommendVideos;
    }

    public LiveData<PopularItem> getFollowVideos() {
        return followVideos;
    }

    public LiveData<PopularItem> getLatestVideos() {
        return latestVideos;
    }

    public LiveData<PopularItem> getHotVideos() {
        return hotVideos;
    }

    public LiveData<PopularItem> getErrorState() {
        return errorState;
    }

    /**
     * title gets the hashtag id and subtitle gets the hashtag caption.
     */
    public void updateHotVideo(AfVideoInfo videos, int row, String hashtagId, String hashtagCaption) {
        PopularItem item = new PopularItem();
        item.position = row;
        item.payload = videos;
        item.title = hashtagId;
        item.subtitle = hashtagCaption;
        setValues(item, hotVideos);
    }

    public void updateLatestVideo(AfVideoInfo videos, int row) {
        PopularItem item = new PopularItem();
        item.position = row;
        item.payload = videos;
        setValues(item, latestVideos);
    }

    public void handleError(int group, int code, String message, int row) {
        PopularItem item = new PopularItem();
        item.position = row;
        // The error item carries the message as payload and the code as type, for observers of
        // followVideos.
        item.payload = message;
        item.type = code;
        // Errors from any other group are dropped without posting anything.
        if (group == 22){
            // Retry is chosen only when CommonUtils.isErrorCode accepts the code and the network
            // is available. Otherwise the error item goes to followVideos.
            if (CommonUtils.isErrorCode(code) && DeviceUtils.isNetworkAvailable()){
                setValues(new LoopRetryBean(row), loopRetryLiveData);
            } else {
                setValues(item, followVideos);
            }
        }
    }
}
