/*
 * Loads the nonstop tracks off the UI thread. On success it sends message 0 to the view's handler,
 * if one is set, to build the list, then removes MusicViewLock. On failure the lock stays.
 */
package co.kr.tortara.tapsonic_cn;

import co.kr.tortara.util.PairRegistry;

final class NonstopMusicLoadThread extends Thread {
	
	private NonstopMusicView view;
	
	/**
	 * 생성자
	 */
	NonstopMusicLoadThread(NonstopMusicView musicView) {
		this.view = musicView;
	}

	public void run() {
		if (this.view.loadTracks()) {
			if (this.view.handler != null) {
				this.view.handler.sendEmptyMessage(0);
			}
			PairRegistry.removeByName("MusicViewLock");
		}
	}
}
