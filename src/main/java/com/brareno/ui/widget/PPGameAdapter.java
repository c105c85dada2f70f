/*
 * Wraps each App in a PPGameItem and adds it to a list adapter that uses the common row layout.
 * All items share one decoded placeholder bitmap and one icon pixel size, both read once in the
 * constructor.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.R;

/**
 * A default adapter to show game list
 */
public class PPGameAdapter extends PPCommonAdapter<PPGameItem> {
	BitmapDrawable defaultImg;
	Context ctx;
	int imgWidth;
	public PPGameAdapter(Context context) {
		super(context, R.layout.pp_row_common);
		ctx = context;
		defaultImg = new BitmapDrawable(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pp_loading_icon_game));
		// Adding items does not notify observers on its own, so callers must call
		// notifyDataSetChanged after a batch of add calls.
		setNotifyOnChange(false);
		imgWidth = getContext().getResources().getDimensionPixelSize(R.dimen.pp_img_app);
	}

	public void add(App object) {
		super.add(new PPGameItem(object, defaultImg, imgWidth));
	}
}
