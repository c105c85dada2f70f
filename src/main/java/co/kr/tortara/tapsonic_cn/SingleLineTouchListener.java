/*
 * Gives press feedback on the lane and difficulty selection screen. Each button is looked up by
 * the touched view's ID. Touch-down shows the button's pressed image and touch-up shows its normal
 * image. The 5-lane and 6-lane buttons follow the same GameState.columns limits as the click
 * listener, so a lane that cannot be chosen never changes its image. For example, with columns
 * equal to 5, the 5 button reacts and the 6 button stays as it is.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class SingleLineTouchListener implements View.OnTouchListener {
	
	private SingleLineView view;
	
	/**
	 * @param singleLineView
	 */
	SingleLineTouchListener(SingleLineView singleLineView) {
		this.view = singleLineView;
	}

	public boolean onTouch(View view, MotionEvent me) {
		// The button is found by the ID of the touched view. If that view has no ID in this
		// screen, the lookup finds no button.
		ImageButton imageButton = (ImageButton) this.view.findViewById(view.getId());
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			switch (view.getId()) {
			case R.id.SingleLineHomeBtn:
				imageButton.setImageResource(R.drawable.common_btn_homeback_pr);
				break;
			case R.id.SingleLineBackBtn:
				imageButton.setImageResource(R.drawable.common_btn_back_pr);
				break;
			case R.id.SingleLine4Btn:
				imageButton.setImageResource(R.drawable.selectline_btn_4_pr);
				break;
			case R.id.SingleLine5Btn:
				// Here the 5-lane button needs columns above 4 before it shows a pressed image.
				if (GameState.columns > 4) {
					imageButton.setImageResource(R.drawable.selectline_btn_5_pr);
				}
				break;
			case R.id.SingleLine6Btn:
				// The 6-lane button shows its pressed image only when columns is above 5.
				if (GameState.columns > 5) {
					imageButton.setImageResource(R.drawable.selectline_btn_6_pr);
				}
				break;
			case R.id.SingleLineBasic:
				imageButton.setImageResource(R.drawable.selectline_btn_basic_pr);
				break;
			case R.id.SingleLinePro:
				imageButton.setImageResource(R.drawable.selectline_btn_pro_pr);
				break;
			case R.id.SingleLineLegend:
				imageButton.setImageResource(R.drawable.selectline_btn_legend_pr);
				break;
			}
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			switch (view.getId()) {
			case R.id.SingleLineHomeBtn:
				imageButton.setImageResource(R.drawable.common_btn_homeback_nm);
				break;
			case R.id.SingleLineBackBtn:
				imageButton.setImageResource(R.drawable.common_btn_back_nm);
				break;
			case R.id.SingleLine4Btn:
				imageButton.setImageResource(R.drawable.selectline_btn_4_nm);
				break;
			case R.id.SingleLine5Btn:
				// The release image uses the same column check as the press, so a lane that cannot
				// be chosen never changes its image.
				if (GameState.columns > 4) {
					imageButton.setImageResource(R.drawable.selectline_btn_5_nm);
				}
				break;
			case R.id.SingleLine6Btn:
				if (GameState.columns > 5) {
					imageButton.setImageResource(R.drawable.selectline_btn_6_nm);
				}
				break;
			case R.id.SingleLineBasic:
				imageButton.setImageResource(R.drawable.selectline_btn_basic_nm);
				break;
			case R.id.SingleLinePro:
				imageButton.setImageResource(R.drawable.selectline_btn_pro_nm);
				break;
			case R.id.SingleLineLegend:
				imageButton.setImageResource(R.drawable.selectline_btn_legend_nm);
				break;
			}
		}
		// Returning false leaves the event unconsumed, so SingleLineClickListener still gets the
		// click.
		return false;
	}
}
