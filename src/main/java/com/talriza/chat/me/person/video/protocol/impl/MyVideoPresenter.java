/*
 * Fetches a user's profile videos through a network-backed PersonDataSource and forwards the
 * outcome to the attached VideoProfileView. loadProfile gives the data source an anonymous
 * DataCallback. Its success branch casts the result to UserProfileResponse, and its error branch
 * passes the code, message and flag through unchanged. Both branches check isViewAttached first,
 * so a response that arrives after the view is gone is dropped.
 */
package com.talriza.chat.me.person.video.protocol.impl;

import com.common.callback.DataCallback;
import com.talriza.chat.base.beans.UserProfileResponse;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.me.common.model.PersonDataSource;
import com.talriza.chat.me.common.model.impl.PersonNetworkDataSource;
import com.talriza.chat.me.person.video.protocol.VideoProfileView;
import com.talriza.chat.stats.StatsState;

public class MyVideoPresenter extends BasePresenter<VideoProfileView> {

    private PersonDataSource profileRepo;

    public MyVideoPresenter() {
        profileRepo = new PersonNetworkDataSource();
    }

    public void loadProfile(long userId, String pageInfo, StatsState statsState) {
        profileRepo.getProfileVideos(userId, pageInfo, new DataCallback() {
            @Override
            public void onDone(Object o) {
                handleProfile((UserProfileResponse)o);
            }

            public void handleProfile(UserProfileResponse response) {
                if (isViewAttached()) {
                    // statsState is captured from the loadProfile call and handed back untouched,
                    // so the view can pair the response with that request's stats context.
                    getView().onProfileLoaded(response, statsState);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, int isFb) {
                if (isViewAttached()) {
                    getView().onError(errCode, errMsg, isFb);
                }
            }
        });
    }
}
