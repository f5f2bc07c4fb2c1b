/*
 * Exposes an OkHttpClient through an ARouter provider for use by other modules.
 */
package com.lannetro.common.main.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import kotlin.Metadata;
import okhttp3.OkHttpClient;

@Metadata
public interface IMainHttpService extends IProvider {
    OkHttpClient getOkHttpClient();
}
