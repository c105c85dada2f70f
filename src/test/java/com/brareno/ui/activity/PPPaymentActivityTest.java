/*
 * Drives a purchase through the platform SDK's payment activities under Robolectric, with
 * PlatformServerStub started once and a new member registered before each test. buy opens the
 * purchase view for a product from a plain Activity and takes the PPPaymentActivity it starts.
 * buyOnGatewayPage goes on to the gateway input page, backs out of it and returns the finished
 * payment screen. PaymentGatewayStub sets whether the gateway answers paid, and unpaid() sets it
 * back after every test. Some tests choose the gateway on PPCore's config before buying.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.ProductBase;
import com.brareno.stubs.PaymentGatewayStub;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.stubs.ShadowBrowserWebView;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.ScreenFlow;
import com.brareno.ui.dialog.PasswordInputDiag;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A purchase from the game's shop through the platform SDK's payment screens to the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBrowserWebView.class)
public class PPPaymentActivityTest {

	/**
	 * The tests expect PlatformServerStub to know this product; a paid purchase returns this id in
	 * the result's ProductBase.
	 */
	static final long PRODUCT = 101;

	private Activity shop;

	@BeforeClass
	public static void startServer() {
		PlatformServerStub.start();
	}

	@Before
	public void signInAndOpenShop() throws Exception {
		long n = System.nanoTime();
		// nanoTime keeps each test's email and name unique; the name keeps the low eight digits,
		// e.g. 123456789012 gives p56789012.
		ScreenFlow.registerMember("p" + n + "@example.com", "p" + (n % 100000000L), "secret1");
		shop = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void unpaid() {
		// The gateway answer is set through a static call, so it is put back to unpaid after every
		// test.
		PaymentGatewayStub.answerPaid(false);
	}

	private PPPaymentActivity buy(long productId) throws Exception {
		// A false return from openPurchaseItemView fails the test before any payment screen is
		// awaited.
		assertTrue(PPImpl.getInstance().openPurchaseItemView(shop, productId, "game-auth", 901));
		return ScreenFlow.next(shop, PPPaymentActivity.class);
	}

	/** Buys through the gateway page; returns the payment screen once it has finished. */
	private PPPaymentActivity buyOnGatewayPage() throws Exception {
		final PPPaymentActivity pay = buy(PRODUCT);
		// Waits until the payment screen has started an activity for result, which is the gateway
		// input page taken next.
		ScreenFlow.await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		PPPaymentInputActivity page = ScreenFlow.next(pay, PPPaymentInputActivity.class);
		// back finishes the input page and returns to pay, which must then have finished with the
		// gateway's result.
		ScreenFlow.back(page, pay);
		assertTrue(pay.isFinishing());
		return pay;
	}

	@Test
	public void aPurchaseReachesTheGatewayAndComesBackUnpaid() throws Exception {
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buyOnGatewayPage()).getResultCode());
	}

	@Test
	public void thePageStartsAndStopsLoadingFromTheBridgeThread() throws Exception {
		final PPPaymentActivity pay = buy(PRODUCT);
		ScreenFlow.await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		PPPaymentInputActivity page = ScreenFlow.next(pay, PPPaymentInputActivity.class);
		Object bridge = shadowOf((WebView) page.findViewById(R.id.pp_webview_payment)).getJavascriptInterface("brareno");
		// Each bridge method is invoked on a new thread that is joined, so the call comes off the
		// main thread; any exception is kept in failed and checked after the join.
		for (String call : new String[] { "loadingStart", "loadingStop" }) {
			// as in a WebView, the page's calls come on a thread of its own
			final Method method = bridge.getClass().getMethod(call);
			// setAccessible lets invoke reach the method even when the bridge class itself is not
			// public.
			method.setAccessible(true);
			final Throwable[] failed = new Throwable[1];
			Thread pageThread = new Thread(() -> {
				try {
					method.invoke(bridge);
				} catch (Throwable t) {
					failed[0] = t;
				}
			});
			pageThread.start();
			pageThread.join();
			assertNull(failed[0]);
			// Idling runs what the bridge posted to the main looper, after which isLoading must be
			// true for loadingStart and false for loadingStop.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(call.equals("loadingStart"), page.isLoading.get());
		}
	}

	@Test
	public void aPaidAnswerRecordsThePaymentAndHandsTheProductToTheGame() throws Exception {
		PaymentGatewayStub.answerPaid(true);
		// Counting payments first keeps the check right even if earlier tests already recorded
		// payments.
		int paymentsBefore = PlatformServerStub.payments().size();
		PPPaymentActivity pay = buyOnGatewayPage();
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// The product comes back as a Serializable extra under "data".
		ProductBase product = (ProductBase) shadowOf(pay).getResultIntent().getSerializableExtra("data");
		assertEquals(PRODUCT, product.getProductId());
		assertEquals(paymentsBefore + 1, PlatformServerStub.payments().size());
	}

	@Test
	public void theStoredPayInfoAsksForThePasswordAndRefusesAWrongOne() throws Exception {
		PaymentGatewayStub.answerPaid(true);
		// A first paid purchase stores pay info, so the second buy shows the password dialog
		// instead of the gateway page.
		buyOnGatewayPage();

		PPPaymentActivity pay = buy(PRODUCT);
		ScreenFlow.await(() -> ShadowDialog.getLatestDialog() instanceof PasswordInputDiag);
		PasswordInputDiag password = (PasswordInputDiag) ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.pp_diag_check_passwd_password)).setText("wrong-password");
		password.getOkButton().performClick();
		// A wrong password must show the pp_check_passwd_wrong_passwd text and leave the payment
		// screen open.
		ScreenFlow.await(() -> pay.getString(R.string.pp_check_passwd_wrong_passwd).equals(ScreenFlow.confirmText()));
		assertTrue(!pay.isFinishing());
	}

	@Test
	public void aCyberpayPurchaseGetsItsPageFromTheStandInAndComesBackUnpaid() throws Exception {
		// Setting pg on the shared config before buy selects which gateway's page the payment
		// screen opens.
		PPCore.getInstance().getConfig().optionalConfig.pg = PPConfig.PG.CYBERPAY;
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buyOnGatewayPage()).getResultCode());
	}

	@Test
	public void aTenpayPurchaseComesBackUnpaid() throws Exception {
		// the gateway of the China build (MainApplication picks it for pp_local CN)
		PPCore.getInstance().getConfig().optionalConfig.pg = PPConfig.PG.TENPAY;
		PPPaymentActivity pay = buy(PRODUCT);
		// With this gateway the payment screen starts its own input activity, taken directly
		// without the wait used in buyOnGatewayPage.
		final PPPaymentTenpayInputActivity tenpay = ScreenFlow.next(pay, PPPaymentTenpayInputActivity.class);
		ScreenFlow.back(tenpay, pay);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}

	@Test
	public void aProductTheServerDoesNotKnowEndsInTheErrorDialog() throws Exception {
		// The server does not know this id, so the flow shows pp_payment_error and, after the
		// positive button, finishes as canceled.
		final PPPaymentActivity pay = buy(987654321L);
		ScreenFlow.await(() -> pay.getString(R.string.pp_payment_error).equals(ScreenFlow.confirmText()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScreenFlow.await(pay::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}
}
