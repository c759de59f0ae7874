/*
 * Defines a Binder interface for calling a service across processes with five operations, three
 * returning a Bundle and two returning nothing but taking a callback binder. The service side
 * subclasses Stub and implements the abstract methods. Its onTransact reads each call's arguments
 * from the incoming Parcel, invokes the matching method and writes the result to the reply.
 * Callers obtain an ICoreService through Stub.asInterface, which returns the object itself in the
 * same process or a Proxy that writes arguments in the same order under the same transaction code.
 * Both sides must agree on that layout, in which each Bundle or ParcelFileDescriptor is preceded
 * by an int flag, 1 for present and 0 for null.
 */
package com.ixvirex.sdk.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Each method may run directly on a local Stub subclass or go through Proxy, where a failed binder
 * call surfaces as RemoteException.
 */
public interface ICoreService extends IInterface {
    /**
     * A null return is carried as flag 0 in the reply and arrives as null on the caller's side.
     */
    public abstract Bundle callCloudService(final Bundle initParcel,
                                            final String methodName,
                                            final ParcelFileDescriptor args) throws RemoteException;

    /**
     * Nothing is returned, so any outcome the service reports must go through the callback, which
     * may itself be null.
     */
    public abstract void callCloudServiceInBackground(final Bundle initParcel,
                                                      final String methodName,
                                                      final ParcelFileDescriptor args,
                                                      final IBackgroundBundleCallback callback) throws RemoteException;

    /**
     * The version long is sent between the optional Bundle and the optional descriptor.
     */
    public abstract Bundle sendAnalyticsData(final Bundle initParcel,
                                             final long version,
                                             final ParcelFileDescriptor args) throws RemoteException;

    /**
     * The int code goes onto the wire ahead of the Bundle's presence flag.
     */
    public abstract Bundle callMethod(final int methodCode, final Bundle args)
            throws RemoteException;

    public abstract void callMethodInBackground(final int methodCode, final Bundle args,
                                                IBackgroundBundleCallback callback) throws RemoteException;
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ICoreService {
        /**
         * Written by writeInterfaceToken, checked by enforceInterface and used as the key for
         * queryLocalInterface, so every participant must share this exact string.
         */
        private static final String DESCRIPTOR = "com.ixvirex.sdk.core.ICoreService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface find it in the
            // same process and skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.ixvirex.sdk.core.ICoreService interface,
         * generating a proxy if needed.
         */
        public static ICoreService asInterface(IBinder obj){
            // A null binder yields null rather than a Proxy around nothing.
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process case: calls go straight to the implementation with no Parcel copying,
            // so arguments are shared by reference.
            if (((iin!=null)&&(iin instanceof ICoreService))) {
                return ((ICoreService)iin);
            }
            // Any other binder is wrapped in a fresh Proxy on every call.
            return new ICoreService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder(){
            return this;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, for example callMethod is
         * FIRST_CALL_TRANSACTION + 3; Proxy and onTransact must use identical numbers, so
         * renumbering one breaks calls.
         */
        static final int TRANSACTION_callCloudService = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_callCloudServiceInBackground = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendAnalyticsData = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_callMethod = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_callMethodInBackground = (IBinder.FIRST_CALL_TRANSACTION + 4);
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {

            switch (code) {
                // Answers descriptor queries with no interface token to check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_callCloudService: {
                    // The token is the first thing Proxy writes, so it must be consumed and
                    // checked before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle initParcel = null;
                    // A non-zero flag means a Bundle follows; 0 leaves initParcel null.
                    if (0 != data.readInt()) {
                        initParcel = Bundle.CREATOR.createFromParcel(data);
                    }

                    String methodName = data.readString();
                    ParcelFileDescriptor args = null;
                    if (0 != data.readInt()) {
                        args = ParcelFileDescriptor.CREATOR
                                .createFromParcel(data);
                    }

                    // Runs the subclass's implementation on the thread that is handling the
                    // incoming binder call.
                    Bundle result = this.callCloudService(initParcel, methodName,
                            args);
                    // The no-exception header must precede the result, because Proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // The result flag is 1 and the Bundle follows, written with the
                        // return-value flag.
                        result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }

                case TRANSACTION_callCloudServiceInBackground: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle initParcel = null;
                    if (0 != data.readInt()) {
                        initParcel = Bundle.CREATOR.createFromParcel(data);
                    }

                    String methodName = data.readString();
                    ParcelFileDescriptor args = null;
                    if (0 != data.readInt()) {
                        args = ParcelFileDescriptor.CREATOR
                                .createFromParcel(data);
                    }

                    // If the caller sent no callback, readStrongBinder gives null and asInterface
                    // turns that into a null callback.
                    IBackgroundBundleCallback callback = IBackgroundBundleCallback.Stub.asInterface(data
                            .readStrongBinder());

                    this.callCloudServiceInBackground(initParcel, methodName,
                            args, callback);
                    // The reply carries only the no-exception header, with no result payload.
                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_sendAnalyticsData: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle initData = null;
                    if (0 != data.readInt()) {
                        initData = Bundle.CREATOR.createFromParcel(data);
                    }

                    // The read order is Bundle flag, Bundle, long, then descriptor flag, exactly
                    // as Proxy.sendAnalyticsData writes them.
                    long version = data.readLong();

                    ParcelFileDescriptor args = null;

                    if (0 != data.readInt()) {
                        args = ParcelFileDescriptor.CREATOR
                                .createFromParcel(data);
                    }

                    Bundle result = this.sendAnalyticsData(initData, version,
                            args);
                    reply.writeNoException();

                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }

                case TRANSACTION_callMethod: {
                    data.enforceInterface(DESCRIPTOR);

                    // The code is read before the Bundle flag, mirroring Proxy.callMethod.
                    int methodCode = data.readInt();
                    Bundle args = null;
                    if (0 != data.readInt()) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    }

                    Bundle result = this.callMethod(methodCode, args);
                    reply.writeNoException();

                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }

                case TRANSACTION_callMethodInBackground: {
                    data.enforceInterface(DESCRIPTOR);

                    int methodCode = data.readInt();
                    Bundle args = null;
                    if (0 != data.readInt()) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    }

                    IBackgroundBundleCallback callback = IBackgroundBundleCallback.Stub
                            .asInterface(data.readStrongBinder());

                    this.callMethodInBackground(methodCode, args,
                            callback);
                    reply.writeNoException();

                    return true;
                }
            }

