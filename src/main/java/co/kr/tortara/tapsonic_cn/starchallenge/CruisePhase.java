/*
 * Middle phase that lowers speed by 1000 times the step each frame while moving items. Once the
 * magnitude falls under 300, speed is pinned at 300 and the next phase starts.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

public final class CruisePhase extends RoulettePhase {
	public CruisePhase(RouletteView view) {
		super(view);
	}
	
	@Override
	public void onReady() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onUpdate(double delta) {
		RouletteView view = this.getView();
		float speed = view.getSpeed();
		float newSpeed = (float)(speed + -1000 * delta);

		if(Math.abs(newSpeed) < 300)
		{
			view.setSpeed(300);
			view.advance(delta);
			view.advancePhase();
		}
		else
		{
			view.setSpeed(newSpeed);
			view.advance(delta);
		}
	}
}
