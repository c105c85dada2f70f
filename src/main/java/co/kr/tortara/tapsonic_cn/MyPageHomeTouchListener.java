/*
 * Touch listener for My Page views that keeps a press count in the page's selectedIndex. For the
 * home button it also swaps between the pressed and normal button images.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class MyPageHomeTouchListener implements View.OnTouchListener
{
	private MyPageView page = null;
	
	MyPageHomeTouchListener(final MyPageView page)
	{
		this.page = page;
	}
	
	@Override
	public boolean onTouch(final View v, final MotionEvent e)
	{
		if(e.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The count rises on every press on any view using this listener. It falls on release
			// but never below 0.
			++this.page.selectedIndex;
			
			switch(v.getId())
			{
				case R.id.MyPageHomeBtn:
					((ImageButton)this.page.findViewById(v.getId())).setImageResource(R.drawable.common_btn_homeback_pr);										
					break;
			}
		}
		else if(e.getAction() == MotionEvent.ACTION_UP)
		{
			if(this.page.selectedIndex > 0)
				--this.page.selectedIndex;
			
			switch(v.getId())
			{
				case R.id.MyPageHomeBtn:
					((ImageButton)this.page.findViewById(v.getId())).setImageResource(R.drawable.common_btn_homeback_nm);
					break;
			}
		}
		
		// Returning false lets the view's own click handling still run after the image swap.
		return false;
	}
}
