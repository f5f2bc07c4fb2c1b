/*
 * Loads one page of a user's duets through PersonDataSource and reports the outcome on LiveData
 * for the view to observe. initModel must run before loadDuets, because it creates the data source
 * that loadDuets calls. A success posts the response to duetLiveData. A failure posts either a
 * LoopRetryBean of type 97 to the inherited loopRetryLiveData, when it counts as retryable, or a
 * ResultResponse to errorLiveData.
 */
package com.talriza.chat.me.association.duet;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.common.callback.DataCallback;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.me.common.model.PersonDataSource;
import com.talriza.chat.me.common.model.impl.PersonNetworkDataSource;
import com.talriza.chat.net.response.UserDuetResponse;
import com.talriza.chat.util2.CommonUtils;

public final class DuetViewModel extends BaseViewModel {

    /**
     * Null until initModel runs, so calling loadDuets earlier throws NullPointerException.
     */
    private PersonDataSource personModel;

    private MutableLiveData<UserDuetResponse> duetLiveData = new MutableLiveData<>();
    private MutableLiveData<ResultResponse> errorLiveData = new MutableLiveData<>();

    public final LiveData<UserDuetResponse> getDuetResult() {
        return duetLiveData;
    }

    public final LiveData<ResultResponse> getErrorResult() {
        return errorLiveData;
    }

    public final void initModel() {
        this.personModel = new PersonNetworkDataSource();
    }

    /**
     * page and userId go to the data source unchanged, and results arrive only through the
     * LiveData getters, not through a return value.
     */
    public final void loadDuets(int page, String userId) {
        PersonDataSource model = this.personModel;

        model.getDuetList(page, userId, new DataCallback() {
            @Override
            public void onDone(Object response) {
                // The payload is cast without a check, so a response of any other type throws
                // ClassCastException here.
                this.handleResponse((UserDuetResponse) response);
            }

            public void handleResponse(UserDuetResponse response) {
                DuetViewModel.this.setValues(response, duetLiveData);
            }

            @Override
            public void onError(int errorCode, String errorMsg, int errorType) {
                super.onError(errorCode, errorMsg, errorType);

                // A failure is retried only when CommonUtils counts the code as an error code and
                // the device reports a network. For example, with no network, any code falls
                // through to errorLiveData.
                boolean retry = CommonUtils.isErrorCode(errorCode) && DeviceUtils.isNetworkAvailable();
                if (retry) {
                    DuetViewModel.this.setValues(new LoopRetryBean(97), DuetViewModel.this.loopRetryLiveData);
                } else {
                    DuetViewModel.ResultResponse result = new DuetViewModel.ResultResponse(errorCode, errorMsg);
                    DuetViewModel.this.setValues(result, errorLiveData);
                }

            }
        });
    }

    /**
     * Immutable error value posted to errorLiveData; equality and hash cover both code and msg,
     * and msg may be null.
     */
    public static final class ResultResponse {
        private final int code;
        private final String msg;

        public ResultResponse(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getMsg() {
            return this.msg;
        }

        @Override
        public String toString() {
            return "ResultResponse(code=" + this.code + ", msg=" + this.msg + ")";
        }

        @Override
        public int hashCode() {
            int result = Integer.hashCode(this.code);
            // Example: code 5 with a null msg gives 5 * 31 + 0 = 155.
            return result * 31 + (this.msg != null ? this.msg.hashCode() : 0);
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof DuetViewModel.ResultResponse) {
                    DuetViewModel.ResultResponse otherResponse = (DuetViewModel.ResultResponse) other;
                    if (this.code == otherResponse.code
                            && (this.msg == null ? otherResponse.msg == null : this.msg.equals(otherResponse.msg))) {
                        return true;
                    }

                    return false;
                }

                return false;
            } else {
                return true;
            }
        }
    }
}
