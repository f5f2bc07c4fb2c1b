package com.lannetro.create.mv;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.create.mv.model.MvDraftInfo;
import com.lannetro.common.create.mv.service.IMvService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** The /create/mv/service provider as its callers (SyncManager, MvPostViewModel) reach it: through ARouter. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class MvServiceImplTest {

    /** The route tables VshowApplication.initRouter registers before ARouter.init (it is left out of the build for now). */
    private static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app",
    };

    private static IMvService navigate() {
        return (IMvService) ARouter.getInstance().build("/create/mv/service").navigation();
    }

    @Test
    public void providerFoundThroughARouterIsInitialisedAndSavesDraftsInDatabaseCreate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        for (String table : ROUTE_TABLES) {
            try {
                Class.forName(table);
            } catch (ClassNotFoundException e) {
                continue;
            }
            register.invoke(null, table);
        }
        ARouter.init(app);

        IMvService service = navigate();
        assertTrue(service instanceof MvServiceImpl);
        assertSame(service, navigate());

        MvDraftInfo draft = new MvDraftInfo();
        draft.setName("mv-7");
        draft.setPath("creation-9");
        assertTrue(service.saveDraft(draft).blockingGet() > 0);
    }
}
