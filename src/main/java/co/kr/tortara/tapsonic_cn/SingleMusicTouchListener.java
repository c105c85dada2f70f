/*
 * Requests focus for the touched view on release only, not on press. It returns false so the view
 * still handles the event itself.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;

final class SingleMusicTouchListener implements View.OnTouchListener
{
	private SingleMusicView.WebViewCache listener = null;
	
	SingleMusicTouchListener(final SingleMusicView.WebViewCache listener)
	{
		this.listener = listener;
	}
	
	@Override
	public boolean onTouch(final View v, final MotionEvent e)
	{
		switch(e.getAction())
		{
			case MotionEvent.ACTION_UP:
				if(!v.hasFocus())
					v.requestFocus();
				
				break;
		}
		
		return false;
	}
}
