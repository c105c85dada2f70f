/*
 * Runs BgmPlayer actions on the handler's thread: code 0 starts playback, 2 pauses, and 1 and 3
 * release the player.
 */
package co.kr.tortara.util;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

	private BgmPlayer owner;

	MessageHandler(BgmPlayer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);

		// each handled message consumes one pending count; ignored when none is left
		if (owner.idleCount != 0) {
			// Decremented before the switch, so unknown codes also use up a count.
			--owner.idleCount;

			switch (message.what) {
			case 0:
				owner.startPlayback();
				break;
			case 1:
				owner.releasePlayer();
				break;
			case 2:
				owner.pausePlayback();
				break;
			case 3:
				owner.releasePlayer();
				break;
			}
		}
	}
}
