/*
 * Tracks an account-suspension request as a progress value in LiveData: 1 once the request is
 * started, 2 when it succeeds and 3 when it fails. The view model itself is the request's
 * listener, so the outcome comes back through onSuccess or onError.
 */
package com.talriza.chat.me.setting.settings.netdetectviewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.viewmodel.BaseAndroidViewModel;
import com.talriza.chat.me.setting.settings.netdetectcore.SuspendAccountContract;
import com.talriza.chat.me.setting.settings.netdetectcore.SuspendAccountRequest;

public class NetDetectViewModel extends BaseAndroidViewModel implements SuspendAccountContract.SuspendAccountListener {

    /**
     * Created once per view model and reused for every suspendAccount call.
     */
    private final SuspendAccountRequest suspendRequest;
    private final MutableLiveData<Integer> progress = new MutableLiveData<>();

    public NetDetectViewModel(Application application) {
        super(application);
        suspendRequest = new SuspendAccountRequest();
    }

    public MutableLiveData<Integer> getProgress() {
        return progress;
    }

    public void suspendAccount() {
        suspendRequest.suspendAccount(this);
        setValues(1, progress);

    }

    @Override
    public void onSuccess(String json) {
        setValues(2, progress);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        setValues(3, progress);
    }
}
