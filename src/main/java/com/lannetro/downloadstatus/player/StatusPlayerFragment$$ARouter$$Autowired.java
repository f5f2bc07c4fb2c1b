/*
 * Fills StatusPlayerFragment's statusGroup, statusId and sourceType from its argument Bundle's
 * "group", "statusId" and "sourceType" entries.
 */
package com.lannetro.downloadstatus.player;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup;

public class StatusPlayerFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;
  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StatusPlayerFragment substitute = (StatusPlayerFragment)target;
    // Unlike the activity's injector, no default is kept: a missing long or int reads as 0, a
    // missing group as null, and a fragment with no arguments throws NullPointerException here.
    substitute.statusGroup = (StatusHistoryGroup)substitute.getArguments().getSerializable("group");
    substitute.statusId = substitute.getArguments().getLong("statusId");
    substitute.sourceType = substitute.getArguments().getInt("sourceType");
  }
}
