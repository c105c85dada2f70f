/*
 * Returns 1 for zero or positive values and -1 otherwise, NaN included.
 */
package co.kr.tortara.tapsonic_cn.music;

public final class SignUtil
{
	public static int sign(double value)
	{
		if (value >= 0.0D)
			return 1;
		return -1;
	}
}
