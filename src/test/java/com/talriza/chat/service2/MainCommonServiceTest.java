/*
 * Checks that MvPostViewModel fetches a creation through the router's common service and posts the
 * result to its LiveData. An observer records both the value and the fact that an answer came, so
 * a null answer can be told apart from no answer. The test fetches a known id, then an unknown
 * one, and clears the answered flag between the two.
 */
package com.talriza.chat.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.camera.mv.viewmodel.MvPostViewModel;
import com.talriza.chat.net.StandInRequests;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 12: a caller of /main/common_service (MvPostViewModel) gets the backend's creation through it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainCommonServiceTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    @Before
    public void processStart() throws Exception {
        Providers.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mvPostFetchesCreationThroughCommonServiceAndGetsNullForUnknown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MvPostViewModel model = new MvPostViewModel(app);
        // One-element arrays let the observer lambda write values that the test thread then reads.
        AfVideoInfo[] got = {null};
        boolean[] answered = {false};
        model.getVideoInfo().observeForever(v -> {
            got[0] = v;
            answered[0] = true;
        });
        model.fetchVideoInfo("300000001");   // the seed's first creation (c1)
        StandInRequests.waitFor(() -> answered[0]);
        assertEquals("300000001", got[0].vid);
        assertEquals("Rise and shine #morning", got[0].tips);

        // Cleared before the second fetch, so the wait below ends only on the new answer and not
        // on the first one.
        answered[0] = false;
        model.fetchVideoInfo("no-such-creation");
        StandInRequests.waitFor(() -> answered[0]);
        assertTrue(answered[0]);
        // got still held the first creation before this fetch, so null here shows the unknown id
        // was answered with null.
        assertNull(got[0]);
    }
}
