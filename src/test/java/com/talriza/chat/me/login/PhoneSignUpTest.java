package com.talriza.chat.me.login;

import static com.talriza.chat.me.Screens.backend;
import static com.talriza.chat.me.Screens.codeSentTo;
import static com.talriza.chat.me.Screens.idle;
import static com.talriza.chat.me.Screens.next;
import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.settle;
import static com.talriza.chat.me.Screens.tap;
import static com.talriza.chat.me.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.login.phone.PhoneLoginActivity;
import com.talriza.chat.me.login.selectcountry.bean.Country;
import com.talriza.chat.me.login.verification.VerificationCodeViewModel;
import com.talriza.chat.me.login.verification.bean.VerificationBean;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Phone sign-up from the login sheet (country picker, account check, SMS code issued by the backend and typed in,
 * password), then a password login with the account just made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhoneSignUpTest {
    static final String NUMBER = "412345678";

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signUpByPhoneThenLogInWithThatAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginLauncher.startLogin(app, "me");
        Activity sheet = open(shadowOf(app).getNextStartedActivity());
        tap(sheet, R.id.normal_login);
        tap(sheet, R.id.type_one);
        Activity phone = next(sheet);

        tap(phone, R.id.country_layout);
        Intent pick = shadowOf(phone).peekNextStartedActivityForResult().intent;
        Activity picker = next(phone);
        RecyclerView countries = picker.findViewById(R.id.recycler_view);
        settle(() -> countries.getChildCount() > 1);
        View row = countries.getChildAt(1);
        assertEquals("Australia", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        settle(picker::isFinishing);
        shadowOf(phone).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        type(phone, R.id.input_edit, NUMBER);
        tap(phone, R.id.next_btn);

        Activity code = next(phone);
        assertEquals("Enter the code sent to +61 " + NUMBER, ((TextView) code.findViewById(R.id.code_tips)).getText().toString());
        tap(code, R.id.btn_get_code);
        type(code, R.id.input_verification_code, codeSentTo("pcc=61&phone=" + NUMBER));
        tap(code, R.id.next_btn);

        Activity last = next(code);
        type(last, R.id.pwd_et, "Secret123");
        tap(last, R.id.next_btn);
        settle(last::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(last).getResultCode());
        String userId = UserPreferences.getInstance().getMyUserId();
        String signUpToken = UserPreferences.getInstance().getToken();
        String made = null;
        for (JsonElement u : backend("_stub/state").getAsJsonArray("user_list")) {
            if (NUMBER.equals(u.getAsJsonObject().get("name").getAsString())) {
                made = u.getAsJsonObject().get("user_id").getAsString();
            }
        }
        assertEquals(made, userId);

        // Log in again through the sheet's "log in" entry with the number and password just registered.
        LoginLauncher.startLogin(app, "me");
        Activity sheet2 = open(shadowOf(app).getNextStartedActivity());
        tap(sheet2, R.id.log_in_tv);
        Activity account = next(sheet2);
        assertEquals("+61", ((TextView) account.findViewById(R.id.phone_country_code)).getText().toString());
        type(account, R.id.input_edit, NUMBER);
        tap(account, R.id.next_btn);
        Activity pwd = next(account);
        type(pwd, R.id.pwd_et, "Secret123");
        tap(pwd, R.id.next_btn);
        settle(pwd::isFinishing);
        assertTrue(pwd.isFinishing());
        assertEquals(userId, UserPreferences.getInstance().getMyUserId());
        assertNotEquals(signUpToken, UserPreferences.getInstance().getToken());
        assertEquals(1, UserPreferences.getInstance().getVshowInt("login_type", -1));
    }

    /** Codes sent to two numbers, then the verification state cleared: both countdowns end, none is left running. */
    @Test
    public void countdownsOfTwoNumbersEndWhenCleared() throws Exception {
        ViewModelStore store = new ViewModelStore();
        VerificationCodeViewModel codes = new ViewModelProvider(store, new LoginViewModelFactory(RuntimeEnvironment.getApplication()))
                .get(VerificationCodeViewModel.class);
        Country australia = new Country();
        australia.setCode("61");
        for (String number : new String[]{"412345670", "412345671"}) {
            codes.sendCode(new VerificationBean(number, australia, VerificationBean.TYPE_SIGN_UP));
            settle(() -> number.equals(codes.getTimerData().getValue().phone) && codes.getTimerData().getValue().errorCode2 > 0);
        }
        store.clear();
        assertEquals(0, codes.getTimerData().getValue().errorCode2);
    }

    /** The log-in screen rebuilt (the phone turned) after the email tab was picked shows one form, not both. */
    @Test
    public void logInScreenRebuiltShowsOneForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PhoneLoginActivity> login =
                Robolectric.buildActivity(PhoneLoginActivity.class, new Intent(app, PhoneLoginActivity.class)).setup();
        tap(login.get(), R.id.email);
        login.recreate();
        idle();
        ViewGroup forms = login.get().findViewById(R.id.activity_settings_content_layout);
        int shown = 0;
        for (int i = 0; i < forms.getChildCount(); i++) {
            shown += forms.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
