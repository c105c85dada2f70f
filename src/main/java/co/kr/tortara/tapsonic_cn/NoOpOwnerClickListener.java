package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

/**
 * Dialog button listener passed by RetryClickListener as the second choice of its coupon dialog;
 * its onClick takes no action.
 */
final class NoOpOwnerClickListener implements DialogInterface.OnClickListener {
	
	private RetryClickListener owner;

	NoOpOwnerClickListener (RetryClickListener ro) {
		
		owner = ro;
		
	} // NoOpOwnerClickListener
	

	
	public final void onClick (DialogInterface dialog, int which) {
		
		// nothing to do
		
	} // onClick
	
} // NoOpOwnerClickListener
