/*
 * Handles clicks on the nonstop-mode line and difficulty screen by writing choices into shared
 * GameState fields. Lane buttons store 4, 5 or 6 in GameState.laneCount, then have the view apply
 * the count and redraw its line and option buttons; 5 and 6 are accepted only when
 * GameState.columns allows that many lanes. Difficulty buttons store 1, 2 or 3 in
 * GameState.difficulty, close this screen with a fade and open the nonstop music screen by name,
 * so that screen starts with the lane and difficulty already set here.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

/**
 * NonstopLine 클릭 리스너.
 */
final class NonstopLineClickListener implements View.OnClickListener {
    
    /**
     * 대상 뷰
     */
    private NonstopLineView lineView;
    
    /**
     * 생성자
     * @param view
     */
    NonstopLineClickListener(NonstopLineView view) {
        lineView = view;
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
        	// Home and back share one path through the view's onBackPressed, so any change to back
        	// handling in the view applies to both buttons.
        	case R.id.NonstopLineHomeBtn:
        		lineView.onBackPressed();
        		break;

        	case R.id.NonstopLineBackBtn:
                lineView.onBackPressed();
                break;
                
            case R.id.NonstopLine4Btn:
                // Every accepted button plays sound index 0; a refused 5- or 6-lane press plays
                // nothing.
                SoundEffectPlayer.getInstance(lineView.getApplication()).playSound(0);
                GameState.laneCount = 4;
                lineView.applyLaneCount();
                lineView.updateLineButtons();
                lineView.updateOptionButtons();
                break;
                
            case R.id.NonstopLine5Btn:
            	// 사용 가능한 라인일 때만 처리한다.
            	if(GameState.columns > 4)
            	{
            		SoundEffectPlayer.getInstance(lineView.getApplication()).playSound(0);
            		GameState.laneCount = 5;
            		lineView.applyLaneCount();
            		lineView.updateLineButtons();
            		lineView.updateOptionButtons();
            	}
                break;
                
            // Example: with GameState.columns at 5, the 5-lane branch above runs, but a 6-lane
            // press skips its block, so there is no sound and laneCount is unchanged.
            case R.id.NonstopLine6Btn:
            	// 사용 가능한 라인일 때만 처리한다.
            	if(GameState.columns > 5)
            	{
            		SoundEffectPlayer.getInstance(lineView.getApplication()).playSound(0);
            		GameState.laneCount = 6;
            		lineView.applyLaneCount();
            		lineView.updateLineButtons();
            		lineView.updateOptionButtons();
            	}
                break;
                
            // 게임시작: 초급
            case R.id.NonstopLineBasic:
                SoundEffectPlayer.getInstance(lineView.getApplication()).playSound(0);
                // Difficulty is written before the finish and launch, so it is already set when
                // the nonstop music screen starts.
                GameState.difficulty = 1;
                // This screen is finished first and the nonstop music screen is then started by
                // its name through IntentManager; the pro and legend cases repeat this with 2 and
                // 3.
                IntentManager.getInstance().finishWithFade(lineView);
                IntentManager.getInstance().startActivityByName(lineView, "NonstopMusicView");
                break;
                
            // 게임시작: 중급 
            case R.id.NonstopLinePro:
                SoundEffectPlayer.getInstance(lineView.getApplication()).playSound(0);
                GameState.difficulty = 2;
                IntentManager.getInstance().finishWithFade(lineView);
                IntentManager.getInstance().startActivityByName(lineView, "NonstopMusicView");
                break;
                
            // 게임시작: 상급 
            case R.id.NonstopLineLegend:
                SoundEffectPlayer.getInstance(lineView.getApplication()).playSound(0);
                GameState.difficulty = 3;
                IntentManager.getInstance().finishWithFade(lineView);
                IntentManager.getInstance().startActivityByName(lineView, "NonstopMusicView");
                break;
        }
    }
}
