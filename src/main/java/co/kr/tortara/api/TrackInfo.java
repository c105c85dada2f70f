package co.kr.tortara.api;

import java.util.ArrayList;

/**
 * One track of the catalogue (a row of product/ztracks) with its patterns.
 */
public class TrackInfo {
	public int tiid;
	public int trackId;
	public int slid;
	public boolean premium;
	public String trackName = "";
	public String trackCode = "";
	public int lockState;
	/**
	 * Only the value 1 counts as set in TrackRepository's new and hot lists.
	 */
	public int newFlag;
	public int hotFlag;
	public int saleFlag;
	public String imageUrl = "";
	public String imageThumbUrl = "";
	public String albumName = "";
	public String artistName = "";
	public String genre = "";
	public boolean hidden;
	/**
	 * Never null by default; TrackRepository.getTracks replaces it with a filtered list on the
	 * loaded copy.
	 */
	public ArrayList<PatternInfo> patterns = new ArrayList<PatternInfo>();
}
