package com.ixvirex.account;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The account app's answer to requestAuthorize: the Bundle carries "extra_intent" (an Intent to
 * start) or "auth_result" (the result JSON). Written by hand like com.ixvirex.sdk.core.ICoreService.
 */
public interface IClientAuthorize extends IInterface {
    /**
     * data may be null. The Proxy and Stub send a 0/1 marker so that null survives the trip.
     */
    public abstract void onAuthorizeResult(boolean result, Bundle data) throws RemoteException;

    public static abstract class Stub extends Binder implements IClientAuthorize {
        private static final String DESCRIPTOR = "com.ixvirex.account.IClientAuthorize";

        /**
         * Transaction codes must be the same in both processes. This interface's only method takes
         * the first call code.
         */
        static final int TRANSACTION_onAuthorizeResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder from this process is returned as itself; any
         * other binder is wrapped in a Proxy that marshals each call.
         */
        public static IClientAuthorize asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IClientAuthorize) {
                return (IClientAuthorize) iin;
            }
            return new IClientAuthorize.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query so that both sides can check they speak
                // the same interface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAuthorizeResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order the Proxy writes: result as an int, then a 0/1 marker,
                    // and the Bundle only when the marker is 1.
                    boolean result = 0 != data.readInt();
                    Bundle bundle = null;
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    // No-exception is written to the reply only after onAuthorizeResult returns
                    // normally.
                    this.onAuthorizeResult(result, bundle);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IClientAuthorize {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAuthorizeResult(boolean result, Bundle bundle) throws RemoteException {
                // Both parcels are recycled in finally, also when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result ? 1 : 0);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onAuthorizeResult, data, reply, 0);
                    // Rethrows an exception that the other side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
