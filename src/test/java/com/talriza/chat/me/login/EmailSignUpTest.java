/*
 * Signs up with an email address through the login screens against BackendStandIn, then signs in
 * with the same address. Each screen is reached with next from the one that started it for a
 * result. The emailed code is read back from the backend with codeSentTo. The user id and token
 * saved at sign-up are kept so that sign-in can be shown to reach the same account with a new
 * token.
 */
package com.talriza.chat.me.login;

import static com.talriza.chat.me.Screens.codeSentTo;
import static com.talriza.chat.me.Screens.next;
import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.press;
import static com.talriza.chat.me.Screens.settle;
import static com.talriza.chat.me.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Email sign-up from the login sheet (check, emailed code typed in, password), then sign-in with that email. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EmailSignUpTest {
    /**
     * The first half needs this address to be unknown to the backend, and the second half needs it
     * registered by the first.
     */
    static final String EMAIL = "new.user@mail.example";

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signUpByEmailThenSignInWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sheet is opened only once the start-up config has stored the visitor-mode key.
        settle(() -> app.getSharedPreferences("vstatus", 0).contains("enable_visitor_mode"));
        LoginLauncher.startLogin(app, "me");
        Activity sheet = open(shadowOf(app).getNextStartedActivity());
        press(sheet, R.id.normal_login);
        press(sheet, R.id.type_four);
        Activity email = next(sheet);
        type(email, R.id.email_et, EMAIL);
        press(email, R.id.next_btn);

        Activity code = next(email);
        press(code, R.id.btn_get_code);
        // press idles after the touch, so the confirmation dialog is already the latest one.
        // ScreenText.of lists its texts in order: the message, then the button.
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("[A code was sent to " + EMAIL + ", OK]", ScreenText.of(sent).toString());
        press(sent.getWindow().getDecorView(), sent.findViewById(R.id.dialog_btn_yes));
        // The code is read from the backend by the same address that was typed.
        type(code, R.id.input_verification_code, codeSentTo("email=" + EMAIL));
        press(code, R.id.next_btn);

        Activity last = next(code);
        assertEquals("Hi " + EMAIL + ", set your password", ((TextView) last.findViewById(R.id.email_tv)).getText().toString());
        type(last, R.id.pwd_et, "Secret123");
        press(last, R.id.next_btn);
        settle(last::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(last).getResultCode());
        String userId = UserPreferences.getInstance().getMyUserId();
        String signUpToken = UserPreferences.getInstance().getToken();
        // The stored login_type of 3 records an email login.
        assertEquals(3, UserPreferences.getInstance().getVshowInt("login_type", -1));

        LoginLauncher.startLogin(app, "me");
        Activity sheet2 = open(shadowOf(app).getNextStartedActivity());
        // The same address now counts as registered, so the next screen answers with a dialog
        // offering login rather than going on to sign-up.
        press(sheet2, R.id.switch_login_model);
        press(sheet2, R.id.type_four);
        Activity email2 = next(sheet2);
        type(email2, R.id.email_et, EMAIL);
        press(email2, R.id.next_btn);
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog exists = ShadowDialog.getLatestDialog();
        assertEquals(EMAIL + " is already registered", ScreenText.of(exists).get(0));
        press(exists.getWindow().getDecorView(), exists.findViewById(R.id.login_btn_layout));
        Activity pwd = next(email2);
        type(pwd, R.id.pwd_et, "Secret123");
        press(pwd, R.id.next_btn);
        settle(pwd::isFinishing);
        assertTrue(pwd.isFinishing());
        assertEquals(userId, UserPreferences.getInstance().getMyUserId());
        // Sign-in must reach the account created above, with a token different from the one
        // sign-up issued.
        assertNotEquals(signUpToken, UserPreferences.getInstance().getToken());
    }
}
