/*
 * When a first-list row is tapped, stops the shop preview, restarts background music, sets the
 * shop mode to the row position, rebuilds the second list, then refreshes both lists and the page.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.AdapterView;

import co.kr.tortara.util.BgmPlayer;

final class ShopFirstListClickListener implements AdapterView.OnItemClickListener {
	private ShopView shopView = null;
	
	ShopFirstListClickListener(ShopView view) {
		shopView = view;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		shopView.releaseMedia();
		BgmPlayer.getInstance().restart();
		shopView.mode = position;
		// The second list is refilled before the adapters are notified, so the refresh shows the
		// new mode's rows.
		shopView.populateSecondList();
		shopView.firstAdapter.notifyDataSetChanged();
		shopView.secondAdapter.notifyDataSetChanged();
		shopView.reloadPage();
	}

}
