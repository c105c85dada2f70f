package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Dialog button listener that calls confirm on the JsResult it was built with, which answers the
 * WebView's pending JavaScript dialog as accepted.
 */
final class JsConfirmListener2 implements DialogInterface.OnClickListener {
	
	private MoreAppsView.MoreAppsChromeClient owner;
	private JsResult result;

	JsConfirmListener2 (MoreAppsView.MoreAppsChromeClient mr, JsResult r) {
		
		owner = mr;
		result = r;
		
	} // JsConfirmListener2
	

	
	public final void onClick (DialogInterface dialog, int which) {
		
		result.confirm();
		
	} // onClick
	
} // JsConfirmListener2
