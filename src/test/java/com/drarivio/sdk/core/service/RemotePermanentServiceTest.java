package com.drarivio.sdk.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The keep-alive binder interface: a keepAlive call through another process's proxy reaches the service's stub. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class RemotePermanentServiceTest {

    @Test
    public void keepAliveCrossesTheBinder() throws RemoteException {
        final int[] calls = {0};
        final RemotePermanentService.RemotePermanentServiceStub stub = new RemotePermanentService.RemotePermanentServiceStub() {
            @Override
            public void keepAlive() {
                calls[0]++;
            }
        };
        assertSame(stub, RemotePermanentService.RemotePermanentServiceStub.asInterface(stub));

        // Another process sees only the binder, not the local interface.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        RemotePermanentService proxy = RemotePermanentService.RemotePermanentServiceStub.asInterface(remote);
        assertNotSame(stub, proxy);
        proxy.keepAlive();
        proxy.keepAlive();
        assertEquals(2, calls[0]);

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drarivio.sdk.core.service.IRemotePermanentService");
            assertFalse(stub.transact(IBinder.FIRST_CALL_TRANSACTION + 5, data, reply, 0));
        } finally {
            data.recycle();
            reply.recycle();
        }
        assertEquals(2, calls[0]);
    }
}
