/*
 * An ARouter service at "/main/user" that implements IUserService by reading and writing the user
 * info held by CacheManager's singleton; init does nothing.
 */
package com.talriza.chat.data.user;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.common.me.bean.AfUserInfo;
import com.lannetro.common.me.service.IUserService;
import com.talriza.chat.data.CacheManager;

@Route(path = "/main/user")
public class UserServiceImpl implements IUserService {
    @Override
    public AfUserInfo getUserInfo() {
        return CacheManager.getInstance().getUserInfo();
    }

    @Override
    public void setUserInfo(AfUserInfo afUserInfo) {
        CacheManager.getInstance().setUserInfo(afUserInfo);
    }

    @Override
    public void init(Context context) {

    }
}
