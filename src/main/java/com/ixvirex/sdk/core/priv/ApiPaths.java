/*
 * Defines constant endpoint paths for the client's server calls. Each path joins a private service
 * base with an action segment; object, user, app and cache paths also put the version segment
 * between them.
 */
package com.ixvirex.sdk.core.priv;

public class ApiPaths {
	/**
	 * Log, file and cloud code paths leave this segment out.
	 */
	private static final String versionSegment = "/1";

	private static final String objectsBase = "/droiobjects";
	private static final String usersBase = "/droiusers";
	private static final String logBase = "/droislog";
	private static final String userLogBase = "/droiulog";
	private static final String fileBase = "/droifu";
	private static final String appsBase = "/droiapps";
	private static final String cloudCacheBase = "/droicloudcache";

	public static final String cloudCodePath = "/droicc"; // 云代码

	// objects
	public static final String objectCrudPath = objectsBase + versionSegment + "/crud";

	// users
	public static final String signupPath = usersBase + versionSegment + "/signup";
	public static final String loginPath = usersBase + versionSegment + "/login";
	public static final String logoutPath = usersBase + versionSegment + "/logout";
	public static final String oauthBindPath = usersBase + versionSegment + "/oauth_bind";
	public static final String smsValidatePath = usersBase + versionSegment + "/validate/sms";
	/**
	 * Adds "/check" to the SMS validate path, giving "/droiusers/1/validate/sms/check".
	 */
	public static final String smsCheckPath = usersBase + versionSegment + "/validate/sms/check";
	public static final String emailValidatePath = usersBase + versionSegment + "/validate/email";

	// apps
	public static final String appOauthPath = appsBase + versionSegment + "/oauth";
	public static final String preferencePath = appsBase + versionSegment + "/preference";

	// cache
	public static final String cacheOpsPath = cloudCacheBase + versionSegment + "/ops";

	// logs
	public static final String logsPath = userLogBase + "/logs";
	public static final String clientLogPath = logBase + "/droi_client_log";

	// file
	public static final String configPath = fileBase + "/config";
	public static final String fileCommitPath = fileBase + "/file/commit";
	public static final String fileUploadPath = fileBase + "/file/upload";
	public static final String fileDeletePath = fileBase + "/file/delete";
	/**
	 * Gives "/droifu/file/status/all", which begins with the text of fileStatusPath below.
	 */
	public static final String fileStatusAllPath = fileBase + "/file/status/all";
	public static final String fileStatusPath = fileBase + "/file/status";
	public static final String fileDownloadPath = fileBase + "/file/download";
}
