package com.lannetro.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.Response;

/**
 * Observer of a Retrofit call that returns Response&lt;BaseResponse&lt;T&gt;&gt;: a successful HTTP
 * reply whose body has code 0 goes to onSuccess; anything else (HTTP error, empty body, nonzero
 * code, network error) goes to onFail with the code and message that describe it.
 */
public abstract class ApiCallback<T> implements Observer<Response<BaseResponse<T>>> {

    protected abstract void onSuccess(BaseResponse<T> data);

    protected void onFail(BaseResponse<T> data) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Response<BaseResponse<T>> response) {
        BaseResponse<T> body = response.body();
        if (response.isSuccessful() && body != null && body.isSuccess()) {
            onSuccess(body);
            return;
        }
        if (body == null) {
            body = new BaseResponse<>();
            body.setCode(response.code());
            body.setMsg(response.message());
        }
        onFail(body);
    }

    @Override
    public void onError(Throwable e) {
        BaseResponse<T> body = new BaseResponse<>();
        body.setCode(-1);
        body.setMsg(e.getMessage());
        onFail(body);
    }

    @Override
    public void onComplete() {
    }
}
