/*
 * Shows one user-relation list per launch. The static starters put a type code, a user id and a
 * flag into an intent, initData reads them back, and showRelationPage uses the code to pick both
 * the toolbar title and the fragment placed in the content container. Codes 0 and 1 show the
 * following and follower lists, 2 shows recommendations, and 3 and 4 show the same duet fragment
 * under different titles. The layout is only set once a known type has been read.
 */
package com.talriza.chat.me.association.relation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.me.association.duet.PersonDuetFragment;
import com.talriza.chat.me.association.relation.follower.PersonFollowerFragment;
import com.talriza.chat.me.association.relation.following.PersonFollowingFragment;
import com.talriza.chat.me.association.relation.recommend.RecommendFragment;

public class UserRelationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserRelationActivity";
    /**
     * Stays -1 when the intent has no "type" extra; initData then stops before any layout is set.
     */
    private int relationType = -1;
    private String userId = null;
    private String sourceFrom;

    public static void startFollowing(Context context, String userId){
        launch(context, userId, 0, false, null);
    }

    public static void startFollowers(Context context, String userId){
        launch(context, userId, 1, false, null);
    }

    public static void startDuets(Context context, String userId){
        launch(context, userId, 3, false, null);
    }

    public static void startDuetCount(Context context, String userId){
        launch(context, userId, 4, false, null);
    }

    /**
     * NEW_TASK lets a non-activity context start this screen, and SINGLE_TOP reuses an instance
     * already on top instead of stacking a second one. "from" is left out when null, so readers
     * get null for it.
     */
    private static void launch(Context context, String userId, int type, boolean metadata, String from) {
        Intent intent = new Intent(context, UserRelationActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("user_id", userId);
        intent.putExtra("Metadata", metadata);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(from!=null){
            intent.putExtra("from", from);
        }
        context.startActivity(intent);
    }

    protected boolean shouldUseEventBus() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // The toolbar back button is the view registered with this listener in initData.
        if(v.getId()==R.id.toolbar_back_btn){
            onBackPressed();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        setTranslucentStatus(true);
        // The type is checked before setContentView, so a missing type leaves the activity blank
        // apart from the error log.
        relationType = intent.getIntExtra("type", -1);
        if (relationType == -1) {
            Log.e(TAG, "Unknown user relation type");
            return;
        }

        userId = intent.getStringExtra("user_id");
        sourceFrom = intent.getStringExtra("from");
        // The layout must be set before the back button lookup below and before updateTitle, which
        // looks up toolbar_title.
        setContentView(R.layout.me_association_activity_user_relationship);
        findViewById(R.id.toolbar_back_btn).setOnClickListener(this);
        showRelationPage();
    }

    /**
     * Sets the title first and then places the fragment for the type; every call here commits
     * without adding to the back stack.
     */
    private void showRelationPage(){
        updateTitle();
        if(relationType == 0){
            replaceContent(PersonFollowingFragment.newInstance(userId), false);
        }
        else if(relationType == 1){
            replaceContent(PersonFollowerFragment.newInstance(userId), false);
        }
        else if(relationType == 2){
            // Only type 2 reads "Metadata"; it is passed on as the fragment's needUpdate flag,
            // which makes it load recommendations as soon as its view is built.
            boolean metadata = getIntent().getBooleanExtra("Metadata", false);
            replaceContent(RecommendFragment.newInstance(false, metadata, true, sourceFrom), false);
        } else if (relationType == 3) {
            replaceContent(PersonDuetFragment.newInstance(userId), false);
        } else if (relationType == 4) {
            replaceContent(PersonDuetFragment.newInstance(userId), false);
        }
    }

    /**
     * A null fragment is logged and ignored rather than committed.
     */
    protected final void replaceContent(Fragment fragment, boolean addToBackStack) {
        if (fragment == null) {
            Log.e(TAG, "Bad parameter.");
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.activity_user_relation_content_layout, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Maps the same type codes as showRelationPage to a title string resource.
     */
    private void updateTitle(){
        int title = 0;
        if(relationType==0){
            title = R.string.following;
        }
        else if(relationType==1){
            title = R.string.follower;
        }
        else if(relationType==2){
            title = R.string.user_suggestions;
        } else if (relationType == 3) {
            title = R.string.me_duets_title_me;
        } else if (relationType == 4) {
            title = R.string.duet_num;
        }

        TextView titleTV = findViewById(R.id.toolbar_title);
        titleTV.setText(title);
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Once back navigation has emptied the back stack, the title is reset for the base page.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            updateTitle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
