/*
 * On a shop tab click, stops the preview music and restarts the background music. It then makes
 * the clicked position the current tab, refreshes the adapter and shows that tab's page.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.AdapterView;

import co.kr.tortara.util.BgmPlayer;

final class PopupShopItemClickListener implements AdapterView.OnItemClickListener
{
	private PopupShopView owner;

	PopupShopItemClickListener(final PopupShopView owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) 
	{
		this.owner.stopMusic();	
		BgmPlayer.getInstance().restart();
		
		// Set before the refresh and page calls below so that both act on the newly chosen tab.
		this.owner.currentTab = position;

		this.owner.adapter.notifyDataSetChanged();
		this.owner.showCurrentPage();
	}
}
