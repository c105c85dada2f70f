package co.kr.tortara.api;

/**
 * The achievement of one pattern (id = piid): best rank (-1 none, 0..5 = f..s), all-combo and
 * play count.
 */
public class Achievement2 {
	public int id;
	public int atid;
	public int value;
	/**
	 * valueText starts as "0" and condition as "", so neither is null before it is filled.
	 */
	public String valueText = "0";
	public String condition = "";
	public int rank = -1;
	public int allCom;
	public int playCount;
}
