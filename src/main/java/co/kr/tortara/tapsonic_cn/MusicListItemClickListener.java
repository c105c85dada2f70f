/*
 * Handles taps on the song list. A "more" header switches the music view to another category. A
 * song row flagged "unlocked" starts preparing that song by its piid and records its row position
 * as the selected music.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.AdapterView;

import co.kr.tortara.tapsonic_cn.music.MusicListBuilder;

final class MusicListItemClickListener implements AdapterView.OnItemClickListener {
	private SingleMusicView musicView;
	
	MusicListItemClickListener(final SingleMusicView view) {
		super();
		musicView = view;
	}
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final MusicListBuilder.SongItem item = musicView.songs.get(position);
		if (item.isMoreHeader() == true) {
			// The popular "more" row selects category 1 and the challenge "more" row selects
			// category 5.
			if (item.trackName == "MUSIC_LIST_MORE_POPULAR") {
				//reloading music list with mode==1
				SingleMusicView.selectCategoryOf(musicView, 1);
			}
			else if (item.trackName == "MUSIC_LIST_MORE_CHALLENGE") {
				SingleMusicView.selectCategoryOf(musicView, 5);
			}
		}
		//true if clicked item is one of the song items
		else if (item.isHeader() == false) {
			// Locked songs and ordinary section headers do nothing.
			if (item.flags.contains("unlocked") == true) {
				SingleMusicView.prepareSongOf(musicView, item.piid);
				GameState.selectedMusic = position;
			}
		}
	}
}
