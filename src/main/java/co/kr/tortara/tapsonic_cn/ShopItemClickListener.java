/*
 * Opens the shop popup for the song whose item id is stored in the clicked view's tag.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.api.TrackInfo;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;

/**
 * 샵 아이템 클릭 리스너
 */
final class ShopItemClickListener implements View.OnClickListener  {
    
    /**
     * 리스너 대상 리스트.
     */
    private SingleMusicView.SongListAdapter listHolder;
    
    /**
     * 리스너 생성자
     */
    ShopItemClickListener( final SingleMusicView.SongListAdapter holder ) {
        listHolder = holder;
    }
    
    /**
     * 커스텀 이벤트 처리
     */
    @Override
    public final void onClick(View v) {
        // The tag must hold an integer string; a non-numeric tag makes parseInt throw
        // NumberFormatException.
        final String tag = v.getTag().toString();
        final int iid = Integer.parseInt(tag);
        final TrackInfo track =
            listHolder.musicView.songRepository.findTrackByTiid(iid);
       
        // An unknown id finds no track and the click does nothing. Otherwise the track is stored
        // in GameState.engine, and the popup starts only when PairRegistry.register returns true,
        // with both int extras put before the launch.
        if (track != null) {
            GameState.engine = track;
            
            if (PairRegistry.register("OpenShop", "SingleMusicView")) {
                IntentManager.getInstance().putIntExtra("premiumShopTiid", iid);
                IntentManager.getInstance().putIntExtra("ShopView", 1);
                IntentManager.getInstance().startActivityByNameForResult(listHolder.musicView, "PopupShopView", 12288);
            }
        }
    }
}
