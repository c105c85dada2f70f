package co.kr.tortara.tapsonic_cn.music;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.kr.tortara.util.DensityConverter;

public final class LayoutBounds
{
	public float left = 0;
	public float y = 0;
	public float width = 0;
	public float height = 0;
	public DensityConverter scaler;

	public LayoutBounds(LayoutBounds paramLayoutBounds)
	{
		left = paramLayoutBounds.left;
		y = paramLayoutBounds.y;
		width = paramLayoutBounds.width;
		height = paramLayoutBounds.height;
		scaler = paramLayoutBounds.scaler;
	}

	/**
	 * Converts layout params from pixels to dp; margins are read only for RelativeLayout params,
	 * otherwise x and y stay 0. MATCH_PARENT and WRAP_CONTENT widths convert as their negative
	 * constants.
	 */
	public LayoutBounds(View paramView, Application paramApplication)
	{
		scaler = new DensityConverter(paramApplication);
		ViewGroup.LayoutParams localLayoutParams = paramView.getLayoutParams();
		width = scaler.pxToDp(localLayoutParams.width);
		height = scaler.pxToDp(localLayoutParams.height);
		if (localLayoutParams instanceof RelativeLayout.LayoutParams)
		{
			RelativeLayout.LayoutParams localLayoutParams1 = (RelativeLayout.LayoutParams)localLayoutParams;
			left = scaler.pxToDp(localLayoutParams1.leftMargin);
			y = scaler.pxToDp(localLayoutParams1.topMargin);
		}
	}
}
