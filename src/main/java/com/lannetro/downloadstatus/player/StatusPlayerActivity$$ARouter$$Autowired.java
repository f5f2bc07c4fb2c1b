/*
 * Fills StatusPlayerActivity's seekTime, statusId and sourceType from the launching Intent's
 * "time", "statusId" and "sourceType" extras when ARouter injects it.
 */
package com.lannetro.downloadstatus.player;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StatusPlayerActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;
  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StatusPlayerActivity substitute = (StatusPlayerActivity)target;
    // Each field's current value serves as the default, so a missing extra leaves that field
    // unchanged.
    substitute.seekTime = substitute.getIntent().getIntExtra("time", substitute.seekTime);
    substitute.statusId = substitute.getIntent().getLongExtra("statusId", substitute.statusId);
    substitute.sourceType = substitute.getIntent().getIntExtra("sourceType", substitute.sourceType);
  }
}
