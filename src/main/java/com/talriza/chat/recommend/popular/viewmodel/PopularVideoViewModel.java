/*
 * Backs a video page by turning user actions into work and the results into LiveData values.
 * Likes, unlikes, follows, pins and detail loads go to the inherited presenter. Profiles and user
 * info come from services looked up through ARouter, and local like records and media checks run
 * on background executors or Rx schedulers. Every answer comes back as a value on one of the
 * MutableLiveData fields, mostly through the overridden presenter callbacks. When no user info is
 * stored, like state is also read from and written to the local VideoLikeManager store.
 */
package com.talriza.chat.recommend.popular.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.recommend.manager.IProfileInfoService;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.me.bean.MvDetailInfo;
import com.lannetro.net.ApiCallback;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.recommend.popular.viewmodel2.ActionResult;
import com.talriza.chat.recommend.popular.viewmodel2.UpdateEvent;
import com.talriza.chat.room.video.VideoLikeManager;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PopularVideoViewModel extends PopularBaseViewModel {
    private MutableLiveData<Boolean> loadingState = new MutableLiveData<Boolean>();
    private MutableLiveData<Boolean> favoriteState = new MutableLiveData<Boolean>();
    private MutableLiveData<AfVideoInfo> videoInfo = new MutableLiveData<AfVideoInfo>();
    private MutableLiveData<String> message = new MutableLiveData<String>();
    /**
     * likeResult and followResult both carry UpdateEvents whose type tells the payload: 10 holds a
     * like count, 12 holds an id string, and 11 has no value.
     */
    private MutableLiveData<UpdateEvent> likeResult = new MutableLiveData<UpdateEvent>();
    private MutableLiveData<UpdateEvent> followResult = new MutableLiveData<UpdateEvent>();
    private MutableLiveData<ActionResult> actionResult = new MutableLiveData<ActionResult>();
    private MutableLiveData<BaseResponse<Object>> responseResult = new MutableLiveData<>();
    private MutableLiveData<Boolean> checkResult = new MutableLiveData<>();
    private MutableLiveData<MvDetailInfo> mvDetail = new MutableLiveData<>();
    private MutableLiveData<AfDuetInfo> deleteResult = new MutableLiveData<>();
    private MutableLiveData<Integer> count = new MutableLiveData<>();
    private final MutableLiveData<Integer> pinResult = new MutableLiveData<>();
    /**
     * Row index stamped onto every ActionResult that onFailureWithCode builds; only setPosition
     * changes it, so it must be set before the action whose failure should point at that row.
     */
    private int position;


    public MutableLiveData<Boolean> getFavoriteState() {
        return favoriteState;
    }

    public MutableLiveData<AfVideoInfo> getVideoInfo() {
        return videoInfo;
    }

    public MutableLiveData<MvDetailInfo> getMvDetail() {
        return mvDetail;
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    public MutableLiveData<UpdateEvent> getLikeResult() {
        return likeResult;
    }

    public MutableLiveData<UpdateEvent> getFollowResult() {
        return followResult;
    }

    public MutableLiveData<ActionResult> getActionResult() {
        return actionResult;
    }

    public MutableLiveData<Integer> getCount() {
        return count;
    }

    public LiveData<BaseResponse<Object>> getResponse() {
        return responseResult;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public LiveData<Integer> getPinResult() {
        return pinResult;
    }

    /**
     * Pins (1) or unpins (0) the video on the user's profile; the answer arrives in onPinChanged.
     */
    public void pinVideo(String vid, int pinFlag) {
        // With no presenter the request is dropped and pinResult never changes.
        if (presenter != null) {
            presenter.switchVideoPin(vid, pinFlag);
        }
    }

    @Override
    public void onPinChanged(int pin) {
        setValues(pin, pinResult);
    }

    public LiveData<Boolean> getCheckResult() {
        return checkResult;
    }


    /**
     * With stored user info the presenter is asked, and its answer reaches favoriteState through
     * onLikeStatus; otherwise the local VideoLikeManager record is read on the network executor
     * and written to the same favoriteState.
     */
    public void onVideoClicked(AfVideoInfo info) {
        if (UserPreferences.getInstance().hasUserInfo()) {
            if (presenter != null) {
                presenter.checkLiked(info.vid);
            }
        } else {
            checkVideoAsync(info);
        }
    }

    private void checkVideoAsync(AfVideoInfo info) {
        ExecutorManager.getInstance().getNetworkExecutor().submit(() -> queryVideoStatus(info));
    }

    private void queryVideoStatus(AfVideoInfo info) {
        setValues(VideoLikeManager.getInstance().isLiked(info, ""), this.favoriteState);
    }

    /**
     * The local store writes are submitted to the network executor, so the calling thread never
     * waits on VideoLikeManager.
     */
    private void scheduleSave(AfVideoInfo info) {
        ExecutorManager.getInstance().getNetworkExecutor().submit(() -> saveVideo(info));
    }


    private static void saveVideo(AfVideoInfo videoInfo) {
        VideoLikeManager.getInstance().like(videoInfo, "");
    }

    private void scheduleDelete(AfVideoInfo info) {
        ExecutorManager.getInstance().getNetworkExecutor().submit(() -> deleteVideo(info));
    }

    private static void deleteVideo(AfVideoInfo videoInfo) {
        VideoLikeManager.getInstance().unlike(videoInfo, "");
    }

    public void onFollowRequested(String vuid) {
        if (presenter != null) {
            presenter.follow(vuid);
        }
    }

    /**
     * First publishes the count currently held in info as a type-10 event on likeResult. It then
     * asks the presenter to like the video or, when offline, publishes an ActionResult with code
     * -99, status -1 and the given position. If the presenter is null, no request is sent.
     */
    public void likeVideo(AfVideoInfo info, int position) {
        UpdateEvent updateEvent = new UpdateEvent();
        updateEvent.value = info.likecount + "";
        updateEvent.type = 10;
        setValues(updateEvent, likeResult);
        if (CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
            if (presenter != null) {
                presenter.like(info.vid);
            }
        } else {
            ActionResult c = new ActionResult();
            c.code = -99;
            c.message = VshowApplication.getInstance().getNetworkUnavailableMessage();
            c.status = -1;
            c.position = position;
            setValues(c, actionResult);
        }
        // This check does not depend on the network branch, so a device without user info keeps a
        // local like record whether or not the request went out.
        if (!UserPreferences.getInstance().hasUserInfo()) {
            scheduleSave(info);
        }
    }

    /**
     * Mirrors likeVideo, but reports the count on followResult and removes the local record; a
     * null info returns before anything is published.
     */
    public void unlikeVideo(AfVideoInfo info, int position) {
        if (info == null) {
            return;
        }
        UpdateEvent updateEvent = new UpdateEvent();
        updateEvent.value = info.likecount+"";
        updateEvent.type = 10;
        setValues(updateEvent, followResult);
        if (CommonUtils.isNetworkAvailable(VshowApplication.getInstance())) {
            if (presenter != null) {
                presenter.unlike(info.vid);
            }
        } else {
            ActionResult c = new ActionResult();
            c.code = -99;
            c.message = VshowApplication.getInstance().getNetworkUnavailableMessage();
            c.status = -1;
            c.position = position;
            setValues(c, actionResult);
        }
        if (!UserPreferences.getInstance().hasUserInfo()) {
            scheduleDelete(info);
        }
    }

    public void openProfile(AfVideoInfo info, int position) {
        // The profile cache is checked first. A hit publishes straight to videoInfo with no
        // network call. A miss calls fetchProfile only when online, and with no cache and no
        // network nothing is published.
        IProfileInfoService infoService = (IProfileInfoService) ARouter.getInstance().build("/recommend/profileinfo_manager").navigation();
        AfVideoInfo cachedProfile = infoService.getProfileDetail(info.vid);
        if (cachedProfile != null) {
            onVideoDetail(cachedProfile);
        } else if (NetworkUtils.isNetworkAvailable(VshowApplication.getInstance())) {
            fetchProfile(info.vid);
        }
    }

    private void fetchProfile(String vid) {
        IMainCommonService iMainCommonService =
                (IMainCommonService) ARouter.getInstance().build("/main/common_service")
                        .navigation();
        // The request runs on the io scheduler and its callbacks arrive on the main thread. Data
        // is converted to AfVideoInfo, published, and written back to the profile cache, so the
        // next openProfile for this vid is answered locally. A response with null data publishes
        // nothing.
        iMainCommonService.fetchProfile(vid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiCallback<ProfileInfo>() {
            @Override
            protected void onSuccess(BaseResponse<ProfileInfo> result) {
                if (result.getData() != null) {
                    AfVideoInfo info = AfVideoInfo.getAfVideoInfo(result.getData());
                    onVideoDetail(info);
                    IProfileInfoService infoService = (IProfileInfoService) ARouter.getInstance().build("/recommend/profileinfo_manager").navigation();
                    infoService.updateProfileInfo(info);
                }
            }

            @Override
            protected void onFail(BaseResponse<ProfileInfo> result) {
                // Failure becomes an ActionResult with status 11 and the stored position; after
                // setPosition(3), a failure with code 500 yields code 500, status 11, position 3.
                onFailureWithCode(result.getCode(), result.getMsg(), 11);
            }
        });
    }

    public void fetchUserStatus(String uid) {
        IMainCommonService commonService = (IMainCommonService) ARouter.getInstance().build("/main/common_service").navigation();
        // Success and failure both land in responseResult unchanged, so observers must inspect the
        // response itself to tell them apart.
        commonService.fetchUserInfo(uid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiCallback<Object>() {
            @Override
            protected void onSuccess(BaseResponse<Object> result) {
                setValues(result, responseResult);
            }

            @Override
            protected void onFail(BaseResponse<Object> result) {
                setValues(result, responseResult);
            }
        });
    }


    public void refreshData() {
        if (presenter != null) {
            presenter.fetchShareUrl();
        }
    }

    public void notifyItemUpdated(String vid, int position) {
        if (presenter != null) {
            presenter.loadVideoDetail(vid, position);
        }
    }

    @Override
    public void onFollowingStatus(boolean b) {
        setValues(b, loadingState);
    }

    @Override
    public void onLikeStatus(boolean liked) {
        setValues(liked, favoriteState);
    }

    @Override
    public void onVideoDetail(AfVideoInfo videoInfo) {
        setValues(videoInfo, this.videoInfo);
    }

    @Override
    public void onMvDetail(MvDetailInfo detailInfo) {
        setValues(detailInfo, mvDetail);
    }

    @Override
    public void onFollowed(String message) {
        setValues(message, this.message);
    }

    @Override
    public void setCount(int count) {
        setValues(count, this.count);
    }

    /**
     * Video-like and comment-like changes both send type 12 with the id as value; they differ only
     * in target, likeResult versus followResult.
     */
    @Override
    public void onVideoLikeChanged(String vuid) {
        UpdateEvent updateEvent = new UpdateEvent();
        updateEvent.value = vuid;
        updateEvent.type = 12;
        setValues(updateEvent, likeResult);
    }

    @Override
    public void onCommentLikeChanged(String vuid) {
        UpdateEvent updateEvent = new UpdateEvent();
        updateEvent.value = vuid;
        updateEvent.type = 12;
        setValues(updateEvent, followResult);
    }

    @Override
    public void onDeleted(String vid) {

    }

    /**
     * onEnabled and onDisabled publish type-11 events with no value, split the same way between
     * likeResult and followResult.
     */
    @Override
    public void onEnabled() {
        UpdateEvent updateEvent = new UpdateEvent();
        updateEvent.type = 11;
        setValues(updateEvent, likeResult);
    }

    @Override
    public void onDisabled() {
        UpdateEvent updateEvent = new UpdateEvent();
        updateEvent.type = 11;
        setValues(updateEvent, followResult);
    }

    @Override
    public void onFailureWithCode(int code, String message, int type) {
        ActionResult result = new ActionResult();
        result.code = code;
        result.message = message;
        result.status = type;
        result.position = position;
        setValues(result, actionResult);
    }

    public void checkInputAsync(String path) {
        // The path is both the Single's item and the captured argument, so checkPermission
        // receives it twice. The copy runs on the io scheduler and the Boolean is delivered on the
        // main thread, where setValue may be called. The raw SingleObserver is why onSuccess
        // casts.
        Single.just(path).map(s -> checkPermission(path, s)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(Object checked) {
                handleResult((Boolean) checked);
            }

            public void handleResult(Boolean checked) {
                checkResult.setValue(checked);
            }

            @Override
            public void onError(Throwable e) {
                // An exception thrown during the copy is reported as false, the same as a copy
                // that returned false.
                checkResult.setValue(false);
            }
        });
    }

    /**
     * Returns whatever FileUtils2.copyMediaIfAbsent gives for the view model's context and url; a
     * thrown exception ends in the observer's onError.
     */
    private Boolean checkPermission(String url, String path) throws Exception {
        return FileUtils2.copyMediaIfAbsent(getContext(), url, 2);
    }
}
