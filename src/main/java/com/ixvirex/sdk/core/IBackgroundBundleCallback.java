package com.ixvirex.sdk.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback through which CoreService answers a call made in the background; written by hand
 * like {@link ICoreService}.
 */
public interface IBackgroundBundleCallback extends IInterface {
    public abstract void result(final boolean success, final Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IBackgroundBundleCallback {
        private static final String DESCRIPTOR = "com.ixvirex.sdk.core.IBackgroundBundleCallback";

        /**
         * The only call. Both sides must agree on this code, since it is all that tells them which
         * method a parcel is for.
         */
        static final int TRANSACTION_result = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Attaching the descriptor lets asInterface in the same process return this object, so
            // calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBackgroundBundleCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process, calls go straight to the local object on the caller's thread.
            // Otherwise they go through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBackgroundBundleCallback) {
                return (IBackgroundBundleCallback) iin;
            }
            return new IBackgroundBundleCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_result: {
                    // Throws if the parcel was written for a different descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the same order Proxy.result writes: the success flag, the presence
                    // flag, then the Bundle.
                    boolean success = 0 != data.readInt();
                    Bundle bundle = null;
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.result(success, bundle);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBackgroundBundleCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void result(boolean success, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY means the caller does not wait and there is no reply, so
                    // exceptions on the receiving side never come back. A dead receiver still
                    // makes transact throw, which notifyNetworkChange relies on to drop it.
                    mRemote.transact(Stub.TRANSACTION_result, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
