/*
 * Swaps the three nonstop result buttons between pressed and normal images on touch down and up.
 * Next uses its own nonstop images; Twitter and Facebook use shared result images whose normal
 * state has no suffix.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class NonstopResultTouchListener implements View.OnTouchListener {
	
	private NonstopResultView view;
	
	NonstopResultTouchListener(NonstopResultView outer) {
		view = outer;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		// Only down and up change images; moves, cancels and other actions leave the current
		// image.
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			switch(v.getId()) {
				case R.id.NonstopNextBtn:
					((ImageButton)view.findViewById(v.getId())).setImageResource(R.drawable.nonstop_result_btn_next_pr);
	                break;
	            case R.id.NonstopTwtBtn:
	            	((ImageButton)view.findViewById(v.getId())).setImageResource(R.drawable.result_btn_twitter_pr);
	                break;
	            case R.id.NonstopFBBtn:
	            	((ImageButton)view.findViewById(v.getId())).setImageResource(R.drawable.result_btn_facebook_pr);
	                break;
			}
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			switch(v.getId()) {
				case R.id.NonstopNextBtn:
					((ImageButton)view.findViewById(v.getId())).setImageResource(R.drawable.nonstop_result_btn_next_nm);
	                break;
	            case R.id.NonstopTwtBtn:
	            	((ImageButton)view.findViewById(v.getId())).setImageResource(R.drawable.result_btn_twitter);
	                break;
	            case R.id.NonstopFBBtn:
	            	((ImageButton)view.findViewById(v.getId())).setImageResource(R.drawable.result_btn_facebook);
	                break;
			}
		}
		
		// Returning false lets each button's click listener still receive the tap.
		return false;
	}
}
