package com.lannetro.common.main.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import f.n;

import okhttp3.OkHttpClient;

@n
public interface IMainHttpService extends IProvider {
    OkHttpClient getOkHttpClient();
}
