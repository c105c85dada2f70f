/*
 * Title screen that preloads shop data and, on a fresh start, loads the bundled raw config into
 * AppSettings. It then starts a daemon TitleDelayThread after creating the TitleLoginHandler. Back
 * is ignored here.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;
import org.json.JSONException;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.ConfigLoader;
import co.kr.tortara.util.ShopPreloader;

public class RunTitleView extends BaseActivity
{
	Handler uiHandler;

	@Override
	public void onBackPressed() {}

	public void onCreate(Bundle savedInstanceState)
	{
		ShopPreloader.preload(getApplication());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.run_title_view);
		uiHandler = new TitleLoginHandler(this);
		// Runs only on a fresh start, so a recreated activity neither reloads settings nor starts
		// a second delay thread.
		if (savedInstanceState == null) {
			AppSettings appSettings = AppSettings.getInstance();
			JSONObject configData = ConfigLoader.getInstance().load(getApplication(), R.raw.text);
			try {
				// If "tips" is missing, getJSONArray throws before "texts" is read, so both fields
				// keep their previous values.
				appSettings.database = configData.getJSONArray("tips");
				appSettings.cipher = configData.getJSONObject("texts");
			} catch (JSONException e) {}
			Thread thread = new TitleDelayThread(this);
			// As a daemon, the thread does not keep the JVM from exiting.
			thread.setDaemon(true);
			thread.start();
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
	}
}
