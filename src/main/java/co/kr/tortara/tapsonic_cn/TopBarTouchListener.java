/*
 * Swaps top bar button backgrounds between normal and pressed drawables as a touch ends or starts.
 * For three of the buttons the drawable depends on the bar's style: Simple uses the long variants
 * and FullSize the short ones. The shop button uses one pair of drawables for both styles. Actions
 * other than up and down, including cancel, leave the background as it is.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

// 터치 이벤트 리스너를 구현한다.
final class TopBarTouchListener implements View.OnTouchListener {
    private TopBarLayout topBar;
    
    TopBarTouchListener(TopBarLayout topBar) {
        this.topBar = topBar;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The cast relies on this listener being attached only to ImageButtons, as TopBarLayout
        // does; any other view throws ClassCastException.
        ImageButton imageBtn = (ImageButton)v;
        if( event.getAction() == MotionEvent.ACTION_UP ) {
            switch(imageBtn.getId()) {
                case R.id.brareNoBtn:
                    if(topBar.style == TopBarLayout.TopBarStyle.Simple) {
                        imageBtn.setBackgroundResource(R.drawable.btn_pmang_long_nm);
                    } else {
                        imageBtn.setBackgroundResource(R.drawable.btn_top_pmang_nm);
                    }
                    break;
                    
                case R.id.achievementBtn:
                    if(topBar.style == TopBarLayout.TopBarStyle.Simple) {
                        imageBtn.setBackgroundResource(R.drawable.btn_task_long_nm);
                    } else {
                        imageBtn.setBackgroundResource(R.drawable.btn_task_nm);
                    }
                    break;
                    
                case R.id.rankingBtn:
                    if(topBar.style == TopBarLayout.TopBarStyle.Simple) {
                        imageBtn.setBackgroundResource(R.drawable.btn_rank_long_nm);
                    } else {
                        imageBtn.setBackgroundResource(R.drawable.btn_rank_nm);
                    }
                    break;
                    
                case R.id.shopBtn:
                    // The shop button has no Simple variant, so the same normal image is used
                    // whatever the style.
                    imageBtn.setBackgroundResource(R.drawable.common_btn_charge);
                    break;
            }
        } else if( event.getAction() == MotionEvent.ACTION_DOWN ) {
            // The style is read from the bar on each event, so the pressed image always matches
            // the layout the bar was built with.
            switch(imageBtn.getId()) {
                case R.id.brareNoBtn:
                    if(topBar.style == TopBarLayout.TopBarStyle.Simple) {
                        imageBtn.setBackgroundResource(R.drawable.btn_pmang_long_pr);
                    } else {
                        imageBtn.setBackgroundResource(R.drawable.btn_top_pmang_pr);
                    }
                    break;
                    
                case R.id.achievementBtn:
                    if(topBar.style == TopBarLayout.TopBarStyle.Simple) {
                        imageBtn.setBackgroundResource(R.drawable.btn_task_long_pr);
                    } else {
                        imageBtn.setBackgroundResource(R.drawable.btn_task_pr);
                    }
                    break;
                    
                case R.id.rankingBtn:
                    if(topBar.style == TopBarLayout.TopBarStyle.Simple) {
                        imageBtn.setBackgroundResource(R.drawable.btn_rank_long_pr);
                    } else {
                        imageBtn.setBackgroundResource(R.drawable.btn_rank_pr);
                    }
                    break;
                    
                case R.id.shopBtn:
                    imageBtn.setBackgroundResource(R.drawable.common_btn_charge_pr);
                    break;
            }
        }
        
        // Returning false leaves the event unconsumed, so the click listener still runs after the
        // release.
        return false;
    }
}
