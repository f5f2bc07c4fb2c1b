/*
 * Retrofit interface for the MV endpoints, with each call returned as an RxJava Observable.
 * Results come wrapped in retrofit2.Response, so callers see the HTTP status as well as the
 * BaseResponse envelope.
 */
package com.lannetro.create.home.remote;

import com.lannetro.create.home.bean.MvModel;
import com.lannetro.create.home.bean.MvTab;
import com.lannetro.net.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Response;
import java.util.List;

public interface MvApiService {

    @GET("create/mv-category/list")
    Observable<Response<BaseResponse<List<MvTab>>>> getMvCategories();

    /**
     * Paged list for one category; tabId is a category's mvCategoryId.
     */
    @GET("create/mv/list")
    Observable<Response<BaseResponse<List<MvModel>>>> getMvList(@Query("page_num") int page,
                                                  @Query("page_size") int pageSize,
                                                  @Query("mv_category_id") int tabId);

    /**
     * Fetches a single entry by its mv_id.
     */
    @GET("create/mv-detail/get")
    Observable<Response<BaseResponse<MvModel>>> getMvDetail(@Query("mv_id") String mvId);
}
