/*
 * Captures a view's layout width and height, and for RelativeLayout params its left and top
 * margins, converted from pixels to dp with a DensityConverter built from the application; the
 * copy constructor copies these values and shares the same converter.
 */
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

	public LayoutBounds(LayoutBounds other)
	{
		left = other.left;
		y = other.y;
		width = other.width;
		height = other.height;
		scaler = other.scaler;
	}

	public LayoutBounds(View view, Application application)
	{
		scaler = new DensityConverter(application);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		width = scaler.pxToDp(params.width);
		height = scaler.pxToDp(params.height);
		// Other parameter types leave left and y at 0.
		if (params instanceof RelativeLayout.LayoutParams)
		{
			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)params;
			left = scaler.pxToDp(relativeParams.leftMargin);
			y = scaler.pxToDp(relativeParams.topMargin);
		}
	}
}
