/*
 * Loops an animation on one image: when the animation ends, it is reset and restarted on that
 * image. Start and repeat callbacks do nothing.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.animation.Animation;
import android.widget.ImageView;

final class InGameLoopAnimationListenerAlt implements Animation.AnimationListener {
	private InGameBridgeView bridgeView = null;
	private ImageView image = null;

	InGameLoopAnimationListenerAlt(InGameBridgeView view, ImageView v) {
		bridgeView = view;
		image = v;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The reset returns the animation to its start before startAnimation runs it again.
		animation.reset();
		image.startAnimation(animation);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
