/*
 * Maps a raw newest-MV response to its count. The data and request time are saved only when the
 * HTTP status, the body and the business success flag are all good.
 */
package com.melvirex.sdk.api

import com.melvirex.sdk.bean.MvNewest
import com.melvirex.sdk.model.PushSharePreferences
import com.lannetro.net.BaseResponse
import io.reactivex.functions.Function
import retrofit2.Response

class MvNewestResponseMapper : Function<Response<BaseResponse<MvNewest>?>, Int> {

    override fun apply(t: Response<BaseResponse<MvNewest>?>): Int {
        // Each failure case returns 0 without saving anything, so the stored request time stays
        // unchanged.
        if (!t.isSuccessful) return 0
        val body = t.body() ?: return 0
        if (!body.isSuccess || body.data == null) return 0
        PushSharePreferences.getInstance().mvNewestRequestTime = System.currentTimeMillis()
        PushSharePreferences.getInstance().saveNewestMv(body.data!!)
        return body.data!!.count
    }
}
