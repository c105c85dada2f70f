/*
 * Swaps button images on the nonstop line screen between pressed and normal drawables as a touch
 * starts and ends. On ACTION_DOWN each known button gets its pressed drawable and on ACTION_UP its
 * normal one; other actions, such as move or cancel, change nothing. The 5- and 6-lane buttons are
 * swapped only when GameState.columns permits that lane count, the same rule the click listener
 * uses, so a button that cannot be chosen keeps whatever image it already shows.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * NonstopLineView 터치 리스너.
 */
final class NonstopLineTouchListener implements View.OnTouchListener {
    
    /**
     * 대상
     */
    private NonstopLineView lineView;
    
    /**
     * 생성자
     * @param view
     */
    NonstopLineTouchListener(NonstopLineView view) {
        lineView = view;
    }
    
    /**
     * 눌렀을 때에 이미지 설정.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The button is looked up again in the view by the touched id; that view must be an
        // ImageButton, or the cast throws ClassCastException.
        ImageButton button = (ImageButton)lineView.findViewById(v.getId());
        
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            switch(v.getId()) {
	        	case R.id.NonstopLineHomeBtn:
	        		button.setImageResource(R.drawable.common_btn_homeback_pr);
	        		break;
	        		
	        	case R.id.NonstopLineBackBtn:
	        		button.setImageResource(R.drawable.common_btn_back_pr);
                    break;
                    
                case R.id.NonstopLine4Btn:
                    button.setImageResource(R.drawable.selectline_btn_4_pr);
                    break;
                    
                case R.id.NonstopLine5Btn:
                	// With GameState.columns at 4, neither the 5 nor the 6 button changes image
                	// when pressed.
                	if(GameState.columns > 4)
                	{
                		button.setImageResource(R.drawable.selectline_btn_5_pr);
                	}
                    break;
                    
                case R.id.NonstopLine6Btn:
                	if(GameState.columns > 5)
                	{
                		button.setImageResource(R.drawable.selectline_btn_6_pr);
                	}
                    break;
                    
                case R.id.NonstopLineBasic:
                    button.setImageResource(R.drawable.selectline_btn_basic_pr);
                    break;
                    
                case R.id.NonstopLinePro:
                    button.setImageResource(R.drawable.selectline_btn_pro_pr);
                    break;
                    
                case R.id.NonstopLineLegend:
                    button.setImageResource(R.drawable.selectline_btn_legend_pr);
                    break;
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            // Release restores the normal drawable for the same set of buttons under the same
            // column checks, so the pressed and normal images stay paired.
            switch(v.getId()) {
				case R.id.NonstopLineHomeBtn:
	        		button.setImageResource(R.drawable.common_btn_homeback_nm);
	        		break;
	        		
				case R.id.NonstopLineBackBtn:
		            button.setImageResource(R.drawable.common_btn_back_nm);
		            break;
            
	            case R.id.NonstopLine4Btn:
	                button.setImageResource(R.drawable.selectline_btn_4_nm);
	                break;
	                    
	            case R.id.NonstopLine5Btn:
	            	if(GameState.columns > 4)
                	{
	            		button.setImageResource(R.drawable.selectline_btn_5_nm);
                	}
	                break;
	                    
	            case R.id.NonstopLine6Btn:
	            	if(GameState.columns > 5)
                	{
	            		button.setImageResource(R.drawable.selectline_btn_6_nm);
                	}
	                break;
	                
	            case R.id.NonstopLineBasic:
	                button.setImageResource(R.drawable.selectline_btn_basic_nm);
	                break;
	                    
	            case R.id.NonstopLinePro:
	                button.setImageResource(R.drawable.selectline_btn_pro_nm);
	                break;
	                    
	            case R.id.NonstopLineLegend:
	                button.setImageResource(R.drawable.selectline_btn_legend_nm);
	                break;
            }
        }
        
        // false leaves the event unconsumed, so the button's click listener still fires after
        // ACTION_UP.
        return false;
    }
}
