/*
 * Checks the service pair that DaemonManager.startDaemonService starts. Both LongRunningService
 * and DaemonService must be started. A created DaemonService binds exactly one connection and logs
 * a keep-alive call that reaches it through its binder. When that connection reports a disconnect,
 * it starts LongRunningService again and binds a second connection. Robolectric's shadow
 * application records the starts and bindings.
 */
package com.drarivio.sdk.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivio.sdk.core.DaemonManager;
import com.talriza.chat.service.keepalive.KeepAliveAidlInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The LongRunningService / DaemonService pair as DaemonManager starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DaemonPairTest {

    /**
     * Pops the next start intent from Robolectric's queue and returns null once the queue is
     * empty, so each call consumes one intent.
     */
    private static String started(Application app) {
        Intent next = shadowOf(app).getNextStartedService();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void daemonAnswersItsPartnerAndRestartsItWhenItsProcessDies() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        DaemonManager.startDaemonService(app, true, "test");
        List<String> services = new ArrayList<>();
        // Drains every start intent, because the test checks membership and not order.
        for (String s = started(app); s != null; s = started(app)) services.add(s);
        assertTrue(services.toString(), services.contains(LongRunningService.class.getName()));
        assertTrue(services.toString(), services.contains(DaemonService.class.getName()));

        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().get();
        // Idling the main looper lets the binding made during create be recorded before
        // connections are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        assertEquals(1, bound.size());

        // LongRunningService, in the other process, sees only the daemon's binder
        IBinder local = daemon.onBind(new Intent(app, DaemonService.class));
        // A plain Binder with no attached interface makes asInterface return a proxy, so the call
        // is parcelled and forwarded as it would be across processes.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        KeepAliveAidlInterface.KeepAliveStub.asInterface(remote).notifyKeepAlive("Local sync done");
        boolean heard = false;
        // The call counts as heard when any log item under KA-DaemonService carries exactly the
        // sent message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KA-DaemonService")) {
            heard |= "Local sync done".equals(item.msg);
        }
        assertTrue("the daemon got the partner's call", heard);

        // the partner's process dies: the daemon starts and binds it again
        bound.get(0).onServiceDisconnected(new ComponentName(app, LongRunningService.class));
        assertEquals(LongRunningService.class.getName(), started(app));
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
    }
}
