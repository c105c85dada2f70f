/*
 * Gives each of the six main-menu buttons a pressed look. On touch down it sets that button's
 * pressed drawable, and on touch up the matching normal one, choosing the drawable by view id.
 * Other actions and ids leave the image unchanged.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class MainMenuTouchListener implements View.OnTouchListener {
	private MainView mainView = null;
	
	MainMenuTouchListener(MainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {	
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			// The three main buttons use the main btn01 to btn03 set. Tutorial, my page and more
			// use the sub btn01 to btn03 set, in that order.
			switch(v.getId())
			{
			case R.id.SingleGame:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_main_btn01_pr);
				break;
			case R.id.NonstopGame:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_main_btn02_pr);
				break;
			case R.id.Shop:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_main_btn03_pr);
				break;
			case R.id.Tutorial:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_sub_btn01_pr);
				break;
			case R.id.MyPage:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_sub_btn02_pr);
				break;
			case R.id.More:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_sub_btn03_pr);
				break;
			}
		} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
			// Each case here must use the same set and number as its pressed case above, or the
			// button would change to a different image on release.
			switch(v.getId())
			{
			case R.id.SingleGame:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_main_btn01_nm);
				break;
			case R.id.NonstopGame:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_main_btn02_nm);
				break;
			case R.id.Shop:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_main_btn03_nm);
				break;
			case R.id.Tutorial:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_sub_btn01_nm);
				break;
			case R.id.MyPage:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_sub_btn02_nm);
				break;
			case R.id.More:
				((ImageButton)mainView.findViewById(v.getId())).setImageResource(R.drawable.mainmenu_sub_btn03_nm);
				break;
			}
		}
		// Returns false so the view still handles the event and its click can fire.
		return false;
	}

}
