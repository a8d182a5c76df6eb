/*
 * Lets a client fetch a name string and an IBinder from a service across processes, or directly
 * when both sides share a process. Stub.onTransact checks the call code and interface token, runs
 * the implementation, then writes a no-exception header before the result. Proxy writes the same
 * token, sends the code and reads the header before the value. Both sides must therefore agree on
 * the codes and on the order of the fields.
 */
package com.norveno.fit.activity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote interface of BluetoothLeService, written by hand in the form aidl generates: Stub is the
 * Binder a service implements, and asInterface gives callers either that object (same process) or
 * a Proxy that sends each call as a transaction.
 */
public interface IBleService extends IInterface {
    String getServiceName() throws RemoteException;

    IBinder getService() throws RemoteException;

    public static abstract class Stub extends Binder implements IBleService {
        private static final String DESCRIPTOR = "com.norveno.fit.activity.IBleService";
        /**
         * onTransact and Proxy switch on these same numbers: getServiceName is
         * FIRST_CALL_TRANSACTION and getService is the next one.
         */
        static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getService = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBleService asInterface(IBinder obj) {
            if (obj == null) return null;
            // This gives the attached object only when the binder lives in this process; for a
            // remote binder it gives null, so a Proxy wraps it instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBleService) return (IBleService) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is the system's request for the descriptor, so it is answered without an
                // enforceInterface check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getServiceName:
                    // Reads the token Proxy wrote and throws if it differs, so a parcel built for
                    // another interface is never read as this call.
                    data.enforceInterface(DESCRIPTOR);
                    String name = getServiceName();
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                case TRANSACTION_getService:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder service = getService();
                    reply.writeNoException();
                    reply.writeStrongBinder(service);
                    return true;
            }
            // Any other code, including the system's own codes, goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBleService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            // Sends an argument-less call with the interface token; a remote exception is rethrown.
            private void transact(int code, Parcel data, Parcel reply) throws RemoteException {
                data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(code, data, reply, 0);
                // Throws an exception the remote side wrote, or consumes the no-exception header
                // so the result is read from the right place.
                reply.readException();
            }

            @Override
            public String getServiceName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    transact(TRANSACTION_getServiceName, data, reply);
                    return reply.readString();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    transact(TRANSACTION_getService, data, reply);
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
