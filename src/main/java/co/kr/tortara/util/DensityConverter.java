/*
 * Converts between dp and pixels with the display density read once at construction; for example,
 * density 1.5 turns 10 dp into 10*1.5+0.5=15.5, truncated to 15 px.
 */
package co.kr.tortara.util;

import android.app.Application;

public final class DensityConverter {

	private float density;

	public DensityConverter(Application application) {
		this.density = application.getResources().getDisplayMetrics().density;
	}

	public int dpToPx(int dp) {
		return (int) (dp * density + 0.5f);
	}

	public int pxToDp(int px) {
		return (int) (px / density + 0.5f);
	}

}
