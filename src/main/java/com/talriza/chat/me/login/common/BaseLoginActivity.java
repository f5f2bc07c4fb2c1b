/*
 * Serves as the shared base for login-flow screens: it sets a common layout with a toolbar, scroll
 * view and loading overlay, then calls initViews, initArguments and setupData in that order, and
 * setupData calls the abstract observeViewModels. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy lets another component close the page, passing a close type to
 * onCloseType first. Error codes are mapped to string resources, either shown as a toast or
 * returned as text. Helpers finish with a result, hide the keyboard when a SingleEvent result
 * arrives, add fragments and store the chosen country.
 */
package com.talriza.chat.me.login.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.ui.activity.fragment.util.FragmentFinder;
import com.talriza.chat.util2.UserPreferences;

public abstract class BaseLoginActivity extends BaseSupportActivity implements View.OnClickListener {

    private TextView titleView;
    private View loadingView;
    private ImageView loadingImage;
    private ScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Autofill is switched off for the decor view and all its descendants before
        // super.onCreate, so the setting is in place before initViews sets the content view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        super.onCreate(savedInstanceState);
        setTranslucentStatusFlags(true, true);
        // Views must exist before arguments and data setup, since subclasses touch them there;
        // observeViewModels runs last, inside setupData.
        initViews(savedInstanceState);
        initArguments(savedInstanceState);
        setupData(savedInstanceState);

