/*
 * Gets a user's profile response by calling getLikeVideos on a network data source, then hands the
 * outcome to an attached PersonLikeView. like starts the request. On success the response goes to
 * showLikeResult together with the caller's StatsState, passed through untouched. On failure the
 * code, message and source go to showError. Either outcome is dropped if no view is attached when
 * it arrives.
 */
package com.talriza.chat.me.person.like.protocol.impl;

import androidx.fragment.app.Fragment;

import com.common.callback.DataCallback;
import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.me.common.model.PersonDataSource;
import com.talriza.chat.me.common.model.impl.PersonNetworkDataSource;
import com.talriza.chat.me.person.like.protocol.PersonLikeView;
import com.talriza.chat.stats.StatsState;

public class PersonLikePresenter extends BasePresenter<PersonLikeView> {
    private PersonDataSource repository = new PersonNetworkDataSource();

    public PersonLikePresenter() {
    }

    /**
     * The fragment argument is not stored, so this behaves the same as the no-argument
     * constructor.
     */
    public PersonLikePresenter(Fragment fragment) {
        this();
    }

    public void like(long uid, String nex, StatsState statsState) {
        repository.getLikeVideos(uid, nex, new DataCallback<UserProfileResponse>() {

            @Override
            public void onDone(UserProfileResponse likeBean) {
                // The view is checked only on arrival, because it may have detached while the
                // request was running.
                if (isViewAttached()) {
                    getView().showLikeResult(likeBean, statsState);
                }
            }

            @Override
            public void onFailure(int code, String msg, int source) {
                if (isViewAttached()) {
                    getView().showError(code, msg, source);
                }
            }
        });
    }
}
