/*
 * Carries UI requests from the album fragment to anything observing this ViewModel. requestClose
 * publishes true, and selectVideo publishes a chosen MediaInfo while ignoring null. Both use
 * setValue, so they must be called on the main thread.
 */
package com.talriza.chat.system.player;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.beans.MediaInfo;

public class VideoPlayerViewModel extends ViewModel {

    private MutableLiveData<Boolean> closeRequest = new MutableLiveData<>();
    private MutableLiveData<MediaInfo> selectedVideo = new MutableLiveData<>();

    public LiveData<Boolean> getCloseRequest() {
        return closeRequest;
    }

    public LiveData<MediaInfo> getSelectedVideo() {
        return selectedVideo;
    }

    public void requestClose() {
        closeRequest.setValue(true);
    }

    public void selectVideo(MediaInfo info) {
        if (info != null) {
            selectedVideo.setValue(info);
        }
    }
}
