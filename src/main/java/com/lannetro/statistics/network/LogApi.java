/*
 * Retrofit endpoint that posts a raw encoded log batch, together with a client-info header string,
 * and observes the wrapped server response.
 */
package com.lannetro.statistics.network;

import com.lannetro.net.BaseResponse;

import io.reactivex.Observable;
import kotlin.Metadata;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.Response;
import okhttp3.RequestBody;
@Metadata
public interface LogApi {

    // 推送
    @POST("lannetro/status/log/event/v2/up")
    Observable<Response<BaseResponse<Object>>> uploadEvents(@Body RequestBody body, @Header("X-Trassnet-Client") String content);
}
