/*
 * Shows a short failure toast on the listener owner's activity, using the SNS_FEED_FAIL_MSG text
 * from AppSettings' cipher, or the key name itself when that lookup throws JSONException.
 */
package co.kr.tortara.facebook;

import android.widget.Toast;

import org.json.JSONException;
import co.kr.tortara.tapsonic_cn.AppSettings;

final class FeedFailToast implements Runnable {
	private FacebookShare.FeedRequestListener callback;
	
	FeedFailToast( FacebookShare.FeedRequestListener callback ) {
		this.callback = callback;
	}
	
	@Override
	public final void run( ) {
		try {
			Toast.makeText(callback.owner.activity, 
					AppSettings.getInstance().cipher.getString("SNS_FEED_FAIL_MSG"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			Toast.makeText(callback.owner.activity, 
					"SNS_FEED_FAIL_MSG", Toast.LENGTH_SHORT).show();
		}
	}
}
