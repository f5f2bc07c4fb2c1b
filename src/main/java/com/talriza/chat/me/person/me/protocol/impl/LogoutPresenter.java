/*
 * Presenter for a MeView that loads list counts and received-like counts from a network data
 * source. It also forwards activity results to a Facebook login callback manager. fetchListNumInfo
 * delivers its result to the attached view. fetchLongValue reports only to callbacks supplied by
 * the caller and never touches the view. A null or empty id makes either fetch return without any
 * callback.
 */
package com.talriza.chat.me.person.me.protocol.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.common.callback.DataCallback;
import com.network.callback.DataCallback2;
import com.network.callback.ErrorCallback;
import com.lannetro.common.me.bean.AfListNumInfo;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.me.common.model.PersonDataSource;
import com.talriza.chat.me.common.model.impl.PersonNetworkDataSource;
import com.talriza.chat.me.login.login.facebook.FacebookLoginManager;
import com.talriza.chat.me.person.me.protocol.MeView;

public class LogoutPresenter extends BasePresenter<MeView> {
    private PersonDataSource repository = new PersonNetworkDataSource();
    private FacebookLoginManager loginManager;

    /**
     * Meant to be called from the host's onActivityResult so the Facebook callback manager can
     * finish a login result. It does nothing while the manager or its login helper is null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginManager != null
                && loginManager.getLoginHelper() != null) {
            loginManager.getLoginHelper().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void fetchListNumInfo(String id){
        if (id==null||id.isEmpty()){
            return;
        }
        // The request starts only while a view is attached, and the view is checked again on
        // arrival because it may have detached in the meantime.
        if(isViewAttached()) {
            repository.getListNum(id,
                    new DataCallback<AfListNumInfo>() {
                        @Override
                        public void onDone(AfListNumInfo afListNumInfo) {
                            if(isViewAttached()) {
                                getView().showListNumInfo(afListNumInfo);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg, int source) {
                            // The base callback's failure handling runs before the view is told.
                            super.onFailure(code, msg, source);
                            if (isViewAttached()) {
                                getView().showError(code, msg, source);
                            }
                        }
                    });
        }
    }

    /**
     * Results go to the passed callbacks whether or not a view is attached. A failure gives
     * errorCallback only the code and message, so source is dropped.
     */
    public void fetchLongValue(String userId, DataCallback2<Long> dataCallback, ErrorCallback errorCallback) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        repository.getReceivedLikes(userId, new DataCallback<Long>() {
            @Override
            public void onDone(Long aLong) {
                dataCallback.onDone(aLong);
            }
            @Override
            public void onFailure(int code, String msg, int source) {
                super.onFailure(code, msg, source);
                errorCallback.onError(code, msg);

            }
        });
    }
}
