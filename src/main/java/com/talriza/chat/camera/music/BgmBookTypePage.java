/*
 * Shows an overlay page that asks the user to connect a phone or to log in, depending on the mode
 * passed to show. The first show inflates the page from a ViewStub, finds its views and sets the
 * texts for the mode. Later calls only make the page visible again. Tapping the connect button is
 * throttled, animated, and then launches the phone check or the login flow for the current mode.
 */
package com.talriza.chat.camera.music;

import android.animation.Animator;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannetro.status.R;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.util2.ViewAnimator;

public class BgmBookTypePage implements View.OnClickListener {

    private TextView tipsView1;
    private TextView tipsView2;
    private TextView connectButton;

    public View page;
    private AppCompatActivity activity;
    private ClickFilter clickGuard;

    public BgmBookTypePage(AppCompatActivity activity) {
        this.activity = activity;
        this.clickGuard = new ClickFilter(activity.getLifecycle());
    }


    private int mode;

    /**
     * Always returns true.
     */
    public boolean show(int mode) {
        this.mode = mode;
        setupPage();
        return true;
    }


    private void setupPage() {
        // Once the page exists, the texts set on the first call stay as they are. Only visibility
        // and the click listener are applied again, while the action on click still reads the
        // newly stored mode.
        if (page != null) {
            page.setVisibility(View.VISIBLE);
            page.setOnClickListener(this);
            return;
        }
        ViewStub viewStub = activity.findViewById(R.id.bgm_book_type_stub);
        // If the stub has already been inflated, the views are looked up directly in the activity.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.bgm_book_type);
            viewStub.inflate();
        }

        activity.findViewById(R.id.lv_close).setOnClickListener(this::hidePage);
        page = activity.findViewById(R.id.bgm_book_type_page);
        // With this listener on the page itself, taps on the backdrop go to onClick, where they
        // match no case and do nothing.
        page.setOnClickListener(this);
        tipsView1 = activity.findViewById(R.id.connetphone_tips1);
        tipsView2 = activity.findViewById(R.id.connetphone_tips2);
        connectButton = activity.findViewById(R.id.tv_connetphone);

        // Any mode other than these two leaves the layout's default texts, and the button then
        // starts nothing.
        if (mode == AutoPlayStrings.fromType) {
            connectButton.setText(R.string.connect_phone);
            tipsView1.setText(R.string.connect_phone_tips1);
            tipsView2.setText(R.string.connect_phone_tips2);
        } else if (mode == AutoPlayStrings.thirdType) {
            connectButton.setText(R.string.login_phone);
            tipsView1.setText(R.string.login_phone_tips1);
            tipsView2.setText(R.string.login_phone_tips2);
        }
        connectButton.setOnClickListener(this);
    }


    private void hidePage(View v) {
        page.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks closer together than the 300 interval that ClickFilter checks are dropped.
        if (clickGuard.isFastClick(v, 300)) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_connetphone:
                ViewAnimator.animateClick(v, activity.getLifecycle(),
                        this::onConnectAnimEnd);
                break;

        }
    }

    /**
     * Runs after the click animation ends, so the screen change waits for the animation to finish.
     */
    private void onConnectAnimEnd(View v, Animator a) {
        if (mode == AutoPlayStrings.fromType) {
            PhoneCheckActivity.startPhoneCheck(activity, AutoPlayStrings.Companion, 2);
        } else if (mode == AutoPlayStrings.thirdType) {
            LoginLauncher.requireLoginForResult(activity, AutoPlayStrings.selectedTab,
                    "third_music_subscribe");
        }
    }
}
