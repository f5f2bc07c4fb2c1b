/*
 * Copies the routing intent extras into the matching fields of a MvPostActivity, casting the
 * serializable ones back to their declared types; the activity calls ARouter's inject before it
 * reads any of them.
 */
package com.talriza.chat.camera.mv;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MvPostActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MvPostActivity substitute = (MvPostActivity)target;
    substitute.mvDetail = (com.lannetro.common.me.bean.MvDetailInfo)substitute.getIntent().getSerializableExtra("mvInfo");
    substitute.investId = substitute.getIntent().getStringExtra("invest_id");
    substitute.investTitle = substitute.getIntent().getStringExtra("invest_title");
    substitute.sourceList = (java.util.ArrayList<java.lang.String>)substitute.getIntent().getSerializableExtra("source_list");
    substitute.uploadInfo = (com.lannetro.common.video.AfUploadVideoInfo)substitute.getIntent().getSerializableExtra("uploadInfo");
    // A missing "save" extra keeps the field's current value, so saveToPhone stays false unless
    // the caller passed true.
    substitute.saveToPhone = substitute.getIntent().getBooleanExtra("save", substitute.saveToPhone);
  }
}
