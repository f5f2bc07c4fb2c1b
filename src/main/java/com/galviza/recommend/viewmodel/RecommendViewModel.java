/*
 * Loads the recommend feed, the tab list and single profiles for the UI, and exposes each result
 * through LiveData. getRecommendList and getTabs send JSON requests through IRecommendApi and pass
 * every response, success or failure, to BaseViewModel.setValues with the matching LiveData.
 * getCreationInfo fetches a profile through a service found via ARouter and passes it to
 * clickProfileInfo, which may swap the video URL before publishing the profile to profileInfoLD.
 * Only one recommend list request is kept in flight: its Disposable is stored and cancelled when
 * the next request starts.
 */
package com.galviza.recommend.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.galviza.recommend.api.IRecommendApi;
import com.galviza.recommend.bean.TabBean;
import com.galviza.recommend.observer.RecommendObserver;
import com.galviza.recommend.service.RecommendRetrofitService;
import com.lannetro.common.create.mv.model.MvDraftInfo;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.net.ApiCallback;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.viewmodel.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

import okhttp3.RequestBody;

@Metadata
public final class RecommendViewModel extends BaseViewModel {

    private final MutableLiveData<BaseResponse<List<ProfileInfo>>> recommendResponseLD = new MutableLiveData();
    private final MutableLiveData<BaseResponse<List<TabBean>>> tabsResponseLD = new MutableLiveData();

    private final MutableLiveData<ProfileInfo> profileInfoLD = new MutableLiveData();

    /**
     * Set from onSubscribe of the latest recommend list request; getRecommendList disposes it
     * first, so a slow earlier page cannot overwrite a newer result.
     */
    private Disposable recommendListDispose;

    private final IRecommendApi service = RecommendRetrofitService.Companion.getInstance().createService(IRecommendApi.class);

    public final MutableLiveData<ProfileInfo> getProfileInfoLD() {
        return profileInfoLD;
    }

    public final IRecommendApi getService() {
        return this.service;
    }

    public final LiveData<BaseResponse<List<ProfileInfo>>> getRecommendResponse() {
        return this.recommendResponseLD;
    }

    public final LiveData<BaseResponse<List<TabBean>>> getTabsResponse() {
        return this.tabsResponseLD;
    }

    public final void getRecommendList(final int page, final int tabId) {
        Disposable disposable = this.recommendListDispose;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("page", (Number) page);
        jsonObject.addProperty("tab_id", (Number) tabId);
        // A fixed value sent with every recommend list request.
        jsonObject.addProperty("sink", (Number) 2);
        RequestBody body = createRequestBody(jsonObject.toString());
        // Results are observed on an io thread rather than the main thread used by getTabs, so
        // setValues is reached off the main thread. RecommendObserver also logs the request time
        // when the request completes.
        this.service.getRecommendList(body).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new RecommendObserver() {
            @Override
            protected void onSuccess(BaseResponse data) {
                List<ProfileInfo> data2 = (List<ProfileInfo>) data.getData();
                if (data2 != null) {
                    for (ProfileInfo profileInfo : data2) {
                        // Each item is stamped with the tab it was requested for, on failure as on
                        // success, so published items carry that tab id.
                        profileInfo.setLogTabId(tabId);
                    }
                }
                RecommendViewModel.this.setValues(data, RecommendViewModel.this.recommendResponseLD);
            }

            @Override
            protected void onFail(BaseResponse data) {
                List<ProfileInfo> data2 = (List<ProfileInfo>) data.getData();
                if (data2 != null) {
                    for (ProfileInfo profileInfo : data2) {
                        profileInfo.setLogTabId(tabId);
                    }
                }
                RecommendViewModel.this.setValues(data, RecommendViewModel.this.recommendResponseLD);
            }

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkNotNullParameter(d, "d");
                super.onSubscribe(d);
                // Stored after super.onSubscribe so the next getRecommendList call can cancel this
                // request.
                RecommendViewModel.this.recommendListDispose = d;
            }
        });
    }

    public final void getTabs() {
        // Sends an empty JSON object and delivers the result on the main thread; unlike
        // getRecommendList, earlier tab requests are not cancelled.
        this.service.getTabs(new JsonObject()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiCallback() {
            @Override
            protected void onSuccess(BaseResponse data) {
                RecommendViewModel.this.setValues(data, RecommendViewModel.this.tabsResponseLD);
            }

            @Override
            protected void onFail(BaseResponse data) {
                RecommendViewModel.this.setValues(data, RecommendViewModel.this.tabsResponseLD);
            }
        });
    }

    public final void getCreationInfo(final String creationId, final MvDraftInfo mvData) {
        Object navigation = ARouter.getInstance().build("/main/common_service").navigation();
        // If the ARouter path yields nothing or an object of another type, no request is made and
        // profileInfoLD is left unchanged.
        if (navigation instanceof IMainCommonService) {
            ((IMainCommonService) navigation).fetchProfile(creationId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiCallback<ProfileInfo>() {
                @Override
                protected void onSuccess(BaseResponse<ProfileInfo> data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    ProfileInfo profileInfo = data.getData();
                    // A successful response with no profile publishes nothing, whereas onFail
                    // publishes null.
                    if (profileInfo != null) {
                        clickProfileInfo(profileInfo, mvData);
                    }
                }

                @Override
                protected void onFail(BaseResponse<ProfileInfo> data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // Null is published so that observers of profileInfoLD are notified of the
                    // failure.
                    profileInfoLD.setValue(null);
                }
            });
        }
    }

    public final void clickProfileInfo(ProfileInfo profileInfo, MvDraftInfo mvPostHistory) {
        Intrinsics.checkNotNullParameter(profileInfo, "profileInfo");
        // a remote video url is replaced by the url from the post history (an MV post's; an uploaded video has none)
        if (mvPostHistory != null && profileInfo.getCreationStatus() == 1) {
            // Reached only when a post history is present and the status is 1. For example, with
            // type 2 and a video URL starting with "http", the URL becomes the history's URL;
            // otherwise the profile is published untouched.
            if (profileInfo.getCreationType() == 2) {
                ProfileInfo.VideoProfile video2 = profileInfo.getVideo();
                String url = video2 != null ? video2.getUrl() : null;
                if (url != null && StringsKt.startsWith(url, "http", false)) {
                    ProfileInfo.VideoProfile video3 = profileInfo.getVideo();
                    if (video3 != null) {
                        video3.setUrl(mvPostHistory.getUrl());
                    }
                }
            }
        }
        // Runs in every case and publishes with setValue, so this method must be called on the
        // main thread.
        this.profileInfoLD.setValue(profileInfo);
    }
}
