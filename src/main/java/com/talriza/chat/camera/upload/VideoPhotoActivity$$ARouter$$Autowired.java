/*
 * Fills VideoPhotoActivity's route fields from its intent when ARouter.inject(this) runs in
 * onCreate, reading the activityPath, hashTagId and hashTagTitle string extras into activityId,
 * hashTagId and hashTagTitle.
 */
package com.talriza.chat.camera.upload;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoPhotoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;
  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VideoPhotoActivity substitute = (VideoPhotoActivity)target;
    // An absent extra leaves the field null, since getStringExtra returns null for a missing key.
    substitute.activityId = substitute.getIntent().getStringExtra("activityPath");
    substitute.hashTagId = substitute.getIntent().getStringExtra("hashTagId");
    substitute.hashTagTitle = substitute.getIntent().getStringExtra("hashTagTitle");
  }
}
