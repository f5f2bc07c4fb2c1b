/*
 * Fills MvMakeActivity's autowired fields from its launching Intent: a serialized mvInfo object
 * and the strings under invest_id, invest_title and mv_id. ARouter runs inject when the activity
 * calls ARouter.getInstance().inject(this), so these fields hold their values only after that
 * call.
 */
package com.talriza.chat.camera.mv;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.me.bean.MvDetailInfo;

public class MvMakeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MvMakeActivity substitute = (MvMakeActivity)target;
    // A missing extra leaves the field null. A serializable extra of another class fails the cast
    // with a ClassCastException.
    substitute.mvInfo = (MvDetailInfo) substitute.getIntent().getSerializableExtra("mvInfo");
    substitute.investId = substitute.getIntent().getStringExtra("invest_id");
    substitute.investTitle = substitute.getIntent().getStringExtra("invest_title");
    substitute.mvId = substitute.getIntent().getStringExtra("mv_id");
  }
}
