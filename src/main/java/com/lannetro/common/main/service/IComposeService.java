package com.lannetro.common.main.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import f.n;

@n
public interface IComposeService extends IProvider {

}
