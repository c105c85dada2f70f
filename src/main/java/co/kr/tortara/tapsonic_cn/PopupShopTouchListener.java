/*
 * On press or release, gives the touched view focus if it lacks it. It then returns false so the
 * view's own handlers still receive the event.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;

final class PopupShopTouchListener implements View.OnTouchListener
{
	private PopupShopView owner = null;
	
	PopupShopTouchListener(final PopupShopView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(final View v, final MotionEvent e)
	{
		switch(e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if(!v.hasFocus())
					v.requestFocus();
				
				break;
		}
		
		return false;
	}	
}
