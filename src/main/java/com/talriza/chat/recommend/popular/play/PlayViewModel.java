/*
 * Supplies the player screen with the video to play and with quality state held by the
 * QualityManagerImpl singleton. loadVideo takes three inputs: whether quality switching is
 * enabled, the pre-play quality and the current quality state. From these it publishes the video
 * as received, publishes a copy resolved for the selected quality, or only asks the manager to
 * apply the selected quality. fillLogInfo fills log fields on the video, running on a cached
 * background executor.
 */
package com.talriza.chat.recommend.popular.play;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.expose.recommend.bean.QualityChangeResult;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;

import java.util.List;

public class PlayViewModel extends BaseViewModel {

    private static final String TAG = "b";

    private MutableLiveData<AfVideoInfo> videoInfoLiveData;
    /**
     * These two LiveData objects come from QualityManagerImpl rather than being created here; only
     * videoInfoLiveData is written by this class.
     */
    private LiveData<QualityChangeResult> qualityInfoLiveData;
    private LiveData<Quality> selectedQualityLiveData;

    public LiveData<QualityChangeResult> getQualityInfoLiveData()  {
        return qualityInfoLiveData;
    }

    public LiveData<AfVideoInfo> getVideoInfoLiveData() {
        return videoInfoLiveData;
    }

    public LiveData<Quality> getSelectedQualityLiveData() {
        return selectedQualityLiveData;
    }

    public PlayViewModel() {
        videoInfoLiveData = new MutableLiveData<>();
        qualityInfoLiveData = QualityManagerImpl.getInstance().getQualityStateLive();
        selectedQualityLiveData = QualityManagerImpl.getInstance().getSwitchQualityLive();
    }

    public void selectQuality(Quality quality) {
        QualityManagerImpl.getInstance().selectQuality(quality);
    }

    /**
     * Passes the quality to saveCurrentQuality on the manager; selectQuality is not called.
     */
    public void deselectQuality(Quality quality) {
        QualityManagerImpl.getInstance().saveCurrentQuality(quality);
    }

    public void loadVideo(AfVideoInfo videoInfo) {
        // When isQualityEnabled() is false, quality handling is skipped and the video is published as received.
        if (QualityManagerImpl.getInstance().isQualityEnabled()) {
            Quality selectedQuality = QualityManagerImpl.getInstance().getPrePlayQuality();
            QualityChangeResult qualityChangeResult =
                    getQualityInfoLiveData().getValue();
            if (selectedQuality == null) {
                //未被手动点击选择
                submitLogInfo(videoInfo, null);
                videoInfoLiveData.setValue(videoInfo);
            } else if (qualityChangeResult != null && qualityChangeResult.getQuality() != null) {
                // Matching definition types mean the quality state already holds the selected
                // type, so switchQuality resolves the URL and publishes now.
                if (qualityChangeResult.getQuality().getDefinitionType() == selectedQuality.getDefinitionType()) {
                    switchQuality(selectedQuality, videoInfo);
                } else {
                    //切换到选中的清晰度
                    selectedQuality.setLogSwitchType(2);
                    // This branch does not set videoInfoLiveData; the manager receives the
                    // selection tagged with switch type 2, this video's id and a buffer time of 0.
                    selectedQuality.setLogVideoId(videoInfo.vid);
                    selectedQuality.setLogBufferTime(0);
                    QualityManagerImpl.getInstance().applyPreloadQuality(selectedQuality);
                }
            } else {
                // Reached when a quality was picked but no quality state with a quality exists
                // yet; the video is published unchanged and logged without a quality.
                submitLogInfo(videoInfo, null);
                videoInfoLiveData.setValue(videoInfo);
            }
        } else {
            videoInfoLiveData.setValue(videoInfo);
        }
    }

    /**
     * Returns at once on a null video; otherwise the log fields are written later on a pooled
     * thread, so they may not be set yet when the video is published right after.
     */
    private void submitLogInfo(final AfVideoInfo videoInfo, final Quality quality) {
        if (videoInfo == null) return;
        ExecutorManager.getInstance().getCachedExecutor().submit(() -> buildLogInfo(videoInfo, quality));
    }

    private void buildLogInfo(AfVideoInfo videoInfo, Quality quality) {
        fillLogInfo(videoInfo, quality);
    }

    /**
     * defType starts as the video's default type and is replaced by the type of the URL list entry
     * whose URL equals the current URL. Example: the current URL matches an entry of type 3 and
     * the quality list holds a type-3 quality, so defTitle becomes that quality's log title. With
     * no match it stays "none".
     */
    private void fillLogInfo(AfVideoInfo videoInfo, Quality quality) {
        if (videoInfo == null) return;
        String defTitle = "none";
        int defType = videoInfo.getDefaultType();
        List<AfVideoInfo.VideoUrlList> urlList = videoInfo.getVideoUrlList();
        if (urlList != null) {
            for (AfVideoInfo.VideoUrlList url : urlList) {
                if (TextUtils.equals(url.getUrl(), videoInfo.getUrl())) {
                    defType = url.getType();
                    break;
                }
            }
        }
        if (defType != -1) {
            List<Quality> qualities = QualityManagerImpl.getInstance().getQualityList();
            if (qualities != null) {
                for (Quality candidate : qualities) {
                    if (defType == candidate.getDefinitionType()) {
                        defTitle = candidate.getTitleForLog();
                        break;
                    }
                }
            }
        }
        // A current definition type of -1 sets logPageDuration to 1; any other type sets 0.
        boolean isCache = QualityManagerImpl.getInstance().getCurrentQuality().getDefinitionType() == -1;
        if (isCache) {
            videoInfo.logPageDuration = 1;
        } else {
            videoInfo.logPageDuration = 0;
        }
        // The format is current-chosen-default, where chosen falls back to defTitle when no
        // quality is given: with current title A, no quality and defTitle B the result is A-B-B.
        videoInfo.logData = QualityManagerImpl.getInstance().getCurrentQuality().getTitleForLog() + "-" + (quality == null ? defTitle : quality.getTitleForLog()) + "-" + defTitle;
    }

    /**
     * The log is built from the original videoInfo plus the quality, while observers receive the
     * object returned by resolveVideoUrl.
     */
    public void switchQuality(Quality quality, AfVideoInfo videoInfo) {
        AfVideoInfo _videoInfo = QualityManagerImpl.getInstance().resolveVideoUrl(videoInfo, quality);
        submitLogInfo(videoInfo, quality);
        videoInfoLiveData.setValue(_videoInfo);
    }

    /**
     * Only resets the manager's play count.
     */
    public void releaseQuality() {
        QualityManagerImpl.getInstance().resetPlayCount();
    }
}
