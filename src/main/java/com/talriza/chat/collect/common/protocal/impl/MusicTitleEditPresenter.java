/*
 * Connects MusicTitleEditView to MusicTitleEditModel: updateTitle starts the request only while a
 * view is attached, and the callback forwards success or failure only while attached.
 */
package com.talriza.chat.collect.common.protocal.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.collect.common.protocal.MusicTitleEditContract;
import com.talriza.chat.collect.common.protocal.MusicTitleEditView;

public class MusicTitleEditPresenter extends BasePresenter<MusicTitleEditView> {
    private MusicTitleEditModel model = new MusicTitleEditModel(new MusicTitleEditContract.MusicTitleEditCallback() {
        @Override
        public void onUpdated() {
            if (isViewAttached()) {
                getView().showUpdated();
            }
        }

        @Override
        public void onFailure(int requestCode, String message) {
            if (isViewAttached()) {
                // No business code is passed, matching this view's two-argument showError.
                getView().showError(requestCode, message);
            }
        }
    });

    public void updateTitle(String musicId, String newTitle) {
        // Skipped without a view, so no result follows.
        if (isViewAttached()) {
            model.updateTitle(musicId, newTitle);
        }
    }
}
