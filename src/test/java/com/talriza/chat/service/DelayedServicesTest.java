/*
 * Checks, under Robolectric at SDK 35, what follows when the router's /main/common_service is
 * released, and how the install-referrer broadcast is kept. A class-wide setup starts the backend
 * and a time server running 90 s ahead, and points NtpClient at that server through a system
 * property. Each test then calls Providers.start. The first test calls release and then checks
 * each effect in turn: the saved clock offset, a pending job for AppIndexingService, the started
 * DaemonPersistService with its foreground notification and unique WatchDog work, and a WatchDog
 * run that removes that notification. The second sends two referrer broadcasts and checks that
 * only the first is stored.
 */
package com.talriza.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.status.stub.NtpStandIn;
import com.lannetro.status.testing.BackendStandIn;
import com.lannetro.status.testing.Providers;
import com.talriza.chat.net.StandInRequests;
import com.talriza.chat.service.appindex.AppIndexingService;
import com.talriza.chat.service.keepalive.DaemonPersistService;
import com.talriza.chat.util2.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/** Job 11: the work home puts off (/main/common_service release): clock sync, app index, keep-alive with its WatchDog; the install referrer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DelayedServicesTest {

    /**
     * Static, so the server started once in standIns lives for the whole class; only its port is
     * read after that.
     */
    private static NtpStandIn ntp;

    @BeforeClass
    public static void standIns() throws Exception {
        BackendStandIn.ensureStarted();
        ntp = NtpStandIn.start(90_000L);   // the time server is 90 s ahead of this clock
        // Set once before any test, so the clock sync that release starts goes to ntp on the port
        // it chose.
        System.setProperty(NtpClient.PROPERTY, "localhost:" + ntp.port());
    }

    @Before
    public void processStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Providers.start(app);
    }

    @Test
    public void releaseSyncsClockIndexesAndStartsKeepAliveWithItsWatchDog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IMainCommonService common = (IMainCommonService) ARouter.getInstance().build("/main/common_service").navigation();
        common.release();   // as HomeTabActivity does once home is shown

        // The sync runs after release returns, so the test waits for the offset to leave zero; an
        // offset of exactly zero counts as not yet synced.
        StandInRequests.waitFor(() -> UserPreferences.getInstance().getAdjustTimeDiff() != 0);
        long diff = UserPreferences.getInstance().getAdjustTimeDiff();
        // Allows 5 s either way around the server's 90 s lead: an offset of 93000 ms passes with a
        // difference of 3000, and 84000 ms fails with 6000.
        assertTrue("offset " + diff, Math.abs(diff - 90_000L) < 5_000L);

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(42));   // AppIndexingService's work queue
        // The pending job's service component must be AppIndexingService itself, not just any job
        // under id 42.
        assertEquals(AppIndexingService.class.getName(), jobs.getPendingJob(42).getService().getClassName());

        // getNextStartedService pops the oldest recorded start, so DaemonPersistService must be
        // the first service started during release.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DaemonPersistService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is built from the captured intent
        // and created here to see what its onCreate posts.
        DaemonPersistService service = Robolectric.buildService(DaemonPersistService.class, started).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Notification 98 is checked in the manager as well as on the service, so that its removal
        // by the WatchDog can be seen there later.
        assertNotNull(shadowOf(nm).getNotification(98));
        // get() blocks on the future; exactly one WorkInfo under the unique name msfWork means the
        // work was enqueued once.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("msfWork").get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains("KA-WatchDog"));

        // the WatchDog's run finds the main process alive: the keep-alive notification goes
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null);
        // The worker is run directly with hand-made parameters instead of through WorkManager, so
        // its result and the notification it removes are checked at once, on this thread.
        assertEquals(ListenableWorker.Result.success(), new DaemonPersistService.WatchDog(app, params).doWork());
        assertNull(shadowOf(nm).getNotification(98));
    }

    @Test
    public void installReferrerKeepsTheFirstOne() {
        Application app = RuntimeEnvironment.getApplication();
        // Both broadcasts carry this package, so they go to the app's own receiver; they are
        // delivered only when the main looper is idled below.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=partner"));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=other"));
        shadowOf(Looper.getMainLooper()).idle();
        // The later value, utm_source=other, must not replace the first one stored.
        assertEquals("utm_source=partner", UserPreferences.getInstance().getReferrer());
    }
}
