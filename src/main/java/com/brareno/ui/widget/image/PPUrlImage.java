/*
 * Supplies a picture fetched from a URL and returns a placeholder drawable until the fetch
 * finishes. The first getIcon call starts the only fetch. Its callback swaps the stored drawable
 * for the resized picture, or for the default drawable on error, and notifies the caller, so later
 * calls return that result.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PPUrlImage implements PPImage {
	static final int[] defaultImgCoord = new int[] {
		PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small),
		PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small)
	};
	final String imgUrl;
	final AtomicReference<BitmapDrawable> loadingIcon;
	final BitmapDrawable defaultIcon;
	private AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * Optional target size; when it is null, the fetched picture is resized to the small profile
	 * dimension. It is read only when the fetch completes, so it must be set before then to affect
	 * that load.
	 */
	int[] customImgCoord = null;
	
	public PPUrlImage(BitmapDrawable icon, BitmapDrawable defaultIcon, String imgUrl) {
		this.loadingIcon = new AtomicReference<BitmapDrawable>(icon);
		this.defaultIcon = defaultIcon;
		this.imgUrl = imgUrl;
	}
	
	@Override
	public BitmapDrawable getIcon(final PPImageCallback callback) {
		if (!loading.get()) {
			loading.set(true);
			ImageGetter.getImage(new ImageCallbackAdapter(){

				@Override
				public void onError(Throwable t) {
					loadingIcon.set(defaultIcon);
					if (callback != null)
						callback.onImageLoaded(defaultIcon);
				}

				@Override
				public void onLoad(Bitmap bitmap) {
					Bitmap resized = ImageGetter.resize(bitmap, null, (customImgCoord != null ? customImgCoord : defaultImgCoord));
					loadingIcon.set(new BitmapDrawable(resized));
					// The caller receives a separate drawable that wraps the same resized bitmap
					// as the stored one.
					if (callback != null)
						callback.onImageLoaded(new BitmapDrawable(resized));
				}
				
			} , imgUrl, true);
		}
		
		return loadingIcon.get();
	}
	
	public PPUrlImage setCustomImageCoord(int[] customImgCoord) {
		this.customImgCoord = customImgCoord;
		return this;
	}
	
}
