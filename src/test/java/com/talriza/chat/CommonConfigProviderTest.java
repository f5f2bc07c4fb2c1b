package com.talriza.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.util2.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up provider as a process start runs it: device info filled, and the common config fetched from
 * the backend stand-in applied to the preferences it sets (seed: corner marker on, phone grade 2, visitor mode on).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CommonConfigProviderTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Test
    public void processStartFillsDeviceInfoAndAppliesCommonConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the providers; the config fetch finishes later, so its values are not yet visible
        // when this returns.
        Providers.start(app);
        UserPreferences prefs = UserPreferences.getInstance();
        long end = System.currentTimeMillis() + 20_000;
        // PHONE_GRADE serves as the signal that the config was applied; its default of 0 means not
        // yet, and the other switches are only checked after it reads 2.
        while (prefs.getVshowInt("PHONE_GRADE", 0) != 2) {
            assertTrue("common config not applied", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // the device info the app sends with its requests (and the web container in its header)
        assertEquals("google", VshowApplication.deviceInfo.getChannel());
        assertEquals("google", prefs.getApkChannel());
        assertEquals("en", VshowApplication.deviceInfo.getLanguage());
        assertTrue(VshowApplication.deviceInfo.getJsonText().contains("\"google\""));
        // the config's switches, each where its readers look
        assertTrue(prefs.getVshowBoolean("iscornermarkertester", false));
        // Visitor mode is read from the separate vstatus preferences file rather than from
        // UserPreferences, so it is checked there.
        assertTrue(app.getSharedPreferences("vstatus", Context.MODE_PRIVATE).getBoolean("enable_visitor_mode", false));
    }
}
