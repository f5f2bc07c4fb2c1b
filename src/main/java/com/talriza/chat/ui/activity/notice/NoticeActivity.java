/*
 * Shows one notice list, chosen by an integer push type carried in the "push_type" intent extra.
 * The static starters put that extra on the intent. initData sets the layout and reads the
 * launching intent, and onNewIntent reads later intents the same way. showNoticeType maps the type
 * either to a NoticeFragment (like, comments, follower, duet), which is created once and then
 * reused, or to a new NewsFragment. showFragment then swaps it into the content container, and for
 * the notice types it sends a user with no stored user info to login.
 */
package com.talriza.chat.ui.activity.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.util2.UserPreferences;

public class NoticeActivity extends BaseActivity {
    /**
     * These four fields are created the first time their type is requested and reused afterwards,
     * so returning to a type shows the same fragment instance.
     */
    private NoticeFragment likeFragment;
    private NoticeFragment commentsFragment;
    private NoticeFragment followerFragment;
    private NoticeFragment duetFragment;


    public static void startNoticeActivity(Context context, int pushType) {
        if (context == null) {
            LannetroLog.logErrorWithPrefix("NoticeActivity", "startNoticeActivity with null context");
            return;
        }
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra("push_type", pushType);
        // Starting an activity from a non-activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * This starter needs an Activity because the result is delivered back to it through
     * onActivityResult with requestCode. A null activity is logged and nothing is started.
     */
    public static void startNoticeActivityForResult(Activity activity, int pushType, int requestCode) {
        if (activity == null) {
            LannetroLog.logErrorWithPrefix("NoticeActivity", "startNoticeActivity with null context");
            return;
        }
        Intent intent = new Intent(activity, NoticeActivity.class);
        intent.putExtra("push_type", pushType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            LannetroLog.logBundle(savedInstanceState);
            // The bundle is logged first, then the fragment manager's saved entry is removed from
            // it, and the content is rebuilt from the intent instead.
            savedInstanceState.remove("android:support:fragments");
        }

        setContentView(R.layout.activity_notice);
        setTranslucentStatus(true);

        // The boolean returned by handleIntent is ignored here and in onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    private boolean handleIntent(Intent intent) {
        if (null == intent) {
            return false;
        }
        // A missing extra reads as -1. Any negative value returns false and leaves the current
        // content unchanged.
        int pushType = intent.getIntExtra("push_type", -1);
        if (pushType > -1) {
            showNoticeType(pushType);
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new push type replaces the shown fragment. getIntent still returns the first intent,
        // because setIntent is not called.
        handleIntent(intent);
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showNoticeType(int pushType) {
        // Types 1 and 7 both open the like list. Type 4 and any other unlisted value show nothing
        // new; for example, a pushType of 2 opens comments and 4 does nothing.
        if (pushType == 1 || pushType == 7) {
            if (likeFragment == null) {
                likeFragment = NoticeFragment.newInstance(NoticeInfo.NoticeType.LIKE, R.string.like);
            }
            showFragment(likeFragment, true);
        } else if (pushType == 2) {
            if (commentsFragment == null) {
                commentsFragment = NoticeFragment.newInstance(NoticeInfo.NoticeType.COMMENTS, R.string.comments);
            }
            showFragment(commentsFragment, true);
        } else if (pushType == 3) {
            if (followerFragment == null) {
                followerFragment = NoticeFragment.newInstance(NoticeInfo.NoticeType.FOLLOWER, R.string.follower);
            }
            showFragment(followerFragment, true);
        } else if (pushType == 8) {
            if (duetFragment == null) {
                duetFragment = NoticeFragment.newInstance(NoticeInfo.NoticeType.DUET, R.string.notice_duet);
            }
            showFragment(duetFragment, true);
        } else if (pushType == 5
                || pushType == 6) {
            // A new NewsFragment is created on every call and given the push type. It is shown
            // without the login check.
            Fragment newsFragment = NewsFragment.newInstance(pushType);
            showFragment(newsFragment, false);
        }
    }

    protected final void showFragment(Fragment f, boolean needLogin) {
        // A null fragment is logged and ignored.
        if (f == null || getFragmentManager() == null) {
            Log.e("NoticeActivity", "Bad parameter.");
            return;
        }
        // The login check runs on every show. A user without stored info who asks for a notice
        // type is sent to login under the "notice" source, and this activity closes.
        if (!UserPreferences.getInstance().hasUserInfo() && needLogin) {
            LoginLauncher.requireLogin(this, "notice");
            finish();
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The replace is not added to the back stack, so the previous list cannot be brought back
        // by popping it.
        ft.replace(R.id.activity_notices_content, f);
        // commit is asynchronous, so the new fragment appears only when the pending transaction
        // runs.
        ft.commit();

    }

    @Override
    public boolean swipeBackPriority() {
        // Swipe-back takes priority while the back stack has fewer than two entries; showFragment
        // never adds an entry.
        boolean enable = (getSupportFragmentManager().getBackStackEntryCount() < 2);
        return enable;

    }
}
