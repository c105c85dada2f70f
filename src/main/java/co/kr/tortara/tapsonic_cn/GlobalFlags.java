/*
 * Holds two static Boolean flags; only enabledFlag can be reached from other classes.
 */
package co.kr.tortara.tapsonic_cn;

public final class GlobalFlags 
{
	private static Boolean defaultFlag = true;
	public static Boolean enabledFlag = false;
}
