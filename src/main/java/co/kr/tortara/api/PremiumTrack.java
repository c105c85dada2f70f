package co.kr.tortara.api;

/**
 * A premium (shop) track or a closed track: a track with its shop price and marks.
 */
public class PremiumTrack extends TrackInfo {
	public boolean markNew;
	public boolean markHot;
	public boolean markSale;
	public int coupon;
	/**
	 * Text fields defaulting to "0", unlike the int coupon above.
	 */
	public String orgCoupon = "0";
	public String salePercentage = "0";
	public String listenUrl = "";
}
