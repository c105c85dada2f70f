/*
 * Phase that fixes where the wheel stops. On entry it records the selected item index. It then
 * aims seven item widths on, plus or minus half a width chosen at random, and sets a constant
 * deceleration. Updates slow the wheel with a floor of 40 until the target is crossed.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import co.kr.tortara.tapsonic_cn.music.SignUtil;

public final class DeceleratePhase extends RoulettePhase {
	private double deceleration;
	private double remainingDistance;

	public DeceleratePhase(RouletteView view) {
		super(view);
		
	}
	
	@Override
	public void onReady() {
	}

	@Override
	public void onStop() {
		RouletteView view = this.getView();
		float travel = view.getRemainingDistance();
		int index = view.getRemovedCount();
		
		view.setSelectedIndex(index - 5);
		
		float itemWidth = view.getItemWidth();
		
		this.remainingDistance = travel + 7*itemWidth;
		
		int sign = (int)(Math.random()*2) == 0 ? -1 : 1;
		
		this.remainingDistance += 0.5*(double)itemWidth*(double)sign;
		float speed = view.getSpeed();
		
		// From v² = 2ad; e.g. speed 300 over distance 750 gives deceleration -60.
		this.deceleration = -(0.5*speed*speed)/this.remainingDistance;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onUpdate(double delta) {
		RouletteView view = this.getView();
		// The floor of 40 keeps the wheel moving toward the target instead of stopping short.
		float speed = Math.max(40, (float)(view.getSpeed() + this.deceleration*delta));
		double travel = (double)speed*delta;

		view.setSpeed(speed);
		if(SignUtil.sign(this.remainingDistance) != SignUtil.sign(this.remainingDistance - travel))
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
