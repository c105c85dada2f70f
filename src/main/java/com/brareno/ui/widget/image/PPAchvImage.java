/*
 * Supplies an achievement's picture for a widget and picks it by the achievement's state: the lock
 * drawable while locked, a fetched picture when an image URL exists, and the default drawable
 * otherwise. The first call with a URL starts one fetch and returns the current icon. The load
 * callback later replaces that icon with the resized picture and notifies the caller.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.model.Achievement;
import com.brareno.ui.R;

import java.util.concurrent.atomic.AtomicReference;

public class PPAchvImage implements PPImage {
	/**
	 * Square width and height in pixels, read from a dimension resource when the class loads, so
	 * the core context must already be available by then.
	 */
	static final int[] achvImgCoord = new int[] {
		PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_achv),
		PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_achv)
	};
	
	final AtomicReference<BitmapDrawable> icon;
	final AtomicReference<BitmapDrawable> defaultIcon;
	final AtomicReference<BitmapDrawable> lockIcon;
	private boolean loading = false;
	private Achievement achv;
	
	public PPAchvImage(BitmapDrawable icon, BitmapDrawable defaultIcon, BitmapDrawable lockIcon, Achievement achv) {
		this.icon = new AtomicReference<BitmapDrawable>(icon);
		this.defaultIcon = new AtomicReference<BitmapDrawable>(defaultIcon);
		this.lockIcon = new AtomicReference<BitmapDrawable>(lockIcon);
		this.achv = achv; 
	}
	
	@Override
	public BitmapDrawable getIcon(final PPImageCallback callback) {
		if(achv.getStatus() == Achievement.Status.LOCK) {
			return lockIcon.get();
		} else if (achv.getImgUrl() != null && achv.getImgUrl().length() > 0) {
			// The flag is set and never cleared, so later calls return the stored icon without
			// fetching again; a failed fetch leaves the constructor icon in place.
			if (!loading) {
				loading = true;
				ImageGetter.getImage(new ImageCallbackAdapter(){

					@Override
					public void onError(Throwable t) {
					}

					@Override
					public void onLoad(Bitmap bitmap) {
						Bitmap resized = ImageGetter.resize(bitmap, null, achvImgCoord);
						icon.set(new BitmapDrawable(resized));
						if (callback != null)
							callback.onImageLoaded(icon.get());
					}
					
				} , achv.getImgUrl(), true);
			}
			return icon.get();
		} else {
			return defaultIcon.get();
		}
	}
}
