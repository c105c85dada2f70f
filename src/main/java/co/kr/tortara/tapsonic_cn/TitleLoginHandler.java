/*
 * On any message, starts automatic login through PPImpl, then opens the loading title screen and
 * fades the title view out.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

import co.kr.tortara.util.IntentManager;

import com.brareno.ui.PPImpl;

final class TitleLoginHandler extends Handler {
	private RunTitleView titleView = null;
	
	TitleLoginHandler(RunTitleView view) {
		titleView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		PPImpl.getInstance().autoLogin();
		IntentManager.getInstance().startActivityByName(titleView, "LoadingTitleView");
		IntentManager.getInstance().finishWithFade(titleView);
	}

}
