/*
 * Handles the buttons of the payment confirmation dialog built by ShopManager and opens the
 * purchase view only for the positive button.
 */
package co.kr.tortara.tapsonic_cn.music;

import android.app.Activity;
import android.content.DialogInterface;

import co.kr.tortara.util.BgmPlayer;

import com.brareno.ui.PPImpl;

final class PurchaseClickListener implements DialogInterface.OnClickListener
{

	PurchaseClickListener(ShopManager shopMgr, Activity act, int bundleId, int purchaseRequestCode, String requestPayLoad)
	{
		shop = shopMgr;
		activity = act;
		productId = bundleId;
		requestCode = purchaseRequestCode;
		payload = requestPayLoad;
		resultCode = 901;
	}

	public final void onClick(DialogInterface dialogInterface, int index)
	{
		// On confirm, encodeRequest wraps the payload with the session info and Base64-encodes it.
		// The purchase view then gets the product id as a long and the fixed result code, and
		// background music is reset and paused.
		if( DialogInterface.BUTTON_POSITIVE == index ) {
			String encodedPayload = ShopManager.encodeRequest(payload);
			PPImpl.getInstance().openPurchaseItemView(activity, Long.valueOf((long)productId), encodedPayload, resultCode);
			BgmPlayer.getInstance().resetAndPause();
		}
	}

	private ShopManager shop;
	private Activity activity;
	private int productId;
	private int requestCode;
	private String payload;
	private int resultCode;
}
