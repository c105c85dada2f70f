package co.kr.tortara.api;

/**
 * One playable pattern of a track. pattern_code is "lineCount:difficulty:level:patternType[:unlocked]".
 */
public class PatternInfo {
	public int piid;
	public String patternCode = "";
	public int lineCount;
	public int difficulty;
	public int level;
	public int patternType;
	public int lockState;
	/**
	 * Starts at -1 for no rank, as in Achievement2.
	 */
	public int rank = -1;
	public int coupon;
}
