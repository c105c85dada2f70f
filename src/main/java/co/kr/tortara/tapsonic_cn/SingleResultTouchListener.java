/*
 * Gives press feedback on the single-play result screen's retry, next, Twitter, Facebook and PP
 * buttons. Each button is looked up by the touched view's ID. Touch-down shows its pressed image
 * and touch-up shows its normal image. Views with other IDs are ignored.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class SingleResultTouchListener implements View.OnTouchListener {

	private SingleResultView view;

	/**
	 * @param resultView
	 */
	SingleResultTouchListener(SingleResultView resultView) {
		this.view = resultView;
	}

	/** 
	 * 뷰 오브젝트가 터치로 눌린 경우에 이미지 변경
	 */
	@Override
	public boolean onTouch(View view, MotionEvent me) {
		// Only touch-down and touch-up change an image, so other actions leave a button showing
		// whichever image it had.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			switch (view.getId()) {
			case R.id.SingleRetryBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.result_btn_retry_pr);
				break;
			case R.id.SingleNextBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.result_btn_next_pr);
				break;
			case R.id.SingleTwtBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.result_btn_twitter_pr);
				break;
			case R.id.SingleFBBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.result_btn_facebook_pr);
				break;
			case R.id.SinglePPBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.btn_pmang_pr);
				break;
			}
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			// On release, the retry, next and PP buttons go back to their normal images. The
			// Twitter and Facebook buttons go back to their base images.
			switch (view.getId()) {
			case R.id.SingleRetryBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.result_btn_retry_nm);
				break;
			case R.id.SingleNextBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.result_btn_next_nm);
				break;
			case R.id.SingleTwtBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.result_btn_twitter);
				break;
			case R.id.SingleFBBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.result_btn_facebook);
				break;
			case R.id.SinglePPBtn:
				((ImageButton) this.view.findViewById(view.getId())).setImageResource(R.drawable.btn_pmang_nm);
				break;
			}
		}
		// Returning false leaves the touch unconsumed, so the buttons' click handling still runs.
		return false;
	}
}
