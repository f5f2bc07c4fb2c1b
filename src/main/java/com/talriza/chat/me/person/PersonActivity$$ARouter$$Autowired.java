package com.talriza.chat.me.person;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.me.bean.AfUserInfo;

public class PersonActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PersonActivity substitute = (PersonActivity)target;
    // Reads the user from the "mUserInfo" extra. PersonActivity then overwrites this with
    // "person_info" right after injection.
    substitute.userInfo = (AfUserInfo)substitute.getIntent().getSerializableExtra("mUserInfo");
    substitute.userId = substitute.getIntent().getStringExtra("user_id");
  }
}
