package com.talriza.chat.me.login;

import static com.talriza.chat.me.Screens.backend;
import static com.talriza.chat.me.Screens.codeSentTo;
import static com.talriza.chat.me.Screens.next;
import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.settle;
import static com.talriza.chat.me.Screens.tap;
import static com.talriza.chat.me.Screens.type;
import static com.talriza.chat.me.Screens.visitorLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashSet;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A visitor binds a phone number from the bind sheet (code from the backend, password: the account now has the phone),
 * binds a Google account (Google's sign-in page answered by the test) or, when that Google account already has an
 * account, is asked and logs into it instead; and a visitor deletes its account from settings' logout sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VisitorBindTest {
    /**
     * Differs from the number the sign-up test uses, so the two tests never register the same
     * phone number.
     */
    static final String NUMBER = "498765432";

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    static JsonObject user(String id) throws Exception {
        for (JsonElement u : backend("_stub/state").getAsJsonArray("user_list")) {
            if (id.equals(u.getAsJsonObject().get("user_id").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void visitorBindsAPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        visitorLogin(app);
        // The visitor login must set the special login type first, because the last assertion of
        // this test checks that binding clears it.
        assertTrue(LoginLauncher.isSpecialLoginType());
        String me = UserPreferences.getInstance().getMyUserId();

        LoginLauncher.startBind(app, "me_tip");
        Activity bind = open(shadowOf(app).getNextStartedActivity());
        tap(bind, R.id.type_one);
        // The chain goes bind sheet, then account check, then code, then password. Each link is
        // started for a result, and each request intent is kept here so its result can be returned
        // to the right screen later.
        Intent checkIntent = shadowOf(bind).peekNextStartedActivityForResult().intent;
        Activity check = next(bind);
        tap(check, R.id.country_layout);
        Intent pick = shadowOf(check).peekNextStartedActivityForResult().intent;
        Activity picker = next(check);
        RecyclerView countries = picker.findViewById(R.id.recycler_view);
        settle(() -> countries.getChildCount() > 1);
        countries.getChildAt(1).performClick();
        settle(picker::isFinishing);
        shadowOf(check).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        type(check, R.id.input_edit, NUMBER);
        tap(check, R.id.next_btn);
        Intent codeIntent = shadowOf(check).peekNextStartedActivityForResult().intent;
        Activity code = next(check);
        tap(code, R.id.btn_get_code);
        type(code, R.id.input_verification_code, codeSentTo("pcc=61&phone=" + NUMBER));
        tap(code, R.id.next_btn);
        Intent pwdIntent = shadowOf(code).peekNextStartedActivityForResult().intent;
        Activity pwd = next(code);
        type(pwd, R.id.pwd_et, "Secret123");
        tap(pwd, R.id.next_btn);
        settle(pwd::isFinishing);
        assertTrue(pwd.isFinishing());
        // Results travel back from the innermost screen outward: password to code, code to check,
        // check to bind sheet. Each screen must finish, which is what the settle calls wait for,
        // before its result code and data are read. Reordering these steps would return results
        // that are not set yet.
        shadowOf(code).receiveResult(pwdIntent, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
        settle(code::isFinishing);
        shadowOf(check).receiveResult(codeIntent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        settle(check::isFinishing);
        shadowOf(bind).receiveResult(checkIntent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        settle(bind::isFinishing);
        assertTrue(bind.isFinishing());

        // Binding changes the existing visitor account and does not make a new one. The phone is
        // stored, the visitor flag is cleared and the user id stays the same.
        assertEquals(NUMBER, user(me).get("phone").getAsString());
        assertFalse(user(me).get("visitor").getAsBoolean());
        assertEquals(me, UserPreferences.getInstance().getMyUserId());
        assertFalse(LoginLauncher.isSpecialLoginType());
    }

    @Test
    public void visitorDeletesItsAccountFromSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        visitorLogin(app);
        String me = UserPreferences.getInstance().getMyUserId();

        Activity settings = open(new Intent(app, SettingsActivity.class));
        tap(settings, R.id.logout_item);
        // Settings opens the bind sheet for a result. The sheet then appears in its visitor logout
        // mode.
        Intent bindIntent = shadowOf(settings).peekNextStartedActivityForResult().intent;
        Activity bind = next(settings);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.visitor_logout_mode).getVisibility());
        tap(bind, R.id.close_account);
        // The confirmation dialog appears only after the bind sheet's result reaches settings,
        // which is why the test waits for it next.
        shadowOf(settings).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.me_visitor_delete_account), ScreenText.of(confirm).get(0));
        // tv_right is the confirming button. Logout then happens asynchronously, so the test waits
        // until the user is no longer logged in.
        confirm.findViewById(R.id.tv_right).performClick();
        settle(() -> !UserPreferences.getInstance().isLoggedIn());
        assertFalse(UserPreferences.getInstance().isLoggedIn());
        assertEquals(app.getString(R.string.close_account), ShadowToast.getTextOfLatestToast());
        // The backend keeps the deleted account but renames it "suspended".
        assertEquals("suspended", user(me).get("name").getAsString());
    }

    @Test
    public void visitorBindsAGoogleAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        visitorLogin(app);
        String me = UserPreferences.getInstance().getMyUserId();

        LoginLauncher.startBind(app, "me_tip");
        Activity bind = open(shadowOf(app).getNextStartedActivity());
        tap(bind, R.id.type_three);
        // The sign-in request is not started at once, so the test waits until it shows up.
        settle(() -> shadowOf(bind).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // Google's sign-in page answers with the chosen account
        GoogleSignInAccount account = GoogleSignInAccount.zab("g-5551", "id-token-5551", "ana@example.com", "Ana G",
                "Ana", "G", null, Long.MAX_VALUE / 1000, "g-5551", new HashSet<>());
        // Stands in for the sign-in page: a RESULT_OK answer whose "googleSignInAccount" extra
        // holds the account built above.
        shadowOf(bind).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        settle(bind::isFinishing);
        assertTrue(bind.isFinishing());
        assertEquals(app.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        // A Google bind stores login_type 2, where a phone password login stores 1.
        assertEquals(2, UserPreferences.getInstance().getVshowInt("login_type", -1));
        assertFalse(user(me).get("visitor").getAsBoolean());
        assertEquals("ana@example.com", user(me).get("email").getAsString());
    }

    @Test
    public void googleAccountThatAlreadyHasAnAccountAsksToLogIntoIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backend first makes a real account for Google id g-7000 through its Google login.
        // The visitor's bind with the same id therefore finds that id already taken.
        String owner = backend("user/google/login?id=g-7000&access_token=t&name=Owner").get("userid").getAsString();
        visitorLogin(app);
        String visitor = UserPreferences.getInstance().getMyUserId();

        LoginLauncher.startBind(app, "me_tip");
        Activity bind = open(shadowOf(app).getNextStartedActivity());
        tap(bind, R.id.type_three);
        settle(() -> shadowOf(bind).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(bind).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.zab("g-7000", "id-token-7000", null, "Owner",
                null, null, null, Long.MAX_VALUE / 1000, "g-7000", new HashSet<>());
        shadowOf(bind).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The dialog is looked for only once it is showing, because an older dialog could be the
        // latest one while it is not shown.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ScreenText.of(ask).contains(app.getString(R.string.me_visitor_login_tip)));
        // While the dialog waits for an answer, nothing has been bound, so the visitor account is
        // still a visitor.
        assertTrue(user(visitor).get("visitor").getAsBoolean());

        // tv_left chooses to log into the existing account, so the stored user id switches to the
        // owner's.
        ask.findViewById(R.id.tv_left).performClick();
        settle(bind::isFinishing);
        assertTrue(bind.isFinishing());
        assertEquals(owner, UserPreferences.getInstance().getMyUserId());
    }
}
