package co.kr.tortara.util;

import android.app.Application;
import android.media.MediaPlayer;

import com.brareno.ui.R;

/**
 * 랭크 사운드 플레이어
 * 
 *
 */
public final class RankSoundPlayer {
	
	private static RankSoundPlayer instance = null;
	
	/** Application */
	private Application app;
	
	/** 미디어 플레이어 */
	private MediaPlayer player = null;
	
	/**
	 * released 상태 (release 후에는 재생하지 않는다)
	 */
	public boolean released = false;
	
	/**
	 * private 생성자
	 * 
	 * @param app
	 */
	private RankSoundPlayer(Application app) {
		this.app = app;
	}
	
	/**
	 * 인스턴스를 반환한다.
	 * 
	 * @param app
	 * @return	인스턴스
	 */
	public static RankSoundPlayer getInstance(Application app) {
		// The Application passed on the first call is kept; later arguments are ignored.
		if (instance == null) {
			instance = new RankSoundPlayer(app);
		}
		return instance;
	}
	
	/**
	 * player release
	 */
	public final void release() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
			// released is set only if a player existed, so calling release before any sound leaves
			// playback enabled.
			released = true;
		}
	}
	
	/**
	 * RankLevel Index를 받아서 해당하는 랭크 적립음을 플레이
	 * @param rankLevelIndex
	 */
	public final void playRankSound(int rankLevelIndex) {
		
		if (released) {
			return;
		}
		
		int resourceId;
		// Indices 0 to 5 map from lowest to highest rank sound; anything else gives -1.
		switch (rankLevelIndex) {
		case 0:
			resourceId = R.raw.rank_f;
      		break;
		case 1:
			resourceId = R.raw.rank_d;
      		break;
		case 2:
			resourceId = R.raw.rank_c;
      		break;
		case 3:
			resourceId = R.raw.rank_b;
      		break;
		case 4:
			resourceId = R.raw.rank_a;
      		break;
		case 5:
			resourceId = R.raw.rank_s;
      		break;
		default:
			resourceId = -1;
			break;
		}
		
		// Only one sound plays at a time; the previous player is stopped and released first.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		
		player = MediaPlayer.create(app, resourceId);
		player.start();
	}
	
}
