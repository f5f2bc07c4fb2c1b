/*
 * Fills PublishMediaActivity's uploadInfo field from the launching intent's serializable extra
 * keyed "AfUploadVideoInfo". It runs when the activity calls ARouter.getInstance().inject(this) in
 * onCreate, so the field is already set when onCreate checks it for null.
 */
package com.talriza.chat.camera.upload;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.video.AfUploadVideoInfo;

public class PublishMediaActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PublishMediaActivity substitute = (PublishMediaActivity)target;
    substitute.uploadInfo = (com.lannetro.common.video.AfUploadVideoInfo)substitute.getIntent().getSerializableExtra("AfUploadVideoInfo");
  }
}
