/*
 * Background loader for the music screen. If the song repository fails to load, it sends the user
 * back to MainView with a BUGS_API_NOT_STABLE extra. Otherwise it sets the scroll offset,
 * refreshes the featured, default, challenge and registered web rows, and signals tickHandler. It
 * then restores the selection of a just-purchased track and signals uiHandler. Last, it syncs the
 * pending queue, may show the star challenge and removes the MusicViewLock entry that the click
 * and touch listeners check.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;

import co.kr.tortara.tapsonic_cn.music.MusicListBuilder;
import co.kr.tortara.tapsonic_cn.music.WebRowReloader;
import co.kr.tortara.util.EnvironmentConfig;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.PendingQueue;

final class MusicLoadThread extends Thread {
	private SingleMusicView musicView;
	
	MusicLoadThread(final SingleMusicView view) {
		super();
		this.musicView = view;
	}
	public final void run() {
		if (musicView.songRepository.load() == false) {
			IntentManager.getInstance().putStringExtra("MainView", "BUGS_API_NOT_STABLE");
			IntentManager.getInstance().startActivityByName(musicView, "MainView");
			IntentManager.getInstance().finishWithFade((Activity) musicView);
		}
		else {
			// The count of new songs becomes the starting scroll position.
			musicView.scrollPosition = musicView.songRepository.countNew();
			WebRowReloader.getInstance().reloadRow2(musicView.songRepository.getFeatured());
            WebRowReloader.getInstance().reloadRow2(musicView.songRepository.getDefaultItem());
            WebRowReloader.getInstance().reloadRows2(musicView.songRepository.buildChallengeJson(), "challenge");
			// Each row id registered with the reloader is refreshed from the repository entry with
			// that tiid.
			for (int featuredId : WebRowReloader.getInstance().getRowIds()) {
				WebRowReloader.getInstance().reloadRow2(musicView.songRepository.findByTiid(featuredId));
			}
			if (musicView.tickHandler != null) {
				musicView.tickHandler.sendEmptyMessage(0);
			}

			final Object purchased = IntentManager.getInstance().takeExtra("purchased");
			if (purchased != null && (String)purchased == "YES") {
				musicView.purchasedTiid = (String)IntentManager.getInstance().takeExtra("purchasedTiid");
				// purchasedTiid must be numeric, or parseInt throws.
				final int tiid = Integer.parseInt(musicView.purchasedTiid);
				if (musicView.songs != null) {
					for (MusicListBuilder.SongItem item : musicView.songs) {
						if (item.tiid == tiid) {
							// Selects the first song whose tiid matches. If none matches, the
							// selection is left unchanged.
							GameState.selectedMusic = musicView.songs.indexOf(item);
							break;
						}
					}
				}
			}
			if (musicView.uiHandler != null) {
				musicView.uiHandler.sendEmptyMessage(0);
			}
			PendingQueue.getInstance().syncItems(musicView.songRepository.allItems());
			if (EnvironmentConfig.getConfigFlag("star_challenge") == true) {
				SingleMusicView.showStarChallenge(musicView);
			}
			// The lock is removed last, so taps stay blocked until every step above has run. On
			// the load-failure path it is not removed here.
			PairRegistry.removeByName("MusicViewLock");
		}
	}
}
