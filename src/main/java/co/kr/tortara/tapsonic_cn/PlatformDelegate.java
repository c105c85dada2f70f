/*
 * Subclass of PPDelegateImpl that keeps a reference to the application and adds no behavior of its
 * own.
 */
package co.kr.tortara.tapsonic_cn;

import com.brareno.ui.PPDelegateImpl;

final class PlatformDelegate extends PPDelegateImpl {
	private MainApplication application = null;
	
	PlatformDelegate(MainApplication application) {
		super();
		this.application = application;
	}

}
