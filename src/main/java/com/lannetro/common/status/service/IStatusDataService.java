package com.lannetro.common.status.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import d.a.g_2;
import d.a.m;

import f.n;

@n
public interface IStatusDataService extends IProvider {

    m<Integer> getStatusStream();

    g_2<Integer> getStatusFlow();

    void clearStatus();
}
