/*
 * Creates an AdView for the given activity and passes it an a_2 instance. That instance is built
 * on the first call, kept in a static field and reused by every later call.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;

import com.google.ads.AdView;
import com.google.ads.a_2;
import com.google.ads.d;

public final class AdViewFactory {
	
	private static a_2 adRequest = null;
	
	// ---- Methods ----

	public static AdView createAdView (Activity actv) {
		
		AdView adView = new AdView(actv, d.a, "YOUR_AD_UNIT_ID");
		
		if (adRequest != null) {
			adView.a(adRequest);
		}
		else {
			
			// first shot :>
			adRequest = new a_2();

			adView.a(adRequest);
		}
	
		return adView;
	
	} // createAdView
	
} // AdViewFactory
