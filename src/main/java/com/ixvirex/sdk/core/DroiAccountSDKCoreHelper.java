package com.ixvirex.sdk.core;

import android.content.Context;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;

import java.util.concurrent.atomic.AtomicReference;

public class DroiAccountSDKCoreHelper {
	/**
	 * Get the application ID in {@link Core}.<br/>
	 * 
	 * @return The application ID
	 */
	public static String getAppId() {
		return Core.getDroiAppId();
	}
	
	/**
	 * Initializes {@link Core} in the background and delivers the device ID to the callback
	 * on the calling dispatcher.
	 */
	public static boolean getDeviceIdInBackground(final Context context, final DroiCallback<String> callback) {
		// Carries the device ID from the background task to the callback, which runs on another
		// dispatcher.
		final AtomicReference<String> deviceIdRef = new AtomicReference<String>();
		return DroiTask.create(new DroiRunnable() {
			@Override
			public void run() {
				Core.initialize(context);
				deviceIdRef.set(Core.getDroiDeviceId());
			}
		}).callback(new DroiRunnable() {
			@Override
			public void run() {
				// The error object is always passed; only a null device ID sets code 1070001 on
				// it.
				DroiError e = new DroiError();
				String deviceId = deviceIdRef.get();
				if (deviceId == null) {
					e.setCode(1070001);
					e.setAppendedMessage("get null deviceId!");
				}
				if (callback != null) {
					callback.result(deviceId, e);
				}
			}
		}, TaskDispatcher.currentTaskDispatcher().name()).runInBackground(
				TaskDispatcher.getDispatcher("com.ixvirex.sdk.account").name());
	}
}
