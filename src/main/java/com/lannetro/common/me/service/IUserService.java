/*
 * Declares an ARouter provider interface for reading and replacing an AfUserInfo value.
 */
package com.lannetro.common.me.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lannetro.common.me.bean.AfUserInfo;

import kotlin.Metadata;
@Metadata
public interface IUserService extends IProvider {

    AfUserInfo getUserInfo();

    void setUserInfo(AfUserInfo info);
}
