/*
 * Drives the phone login for an already registered number through its error branches, using tap,
 * which clicks without the checks press makes. The country picker's result is passed back to the
 * phone screen by hand. Three wrong passwords bring up a dialog offering a code, and a wrong code
 * is refused. The right code then leads to the password reset screen, which must finish with
 * RESULT_OK.
 */
package com.talriza.chat.me.login;

import static com.talriza.chat.me.Screens.codeSentTo;
import static com.talriza.chat.me.Screens.next;
import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.settle;
import static com.talriza.chat.me.Screens.tap;
import static com.talriza.chat.me.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.lannetro.status.testing.ScreenText;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Error branches of the phone flow on an existing account: sign-up offers login instead, three wrong passwords
 * offer a code, a wrong code is refused, the right one leads to a password reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PasswordRecoveryTest {
    /**
     * The backend must already hold this number under country code 91, as the "+91 " in the dialog
     * and the pcc=91 query below require.
     */
    static final String RAVI = "9000000001";

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void existingNumberWrongPasswordsWrongCodeThenReset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginLauncher.startLogin(app, "me");
        Activity sheet = open(shadowOf(app).getNextStartedActivity());
        tap(sheet, R.id.normal_login);
        tap(sheet, R.id.type_one);
        Activity phone = next(sheet);
        tap(phone, R.id.country_layout);
        // The intent is peeked before next takes it, because receiveResult has to be given the
        // same request intent.
        Intent pick = shadowOf(phone).peekNextStartedActivityForResult().intent;
        Activity picker = next(phone);
        RecyclerView countries = picker.findViewById(R.id.recycler_view);
        // Waits until the picker has bound more than one row.
        settle(() -> countries.getChildCount() > 1);
        View india = null;
        // RecyclerView binds only the rows near the screen, so the list is scrolled one position
        // at a time and the bound children are searched. settle(() -> true) runs a single looper
        // step to lay them out, and the search stops once a row reading "India" is found.
        for (int i = 0; i < countries.getAdapter().getItemCount() && india == null; i++) {
            countries.scrollToPosition(i);
            settle(() -> true);
            for (int c = 0; c < countries.getChildCount(); c++) {
                if ("India".contentEquals(((TextView) countries.getChildAt(c).findViewById(R.id.name)).getText())) {
                    india = countries.getChildAt(c);
                }
            }
        }
        india.performClick();
        settle(picker::isFinishing);
        // The picker's result code and intent are handed back to the phone screen, which does not
        // receive them by itself.
        shadowOf(phone).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        type(phone, R.id.input_edit, RAVI);
        tap(phone, R.id.next_btn);

        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog exists = ShadowDialog.getLatestDialog();
        // The picked country's code appears in front of the number, which shows the picker's
        // result was applied.
        assertEquals("+91 " + RAVI + " is already registered", ((TextView) exists.findViewById(R.id.tips)).getText().toString());
        exists.findViewById(R.id.login_btn_layout).performClick();
        Activity pwd = next(phone);
        // Each of the three attempts uses a different wrong password and waits for the failure
        // text on the screen.
        for (int i = 0; i < 3; i++) {
            type(pwd, R.id.pwd_et, "Wrong" + i + "pw");
            Thread.sleep(1100); // the button drops taps less than a second apart
            tap(pwd, R.id.next_btn);
            settle(() -> ScreenText.of(pwd).contains(app.getString(R.string.pwd_error_failed)));
        }
        assertTrue(ScreenText.of(pwd).contains(app.getString(R.string.pwd_error_failed)));
        // After the third failure, a dialog with a tv_msg view offers to log in by code; its text
        // is checked before tv_right is clicked.
        settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pwd_error_times_dialog_tip), ((TextView) offer.findViewById(R.id.tv_msg)).getText().toString());
        offer.findViewById(R.id.tv_right).performClick();

        Activity code = next(pwd);
        tap(code, R.id.btn_get_code);
        String sent = codeSentTo("pcc=91&phone=" + RAVI);
        // The wrong code is picked so it can never equal the sent one: "111111" if "000000" was
        // sent, otherwise "000000".
        type(code, R.id.input_verification_code, sent.equals("000000") ? "111111" : "000000");
        tap(code, R.id.next_btn);
        settle(() -> ScreenText.of(code).contains(app.getString(R.string.input_right_code)));
        assertTrue(ScreenText.of(code).toString(), ScreenText.of(code).contains(app.getString(R.string.input_right_code)));
        // The correct code is typed over the refused one on the same screen.
        type(code, R.id.input_verification_code, sent);
        Thread.sleep(1600); // and this one taps less than 1.5 s apart
        tap(code, R.id.next_btn);

        Activity reset = next(code);
        type(reset, R.id.pwd_et, "NewSecret9");
        tap(reset, R.id.next_btn);
        settle(reset::isFinishing);
        // The reset screen must finish with RESULT_OK once the new password is saved.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
    }
}
