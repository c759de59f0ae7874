package com.ixvirex.sdk.core;

/**
 * The core's ids as the SMS SDK reads them: getAppId is {@link DroiAccountSDKCoreHelper#getAppId()}.
 */
public class SmsCoreHelper extends DroiAccountSDKCoreHelper {

	/**
	 * The device ID in {@link Core}, synchronously.
	 */
	public static String getDeviceId() {
		return Core.getDroiDeviceId();
	}
}
