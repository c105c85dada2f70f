/*
 * When the migration dialog is dismissed, removes the entry named "Migrete" from PairRegistry; the
 * name must match its registration exactly.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;

import co.kr.tortara.util.PairRegistry;

final class MigrateDismissListener implements DialogInterface.OnDismissListener {
	
	private LoginCallback owner;
	
	MigrateDismissListener(LoginCallback outer) {
		owner		= outer;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		
		PairRegistry.removeByName("Migrete");
		
	}
}
