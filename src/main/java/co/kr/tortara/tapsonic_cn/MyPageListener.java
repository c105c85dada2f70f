/*
 * Facebook login callback that keeps a reference to the MyPageView web view client that created
 * it.
 */
package co.kr.tortara.tapsonic_cn;

import co.kr.tortara.facebook.FacebookShare;

final class MyPageListener implements FacebookShare.LoginCallback {
	
	private MyPageView.MyPageWebViewClient pageListener;
	
	MyPageListener(MyPageView.MyPageWebViewClient outer) {
		pageListener = outer;
	}
}
