/*
 * Stateless runnable, posted by CommonServiceScheduler, that resolves "/main/common_service"
 * through ARouter and calls refreshLoginState; a result of any other type is ignored.
 */
package com.lannetro.downloadstatus.simple.fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.main.service.IMainCommonService;

final class ServiceCallA implements Runnable {

    private ServiceCallA() {
    }

    @Override
    public final void run() {
        Object instance = ARouter.getInstance().build("/main/common_service").navigation();
        if (instance instanceof IMainCommonService) {
            ((IMainCommonService) instance).refreshLoginState();
        }
    }

    public static final ServiceCallA INSTANCE = new ServiceCallA();
}
