package com.talriza.chat.discover.common.protocal.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.discover.common.protocal.BannerModel;
import com.talriza.chat.discover.common.protocal.SearchView2;

import java.util.List;

public class SearchPresenter extends BasePresenter<SearchView2> {
    private BannerModelImpl bannerModel;

    public SearchPresenter(){
        // Model results are forwarded only while a view is attached, so late responses after
        // detach are dropped.
        bannerModel = new BannerModelImpl(new BannerModel.BannerModelCallback() {
            @Override
            public void onBannersLoaded(List<AfBannerInfo> bannerInfoList) {
                if(isViewAttached()){
                    getView().onBannersLoaded(bannerInfoList);
                }
            }

            @Override
            public void onFollowSuccess(String userId) {
                if(isViewAttached()){
                    getView().onFollowSuccess(userId);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if(isViewAttached()){
                    getView().onError(errCode, msg);
                }
            }
        });
    }

    /**
     * The follow request is sent only while a view is attached; otherwise the call does nothing.
     */
    public void follow(String userId, boolean follow){
        if(isViewAttached()){
            bannerModel.followUser(userId, follow);
        }
    }
}
