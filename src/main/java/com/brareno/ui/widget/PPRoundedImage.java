/*
 * Draws a BitmapDrawable as a rounded rectangle over a translucent dark rounded backing; other
 * drawables are drawn unchanged. The two corner radii are static, read from dimensions on the
 * first draw of any instance and shared by all. The bitmap is rescaled to the view's size once per
 * newly set image, because both image setters clear the imageResized flag.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;

/**
 * This ImageView will transform rectangle bitmap to rounded rectangle.
 */
public class PPRoundedImage extends ImageView {

    /**
     * -1 means the radii have not been loaded yet; onDraw loads them once.
     */
    private static int outerRadius = -1;
    private static int innerRadius = -1;

	private boolean imageResized = false;

	public PPRoundedImage(Context context) {
		super(context);
	}

	public PPRoundedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
	protected void onDraw(Canvas canvas) {
    	if (outerRadius < 0) {
    		outerRadius = getResources().getDimensionPixelSize(R.dimen.pp_img_round_radius);
    		innerRadius = getResources().getDimensionPixelSize(R.dimen.pp_img_round_radius_inner);
    	}
		// Rounding needs a BitmapDrawable; anything else is drawn as a plain ImageView would draw it.
		final Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			super.onDraw(canvas);
			return;
		}
		final Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
		Bitmap tempBm = bm;
		// setImageBitmap clears imageResized, so the flag must be set after that call or the next
		// draw would resize again.
		if (!imageResized) {
			if (PPCore.isLoggable(LogLevel.DEBUG)) Log.d("pplus_ui", "PPRoundImage onDraw resize: target coord" +
					getWidth() + "," + getHeight());
			tempBm = ImageGetter.resize(bm, null, new int[]{getWidth(), getHeight()});
			setImageBitmap(tempBm);
			imageResized = true;
		}
		final Bitmap bitmap = tempBm;
		Paint paint = new Paint();

		canvas.drawColor(Color.TRANSPARENT);

		paint.setColor(Color.argb(0x66, 0x00, 0x00, 0x00));
		paint.setAntiAlias(true);
		// The dark backing ends 3 pixels above the bottom, while the mask below starts 1 pixel
		// down and reaches the full height.
		RectF rect = new RectF(0, 0, getWidth(), getHeight()-3);

		canvas.drawRoundRect(rect, outerRadius, outerRadius, paint);

		// An offscreen layer limits SRC_IN to the mask drawn in this layer, so the dark backing
		// underneath is not cut away. restoreToCount then composites the layer onto the canvas.
		final int ar = canvas.saveLayer(0, 0,
                getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);

		// Only the alpha of this colour matters: it forms the mask, and the SRC_IN bitmap draw
		// replaces the colour.
		paint.setColor(Color.BLUE);
        rect = new RectF(0, 1, getWidth(), getHeight());
        canvas.drawRoundRect(rect, innerRadius, innerRadius, paint);
        paint.setAntiAlias(false);
        // SRC_IN keeps bitmap pixels only where the mask is opaque, which clips the image to the
        // inner rounded corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

		canvas.restoreToCount(ar);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (PPCore.isLoggable(LogLevel.DEBUG)) Log.d("pplus_ui", "PPRoundImage bm set:coord" + bm.getWidth() + "," + bm.getHeight());
		imageResized = false;
	}

    @Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		imageResized = false;
	}
}
