package com.drarivio.sdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemotePermanentService extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class RemotePermanentServiceStub extends Binder implements RemotePermanentService {
        /** Construct the stub and attach it to the interface. */
        public RemotePermanentServiceStub() {
            this.attachInterface(this, "com.drarivio.sdk.core.service.IRemotePermanentService");
        }

        /**
         * Cast an IBinder object into an IRemotePermanentService interface,
         * generating a proxy if needed.
         */
        public static RemotePermanentService asInterface(IBinder obj) {
            if ((obj == null)) return null;

            IInterface iin = obj.queryLocalInterface("com.drarivio.sdk.core.service.IRemotePermanentService");

            if (((iin != null) && (iin instanceof RemotePermanentService)))
                return ((RemotePermanentService) iin);

            return new RemotePermanentServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.drarivio.sdk.core.service.IRemotePermanentService";
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_keepAlive: {
                    data.enforceInterface(descriptor);
                    keepAlive();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static RemotePermanentService getDefaultImpl() {
            return RemotePermanentServiceProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class RemotePermanentServiceProxy implements RemotePermanentService {
            RemotePermanentServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void keepAlive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    String descriptor = "com.drarivio.sdk.core.service.IRemotePermanentService";
                    data.writeInterfaceToken(descriptor);
                    boolean _status = mRemote.transact(RemotePermanentServiceStub.TRANSACTION_keepAlive, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().keepAlive();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static RemotePermanentService defaultImpl;
        }

        static final int TRANSACTION_keepAlive = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void keepAlive() throws RemoteException;
}
