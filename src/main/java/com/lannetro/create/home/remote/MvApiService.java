package com.lannetro.create.home.remote;

import com.lannetro.create.home.bean.MvModel;
import com.lannetro.create.home.bean.MvTab;
import com.lannetro.net.BaseResponse;

import d.a.g_2;

import i.c.f_2;
import i.c.t;
import i.r;

import java.util.List;

/**
 * Retrofit-style service for the MV category list, paged MV lists and single MV details.
 */
public interface MvApiService {

    @f_2(a = "create/mv-category/list")
    g_2<r<BaseResponse<List<MvTab>>>> getMvCategories();

    /**
     * Fetches one page of MVs; page, pageSize and tabId go out as query values.
     */
    @f_2(a = "create/mv/list")
    g_2<r<BaseResponse<List<MvModel>>>> getMvList(@t(a = "page_num") int page,
                                                  @t(a = "page_size") int pageSize,
                                                  @t(a = "mv_category_id") int tabId);

    @f_2(a = "create/mv-detail/get")
    g_2<r<BaseResponse<MvModel>>> getMvDetail(@t(a = "mv_id") String mvId);
}
