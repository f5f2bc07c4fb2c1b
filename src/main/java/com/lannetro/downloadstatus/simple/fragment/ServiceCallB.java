/*
 * Stateless runnable, posted by CommonServiceScheduler, that resolves "/main/common_service"
 * through ARouter and calls clearCache; a result of any other type is ignored.
 */
package com.lannetro.downloadstatus.simple.fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.main.service.IMainCommonService;

final class ServiceCallB implements Runnable {

    private ServiceCallB() {
    }

    @Override
    public final void run() {
        Object instance = ARouter.getInstance().build("/main/common_service").navigation();
        if (instance instanceof IMainCommonService) {
            ((IMainCommonService) instance).clearCache();
        }
    }

    public static final ServiceCallB INSTANCE = new ServiceCallB();
}
