/*
 * Base for roulette phases. Each phase is bound to one RouletteView and is driven through
 * onUpdate(dt) and the ready, stop and finish callbacks.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import java.lang.ref.WeakReference;

public abstract class RoulettePhase {
    /**
     * Held weakly, so getView returns null once the view has been collected.
     */
    private WeakReference<RouletteView> viewRef = null;
    
    public abstract void onUpdate(double dt);
    public abstract void onReady();
    public abstract void onStop();
    public abstract void onFinish();
    
    public final RouletteView getView() {
        return viewRef.get();
    }
    
    public RoulettePhase(RouletteView view) {
        viewRef = new WeakReference<RouletteView>(view);
    }
}
