/*
 * Static holders for the public config values: the maintenance flag, message and window, the
 * latest version with its update page, and the notice and news pages. The Url fields start empty,
 * the Zip fields null.
 */
package co.kr.tortara.api;

/**
 * The public config document (tapsonic.json): maintenance, version-up and notice pages.
 */
public final class AppConfig {
	public static boolean maintenance;
	public static String maintenanceMessage = "";
	public static String latestVersion = "";
	public static String versionUpUrl = "";
	public static String versionUpZip;
	public static String noticeUrl = "";
	public static String noticeZip;
	public static String newsEventUrl = "";
	public static long maintenanceStart;
	public static long maintenanceEnd;
	public static long noticeStart;
	public static long noticeEnd;
}
