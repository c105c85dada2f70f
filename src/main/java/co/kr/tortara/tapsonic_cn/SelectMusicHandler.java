/*
 * On any message, rebuilds SingleMusicView's song list, selects a just-purchased song if one is
 * set, then rebuilds the category list.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Handler;
import android.os.Message;

import co.kr.tortara.tapsonic_cn.music.MusicListBuilder;

final class SelectMusicHandler extends Handler {
	
	private SingleMusicView view;
	
	SelectMusicHandler(SingleMusicView outer) {
		view 	= outer;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		SingleMusicView.setupSongList(view);
		
		if(view.purchasedTiid != null) {
			
			// Matches the purchased id against each song's tiid and stores the first match's
			// index; with no match the previous selection stays.
			int tiid = Integer.parseInt(view.purchasedTiid);
			for(MusicListBuilder.SongItem songItem : view.songs) {
				if(songItem.tiid == tiid) {
					GameState.selectedMusic = view.songs.indexOf(songItem);
					break;
				} // if(songItem.tiid == tiid)
			} // for(MusicListBuilder.SongItem songItem : view.songs)
		} // if(view.purchasedTiid != null)
		
		SingleMusicView.setupCategoryList(view);
	}
}
