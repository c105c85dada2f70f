package co.kr.tortara.api;

/**
 * A shop item (type SONIC_BLAST) sold for coupons.
 */
public class BombItem {
	public int mpid;
	public int mplid;
	public String itemName = "";
	public String itemDesc = "";
	public String itemCode = "";
	public int itemCount;
	public int originalCoupon;
	public int coupon;
	public String imageUrl = "";
	/**
	 * Marks are text flags defaulting to "N", unlike the boolean marks of PremiumTrack.
	 */
	public String markNew = "N";
	public String markHot = "N";
	public String markSale = "N";
}
