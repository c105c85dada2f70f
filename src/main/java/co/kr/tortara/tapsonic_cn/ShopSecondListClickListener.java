/*
 * On a second-list tap, stops the preview, restarts background music, records the position as the
 * selection and refreshes both lists and the page. Unlike the first list, it leaves the mode and
 * the list contents unchanged.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.AdapterView;

import co.kr.tortara.util.BgmPlayer;

final class ShopSecondListClickListener implements AdapterView.OnItemClickListener {
	private ShopView shopView = null;
	
	ShopSecondListClickListener(ShopView view) {
		shopView = view;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		shopView.releaseMedia();
		BgmPlayer.getInstance().restart();
		shopView.secondSelected = position;
		shopView.firstAdapter.notifyDataSetChanged();
		shopView.secondAdapter.notifyDataSetChanged();
		shopView.reloadPage();
	}

}
