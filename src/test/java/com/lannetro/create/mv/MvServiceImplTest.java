package com.lannetro.create.mv;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.create.mv.model.MvDraftInfo;
import com.lannetro.common.create.mv.service.IMvService;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The /create/mv/service provider as its callers (SyncManager, MvPostViewModel) reach it: through ARouter. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MvServiceImplTest {

    @BeforeClass
    public static void backend() {
        BackendStandIn.ensureStarted();
    }

    /**
     * The cast is unchecked: a wrong provider at this path would fail here with a
     * ClassCastException rather than at the assert.
     */
    private static IMvService navigate() {
        return (IMvService) ARouter.getInstance().build("/create/mv/service").navigation();
    }

    @Test
    public void providerFoundThroughARouterIsInitialisedAndSavesDraftsInDatabaseCreate() throws Exception {
        // Runs before any navigation; the lookups below rely on it to resolve the path.
        Providers.start(RuntimeEnvironment.getApplication());

        IMvService service = navigate();
        assertTrue(service instanceof MvServiceImpl);
        // A second lookup must return the identical object, so the provider is cached rather than
        // built per call.
        assertSame(service, navigate());

        MvDraftInfo draft = new MvDraftInfo();
        draft.setName("mv-7");
        draft.setPath("creation-9");
        // blockingGet waits on the test thread for the save's result, and that result must be
        // positive.
        assertTrue(service.saveDraft(draft).blockingGet() > 0);
    }
}
