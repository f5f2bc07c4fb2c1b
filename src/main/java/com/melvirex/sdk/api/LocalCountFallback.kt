/*
 * Turns any error into the MV count last saved in PushSharePreferences and ignores the throwable
 * itself.
 */
package com.melvirex.sdk.api

import com.melvirex.sdk.model.PushSharePreferences
import io.reactivex.functions.Function

class LocalCountFallback : Function<Throwable, Int> {
    override fun apply(t: Throwable): Int {
        return PushSharePreferences.getInstance().newestMv.count
    }
}