            // Unknown codes go to Binder's default handling instead of being treated as errors
            // here.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that turns each method call into a transaction on the remote
         * binder.
         */
        private static class Proxy implements ICoreService {

            /**
             * Every transaction goes through this binder; it is also what asBinder hands out.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answers from the constant without making any binder call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle callCloudService(final Bundle initParcel,
                                           final String methodName, final ParcelFileDescriptor args)
                    throws RemoteException {

                // Both parcels come from the shared pool; the finally block returns them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle result = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (initParcel != null) {
                        data.writeInt(1);
                        initParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeString(methodName);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes this a two-way call, so the thread blocks until the service's
                    // onTransact has filled reply.
                    mRemote.transact(TRANSACTION_callCloudService, data, reply,
                            0);

                    // Rethrows an exception the service side wrote into the reply; otherwise it
                    // just consumes the header.
                    reply.readException();

                    // A reply of [header, 1, bundle] yields that Bundle, while [header, 0] leaves
                    // result null.
                    if (0 != reply.readInt()) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void callCloudServiceInBackground(final Bundle initParcel,
                                                     final String methodName, final ParcelFileDescriptor args,
                                                     final IBackgroundBundleCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (initParcel != null) {
                        data.writeInt(1);
                        initParcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeString(methodName);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // A missing callback is sent as a null binder, which the service side reads
                    // back as a null callback.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Although named background, this is still a blocking two-way transaction that
                    // waits until the service's method returns.
                    mRemote.transact(TRANSACTION_callCloudServiceInBackground, data,
                            reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public Bundle sendAnalyticsData(final Bundle initData, final long version,
                                            final ParcelFileDescriptor args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle result = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (initData != null) {
                        data.writeInt(1);
                        initData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // The version goes between the Bundle and the descriptor, the order onTransact
                    // reads them in.
                    data.writeLong(version);

                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_sendAnalyticsData, data, reply,
                            0);
                    reply.readException();

                    if (0 != reply.readInt()) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Bundle callMethod(final int methodCode, final Bundle args)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle result = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The method code is written before the Bundle flag, matching the read order
                    // in onTransact.
                    data.writeInt(methodCode);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_callMethod, data, reply, 0);
                    reply.readException();

                    if (0 != reply.readInt()) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void callMethodInBackground(final int methodCode, final Bundle args,
                                               final IBackgroundBundleCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(methodCode);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // As in callCloudServiceInBackground, a null callback becomes a null binder on
                    // the wire.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);

                    // Flags 0 again, so the caller waits for the service method to return even
                    // though no result comes back.
                    mRemote.transact(TRANSACTION_callMethodInBackground, data, reply,
                            0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
