/*
 * Last phase in RouletteView's sequence. On entry it computes the distance that puts the selected
 * item in its resting slot and a constant acceleration. Each update then applies that acceleration
 * until the target is crossed.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import co.kr.tortara.tapsonic_cn.music.SignUtil;

public final class BrakePhase extends RoulettePhase {
	private double remainingDistance;
	private double deceleration;

	public BrakePhase(RouletteView view) {
		super(view);
	}
	
	@Override
	public void onReady() {		
	}

	@Override
	public void onStop() {
		RouletteView view = this.getView();
		float travel = view.getRemainingDistance();
		int selectedIndex = view.getSelectedIndex();
		float itemWidth = view.getItemWidth();
		int removedCount = view.getRemovedCount();
		// Shifts the target so the selected item lands two slots from the leftmost one; e.g.
		// selectedIndex 12, removedCount 5, itemWidth 100 gives -500.
		float offset = -(selectedIndex - 2 - removedCount)*itemWidth;

		this.remainingDistance = travel + offset;

		float speed = view.getSpeed();

		// A target ahead in the direction of motion gets the deceleration that stops on it (v² =
		// 2ad), e.g. speed 200 over 400 gives -50; otherwise accelerate toward it at 40.
		if(SignUtil.sign(this.remainingDistance) == SignUtil.sign(speed))
			this.deceleration = -0.5*(double)speed*(double)speed/this.remainingDistance;
		else
			this.deceleration = 40.0*SignUtil.sign(this.remainingDistance);
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onUpdate(double delta) {
		RouletteView view = this.getView();
		float speed = view.getSpeed();
		float newSpeed = (float)(speed + this.deceleration*delta);
		int remainingDistSign = SignUtil.sign(this.remainingDistance);

		// While braking, keep at least 15 toward the target so the wheel cannot stall short.
		if(SignUtil.sign(this.deceleration) != remainingDistSign)
			newSpeed = Math.max(Math.abs(newSpeed), 15) * remainingDistSign;

		double travel = newSpeed*delta;

		view.setSpeed(newSpeed);

		// A sign flip means the target is crossed this frame; move exactly the remainder so the
		// item stops on the mark.
		if(remainingDistSign != SignUtil.sign(this.remainingDistance - travel))
		{
			view.moveItems(this.remainingDistance);
			view.advancePhase();
		}
		else
		{
			view.moveItems(travel);
			this.remainingDistance -= travel;
		}
	}
}
