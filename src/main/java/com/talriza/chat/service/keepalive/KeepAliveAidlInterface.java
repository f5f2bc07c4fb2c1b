/*
 * Defines a one-method Binder interface for reporting a process name across processes, written in
 * the form the AIDL tool generates. Callers wrap a received IBinder with
 * KeepAliveStub.asInterface. In the same process they get the stub itself; elsewhere they get a
 * proxy that writes the descriptor and the name into a Parcel and calls transact. On the receiving
 * side, onTransact checks the descriptor, reads the name and calls the notifyKeepAlive that a
 * concrete subclass supplies.
 */
package com.talriza.chat.service.keepalive;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KeepAliveAidlInterface extends IInterface {
    void notifyKeepAlive(String processName) throws RemoteException;

    abstract class KeepAliveStub extends Binder implements KeepAliveAidlInterface {
        /**
         * Must be the same string on both sides: the proxy writes it as the interface token, and
         * enforceInterface on the receiving side rejects any other token.
         */
        private static final String DESCRIPTOR = "com.talriza.chat.service.keepalive.IKeepAliveAidlInterface";
        /**
         * FIRST_CALL_TRANSACTION plus 0, which is the first code available to user calls, 1.
         */
        static final int TRANSACTION_notifyKeepAlive = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public KeepAliveStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static KeepAliveAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds the object attached in the constructor only when the
            // binder lives in this process, so local callers skip marshalling entirely.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof KeepAliveAidlInterface) {
                return (KeepAliveAidlInterface) iInterface;
            } else {
                return new KeepAliveProxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyKeepAlive:
                    data.enforceInterface(DESCRIPTOR);
                    String processName = data.readString();
                    this.notifyKeepAlive(processName);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static KeepAliveAidlInterface getDefaultImpl() {
            return KeepAliveProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class KeepAliveProxy implements KeepAliveAidlInterface {
            private IBinder mRemote;
            public static KeepAliveAidlInterface sDefaultImpl;

            KeepAliveProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyKeepAlive(String processName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processName);
                    boolean _status = mRemote.transact(TRANSACTION_notifyKeepAlive, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code. In that
                    // case the call goes to the default implementation if one is set, and
                    // readException is skipped.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyKeepAlive(processName);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    // Both parcels come from the shared pool, so they are recycled here even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
