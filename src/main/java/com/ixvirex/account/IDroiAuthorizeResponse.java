package com.ixvirex.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The answer to an authorize request: success with the result JSON, cancel, or an error. Written by
 * hand like com.ixvirex.sdk.core.ICoreService.
 */
public interface IDroiAuthorizeResponse extends IInterface {
    /**
     * result is the result JSON string. It may be null, since a null string still travels through
     * the parcel.
     */
    public abstract void onSuccess(String result) throws RemoteException;

    public abstract void onCancel() throws RemoteException;

    public abstract void onError(String error) throws RemoteException;

    public static abstract class Stub extends Binder implements IDroiAuthorizeResponse {
        private static final String DESCRIPTOR = "com.ixvirex.account.IDroiAuthorizeResponse";

        /**
         * The three codes follow the method order. Proxy and Stub must agree on them, or calls
         * land in the wrong method.
         */
        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder from this process is returned as itself; any
         * other binder is wrapped in a Proxy.
         */
        public static IDroiAuthorizeResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDroiAuthorizeResponse) {
                return (IDroiAuthorizeResponse) iin;
            }
            return new IDroiAuthorizeResponse.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    // onSuccess and onError read exactly one string and onCancel reads none, which
                    // matches hasArg in the Proxy's call.
                    this.onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCancel:
                    data.enforceInterface(DESCRIPTOR);
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    this.onError(data.readString());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDroiAuthorizeResponse {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the interface token, then arg only when hasArg is true, so onCancel carries
             * no payload. A null arg is still written when hasArg is set and arrives as null.
             */
            private void call(int code, String arg, boolean hasArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (hasArg) {
                        data.writeString(arg);
                    }
                    // Flags 0 make this a two-way call: it blocks until the other side has handled
                    // it and replied.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the other side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSuccess(String result) throws RemoteException {
                call(Stub.TRANSACTION_onSuccess, result, true);
            }

            @Override
            public void onCancel() throws RemoteException {
                call(Stub.TRANSACTION_onCancel, null, false);
            }

            @Override
            public void onError(String error) throws RemoteException {
                call(Stub.TRANSACTION_onError, error, true);
            }
        }
    }
}
