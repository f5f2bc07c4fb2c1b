/*
 * Fills a StatusDownloadFragment's thirdType and fromType fields from its arguments bundle when
 * ARouter injects it, after first looking up the SerializationService through ARouter.
 */
package com.lannetro.downloadstatus.simple.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StatusDownloadFragment$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override // com.alibaba.android.arouter.facade.template.ISyringe
    public void inject(Object target) {
        this.serializationService = (SerializationService) ARouter.getInstance().navigation(SerializationService.class);
        StatusDownloadFragment substitute = (StatusDownloadFragment) target;
        // The fragment must already have arguments set, and an absent int key reads as 0.
        substitute.thirdType = substitute.getArguments().getInt("third_type");
        substitute.fromType = substitute.getArguments().getInt("from_type");
    }
}
