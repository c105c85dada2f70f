/*
 * Turns a LayoutBounds spec into RelativeLayout parameters on a view, converting the spec's width,
 * height, left and y values from dp to pixels through the spec's own scaler.
 */
package co.kr.tortara.tapsonic_cn.music;

import android.view.View;
import android.widget.RelativeLayout;

public final class LayoutApplier {

	public LayoutApplier(View _view, LayoutBounds _spec) 
	{
		view = _view;
		spec = _spec;
	}
	
	public final void  applyLayout()
	{
		// A fresh params object replaces any layout params the view had; the (int) casts drop
		// fractions before scaling.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		// scale the spec's bounds to screen units
		params.width = spec.scaler.dpToPx((int) spec.width);
		params.height = spec.scaler.dpToPx((int) spec.height);
		params.leftMargin = spec.scaler.dpToPx((int) spec.left);
		params.topMargin = spec.scaler.dpToPx((int) spec.y);
		this.view.setLayoutParams( params );
	}
	
	public final View getView() {return view;}
	public final LayoutBounds getLayoutSpec() {return spec;}
	
	
	private View view;
	private LayoutBounds spec;
	
}
