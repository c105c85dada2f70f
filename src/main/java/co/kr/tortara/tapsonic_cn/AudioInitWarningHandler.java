/*
 * Handler that, on any message, shows a fixed warning toast through the loading view's application
 * context. The message's contents are never read.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class AudioInitWarningHandler extends Handler {
	
	private LoadingTitleView view;
	
	AudioInitWarningHandler (LoadingTitleView loadingTitleView) {

		view = loadingTitleView;
		
	} // AudioInitWarningHandler
	

	
	public final void handleMessage (Message msg) {
		
		Toast.makeText(view.getApplicationContext(), "Warning : 미디어 플레이어 초기화에 실패하였습니다. 아웃게임의 사운드가 출력되지 않을 수 있습니다.",
			5).show();
		
	} // handleMessage
	
} // AudioInitWarningHandler
