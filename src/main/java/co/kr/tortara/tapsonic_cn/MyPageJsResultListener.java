/*
 * Handles the confirm button of a dialog that stands in for a JavaScript dialog on the My Page web
 * view.
 */
package co.kr.tortara.tapsonic_cn;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * JavaScript 대화상자의 확인 버튼 처리
 */
final class MyPageJsResultListener implements DialogInterface.OnClickListener {

	private MyPageView.MyPageChromeClient owner;

	private JsResult result;

	/**
	 * @param myPageChromeClient
	 * @param jsResult
	 */
	MyPageJsResultListener(MyPageView.MyPageChromeClient myPageChromeClient, JsResult jsResult) {
		this.owner = myPageChromeClient;
		this.result = jsResult;
	}

	/**
	 * {@link DialogInterface.OnClickListener}
	 */
	public void onClick(DialogInterface dialog, int which) {
		// The page's JavaScript dialog call stays blocked until its JsResult is confirmed or
		// cancelled, so confirming here lets the page continue.
		this.result.confirm();
	}
}
