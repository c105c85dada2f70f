/*
 * Posted by LoginResultHandler for its b through e callbacks; it only removes the "OpenFaceBook"
 * entry, leaving saved preferences untouched.
 */
package co.kr.tortara.facebook;

import co.kr.tortara.util.PairRegistry;

final class LoginFailTask implements Runnable {
	private FacebookShare.LoginResultHandler loginResult;
	private FacebookShare share;
	
	LoginFailTask( FacebookShare.LoginResultHandler loginResult, FacebookShare share ) {
		this.loginResult = loginResult;
		this.share = share;
	}
	
	@Override
	public final void run( ) {
		PairRegistry.removeByName("OpenFaceBook");
	}
}
