/*
 * Gives touch feedback in the nonstop track popup: on down and up it swaps button images for the
 * charge, next and three close buttons. The next button also rewrites the NonstopNextTxt label
 * from the cipher strings, showing the game text when the queue holds exactly three entries and
 * the next text otherwise, while the charge button clears that label. Down and up write the same
 * label text; only the button image differs between pressed and normal.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

final class NonstopTrackTouchListener implements View.OnTouchListener {
    private NonstopTrackPopup popup;

    NonstopTrackTouchListener(NonstopTrackPopup outer) {
        this.popup = outer;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; any other action falls through and changes
        // nothing.
        if (e.getAction() == 0) {
            ImageButton imageButton;
            switch (v.getId()) {
            // Touching charge empties the next label, which otherwise keeps the text the next
            // button last wrote.
            case R.id.ChargeBtn:
                ((ImageButton)this.popup.findViewById(v.getId())).setImageResource(R.drawable.common_btn_charge_pr);
                ((TextView)this.popup.findViewById(R.id.NonstopNextTxt)).setText("");
                break;
            case R.id.NonstopNextBtn:
                imageButton = (ImageButton)popup.findViewById(v.getId());
                TextView t = (TextView)popup.findViewById(R.id.NonstopNextTxt);
                // Exactly three queued entries select NONSTOP_GAME_TEXT; two or four select
                // NONSTOP_NEXT_TEXT, and the image is the same either way.
                if (GameState.queue.size() == 3) {
                    imageButton.setImageResource(R.drawable.nstop_btn_next_pr);
                    // Every path through the try ends in break, so a failed string lookup keeps
                    // the image change and the old label without falling into the close-button
                    // cases.
                    try {
                        t.setText(AppSettings.getInstance().cipher.getString("NONSTOP_GAME_TEXT"));
                        break;
                    } catch (Exception exception1) {
                        break;
                    }
                } else {
                    imageButton.setImageResource(R.drawable.nstop_btn_next_pr);
                    try {
                        t.setText(AppSettings.getInstance().cipher.getString("NONSTOP_NEXT_TEXT"));
                        break;
                    } catch (Exception exception2) {
                        break;
                    }
                }
            // The three close buttons share one image pair.
            case R.id.NonstopTrackCloseBtn1:
                ((ImageButton)this.popup.findViewById(v.getId())).setImageResource(R.drawable.popup_nstop_trax_x_pr);
                break;
            case R.id.NonstopTrackCloseBtn2:
                ((ImageButton)this.popup.findViewById(v.getId())).setImageResource(R.drawable.popup_nstop_trax_x_pr);
                break;
            case R.id.NonstopTrackCloseBtn3:
                ((ImageButton)this.popup.findViewById(v.getId())).setImageResource(R.drawable.popup_nstop_trax_x_pr);
                break;
            }
        } else if (e.getAction() == 1) {
            ImageButton imageButton;
            switch (v.getId()) {
            case R.id.ChargeBtn:
                ((ImageButton)popup.findViewById(v.getId())).setImageResource(R.drawable.common_btn_charge);
                ((TextView)popup.findViewById(R.id.NonstopNextTxt)).setText("");
                break;
            case R.id.NonstopNextBtn:
                imageButton = (ImageButton)popup.findViewById(v.getId());
                TextView t = (TextView)popup.findViewById(R.id.NonstopNextTxt);
                if (GameState.queue.size() == 3) {
                    imageButton.setImageResource(R.drawable.nstop_btn_next);
                    try {
                        t.setText(AppSettings.getInstance().cipher.getString("NONSTOP_GAME_TEXT"));
                        break;
                    } catch (Exception exception1) {
                        break;
                    }
                } else {
                    imageButton.setImageResource(R.drawable.nstop_btn_next);
                    try {
                        t.setText(AppSettings.getInstance().cipher.getString("NONSTOP_NEXT_TEXT"));
                        break;
                    } catch (Exception exception2) {
                        break;
                    }
                }
            case R.id.NonstopTrackCloseBtn1:
                ((ImageButton)this.popup.findViewById(v.getId())).setImageResource(R.drawable.popup_nstop_trax_x);
                break;
            case R.id.NonstopTrackCloseBtn2:
                ((ImageButton)this.popup.findViewById(v.getId())).setImageResource(R.drawable.popup_nstop_trax_x);
                break;
            case R.id.NonstopTrackCloseBtn3:
                ((ImageButton)this.popup.findViewById(v.getId())).setImageResource(R.drawable.popup_nstop_trax_x);
                break;
            }
        }
        // Returning false keeps the event unconsumed so click handling still runs.
        return false;
    }
}
