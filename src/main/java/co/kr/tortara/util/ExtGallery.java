/*
 * Gallery that first forwards fling and scroll events to an optional listener and then, unless
 * switched off, to Gallery's own handling. It returns true if either handler did.
 */
package co.kr.tortara.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ExtGallery extends Gallery {

	public ExtGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private GestureDetector.OnGestureListener gestureListener = null;
	private boolean flingListenerSet = false;
	private boolean flingEnabled = true;
	private boolean scrollListenerSet = false;
	private boolean scrollEnabled = true;
	
	/**
	 * Disables the gallery's own fling handling and keeps its scroll handling enabled.
	 */
	public final void disableFling() {
		// Only the built-in fling is turned off; a listener set through setGestureListener still
		// receives flings.
		flingEnabled = false;
		scrollEnabled = true;
	}
	
	/**
	 * Sets custom gesture listener for scroll and fling handling.
	 * @param listener gesture listener callback
	 */
	public final void setGestureListener(GestureDetector.OnGestureListener listener) {
		gestureListener = listener;
		// Both flags are set together, so a listener receives both event kinds; passing null stops
		// forwarding.
		flingListenerSet = true;
		scrollListenerSet = true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		if (gestureListener != null && flingListenerSet)
			result = gestureListener.onFling(e1, e2, velocityX, velocityY);
		if (flingEnabled)
			result |= super.onFling(e1, e2, velocityX, velocityY);
		
		return result;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean result = false;
		if (gestureListener != null && scrollListenerSet)
			result = gestureListener.onScroll(e1, e2, distanceX, distanceY);
		if (scrollEnabled)
			result |= super.onScroll(e1, e2, distanceX, distanceY);
		
		return result;
	}
}
