/*
 * Core docker that registers handlers for the device id and for registering or unregistering
 * remote callbacks. It also relays connectivity broadcasts to those callbacks. The static
 * callbacks list is guarded by LOCK. notifyNetworkChange copies it under the lock, calls each
 * callback outside the lock, then removes the ones that threw.
 */
package com.ixvirex.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ixvirex.sdk.core.priv.ParcelableBinder;
import com.ixvirex.sdk.internal.DroiLog;

import java.util.ArrayList;
import java.util.UUID;

public class CoreServiceHelper extends CoreServiceDocker {

	private static final String TAG = "CoreServiceHelper";

	static final int METHOD_GET_DEVICE_ID = 1;
	static final int METHOD_REGISTER_CALLBACK = 2;
	static final int METHOD_UNREGISTER_CALLBACK = 3;

	/**
	 * Registered at runtime by registerNetworkReceiver for connectivity changes; each broadcast is
	 * turned into a NetworkUtils state and fanned out.
	 */
	public static class NetworkChangeReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "NetworkChange receiver in.");
			int state = NetworkUtils.getNetworkState(context);
			notifyNetworkChange(state);
		}
	}

	/**
	 * Registers codes 0x100001, 0x100002 and 0x100003. Since registerHandler ignores duplicates,
	 * calling this again leaves the first set in place.
	 */
	public void startCoreService() {
		CoreServiceHandler getDeviceIdHandler = new CoreServiceHandler() {
			@Override
			public Bundle process(Bundle in) {
				// Passing null makes fetchDeviceID build its own CloudClient; if both halves come
				// back zero, the handler returns null.
				long[] ids = CoreService.fetchDeviceID(null);
				if (ids != null && (ids[0] != 0 || ids[1] != 0)) {
					UUID uid = new UUID(ids[0], ids[1]);
					if (uid == null) {
						return null;
					}
					Bundle result = new Bundle();
					result.putString("Result", uid.toString());
					return result;
				}
				return null;
			}
		};
		CoreService.registerHandler(makeHandlerCode(CATEGORY_DROI_CORE, METHOD_GET_DEVICE_ID),
				getDeviceIdHandler);
		CoreService.registerHandler(makeHandlerCode(CATEGORY_DROI_CORE, METHOD_REGISTER_CALLBACK),
				new RegisterCallbackHandler());
		CoreService.registerHandler(makeHandlerCode(CATEGORY_DROI_CORE, METHOD_UNREGISTER_CALLBACK),
				new UnregisterCallbackHandler());
	}

	public void endCoreService() {
	}

	/**
	 * Idempotent while a receiver is held. A failed registration resets the field so a later call
	 * can try again.
	 */
	public static void registerNetworkReceiver(Context context) {
		if (networkReceiver != null) {
			DroiLog.w(TAG, "receiver already registered");
			return;
		}

		networkReceiver = new NetworkChangeReceiver();
		try {
			context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		} catch (Exception e) {
			DroiLog.w(TAG, "Register receiver fail. " + e);
			networkReceiver = null;
		}
	}

	/**
	 * The field is cleared even when unregistering throws, so registerNetworkReceiver can register
	 * afresh.
	 */
	public static void unregisterNetworkReceiver(Context context) {
		try {
			context.unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			DroiLog.w(TAG, "Unregister receiver fail. " + e);
		}
		networkReceiver = null;
	}

	/**
	 * Sends each registered callback result(true, bundle), with the state as a decimal string
	 * under KEY_STRING. Remote calls are made on a snapshot, outside LOCK, so a slow callback does
	 * not block registration. Any callback that throws is removed afterwards.
	 */
	public static void notifyNetworkChange(int state) {
		IBackgroundBundleCallback[] cloneCallbacks;
		synchronized (LOCK) {
			if (callbacks == null) {
				// may no register
				return;
			}
			cloneCallbacks = callbacks.toArray(new IBackgroundBundleCallback[callbacks.size()]);
		}
		if (cloneCallbacks == null) {
			// no data
			return;
		}

		String stateStr = String.valueOf(state);
		ArrayList<IBackgroundBundleCallback> badCallbacks = new ArrayList<IBackgroundBundleCallback>();
		for (IBackgroundBundleCallback cb : cloneCallbacks) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString(CoreService.KEY_STRING, stateStr);
				cb.result(true, bundle);
			} catch (Exception e) {
				badCallbacks.add(cb);
				DroiLog.e(TAG, e);
			}
		}

		if (badCallbacks.size() > 0) {
			synchronized (LOCK) {
				for (IBackgroundBundleCallback cb : badCallbacks) {
					// remove(Object) drops only the first equal entry, so a callback registered
					// twice keeps one copy per failure.
					callbacks.remove(cb);
				}
			}
		}
	}

	/**
	 * Adds the binder's callback without checking for duplicates, so a binder registered twice is
	 * notified twice. A missing KEY_BINDER gives an error message; success gives an empty bundle.
	 */
	private static class RegisterCallbackHandler implements CoreServiceHandler {

		@Override
		public Bundle process(Bundle in) {
			// Setting the class loader lets the Bundle unmarshal the ParcelableBinder stored in
			// it.
			in.setClassLoader(ParcelableBinder.class.getClassLoader());
			Bundle out = new Bundle();
			if (!in.containsKey(CoreService.KEY_BINDER)) {
				out.putString(CoreService.KEY_ERR_MSG, "No arguments");
			} else {
				ParcelableBinder pb = in.getParcelable(CoreService.KEY_BINDER);
				IBackgroundBundleCallback cb = IBackgroundBundleCallback.Stub.asInterface(pb
						.getBinder());
				synchronized (LOCK) {
					if (callbacks == null) {
						callbacks = new ArrayList<IBackgroundBundleCallback>();
					}
					callbacks.add(cb);
				}
			}
			return out;
		}

	}

	/**
	 * Removes every entry whose binder equals the given one, so duplicates all go at once. A
	 * missing KEY_BINDER gives an error message.
	 */
	private static class UnregisterCallbackHandler implements CoreServiceHandler {

		@Override
		public Bundle process(Bundle in) {
			in.setClassLoader(ParcelableBinder.class.getClassLoader());
			Bundle out = new Bundle();
			if (!in.containsKey(CoreService.KEY_BINDER)) {
				out.putString(CoreService.KEY_ERR_MSG, "No arguments");
			} else {
				ParcelableBinder pb = in.getParcelable(CoreService.KEY_BINDER);
				IBinder target = pb.getBinder();
				synchronized (LOCK) {
					if (callbacks != null) {
						// Walking from the end keeps the remaining indices valid as entries are
						// removed.
						for (int i = callbacks.size() - 1; i >= 0; --i) {
							if (target.equals(callbacks.get(i).asBinder())) {
								callbacks.remove(i);
							}
						}
					}
				}
			}
			return out;
		}

	}

	private static final Object LOCK = new Object();
	private static NetworkChangeReceiver networkReceiver;
	/**
	 * Created lazily by the first registration, so it stays null until a callback is added.
	 */
	private static ArrayList<IBackgroundBundleCallback> callbacks;
}
