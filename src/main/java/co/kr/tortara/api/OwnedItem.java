package co.kr.tortara.api;

/**
 * A premium track the user bought.
 */
public class OwnedItem {
	public int slid;
	public int tiid;
	/**
	 * Both purchase times are kept as text; nothing here parses them.
	 */
	public String buyDatetime = "";
	public String buyUtc = "";
}
