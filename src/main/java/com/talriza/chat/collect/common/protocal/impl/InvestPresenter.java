/*
 * Connects InvestView to InvestModel: each public method starts a model request only while a view
 * is attached, and the anonymous callback forwards each result to the matching show method, again
 * only while attached, so results arriving after detachment are dropped. The callback is an inner
 * class, so its isViewAttached and getView calls refer to this presenter.
 */
package com.talriza.chat.collect.common.protocal.impl;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.collect.common.protocal.InvestContract;
import com.talriza.chat.collect.common.protocal.InvestView;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;

import java.util.List;

public class InvestPresenter extends BasePresenter<InvestView> {
    /**
     * Built during field initialization, before any view can be attached; the model lives as long
     * as the presenter.
     */
    private InvestContract model = new InvestModel(new InvestContract.InvestCallback() {
        @Override
        public void onInvestInfo(AfInvestInfo info) {
            if (isViewAttached()) {
                getView().showInvest(info);
            }
        }

        @Override
        public void onVideoList(List<AfVideoInfo> list, boolean isFinish) {
            if (isViewAttached()) {
            }
        }

        @Override
        public void onDuetInfo(AfDuetInfo info) {
            if (isViewAttached()) {
                getView().showDuet(info);
            }
        }

        @Override
        public void onShareUrl(String url, int shareType) {
            if (isViewAttached()) {
                getView().showShareUrl(url, shareType);
            }
        }

        @Override
        public void onMessage(String message) {
            if (isViewAttached()) {
                getView().showMessage(message);
            }
        }

        @Override
        public void onFollowStatus(boolean followStatus) {
            if (isViewAttached()) {
                getView().showFollowStatus(followStatus);
            }
        }

        @Override
        public void onFailure(int requestCode, String message) {
            if (isViewAttached()) {
                // Plain failures carry no business code, so -1 is passed.
                getView().showError(requestCode, message, -1);
            }
        }

        @Override
        public void onFailureWithCode(int requestCode, String message, int businessCode) {
            if (isViewAttached()) {
                // businessCode is the number the model chose, e.g. 27 for investor detail or 72
                // for duet.
                getView().showError(requestCode, message, businessCode);
            }
        }

        @Override
        public void onGalasInfo(GalasInfo info) {
            // Caching happens before the attachment check, so CacheManager is updated even when no
            // view is attached.
            CacheManager.getInstance().putGalasInfo(info);
            if (isViewAttached()) {
                getView().showGalas(info);
            }
        }
    });

    public void loadInvestDetail(String userId) {
        // With no view attached the call is skipped, so no callback or error follows.
        if (isViewAttached()) {
            model.loadInvestDetail(userId);
        }
    }

    public void loadDuetDetail(String id) {
        if (isViewAttached()) {
            model.loadDuetDetail(id);
        }
    }

    public void getShareUrl(String id , int shareType, int createType) {
        if (isViewAttached()) {
            model.getShareUrl(id , shareType, createType);
        }
    }

    public void follow(String userId) {
        if (isViewAttached()) {
            model.follow(userId);
        }
    }

    public void checkFollow(String userId) {
        if (isViewAttached()) {
            model.checkFollow(userId);
        }
    }
}
