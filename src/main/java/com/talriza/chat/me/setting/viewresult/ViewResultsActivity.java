/*
 * Shows a network-detection result text passed in through the launch intent, under a toolbar with
 * a resource title and a back button. start() is the entry point: it stores the text under the
 * "view_results" extra, which initData reads back. initView and initListener are left empty
 * because all setup happens in initData.
 */
package com.talriza.chat.me.setting.viewresult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity;

public class ViewResultsActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    ImageView backButton;

    public static void start(Context context, String viewResults) {
        Intent intent = new Intent(context, ViewResultsActivity.class);
        intent.putExtra("view_results", viewResults);
        // NEW_TASK lets callers start this screen from a Context that is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, so every click here means leave the
        // screen.
        onBackPressed();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.me_st_activity_view_results);
        TextView viewResultsTv = findViewById(R.id.tv_text);
        backButton = findViewById(R.id.toolbar_back_btn);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.network_detection);
        String viewResults = getIntent().getStringExtra("view_results");
        // When no text is supplied, the text view keeps whatever content the layout gives it.
        if (!TextUtils.isEmpty(viewResults)) {
            viewResultsTv.setText(viewResults);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getClsName() {
        return "ViewResultsActivity";
    }

    @Override
    public int getPageId() {
        return 41;
    }
}
