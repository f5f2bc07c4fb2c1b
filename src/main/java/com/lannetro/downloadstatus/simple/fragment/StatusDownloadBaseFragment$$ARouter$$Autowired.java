/*
 * Copies the status_url string from a StatusDownloadBaseFragment's arguments into its statusUrl
 * field during ARouter injection, after fetching the SerializationService.
 */
package com.lannetro.downloadstatus.simple.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StatusDownloadBaseFragment$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override // com.alibaba.android.arouter.facade.template.ISyringe
    public void inject(Object target) {
        this.serializationService = (SerializationService) ARouter.getInstance().navigation(SerializationService.class);
        StatusDownloadBaseFragment substitute = (StatusDownloadBaseFragment) target;
        // Bundle.getString leaves statusUrl null when the key is absent, and the arguments
        // themselves must exist.
        substitute.statusUrl = substitute.getArguments().getString("status_url");
    }
}
