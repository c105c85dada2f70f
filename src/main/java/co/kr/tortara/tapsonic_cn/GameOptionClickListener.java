/*
 * Handles clicks in the game option popup: three buttons cycle the popup's speed, mirror and fade
 * modes, the close button acts as back, and a check button toggles the logo image. OK commits the
 * modes, saving each as a preference string and copying it into GameState before the popup
 * finishes.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.view.View;

import co.kr.tortara.util.IntentManager;

final class GameOptionClickListener implements View.OnClickListener {
    private GameOptionPopup popup;

    GameOptionClickListener(GameOptionPopup outer) {
        this.popup = outer;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.GameOptionBtn1:
            popup.cycleSpeed();
            break;
        case R.id.GameOptionBtn2:
            popup.cycleMirror();
            break;
        case R.id.GameOptionBtn3:
            popup.cycleFade();
            break;
        case R.id.GameOptionCloseBtn:
            popup.onBackPressed();
            break;
        case R.id.GameOptionOKBtn:
            AppSettings.getInstance();
            // Each mode is saved as its decimal string, so speedMode 2 stores "2", and the int
            // read back into GameState is still 2.
            AppPrefs.getInstance().putString(popup.getApplication(), "SpeedType", Integer.toString(popup.speedMode));
            GameState.speedType = Integer.parseInt(Integer.toString(popup.speedMode));
            AppSettings.getInstance();
            AppPrefs.getInstance().putString(popup.getApplication(), "RandomType", Integer.toString(popup.mirrorMode));
            GameState.randomType = Integer.parseInt(Integer.toString(popup.mirrorMode));
            AppSettings.getInstance();
            AppPrefs.getInstance().putString(popup.getApplication(), "FadeType", Integer.toString(popup.fadeMode));
            GameState.fadeType = Integer.parseInt(Integer.toString(popup.fadeMode));
            GameState.speedType = popup.speedMode;
            GameState.randomType = popup.mirrorMode;
            GameState.fadeType = popup.fadeMode;
            // The OK result is set before the fade finish, since an activity result has to be set
            // before finishing to reach the caller.
            IntentManager.getInstance().setResultOk((Activity) this.popup);
            IntentManager.getInstance();
            IntentManager.finishWithFade((Activity) this.popup);
            break;
        case R.id.GameOptionCheckBtn:
            // Anything other than VISIBLE, including GONE, becomes VISIBLE.
            if (popup.logoImage.getVisibility() == View.VISIBLE) {
                popup.logoImage.setVisibility(View.INVISIBLE);
            } else {
                popup.logoImage.setVisibility(View.VISIBLE);
            }
            break;
        }
    }
}
