package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the old ad SDK's banner view (obfuscated names as the game calls them); the ad
 * service is not rebuilt. Loading a request shows a plain placeholder banner of the ad size.
 */
public class AdView extends RelativeLayout {
	private final d size;
	final String adUnitId;

	public AdView(Activity activity, d size, String adUnitId) {
		super(activity);
		this.size = size;
		this.adUnitId = adUnitId;
	}

	/** Loads an ad for the request: here the placeholder banner. */
	public void a(a_2 request) {
		// Placeholder appears at once; the SDK loads ads asynchronously.
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		TextView banner = new TextView(getContext());
		banner.setText("AD");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(90, 90, 90));
		addView(banner, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
	}
}
