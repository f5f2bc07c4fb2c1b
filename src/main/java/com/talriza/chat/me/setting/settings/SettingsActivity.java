/*
 * Hosts the settings area in a single content container and picks its root fragment from boolean
 * intent extras. The static launchers add NEW_TASK so they can start from a non-Activity context.
 * In initData the feedback flag wins over report, and report wins over score feedback. With none
 * of them set, the plain SettingsFragment is shown under the settings title. Activity results are
 * passed on to that SettingsFragment, whose login and bind flows are started from this activity.
 */
package com.talriza.chat.me.setting.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.me.setting.feedback.FeedbackEditorFragment;
import com.talriza.chat.me.setting.helper.HelperSelectorFragment;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens straight into the score feedback editor; the score is read back from scoreValue, which
     * defaults to 0 when absent.
     */
    public static void launchWithScore(Context context, int score) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("scoreFeedback", true);
        intent.putExtra("scoreValue", score);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the helper selector in report mode for the given creation id, read back in initData
     * from resource_creation_id.
     */
    public static void launchForReport(Context context, String resourceCreationId) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("report", true);
        intent.putExtra("resource_creation_id", resourceCreationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.me_st_activity_settings);
        findViewById(R.id.toolbar_back_btn).setOnClickListener(this);
        setTranslucentStatus(true);
        Intent intent = getIntent();
        boolean openFeedbackPage = intent.getBooleanExtra("feedback", false);
        boolean openReportPage = intent.getBooleanExtra("report", false);
        boolean scoreFeedbackPage = intent.getBooleanExtra("scoreFeedback",false);
        boolean gotoBioEdit = intent.getBooleanExtra("gotoBioEdit", false);
        int score = intent.getIntExtra("scoreValue",0);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        // Only the default branch sets the toolbar title; the other root pages are left to set
        // their own.
        if(openFeedbackPage) {
            loadRootFragment(R.id.activity_settings_content_layout,
                    HelperSelectorFragment.newInstanceWithTitle(getString(R.string.me_setting_feedback)));
        }else if (openReportPage) {
            loadRootFragment(R.id.activity_settings_content_layout,
                    HelperSelectorFragment.newInstance(getString(R.string.video_report),intent.getStringExtra("resource_creation_id")));
        }else if(scoreFeedbackPage){
            loadRootFragment(R.id.activity_settings_content_layout,FeedbackEditorFragment.newScoreInstance(true,score));
        } else {
            toolbarTitle.setText(R.string.title_settings);
            // When findFragment already finds a SettingsFragment, no second one is loaded into the
            // container.
            SettingsFragment root = findFragment(SettingsFragment.class);
            if (root == null) {
                loadRootFragment(R.id.activity_settings_content_layout, new SettingsFragment());
            }
        }
    }

    @Override
    protected boolean enableSwipeBack() {
        // Swipe-back is turned off for this activity.
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_btn:
                onBackPressed();
                break;
            // Opens the about page URI with the generic VIEW action, so whichever app handles that
            // URI displays it.
            case R.id.tv_privacy:
                Uri uri = Uri.parse("http://share.portal.example/app/aboutus");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean swipeBackPriority() {
        // Swipe-back takes priority only while the fragment back stack holds zero or one entry.
        return getSupportFragmentManager().getBackStackEntryCount() < 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment's login and bind requests are started with this activity, so their results
        // arrive here and must be handed on to the fragment.
        SettingsFragment root = findFragment(SettingsFragment.class);
        if(root!=null){
            root.onActivityResult(requestCode,resultCode,data);
        }
    }
}
