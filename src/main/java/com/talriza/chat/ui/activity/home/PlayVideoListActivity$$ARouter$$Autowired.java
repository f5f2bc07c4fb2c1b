/*
 * Fills PlayVideoListActivity's resourceCreationId field from the "resource_creation_id" string
 * extra of that activity's intent.
 */
package com.talriza.chat.ui.activity.home;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PlayVideoListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a PlayVideoListActivity, or this cast throws.
    PlayVideoListActivity substitute = (PlayVideoListActivity)target;
    substitute.resourceCreationId = substitute.getIntent().getStringExtra("resource_creation_id");
  }
}
