/*
 * Activity routed at /main/me that shows UserHomepageFragment inside the activity_me layout, and
 * that adds the cached user's uid under profile_user_id to the event parameters the base class
 * supplies.
 */
package com.talriza.chat.me.person;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.me.person.me.UserHomepageFragment;

import java.util.HashMap;

@Route(path = "/main/me")
public class MeActivity extends BaseActivity {

    @Override
    public HashMap<String, String> eventObjectId() {
        // The base map may be null, so a fresh map is used; the uid is added only when the cache
        // holds a non-empty one.
        HashMap<String, String> objectId = super.eventObjectId();
        if (objectId == null) {
            objectId = new HashMap<>();
        }
        String uid = CacheManager.getInstance().getUserUid();
        if (!TextUtils.isEmpty(uid)) {
            objectId.put("profile_user_id", uid);
        }
        return objectId;
    }

    @Override
    protected boolean enableSwipeBack() {
        return true;
    }

    @Override
    public int getPageId() {
        return 6;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_me);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // R.id.container belongs to the layout set in initData, so this replace needs that layout
        // to be set first.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, UserHomepageFragment.newInstance())
                .commit();
    }
}
