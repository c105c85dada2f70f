/*
 * Swaps the game option popup buttons between pressed and normal images as they are touched,
 * leaving the action itself to the click listener. The three mode buttons share one image pair and
 * the OK button has its own; any other view keeps its image.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class GameOptionTouchListener implements View.OnTouchListener {
    private GameOptionPopup popup;

    GameOptionTouchListener(GameOptionPopup outer) {
        this.popup = outer;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; moves, cancels and other actions change no
        // image.
        if (e.getAction() == 0) {
            switch (v.getId()) {
            case R.id.GameOptionBtn1:
                ((ImageButton)popup.findViewById(v.getId())).setImageResource(R.drawable.popup_option_btn_pr);
                break;
            case R.id.GameOptionBtn2:
                ((ImageButton)popup.findViewById(v.getId())).setImageResource(R.drawable.popup_option_btn_pr);
                break;
            case R.id.GameOptionBtn3:
                ((ImageButton)popup.findViewById(v.getId())).setImageResource(R.drawable.popup_option_btn_pr);
                break;
            case R.id.GameOptionOKBtn:
                ((ImageButton)popup.findViewById(v.getId())).setImageResource(R.drawable.popup_option_btn_ok_pr);
                break;
            default:
                break;
            }
        } else if (e.getAction() == 1) {
            switch (v.getId()) {
            case R.id.GameOptionBtn1:
                ((ImageButton)popup.findViewById(v.getId())).setImageResource(R.drawable.popup_option_btn_nm);
                break;
            case R.id.GameOptionBtn2:
                ((ImageButton)popup.findViewById(v.getId())).setImageResource(R.drawable.popup_option_btn_nm);
                break;
            case R.id.GameOptionBtn3:
                ((ImageButton)popup.findViewById(v.getId())).setImageResource(R.drawable.popup_option_btn_nm);
                break;
            case R.id.GameOptionOKBtn:
                ((ImageButton)popup.findViewById(v.getId())).setImageResource(R.drawable.popup_option_btn_ok_nm);
                break;
            default:
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the button's click listener still fires
        // on release.
        return false;
    }
}
