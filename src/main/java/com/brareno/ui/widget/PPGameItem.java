/*
 * Adapts an App to the common row item. The top text is the app title. The icon is a URL image
 * fetched at the requested pixel size, with the shared placeholder passed as both of its fallback
 * drawables.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPGameItem implements PPCommonBaseItem {
	final PPImage icon;
	final App app;
	public PPGameItem(App app, BitmapDrawable defaultImg, int imgSize) {
		this.icon = new PPUrlImage(defaultImg, defaultImg, app.getImageUrl(imgSize));
		this.app = app;
	}
	
	public App getApp() {
		return app;
	}
	
	@Override
	public CharSequence getBottomString(Context context) {
		// Returns null, not an empty string, when the app has no last-login time, so the row shows
		// the "last played" line only for apps that have one.
		return app.getLastLoginDt() != null?
				context.getString(R.string.pp_lastplayed, Utility.getLastPlayedTxt(app.getLastLoginDt())) : null;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}

	@Override
	public CharSequence getTopString() {
		return app.getAppTitle();
	}
}
