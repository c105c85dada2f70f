package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

/**
 * Dialog button listener that only cancels the dialog that was clicked, and does nothing else to
 * the shop view.
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	private PopupShopView view;
	
	DialogCancelListener (PopupShopView pSView) {

		view = pSView;
		
	} // DialogCancelListener
	

	
	public final void onClick (DialogInterface dialog, int id) {
		
		dialog.cancel();
		
	} // onClick
	
} // DialogCancelListener
