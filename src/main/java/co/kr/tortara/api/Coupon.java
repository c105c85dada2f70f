package co.kr.tortara.api;

/**
 * A music-coupon (point) product sold through the pay page.
 */
public class Coupon {
	public int pcid;
	public String title = "";
	public String subTitle = "";
	public String desc = "";
	public int coupon;
	public String imageUrl1 = "";
	public String imageUrl2 = "";
	/**
	 * Price and discount rate are kept as text, not as numbers.
	 */
	public String displayPrice = "";
	public String discountRate = "";
}