        // This action string must match the one checked in killReceiver; the registration made
        // here is undone only in onDestroy.
        IntentFilter killFilter = new IntentFilter("ACTION_KILL_CUR_ACT");
        registerReceiver(killReceiver, killFilter);
    }

    /**
     * An override must still assign these fields, either by calling super or on its own:
     * scrollView and loadingView are used by the scroll and loading helpers without a null check.
     */
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.me_login_activity_login);
        findViewById(R.id.toolbar_back_btn).setOnClickListener(this);
        findViewById(R.id.title_layout).setOnClickListener(this);
        scrollView = findViewById(R.id.scroll_view);

        titleView = findViewById(R.id.toolbar_title);
        loadingView = findViewById(R.id.rl_loading);
        loadingImage = findViewById(R.id.base_img_loading);
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * The scroll runs 300 ms later on the UI thread through the scroll view's message queue, not
     * during this call.
     */
    public void scrollToTopDelayed() {
        scrollView.postDelayed(this::scrollToTop, 300);
    }

    private void scrollToBottom() {
        // The target y is the scroll view's own height, not the height of its content.
        scrollView.smoothScrollTo(0, scrollView.getHeight());
    }

    public void scrollToBottomDelayed() {
        scrollView.postDelayed(this::scrollToBottom, 300);
    }

    /**
     * The base setupData calls this once, after initViews and initArguments, so implementations
     * can rely on views and arguments being ready.
     */
    protected abstract void observeViewModels();

    /**
     * Empty hook that nothing in this class calls; subclasses override it to react to visibility
     * changes.
     */
    public void onVisibleChanged(boolean isVisible){

    }


    /**
     * Runs after initViews and before setupData, and receives the same saved state bundle.
     */
    protected abstract void initArguments(Bundle savedInstanceState);



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreate; without it the receiver would keep a
        // reference to the destroyed activity.
        this.unregisterReceiver(killReceiver);
    }

    // Finishes this page on a kill broadcast sent to this app while the page is not resumed
    private BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three checks must pass: the action matches, the intent names this app's package
            // (an intent with no package has a null getPackage and is ignored), and the inherited
            // resumed flag is false.
            if (TextUtils.equals("ACTION_KILL_CUR_ACT", intent.getAction())) {
                if (!TextUtils.equals(intent.getPackage(), getPackageName())) {
                    return;
                }
                if (resumed){
                    return;
                }
                // CLOSE_TYPE defaults to 0 when the extra is missing. onCloseType runs before
                // finish, so a subclass can act on the type while the activity is still alive.
                int type = intent.getIntExtra("CLOSE_TYPE", 0);
                onCloseType(type);
                finish();
            }

        }
    };

    /**
     * Empty hook that receives the CLOSE_TYPE value from a kill broadcast just before the page
     * finishes.
     */
    protected void onCloseType(int type) {

    }


    /**
     * This is the only place the base class calls observeViewModels, so an override that skips
     * super leaves the observers unregistered.
     */
    protected void setupData(Bundle savedInstanceState) {
        observeViewModels();
    }

    @Override
    public void onClick(View v) {
        // Clicks for which DeviceUtils.isFastDoubleClick(v, 1500) returns true are dropped before
        // either branch runs.
        if (DeviceUtils.isFastDoubleClick(v, 1500)){
            return;
        }
        switch (v.getId()) {
            // Tapping the title area only dismisses the keyboard. The back button goes through
            // onBackPressed, which forwards to onBackPressedSupport.
            case R.id.title_layout:
                hideKeyboard();
                break;
            case R.id.toolbar_back_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Each listed code shows a fixed string resource, and the 210210 case fills in mail, or an
     * empty string when mail is null. Any other code shows the server message, and nothing appears
     * when that message is null.
     */
    protected void showError(int code, String message,String mail) {
        switch (code) {
            case 110003:
                Toast.makeText(getApplicationContext(), R.string.base_token_expired, Toast.LENGTH_SHORT).show();
                break;
            case 210099:
                Toast.makeText(getApplicationContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                break;
            case 210205:
                Toast.makeText(getApplicationContext(), R.string.input_right_code, Toast.LENGTH_SHORT).show();
                break;
            case 210206:
                Toast.makeText(getApplicationContext(), R.string.pwd_error_failed, Toast.LENGTH_SHORT).show();
                break;
            case 210207:
                Toast.makeText(getApplicationContext(), R.string.same_to_old_pwd, Toast.LENGTH_LONG).show();
                break;
            case 210210:
                Toast.makeText(getApplicationContext(), getString(R.string.me_login_email_not_exist,mail==null?"":mail), Toast.LENGTH_SHORT).show();
                break;
            default:
                if (message!=null){
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
        }
    }
    
    /**
     * Uses the same code-to-resource table as showError but returns the text. For an unlisted code
     * it returns message unchanged, which may be null. The two switches are separate copies, so a
     * code added to one is not seen by the other.
     */
    protected String getErrorMessage(int code, String message, String mail) {
        switch (code) {
            case 110003:
                return getString(R.string.base_token_expired);
            case 210099:
                return getString(R.string.something_wrong);
            case 210205:
                return getString(R.string.input_right_code);
            case 210206:
                return getString(R.string.pwd_error_failed);
            case 210207:
                return getString(R.string.same_to_old_pwd);
            case 210210:
                return getString(R.string.me_login_email_not_exist,mail==null?"":mail);
            default:
                return message;
        }
    }


    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
        if (loadingImage != null){
            // The image's drawable is cast without a type check, so it must be an
            // AnimationDrawable. When loadingImage is null the animation step is skipped, but the
            // overlay is still hidden.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
            animationDrawable.stop();
        }
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // bringToFront moves the overlay to the top of its parent's drawing order, so it covers
        // the sibling form views.
        loadingView.bringToFront();
        if (loadingImage != null){
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The system back key and the toolbar back button both end in onBackPressedSupport.
        onBackPressedSupport();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
    protected void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * For example, finishWithLevel(2, true) finishes with RESULT_OK, BACK_TO_LEVEL=2 and
     * login_or_register=true for the caller to read from the result intent.
     */
    protected void finishWithLevel(int level, boolean isLoginMode) {
        Intent intent = new Intent();
        intent.putExtra("BACK_TO_LEVEL", level);
        intent.putExtra("login_or_register", isLoginMode);
        finishWithResult(intent);
    }

    private void hideSoftInput(IBinder token) {
        // A null token, as returned for a view not attached to a window, leaves the keyboard
        // untouched.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void handleResult(SingleEvent<Object> event) {
        // The keyboard is hidden only when the event is non-null and its consume() returns a
        // non-null value.
        if (event != null && event.consume() != null) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        View focusView = getCurrentFocus();
        // Only a focused EditText triggers hiding; any other focused view, or no focus at all,
        // leaves the keyboard as it is.
        if (focusView instanceof EditText) {
            hideSoftInput(focusView.getWindowToken());
        }
    }

    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return FragmentFinder.findFragment(getSupportFragmentManager(), fragmentClass);
    }

    public void showFragment(int containerId, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added rather than replaced, so each call stacks another fragment into
        // containerId. commitAllowingStateLoss lets the commit run after state is saved, but the
        // change can be lost if the activity is recreated.
        fragmentTransaction.add(containerId, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void saveCountry(Country country){
        // Nothing is stored unless the country and both its code and region are non-null, so the
        // two keys are always written together.
        if (country != null && country.getCode() != null && country.getRegion() != null){
            UserPreferences.getInstance().putString2("key_sp_country_pcc", country.getCode());
            UserPreferences.getInstance().putString2("key_sp_country_name", country.getRegion());
        }
    }

    public void handleScrollFlag(Integer flag) {
        // Only a flag equal to 1 scrolls to the top. Null, 0 or any other value scrolls to the
        // bottom, and both happen after the 300 ms delay.
        if (flag!=null&&flag==1){
            scrollToTopDelayed();
        }else {
            scrollToBottomDelayed();
        }
    }
}
