/*
 * Opens the shop popup, the full shop screen or the premium buy popup, and sends them the page's
 * app commands through each WebView client. It then confirms the dialog and compares the coupon
 * count read back from the game server with the one on screen. With another service id, a point
 * link is followed into the platform payment and its sign-up screen. A point purchase by pcid only
 * loads the pay page.
 */
package co.kr.tortara.tapsonic_cn;

import static co.kr.tortara.tapsonic_cn.ScreenSteps.dialog;
import static co.kr.tortara.tapsonic_cn.SingleModeTest.text;
import static com.brareno.ui.ScreenFlow.await;
import static com.brareno.ui.ScreenFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.OwnedItem;
import co.kr.tortara.tapsonic_cn.music.ShopManager;
import co.kr.tortara.stubs.GameServerStub;
import co.kr.tortara.util.IntentManager;

import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.activity.PPPaymentActivity;
import com.brareno.ui.dialog.login.MemberMergeController;

/** The shop popup and the purchases behind it, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ShopTest {
	/**
	 * Started once for the class; every shop opened here first walks from the start with
	 * startToMain.
	 */
	@BeforeClass
	public static void servers() {
		GameServerStub.start();
		PlatformServerStub.start();
	}

	/** Opens the shop from MainView and waits for its first page. */
	private static PopupShopView openShop() throws Exception {
		MainView main = ScreenSteps.startToMain();
		main.findViewById(R.id.Shop).performClick();
		PopupShopView shop = next(main, PopupShopView.class);
		// The page counts as ready once the shop is no longer busy and its point script has been
		// filled.
		await(() -> !shop.busy && shop.pointHtmlScript.length() > 0);
		return shop;
	}

	/** The shop page sends an app command, as its link or script would. */
	private static void send(PopupShopView shop, String url) {
		shadowOf(shop.webView).getWebViewClient().shouldOverrideUrlLoading(shop.webView, url);
	}

	/** Opens the premium tab through the tab list and waits for its data. */
	private static void premiumTab(PopupShopView shop) throws Exception {
		ListView tabs = (ListView) shop.findViewById(R.id.ShopFirstList);
		// Position 1 of the tab list is the premium tab; the row view comes from getView because
		// performItemClick needs one.
		tabs.performItemClick(tabs.getAdapter().getView(1, null, tabs), 1, 1);
		await(() -> shop.premiumLoaded);
	}

	private static int serverCoupons() {
		// The info is fetched again first, so the count is the server's and not one cached by an
		// earlier call.
		ApiClient.getInstance().fetchMyInfo();
		return ApiClient.getInstance().getCoupon();
	}

	@Test
	public void buyingAnItemLowersTheCouponsOnTheServerAndOnScreen() throws Exception {
		PopupShopView shop = openShop();
		int before = serverCoupons();

		send(shop, "tapsonicapp://buy_item?pbid=11&name=Sonic%20Blast%20x1&coupon=5");
		// The purchase waits on a confirm dialog; pressing its positive button runs the buy and
		// then idles the main looper.
		ScreenSteps.press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(before - 5, serverCoupons());
		// The label must match the client's capped, formatted form of the freshly fetched count.
		assertEquals(ApiClient.getInstance().getFormattedCouponCapped(), text(shop, R.id.MyPageUserInfoMP));
	}

	@Test
	public void fullScreenShopStartedByNameBuysAnItemToo() throws Exception {
		MainView main = ScreenSteps.startToMain();
		int before = serverCoupons();
		IntentManager.getInstance().putIntExtra("ShopView", 2);
		IntentManager.getInstance().startActivityByName(main, "ShopView");
		ShopView shop = next(main, ShopView.class);
		await(() -> !shop.busy && shop.pointJson.length() > 0);

		shadowOf(shop.webView).getWebViewClient().shouldOverrideUrlLoading(shop.webView,
				"tapsonicapp://buy_item?pbid=11&name=Sonic%20Blast%20x1&coupon=5");
		ScreenSteps.press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(before - 5, serverCoupons());
		assertEquals(ApiClient.getInstance().getFormattedCouponCapped(), text(shop, R.id.MyPageUserInfoMP));
	}

	@Test
	public void premiumBuyPopupStartedByNameShowsTheTrackAndItsBuyButtonAnswersOk() throws Exception {
		MainView main = ScreenSteps.startToMain();
		// The popup's title is expected to come from GameState.engine, so a named track is put
		// there before the popup opens.
		GameState.engine = new co.kr.tortara.api.TrackInfo();
		GameState.engine.trackName = "Silver Line";
		IntentManager.getInstance().startActivityByNameForResult(main, "PremiumBuyPopup", 7);
		PremiumBuyPopup popup = next(main, PremiumBuyPopup.class);
		assertEquals("Silver Line", text(popup, R.id.Title));

		popup.findViewById(R.id.ShopBtn).performClick();

		assertTrue(popup.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(popup).getResultCode());
	}

	@Test
	public void withAnotherServiceIdAPointLinkOpensThePlatformPayment() throws Exception {
		// The service id is set as a system property for this test only; the finally block clears
		// it so later tests run without it.
		System.setProperty("tapsonic.sid", "142");
		try {
			PopupShopView shop = openShop();
			// The point page and the shop manager's product list must both be loaded before the
			// link is tapped.
			await(() -> String.valueOf(shop.webView.getUrl()).endsWith("popup_shop_point.html")
					&& ReflectionHelpers.getField(ShopManager.getInstance(), "products") != null);
			ScreenSteps.tapLink(shop.webView, "tapsonicapp://buy_point?mpid=101&ppid=101&pkey=coupon10&point=10");
			ScreenSteps.press(DialogInterface.BUTTON_POSITIVE);
			next(next(shop, PPPaymentActivity.class), MemberMergeController.class); // the guest is asked to sign up first
		} finally {
			System.clearProperty("tapsonic.sid");
		}
	}

	@Test
	public void buyingAPremiumTrackMakesItOwnedAndPlayable() throws Exception {
		PopupShopView shop = openShop();
		premiumTab(shop);

		send(shop, "tapsonicapp://buy_premium?slid=1&tiid=1004&no=0");
		ScreenSteps.press(DialogInterface.BUTTON_POSITIVE);

		ApiClient.getInstance().fetchMyInfo();
		boolean owned = false;
		for (OwnedItem item : ApiClient.getInstance().getPurchases())
			owned |= item.tiid == 1004;
		assertTrue(owned);
		send(shop, "tapsonicapp://play_premium?tiid=1004");
		// Playing the bought track sets result code 1000 and leaves the purchase flags in
		// IntentManager, where takeExtra reads them.
		assertEquals(1000, shadowOf(shop).getResultCode());
		assertEquals("YES", IntentManager.getInstance().takeExtra("purchased"));
		assertEquals("1004", IntentManager.getInstance().takeExtra("purchasedTiid"));
	}

	@Test
	public void premiumWithTooFewCouponsGetsTheNotEnoughDialog() throws Exception {
		PopupShopView shop = openShop();
		premiumTab(shop);
		// Five coupons fall short of the twelve the track costs, so the dialog that shows is a
		// refusal, not a confirmation.
		ApiClient.getInstance().setCoupon(5);

		// "Old Tale" costs 12 music coupons
		send(shop, "tapsonicapp://buy_premium?slid=2&tiid=1005&no=1");

		AlertDialog refused = dialog();
		assertEquals(AppSettings.getInstance().cipher.getString("PREMIUM_TICKET_NOT_ENOUGH"),
				((TextView) refused.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void pointPurchaseComesBackUnpaid() throws Exception {
		PopupShopView shop = openShop();
		int before = serverCoupons();

		send(shop, "tapsonicapp://buy_point?pcid=1");

		// Only the pay URL built for pcid 1 is loaded into the page; nothing is paid, so the
		// server's count stays the same.
		assertEquals(ApiClient.getInstance().buildPayUrl("1"), shadowOf(shop.webView).getLastLoadedUrl());
		assertEquals(before, serverCoupons());
	}
}
