/*
 * Handler that closes the roulette screen with goBack on any message, ignoring its content.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.os.Handler;
import android.os.Message;

final class CloseHandler extends Handler {
	private RouletteView rouletteView;

	CloseHandler(RouletteView rouletteView) {
		super();

		this.rouletteView = rouletteView;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		this.rouletteView.goBack();
	}
}
