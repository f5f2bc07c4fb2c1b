/*
 * Connects MusicCollectView to MusicCollectModel: public methods start a request only while a view
 * is attached, and the anonymous callback forwards each result to the matching show method only
 * while attached, so late results are dropped. The callback is an inner class, so its
 * isViewAttached and getView calls refer to this presenter.
 */
package com.talriza.chat.collect.common.protocal.impl;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.collect.common.protocal.MusicCollectContract;
import com.talriza.chat.collect.common.protocal.MusicCollectView;

public class MusicCollectPresenter extends BasePresenter<MusicCollectView> {
    /**
     * Typed as the concrete model, not a contract interface, because MusicCollectContract declares
     * no request methods.
     */
    private MusicCollectModel model = new MusicCollectModel(new MusicCollectContract.MusicCollectCallback() {
        @Override
        public void onMusicInfo(AfMusicColletInfo info) {
            if (isViewAttached()) {
                // The model's case 45 passes info on without a null check.
                getView().showMusicInfo(info);
            }
        }

        @Override
        public void onFollowStatus(boolean followStatus) {
            if (isViewAttached()) {
                getView().showFollowStatus(followStatus);
            }
        }

        @Override
        public void onMessage(String message) {
            if (isViewAttached()) {
                getView().showMessage(message);
            }
        }

        @Override
        public void onDone() {
            if (isViewAttached()) {
                // showDone receives no data; the model fires it without reading the reply.
                getView().showDone();
            }
        }

        @Override
        public void onSubscribeDesc(String subscribeDesc) {
            if (isViewAttached()) {
                getView().showSubscribeDesc(subscribeDesc);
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
                getView().showError(requestCode, message, businessCode);
            }
        }

        @Override
        public void onShareUrl(String url, int shareType) {
            if (isViewAttached()) {
                getView().showShareUrl(url, shareType);
            }
        }
    });

    public void loadMusicDetail(String musicId) {
        // Skipped when no view is attached, so nothing comes back for that call.
        if (isViewAttached()) {
            model.loadMusicDetail(musicId);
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

    public void getShareUrl(String id , int shareType) {
        if (isViewAttached()) {
            model.getShareUrl(id , shareType);
        }
    }

    public void subscribe(String musicId) {
        if (isViewAttached()) {
            model.subscribe(musicId);
        }
    }
}
