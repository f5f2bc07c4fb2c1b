/*
 * A screen routed at "/main/search" that switches to full screen, inflates activity_search and
 * places a new SearchFragment into R.id.container. selectPage forwards a tab index to that
 * fragment.
 */
package com.talriza.chat.discover;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.util.DeviceUtils;

@Route(path = "/main/search")
public class SearchActivity extends BaseActivity {

    SearchFragment searchFragment;

    @Override
    protected void initData(Bundle savedInstance) {
        DeviceUtils.setFullScreen(this, true);
        // The fragment transaction in initListener targets R.id.container, which comes from this
        // layout.
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initView(Bundle savedInstance) {

    }

    @Override
    protected void initListener(Bundle savedInstance) {
        searchFragment = SearchFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, searchFragment)
                .commit();
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    /**
     * Calls before initListener has created the fragment are silently ignored.
     */
    public void selectPage(int index) {
        if (searchFragment != null) {
            searchFragment.selectSearchTab(index);
        }
    }
}
