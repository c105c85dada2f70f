/*
 * Loads the song repository off the UI thread and prepares the single-music screen. On failure it
 * sends the user to MainView with an error extra and leaves MusicViewLock in place. On success it
 * sets the scroll position and reloads the web rows. It then signals one of two handlers, syncs
 * the pending queue, may show the star challenge, and removes MusicViewLock last.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;

import java.util.Iterator;

import co.kr.tortara.tapsonic_cn.music.WebRowReloader;
import co.kr.tortara.util.EnvironmentConfig;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.PendingQueue;

final class SingleMusicLoadThread extends Thread {

	private SingleMusicView view;

	/**
	 * @param singleMusicView
	 */
	SingleMusicLoadThread(SingleMusicView singleMusicView) {
		this.view = singleMusicView;
	}

	@Override
	public void run() {
		// The extra is stored before MainView starts, so the intent carries it.
		if (!this.view.songRepository.load()) {
			IntentManager.getInstance().putStringExtra("MainView", "BUGS_API_NOT_STABLE");
			IntentManager.getInstance().startActivityByName(this.view, "MainView");
			IntentManager.finishWithFade((Activity) this.view);
		} else {
			// The screen's scroll position is set to the count of new songs.
			this.view.scrollPosition = this.view.songRepository.countNew();
			// Rows are reloaded in a fixed order: the featured item, the default item, the
			// challenge rows built from JSON, and then one row for each ID the reloader already
			// tracks.
			WebRowReloader.getInstance().reloadRow2(this.view.songRepository.getFeatured());
			WebRowReloader.getInstance().reloadRow2(this.view.songRepository.getDefaultItem());
			WebRowReloader.getInstance().reloadRows2(this.view.songRepository.buildChallengeJson(), "challenge");
			Iterator<Integer> iterator = WebRowReloader.getInstance().getRowIds().iterator();
			while (iterator.hasNext()) {
				Integer integer = iterator.next();
				WebRowReloader.getInstance().reloadRow2(this.view.songRepository.findByTiid(integer.intValue()));
			}
			// A GameState.lastIndex of 1 or less signals uiHandler, and a larger value signals
			// tickHandler. For example, 1 goes to uiHandler and 2 goes to tickHandler. A handler
			// that is null is skipped.
			if (1 >= GameState.lastIndex) {
				if (this.view.uiHandler != null) {
					this.view.uiHandler.sendEmptyMessage(0);
				}
			} else if (this.view.tickHandler != null) {
				this.view.tickHandler.sendEmptyMessage(0);
			}
			PendingQueue.getInstance().syncItems(this.view.songRepository.allItems());
			if (EnvironmentConfig.getConfigFlag("star_challenge")) {
				SingleMusicView.showStarChallenge(this.view);
			}
			// The lock is removed only after every step above, so clicks stay blocked until
			// loading is fully done.
			PairRegistry.removeByName("MusicViewLock");
		}
	}
}
