/*
 * Prepares GameState for the next nonstop track, then launches the game. It stops background music
 * and copies three GameConfig values. It reads the stored nonstop high score for the current lane
 * count and copies the queue entry at queueIndex. After a two-second wait it starts InGameView and
 * closes this view with a fade.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;

import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.IntentManager;

final class NonstopStartThread extends Thread {
	private NonstopNextView view;
	
	NonstopStartThread(final NonstopNextView view) {
		super();
		this.view = view;
	}
	public final void run() {
		BgmPlayer.getInstance().resetAndPause();
		GameState.gauge = GameConfig.volume;
		GameState.missCount = GameConfig.maxCombo;
		GameState.maxLives = GameConfig.extraCount;
		final String boardName = "HighScore_Nonstop" + Integer.toString(GameState.laneCount);
		// With laneCount 4 the key is HighScore_Nonstop4. The stored string must parse as an int.
		GameState.playCount = Integer.parseInt(AppPrefs.getInstance().getString2(view.getApplication(), boardName));
		//grab entry at queueIndex
		final GameState.QueueEntry entry = GameState.queue.get(GameState.queueIndex);
		
		GameState.artistName = entry.title;
		GameState.genre = entry.artist;
		GameState.difficultyText = entry.album;
		GameState.resultText = entry.genre;
		GameState.imageUrl = entry.duration;
		GameState.albumName = entry.path;
		GameState.label = entry.trackId;
		
		try {
			Thread.sleep(2000);
		}
		catch (InterruptedException exc) {}

		IntentManager.getInstance().startActivityByName(view, "InGameView");
		IntentManager.getInstance().finishWithFade((Activity) view);
	}
}
