/*
 * Drives nonstop mode from MainView through its loading and line screens to the track list, then
 * queues tracks through the track popup. One test plays three queued tracks with every note hit
 * and checks the result screen, the saved high score and the server's best score. The others check
 * the charge button when coupons fall short, and the removal of the last queued track. Each test
 * calls GameState.reset() first, since the queue is held in static GameState fields.
 */
package co.kr.tortara.tapsonic_cn;

import static co.kr.tortara.tapsonic_cn.SingleModeTest.score;
import static co.kr.tortara.tapsonic_cn.SingleModeTest.text;
import static com.brareno.ui.ScreenFlow.await;
import static com.brareno.ui.ScreenFlow.back;
import static com.brareno.ui.ScreenFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.stubs.GameServerStub;
import co.kr.tortara.util.StorageCache;

import com.brareno.stubs.PlatformServerStub;

/** Nonstop mode: three queued tracks played in a row, from the track list to the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class NonstopModeTest {
	/**
	 * The servers are started once for the whole class; startToMain starts them again as well.
	 */
	@BeforeClass
	public static void servers() {
		GameServerStub.start();
		PlatformServerStub.start();
	}

	/** From MainView to the 4-line basic track list, with the songs of tracks 1001-1003 already on the device. */
	private static NonstopMusicView trackList() throws Exception {
		MainView main = ScreenSteps.startToMain();
		for (int tiid = 1001; tiid <= 1003; tiid++) {
			// The song folder is the external directory plus the app and song paths from the
			// string resources, each followed by a separator.
			String songs = StorageCache.getInstance().getExternalDir() + main.getString(R.string.sd_app_path) + File.separator
					+ main.getString(R.string.sd_song_path) + File.separator;
			write(StorageCache.getInstance().getDataDir() + "pak" + File.separator + tiid + ".pak");
			write(songs + tiid + GameState.SUFFIX_EDATA);
		}
		main.findViewById(R.id.NonstopGame).performClick();
		NonstopLoadingView loading = next(main, NonstopLoadingView.class);
		NonstopLineView lines = next(loading, NonstopLineView.class);
		lines.findViewById(R.id.NonstopLine4Btn).performClick();
		lines.findViewById(R.id.NonstopLineBasic).performClick();
		NonstopMusicView music = next(lines, NonstopMusicView.class);
		// Waits until the list view and its adapter exist before any row is looked up.
		await(() -> music.musicList != null && music.musicList.getAdapter() != null);
		return music;
	}

	private static void write(String path) throws Exception {
		// Parent folders are created first, or opening the stream would fail on a missing
		// directory.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(new byte[1024]);
		out.close();
	}

	/** Taps the row of a track in the list; the queue popup opens. */
	private static NonstopTrackPopup queue(NonstopMusicView music, int tiid) throws Exception {
		ListView list = music.musicList;
		// Rows are matched by track id rather than by position, so the list's order does not
		// matter; a track that is absent fails the test.
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			if (((co.kr.tortara.api.TrackInfo) list.getAdapter().getItem(position)).tiid == tiid) {
				// The row's view is built with getView because performItemClick needs a view to
				// pass to the listener.
				list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
				return next(music, NonstopTrackPopup.class);
			}
		}
		throw new AssertionError("track " + tiid + " not listed");
	}

	@Test
	public void threeQueuedTracksArePlayedThroughToTheResult() throws Exception {
		GameState.reset();
		NonstopMusicView music = trackList();
		for (int tiid = 1001; tiid <= 1003; tiid++) {
			NonstopTrackPopup popup = queue(music, tiid);
			popup.findViewById(R.id.NonstopNextBtn).performClick();
			// Each queued track goes back to the list before the next is tapped, so the queue
			// holds 1001, 1002 and 1003 in that order.
			back(popup, music);
		}
		NonstopSongView song = next(music, NonstopSongView.class);
		back(song, music);

		InGameBridgeView bridge = next(music, InGameBridgeView.class);
		InGameView game = next(bridge, InGameView.class);
		for (int track = 1; track <= 3; track++) {
			ScreenSteps.playRound(game, 16);
			bridge = next(game, InGameBridgeView.class);
			// A NonstopNextView comes between rounds only after the first and second tracks; after
			// the third, the bridge leads to the result.
			if (track < 3) {
				NonstopNextView between = next(bridge, NonstopNextView.class);
				game = next(between, InGameView.class);
			}
		}
		NonstopResultView result = next(bridge, NonstopResultView.class);

		// Three rounds of sixteen on-time taps give 48 awesome notes and no breaks.
		assertEquals("48", text(result, R.id.ResultAwesomeCount));
		assertEquals("0", text(result, R.id.ResultBreakCount));
		assertEquals(AppPrefs.getString2(result.getApplication(), "HighScore_Nonstop4"), score(result));
		assertTrue(GameServerStub.bestScore(ApiClient.getInstance().getSessionInfo(), 100341) > 0);
	}

	@Test
	public void queueCostingMoreThanTheCouponsShowsChargeWhichOpensTheShop() throws Exception {
		GameState.reset();
		NonstopMusicView music = trackList();
		// One coupon is fewer than the two the third track costs.
		ApiClient.getInstance().setCoupon(1);

		// "Night Drive" costs 2 music coupons
		NonstopTrackPopup popup = queue(music, 1003);

		assertEquals(View.VISIBLE, popup.findViewById(R.id.ChargeBtn).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.NonstopNextBtn).getVisibility());
		popup.findViewById(R.id.ChargeBtn).performClick();
		back(popup, music);
		next(music, PopupShopView.class);
	}

	@Test
	public void closingTheLastQueuedTrackTakesItOffTheQueue() throws Exception {
		GameState.reset();
		NonstopMusicView music = trackList();
		NonstopTrackPopup popup = queue(music, 1001);
		popup.findViewById(R.id.NonstopNextBtn).performClick();
		back(popup, music);
		popup = queue(music, 1002);
		assertEquals(2, GameState.queue.size());

		// The second slot's close button removes the track just queued, leaving only 1001 and
		// hiding that slot.
		popup.findViewById(R.id.NonstopTrackCloseBtn2).performClick();

		assertEquals(1, GameState.queue.size());
		assertEquals(1001, GameState.queue.get(0).track.tiid);
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.NonstopTrack2).getVisibility());
	}
}
