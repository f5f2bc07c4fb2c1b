/*
 * Checks that the login sheet follows the backend's visitor-mode config, and that a visitor login
 * stores the visitor account. It waits for the flag in "vstatus" and requires it to be true. Then
 * it opens the sheet through LoginLauncher, expects visitor_login_mode_2 shown and login_mode_1
 * gone, and presses visitor_login. Last, it compares the stored user id with the user that the
 * backend's state marks as a visitor.
 */
package com.talriza.chat.me.login;

import static com.talriza.chat.me.Screens.backend;
import static com.talriza.chat.me.Screens.open;
import static com.talriza.chat.me.Screens.press;
import static com.talriza.chat.me.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannetro.status.R;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The login sheet, as LoginLauncher opens it, with visitor mode switched on by the backend's start-up config: a visitor
 * login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginSheetTest {

    @BeforeClass
    public static void backendUp() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aVisitorLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences vstatus = app.getSharedPreferences("vstatus", 0);
        // The key exists only once the start-up config has been answered; only then is its value
        // worth checking.
        settle(() -> vstatus.contains("enable_visitor_mode"));
        assertTrue(vstatus.getBoolean("enable_visitor_mode", false));

        LoginLauncher.startLogin(app, "me_login");
        Activity sheet = open(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.visitor_login_mode_2).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.login_mode_1).getVisibility());
        press(sheet, R.id.visitor_login);
        settle(sheet::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // Visitor logins store login_type 4, while the email login in EmailSignUpTest stores 3.
        assertEquals(4, UserPreferences.getInstance().getVshowInt("login_type", -1));
        String visitor = null;
        // If several users are marked as visitors, the last one in user_list is the one compared.
        for (JsonElement u : backend("_stub/state").getAsJsonArray("user_list")) {
            JsonObject o = u.getAsJsonObject();
            if (o.get("visitor").getAsBoolean()) {
                visitor = o.get("user_id").getAsString();
            }
        }
        assertEquals(visitor, UserPreferences.getInstance().getMyUserId());
    }
}
