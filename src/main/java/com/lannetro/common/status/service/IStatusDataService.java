/*
 * Declares an ARouter provider exposing an integer status as an RxJava Observable stream and as a
 * Single, plus a clear call.
 */
package com.lannetro.common.status.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.reactivex.Observable;
import io.reactivex.Single;

import kotlin.Metadata;

@Metadata
public interface IStatusDataService extends IProvider {

    Observable<Integer> getStatusStream();

    Single<Integer> getStatusFlow();

    void clearStatus();
}
