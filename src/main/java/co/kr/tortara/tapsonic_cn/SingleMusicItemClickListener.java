/*
 * Category list click handler. The tapped row position is passed unchanged as the category index
 * to selectCategoryOf, so row order has to match category numbers.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.AdapterView;

final class SingleMusicItemClickListener implements AdapterView.OnItemClickListener {
	private SingleMusicView musicView;
	
	SingleMusicItemClickListener(final SingleMusicView musicView) {
		super();
		this.musicView = musicView;
	}
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		SingleMusicView.selectCategoryOf(musicView, position);
	}
}
