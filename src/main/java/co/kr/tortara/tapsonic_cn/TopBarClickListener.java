/*
 * Handles clicks on the top bar's four buttons. Two of them set the bar's plusOpened flag, reset
 * and pause background music, and open a dashboard or leaderboard for the current activity. The
 * achievement button shows a toast whose text comes from AppSettings. The shop button hands the
 * bar to the shop popup as a shared object and starts that popup for a result.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;
import android.widget.Toast;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.IntentManager;

import com.brareno.ui.PPImpl;

// 클릭 이벤트 리스너를 구현한다.
final class TopBarClickListener implements View.OnClickListener {
    private TopBarLayout topBar;
    
    TopBarClickListener(TopBarLayout topBar) {
        this.topBar = topBar; 
    }
    
    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            case R.id.brareNoBtn:
            {
            	topBar.plusOpened = true;
            	BgmPlayer.getInstance().resetAndPause();
            	BaseActivity activity = IntentManager.getInstance().getCurrentActivity();
            	PPImpl.getInstance().openDashboard(activity);
            	break;
            }
    
            case R.id.achievementBtn:
    		try {
    	    			TopBarLayout topBar = this.topBar;
    	    			// Any exception while fetching the text or showing the toast is caught and
    	    			// dropped, and the click then does nothing.
    	    			Toast.makeText(topBar.getContext(), AppSettings.getInstance().cipher.getString("ALERT_ACHEIVEMENT"), Toast.LENGTH_SHORT).show();
                }
                catch(Exception exception) {} 
            	break;
            
            case R.id.rankingBtn:
            {
            	topBar.plusOpened = true;
            	BgmPlayer.getInstance().resetAndPause();
            	BaseActivity activity = IntentManager.getInstance().getCurrentActivity();
            	PPImpl.getInstance().openLeaderboard(activity);
            	break;
            }
            	   
            case R.id.shopBtn:
            {
                BaseActivity activity = IntentManager.getInstance().getCurrentActivity();
                // The bar is stored as a shared object before the popup is started, so it is in
                // place when the popup runs; 12288 is also the request code the song list uses for
                // this popup.
                IntentManager.getInstance().putSharedObject("CommonTopBar", this.topBar);
                
                IntentManager.getInstance().startActivityByNameForResult(activity, "PopupShopView", 12288);
                break;
            }
        }
    }
}
