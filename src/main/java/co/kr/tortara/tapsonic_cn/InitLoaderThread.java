/*
 * Background thread that prepares the point-shop script for a PopupShopView and sends messages 0,
 * 1 and 2 to the view's handler. When the version changed or a purchase happened, it rebuilds the
 * script with MusicScriptBuilder and saves it as JSON file 1. Otherwise it reads the cached file
 * and rebuilds only if that read fails. The result is wrapped in script tags. A null result clears
 * busy, leaves a no-products message for MainView and goes back.
 */
package co.kr.tortara.tapsonic_cn;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.MusicScriptBuilder;

final class InitLoaderThread extends Thread {
	
	private PopupShopView view;
	
	InitLoaderThread (PopupShopView pSVIew) {

		super();

		view = pSVIew;
		
	} // InitLoaderThread
	

	
	public final void run () {

		if (view.handler != null) {
			view.handler.sendMessage(view.handler.obtainMessage(0));
		}

		// Stored on the view, where PremiumProductLoader later reads the same flag.
		view.ownerImgCacheLoading = PopupShopView.isVersionChanged(view);

		if (view.ownerImgCacheLoading || view.purchased) {

			MusicScriptBuilder bldr = MusicScriptBuilder.getInstance();
			
			view.pointHtmlScript = bldr.buildPointScript();
			view.saveJsonFile(view.pointHtmlScript, 1);
		}
		else {


			if (view.readJsonFile(1)) {

				view.pointHtmlScript = view.pointJson;
			}
			else {

				MusicScriptBuilder bldr = MusicScriptBuilder.getInstance();

				view.pointHtmlScript = bldr.buildPointScript();
				view.saveJsonFile(view.pointHtmlScript, 1);
				

				// The version is recorded only after a fallback rebuild, not in the
				// version-changed branch above.
				PopupShopView.savePrevVersion(view);
				
			} // f
		}


		// A null script is left null here, so the failure branch below can still run.
		view.pointHtmlScript = view.pointHtmlScript == null ? null : "<script>" + view.pointHtmlScript + "</script>";
		
		// Check Failed
		
		if (view.pointHtmlScript == null) {
			
			view.busy = false;
			
			// Pop out!
			IntentManager mgr = IntentManager.getInstance();
			mgr.putStringExtra("MainView", "IN_APP_PURCHASE_FAIL_MSG_NO_PRODUCTS");
			
			// Execution continues after onBackPressed, so messages 1 and 2 are still sent on
			// failure.
			view.onBackPressed();
			
		} // f

		if (view.handler != null) {
			view.handler.sendMessage(view.handler.obtainMessage(1));
		}

		// Thread exit
		if (view.handler != null) {
			view.handler.sendMessage(view.handler.obtainMessage(2));
		}		


	} // run
	
} // InitLoaderThread
