/*
 * Bridges the data layer and a PopularView. Results from the PopularDataFetcher callback and from
 * the routed profile-info service reach the view only while it is attached, so responses arriving
 * after detaching are dropped. refreshVideos and loadMoreVideos share one flow: look up the
 * service by route, run the request on the io scheduler, and deliver success or failure on the
 * main thread.
 */
package com.talriza.chat.recommend.popular.protocol.impl;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galviza.recommend.bean.RequestBean;
import com.galviza.recommend.manager.IProfileInfoService;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.net.ApiCallback;
import com.lannetro.net.BaseResponse;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.recommend.popular.protocol.PopularContract;
import com.talriza.chat.recommend.popular.protocol.PopularView;
import com.talriza.chat.ui.activity.home.feed.FeedEntity;

import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PopularPresenter extends BasePresenter<PopularView> {

    /**
     * The fetcher is created with the presenter and holds this anonymous callback, which checks
     * isViewAttached again on each result.
     */
    private PopularContract contract = new PopularDataFetcher(new PopularContract.PopularCallback() {
        @Override
        public void onVideosLoaded(List<FeedEntity.FeedMarker> videos, Object object) {
            if (isViewAttached()){
                getView().onVideosLoaded(videos, object);
            }
        }

        @Override
        public void onLikesLoaded(List<String> likes) {
            if (isViewAttached()){
                getView().onLikesLoaded(likes);
            }
        }

        @Override
        public void onGalasInfoLoaded(GalasInfo galasInfo) {
            // Galas info is cached before the attachment check, so the cache is updated even when
            // no view is attached.
            CacheManager.getInstance().putGalasInfo(galasInfo);
            if (isViewAttached()){
                getView().onGalasInfoLoaded(galasInfo);
            }
        }

        @Override
        public void onRequestFailed(int code, String errorMsg, int requestType) {
            if (isViewAttached()){
                getView().onRequestFailed(code, errorMsg, requestType);
            }
        }
    });

    /**
     * Does nothing when no view is attached; the service is resolved through its ARouter path on
     * every call.
     */
    public void refreshVideos(RequestBean bean) {
        if (isViewAttached()) {
            IProfileInfoService service = (IProfileInfoService) ARouter.getInstance()
                    .build("/recommend/profileinfo_manager")
                    .navigation();
            service.onRefresh(bean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiCallback<List<AfVideoInfo>>() {
                        @Override
                        protected void onSuccess(BaseResponse<List<AfVideoInfo>> response) {
                            // A null data list is ignored without telling the view, and failures
                            // are reported with request type 0.
                            if (isViewAttached()
                                    && response.getData() != null) {
                                getView().onProfileVideosLoaded(response.getData());
                            }
                        }

                        @Override
                        protected void onFail(BaseResponse<List<AfVideoInfo>> response) {
                            if (isViewAttached()) {
                                getView().onRequestFailed(response.getCode(), response.getMsg(), 0);
                            }
                        }
                    });
        }
    }

    public void loadMoreVideos(RequestBean bean) {
        if (isViewAttached()) {
            IProfileInfoService service = (IProfileInfoService) ARouter.getInstance()
                    .build("/recommend/profileinfo_manager")
                    .navigation();
            // The paging timestamp comes from the upload time of the last profile item the service
            // holds, falling back to 0L when there is none; the caller's bean is modified in place
            // before it is sent.
            AfVideoInfo lastProfileInfo = service.getLastProfileInfo();
            if (lastProfileInfo != null) {
                bean.setTimestamp(lastProfileInfo.uploadtime);
            } else {
                bean.setTimestamp(0L);
            }
            service.onLoadMore(bean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiCallback<List<AfVideoInfo>>() {
                        @Override
                        protected void onSuccess(BaseResponse<List<AfVideoInfo>> response) {
                            // Same handling as refreshVideos: null data is dropped and failures
                            // also use request type 0, so both calls report failures with the same
                            // type.
                            if (isViewAttached()
                                    && response.getData() != null) {
                                getView().onProfileVideosLoaded(response.getData());
                            }
                        }

                        @Override
                        protected void onFail(BaseResponse<List<AfVideoInfo>> response) {
                            if (isViewAttached()) {
                                getView().onRequestFailed(response.getCode(), response.getMsg(), 0);
                            }
                        }
                    });
        }
    }

    @Override
    public void onRelease() {

    }
}
