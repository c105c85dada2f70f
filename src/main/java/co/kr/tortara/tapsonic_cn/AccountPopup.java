package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import co.kr.tortara.api.ApiClient;
import org.json.JSONException;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.UrlParser;

/**
 * Account popup opened from My page (request 2): login, register, find password, change password,
 * account info and migration pages, shown as asset pages whose forms call back with
 * tapsonicapp://&lt;command&gt;?&lt;field&gt;=&lt;value&gt;...
 */
public class AccountPopup extends BaseActivity
{
	/** One account command from a page; the parameters are the page's form fields in order. */
	interface UrlHandler
	{
		/**
		 * parameter holds the values of the command's FIELDS entry, in that order; a missing field
		 * arrives as "".
		 */
		boolean handle(String[] parameter);
	}

	/** The form fields each command sends, in the order its handler reads them. */
	private static final HashMap<String, String[]> FIELDS = new HashMap<String, String[]>();
	static
	{
		FIELDS.put("login", new String[] { "email", "password" });
		FIELDS.put("register", new String[] { "email", "confirm_email", "password", "confirm_password" });
		FIELDS.put("find_password", new String[] { "email" });
		FIELDS.put("change_password", new String[] { "old_password", "new_password", "new_password2" });
		// Every command registered in PopupWebViewClient needs an entry here, because
		// shouldOverrideUrlLoading reads its length without a null check.
		FIELDS.put("account_info", new String[] {});
	}

	WebView webView;
	/** The My page screen that opened this popup; results are shown there. */
	MyPageView pageView;

	final class PopupWebViewClient extends WebViewClient
	{
		final AccountPopup popup = AccountPopup.this;
		private final HashMap<String, UrlHandler> handlers = new HashMap<String, UrlHandler>();

		PopupWebViewClient()
		{
			// Keys are the command part (path) of tapsonicapp URLs.
			handlers.put("login", new LoginCallback(this, AccountPopup.this));
			handlers.put("register", new RegisterCallback(this, AccountPopup.this));
			handlers.put("find_password", new FindPasswordCallback(this, AccountPopup.this));
			handlers.put("change_password", new ChangePasswordCallback(this, AccountPopup.this));
			handlers.put("account_info", new AccountInfoCallback(this, AccountPopup.this));
		}

		/** A text of the text table; a missing key gives an empty text. */
		final String getText(String key)
		{
			try
			{
				return AppSettings.getInstance().cipher.getString(key);
			}
			catch (JSONException e)
			{
				return "";
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			UrlParser parser = UrlParser.parse(url);
			// Any other scheme loads in the WebView as usual. Every tapsonicapp URL is consumed
			// (true), even an unknown command, which then does nothing.
			if (!"tapsonicapp".equalsIgnoreCase(parser.getScheme()))
				return false;
			UrlHandler handler = handlers.get(parser.getPath());
			if (handler != null)
			{
				String[] names = FIELDS.get(parser.getPath());
				String[] values = new String[names.length];
				for (int i = 0; i < names.length; i++)
				{
					String value = parser.getParams().get(names[i]);
					// Values are URL-decoded, and absent fields become "", so handlers never see
					// null.
					values[i] = (value == null) ? "" : Uri.decode(value);
				}
				handler.handle(values);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Shown on every page start and hidden in onPageFinished.
			findViewById(R.id.AccountPopupProgress).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			hideLoading(AccountPopup.this);
			// A page without a title leaves the previous title shown.
			if (view.getTitle() != null)
				((TextView) findViewById(R.id.AccountPopupTitle)).setText(view.getTitle());
		}

		/** Shows the page of the account: account info when an e-mail is bound, else login. */
		final void openStartPage()
		{
			if (AppSettings.getDeviceEmail(getApplication()).length() > 0
					&& ApiClient.getInstance().getUserInfo() != null)
				handlers.get("account_info").handle(new String[0]);
			else
				webView.loadUrl("file:///android_asset/layout/account_login.html");
		}
	}

	final class PopupChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			// Returning true means this dialog owns result. Because it cannot be cancelled, only
			// OK closes it and answers the page.
			new AlertDialog.Builder(AccountPopup.this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsResultConfirmListener(this, result))
				.setCancelable(false)
				.create()
				.show();
			return true;
		}
	}

	/**
	 * Static so the callbacks, which hold the popup, can hide the progress as well.
	 */
	static void hideLoading(AccountPopup popup)
	{
		popup.findViewById(R.id.AccountPopupProgress).setVisibility(View.INVISIBLE);
	}

	/** Closes with RESULT_OK after an account change. */
	final void dismissWithOk()
	{
		IntentManager.getInstance().setResultOk(this);
		close();
	}

	final void dismissWithCancel()
	{
		IntentManager.getInstance().setResultCode(this, Activity.RESULT_CANCELED);
		close();
	}

	/** After a migration the account's e-mail is stored and the session renewed as after a login. */
	final void onMigrationDone(String email, String password)
	{
		// Order: store the credentials, drop the cached tracks, then log in and reload user info
		// and achievements, all before closing with OK.
		AppSettings.getInstance().setDeviceEmail(getApplication(), email);
		AppSettings.getInstance().setDeviceEmailPassword(getApplication(), password);
		ApiClient.getInstance().clearTrackCache();
		ApiClient.getInstance().guestLogin(getApplication());
		ApiClient.getInstance().fetchMyInfo();
		ApiClient.getInstance().loadAchievements();
		dismissWithOk();
	}

	private void close()
	{
		// frees My page's buttons, which stay dead while the popup is registered as open
		PairRegistry.removeByName("OpenAccountPopup");
		IntentManager.finishWithFade(this);
	}

	@Override
	public void onBackPressed()
	{
		// Back counts as cancel: the opener gets RESULT_CANCELED, and close() frees My page's
		// buttons.
		dismissWithCancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		launchMode = 1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_popup);
		pageView = (MyPageView) IntentManager.getInstance().takeSharedObject("AccountPopup_GetParent");

		findViewById(R.id.AccountPopupClose).setOnClickListener(new AccountPopupClickListener(this));

		// The view is inserted at index 0, so it is drawn beneath the layout's other children
		// (progress, title).
		webView = new WebView(getApplication());
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.AccountPopupWebViewParent);
		parent.addView(webView, 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Without JavaScript the pages' alerts would never reach PopupChromeClient.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		PopupWebViewClient client = new PopupWebViewClient();
		webView.setWebViewClient(client);
		webView.setWebChromeClient(new PopupChromeClient());
		// Called after both clients are set, so the first page's callbacks already go through
		// them.
		client.openStartPage();
	}
}
