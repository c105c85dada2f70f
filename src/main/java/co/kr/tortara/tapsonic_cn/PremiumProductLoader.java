/*
 * Background thread that loads the premium list from ApiClient and prepares the premium shop
 * script for a PopupShopView, using JSON file 2. It reports to the view's handler with messages 0
 * and 1, and ends by sending 0 to the separate handler it was given. The script is rebuilt and
 * saved when the version changed, a purchase happened or the cache read fails; otherwise the
 * cached JSON is used.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.MusicScriptBuilder;

final class PremiumProductLoader extends Thread {
	
	private PopupShopView view;
	private Handler handler;
	
	PremiumProductLoader (PopupShopView pSView, Handler h) {

		super();
		
		view = pSView;
		handler = h;
		
	} // PremiumProductLoader
	

	public final void run () {

		super.run();
		
		// Set before loading; the failure branch below resets it to false.
		view.premiumDataLoaded = true;

		if (view.handler != null) {
			view.handler.sendMessage(view.handler.obtainMessage(0));
		}
		
		ApiClient client = ApiClient.getInstance();
		
		// The load result is kept and checked only after the script has been built and cached.
		boolean resWeb = client.loadPremiumList(GameState.version);

		if (view.ownerImgCacheLoading || view.purchased) {

			// Make JSON
			MusicScriptBuilder bldr = MusicScriptBuilder.getInstance();
			
			view.premiumHtmlScript = bldr.buildPremiumScript();
			view.saveJsonFile(view.premiumHtmlScript, 2);

			// This branch also records the current version, which InitLoaderThread's matching
			// branch does not.
			PopupShopView.savePrevVersion(view);

		}
		else {


			if (view.readJsonFile(2)) {

				view.premiumHtmlScript = view.premiumJson;
			}
			else {

				MusicScriptBuilder bldr = MusicScriptBuilder.getInstance();

				view.premiumHtmlScript = bldr.buildPremiumScript();
				view.saveJsonFile(view.premiumHtmlScript, 2);
				

				PopupShopView.savePrevVersion(view);
				
			}
		}

		
		view.premiumHtmlScript = "<script>" + view.premiumHtmlScript + "</script>";
		
		// Check Failed
		
		if (!resWeb || view.premiumHtmlScript == null) {
			
			view.busy = false;
			view.premiumDataLoaded = false;
			
			// Pop out!
			IntentManager mgr = IntentManager.getInstance();
			mgr.putStringExtra("MainView", "IN_APP_PURCHASE_FAIL_MSG_NO_PRODUCTS");
			
			view.onBackPressed();
			
		} // f

		if (view.handler != null) {
			view.handler.sendMessage(view.handler.obtainMessage(1));
		}

		// Thread exit
		
		if (handler != null) {
			// This uses the handler passed to the constructor, not view.handler, to report that
			// the thread is done.
			handler.sendMessage(handler.obtainMessage(0));
		}
		
	} // run
	
} // PremiumProductLoader
