/*
 * Base for modules that CoreService loads by class name: startCoreService runs during onCreate and
 * endCoreService during onDestroy. Handler codes combine a category with a method number.
 */
package com.ixvirex.sdk.core;

public abstract class CoreServiceDocker {

	public static int CATEGORY_DROI_CORE = 0x0010;
	public static int CATEGORY_DROI_ANALYSTICS = 0x0011;
	public static int CATEGORY_DROI_UTILITY = 0x0012;
	public static int CATEGORY_DROI_SELFUPDATE = 0x0013;
	public static int CATEGORY_DROI_SOCIAL = 0x0014;
	public static int CATEGORY_DROI_PUSH = 0x0015;
	public static int CATEGORY_DROI_ADROI = 0x0016;
	public static int CATEGORY_DROI_PAY = 0x0017;

	public abstract void startCoreService();

	public abstract void endCoreService();

	/**
	 * The category goes in the upper 16 bits and the method is added below it. Example: 0x0010
	 * with method 1 gives 0x100001 (1048577). Method numbers above 0xFFFF would carry into the
	 * category bits.
	 */
	public static int makeHandlerCode(int category, int method) {
		return ((category << 16) + method);
	}
}
