/*
 * Gives press feedback on the nonstop music screen's back and option buttons. It ignores touches
 * while PairRegistry holds a MusicViewLock entry, just as the click listener does. On touch-down
 * the back button shows its pressed image and the option button is dimmed. On touch-up both are
 * restored.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import co.kr.tortara.util.PairRegistry;

final class NonstopMusicTouchListener implements View.OnTouchListener {
	
	private NonstopMusicView view;
	
	/**
	 * 생성자
	 */
	NonstopMusicTouchListener(NonstopMusicView musicView) {
		this.view = musicView;
	}

	public boolean onTouch(View view, MotionEvent me) {
		if(PairRegistry.getEntry("MusicViewLock") == null) {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				switch (view.getId()) {
				case R.id.NonstopMusicBackBtn:
					((ImageButton)this.view.findViewById(view.getId())).setImageResource(R.drawable.common_btn_back_pr);
					break;
				case R.id.GameOptionBtn:
					((ImageButton)this.view.findViewById(view.getId())).setAlpha(120);
					break;
				}
			} else if (me.getAction() == MotionEvent.ACTION_UP) {
				switch (view.getId()) {
				case R.id.NonstopMusicBackBtn:
					((ImageButton)this.view.findViewById(view.getId())).setImageResource(R.drawable.common_btn_back_nm);
					break;
				case R.id.GameOptionBtn:
					((ImageButton)this.view.findViewById(view.getId())).setAlpha(255);
					break;
				}
			}
		}
		// Returning false leaves the touch unconsumed, so the same button's click listener still
		// receives the click.
		return false;
	}
}
