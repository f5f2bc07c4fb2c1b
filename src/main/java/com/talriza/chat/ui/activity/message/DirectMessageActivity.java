/*
 * Hosts the direct-message list screen: onCreate sets the activity_direct_message layout, and
 * initView places a new DirectMessageListFragment into direct_message_container. Selecting an item
 * in the list currently has no effect here.
 */
package com.talriza.chat.ui.activity.message;

import android.os.Bundle;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity;

public class DirectMessageActivity extends BaseActivity implements DirectMessageListFragment.OnListFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_message);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Using replace leaves only one list fragment in the container even if this runs again.
        // commitAllowingStateLoss does not throw when state was already saved, but then the change
        // may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.direct_message_container, new DirectMessageListFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    // DirectMessageListFragment.onAttach requires its activity to take item selections
    @Override
    public void onItemSelected(com.talriza.chat.ui.activity.message.data.DirectMessageData.DirectMessageItem item) {
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }
}
