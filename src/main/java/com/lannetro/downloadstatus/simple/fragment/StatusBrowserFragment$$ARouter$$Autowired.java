/*
 * Fills a StatusBrowserFragment's thirdType and fourthType fields from its arguments bundle when
 * ARouter injects it, after first looking up the SerializationService through ARouter.
 */
package com.lannetro.downloadstatus.simple.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StatusBrowserFragment$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override // com.alibaba.android.arouter.facade.template.ISyringe
    public void inject(Object target) {
        this.serializationService = (SerializationService) ARouter.getInstance().navigation(SerializationService.class);
        StatusBrowserFragment substitute = (StatusBrowserFragment) target;
        // The fragment must already have arguments set, and an absent int key reads as 0.
        substitute.thirdType = substitute.getArguments().getInt("third_type");
        substitute.fourthType = substitute.getArguments().getInt("fourth_type");
    }
}
