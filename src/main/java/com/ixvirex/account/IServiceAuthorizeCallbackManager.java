package com.ixvirex.account;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The account app's authorize service: requestAuthorize(appId, options "pname"/"language", callback).
 * Written by hand like com.ixvirex.sdk.core.ICoreService.
 */
public interface IServiceAuthorizeCallbackManager extends IInterface {
    /**
     * options and callback may be null. options travels behind a 0/1 marker, and callback as a
     * possibly null binder.
     */
    public abstract void requestAuthorize(String appId, Bundle options, IClientAuthorize callback)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IServiceAuthorizeCallbackManager {
        private static final String DESCRIPTOR = "com.ixvirex.account.IServiceAuthorizeCallbackManager";

        /**
         * The only method takes the first call code. Both processes must use the same value.
         */
        static final int TRANSACTION_requestAuthorize = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder from this process is returned as itself; any
         * other binder is wrapped in a Proxy.
         */
        public static IServiceAuthorizeCallbackManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IServiceAuthorizeCallbackManager) {
                return (IServiceAuthorizeCallbackManager) iin;
            }
            return new IServiceAuthorizeCallbackManager.Stub.Proxy(obj);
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
                case TRANSACTION_requestAuthorize: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the Proxy's write order: appId, then a 0/1 marker with options when
                    // it is 1, then the callback binder.
                    String appId = data.readString();
                    Bundle options = null;
                    if (0 != data.readInt()) {
                        options = Bundle.CREATOR.createFromParcel(data);
                    }
                    // A null binder gives a null callback. A binder from another process is
                    // wrapped so that the answer can be sent back across processes.
                    IClientAuthorize callback = IClientAuthorize.Stub.asInterface(data.readStrongBinder());
                    this.requestAuthorize(appId, options, callback);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServiceAuthorizeCallbackManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void requestAuthorize(String appId, Bundle options, IClientAuthorize callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here must match the read order in onTransact.
                    data.writeString(appId);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    // Two-way call: it blocks until the service's requestAuthorize has returned.
                    mRemote.transact(Stub.TRANSACTION_requestAuthorize, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
