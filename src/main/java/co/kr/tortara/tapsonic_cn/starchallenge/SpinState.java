/*
 * Roulette phase that raises the spin speed each frame until a cap, then hands control to the next
 * phase.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

/**
 * Roulette spinning state.
 * Handles accelerating rotation.
 */
public final class SpinState extends RoulettePhase {
    
    public SpinState(RouletteView view) {
        super(view);
    }
    
    @Override
    public final void onStop() {
    	RouletteView v = getView();
        // The button shows Stop!! while disabled; onReady enables it again.
        v.getSpinButton().setText("Stop!!");
        v.getSpinButton().setEnabled(false);
    }
    
    @Override
    public final void onUpdate(double dt) {
    	RouletteView v = getView();
        // Speed rises by dt × 1000 per update. For example, 1190 with dt 0.016 gives 1206, which
        // is above 1200, so speed is set to 1200, the frame still advances and advancePhase
        // follows.
        float proposedSpeed = (float) (v.getSpeed() + dt * 1000.0);
        if (Math.abs(proposedSpeed) > 1200.0f) {
            v.setSpeed(1200.0f);
            v.advance(dt);
            v.advancePhase();
        } else {
            v.setSpeed(proposedSpeed);
            v.advance(dt);
        }
    }
    
    @Override
    public final void onFinish() {
    }
    
    @Override
    public final void onReady() {
        getView().getSpinButton().setEnabled(true);
    }
}
