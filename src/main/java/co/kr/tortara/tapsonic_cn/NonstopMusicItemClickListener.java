/*
 * Opens the track popup for a tapped row on the nonstop music list.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.AdapterView;

final class NonstopMusicItemClickListener implements AdapterView.OnItemClickListener {
	
	private NonstopMusicView view;
	
	/**
	 * 생성자
	 */
	NonstopMusicItemClickListener(NonstopMusicView musicView) {
		this.view = musicView;
	}

	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		NonstopMusicView.ListItemHolder item = (NonstopMusicView.ListItemHolder) itemView.getTag();
		// A track counts as locked when the row's premium badge is showing, so the lock comes from
		// the row's view holder.
		boolean isLocked = (item.body.premiumBadgeIcon.getVisibility()	== View.VISIBLE);
		// The tapped position is stored in GameState.rank before the popup opens.
		GameState.rank = position;
		this.view.openTrackPopup(position, isLocked);
	}
}
