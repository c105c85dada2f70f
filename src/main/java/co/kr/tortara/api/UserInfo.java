package co.kr.tortara.api;

/**
 * The logged-in user's account and balances.
 */
public class UserInfo {
	public String email = "";
	public String nickname = "";
	public int money;
	public int coupon;
	public int ticket;
	public int extraCount;
}
