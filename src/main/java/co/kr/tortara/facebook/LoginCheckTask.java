/*
 * Posted by LoginResultHandler.a: it notifies clear listeners, so registered persisters wipe the
 * saved session, then removes the "OpenFaceBook" entry or calls publishStream depending on
 * succeeded.
 */
package co.kr.tortara.facebook;

import co.kr.tortara.util.PairRegistry;

final class LoginCheckTask implements Runnable {
	private FacebookShare.LoginResultHandler loginResult;
	private FacebookShare share;
	
	LoginCheckTask( FacebookShare.LoginResultHandler loginResult, FacebookShare share ) {
		this.loginResult = loginResult;
		this.share = share;
	}
	
	@Override
	public final void run( ) {
		CallbackRegistry.notifyClearListeners();
		
		if ( !loginResult.succeeded ) {
			PairRegistry.removeByName("OpenFaceBook");
		}
		
		if ( loginResult.succeeded ) {
			share.publishStream();
		}
	}
}
