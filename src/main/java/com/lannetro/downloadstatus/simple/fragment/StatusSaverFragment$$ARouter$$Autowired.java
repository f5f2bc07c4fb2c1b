/*
 * Sets a StatusSaverFragment's secondType from its arguments bundle when ARouter injects it, after
 * fetching the SerializationService.
 */
package com.lannetro.downloadstatus.simple.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StatusSaverFragment$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override // com.alibaba.android.arouter.facade.template.ISyringe
    public void inject(Object target) {
        this.serializationService = (SerializationService) ARouter.getInstance().navigation(SerializationService.class);
        StatusSaverFragment substitute = (StatusSaverFragment) target;
        // The arguments must exist, and a missing second_type key yields 0.
        substitute.secondType = substitute.getArguments().getInt("second_type");
    }
}
