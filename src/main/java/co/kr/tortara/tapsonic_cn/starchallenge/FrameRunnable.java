/*
 * One UI-thread frame of the roulette. While rolling, it lets the current phase move the items and
 * plays a tick sound at a speed-dependent interval. It then recycles the strip of item views so it
 * covers the viewport. Items past either edge are dropped, and removedCount counts those lost off
 * the left. New items are appended on the right from index removedCount plus the visible count,
 * and prepended on the left downward from removedCount minus one.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import co.kr.tortara.tapsonic_cn.music.LayoutApplier;
import co.kr.tortara.tapsonic_cn.music.LayoutBounds;
import co.kr.tortara.util.SoundEffectPlayer;

final class FrameRunnable implements Runnable {
	private double delta;
	private FrameTicker frame;

	FrameRunnable(FrameTicker frame, double delta) {
		super();

		this.frame = frame;
		this.delta = delta;
	}

	@Override
	public final void run() {
		RouletteView rouletteView = this.frame.rouletteView;
		double delta = this.delta;
		
		if(rouletteView.state == RouletteView.RouletteState.ROULETTE_STATE_ROLLING)
		{
			RoulettePhase phase = rouletteView.getCurrentPhase();

			phase.onUpdate(delta);
			rouletteView.rollTimeLeft -= delta;

			if(rouletteView.rollTimeLeft < 0.0)
			{
				SoundEffectPlayer.getInstance(rouletteView.getApplication()).playSound(12);

				// The next tick comes after one item passes, clamped to 0.05–4 s; e.g. itemWidth
				// 100 at speed 500 gives 0.2 s.
				rouletteView.rollTimeLeft = Math.max(rouletteView.itemWidth / Math.abs(rouletteView.speed), 0.05);
				rouletteView.rollTimeLeft = Math.min(4.0, rouletteView.rollTimeLeft);
			}
		}

		rouletteView.itemsToRemove.clear();

		for(LayoutApplier applier : rouletteView.visibleItems)
		{
			LayoutBounds bounds = applier.getLayoutSpec();
			
			// Items wholly past the right edge are dropped without touching removedCount, since
			// the right fill below rebuilds them at the same indices.
			if(bounds.left > rouletteView.viewportBounds.width)
			{
				rouletteView.itemsToRemove.add(applier);
				continue;
			}

			// Only items leaving on the left raise removedCount, keeping it the strip index of the
			// leftmost visible item.
			if(bounds.left + bounds.width < 0)
			{
				rouletteView.itemsToRemove.add(applier);
				rouletteView.removedCount++;
			}
		}

		for(Object to_remove_obj : rouletteView.itemsToRemove)
		{
			LayoutApplier to_remove = (LayoutApplier)to_remove_obj;

			rouletteView.rollView.removeView(to_remove.getView());
			rouletteView.visibleItems.remove(to_remove);
		}
		rouletteView.itemsToRemove.clear();

		float visibleWidth = rouletteView.viewportBounds.width;
		float item_left = 0;

		int index;
		int count = rouletteView.visibleItems.size();

		if(count > 0)
		{
			LayoutApplier rightItem = rouletteView.visibleItems.get(count-1);
			LayoutBounds bounds = rightItem.getLayoutSpec();

			item_left = bounds.left + rouletteView.itemWidth;
		}
		else
			item_left = rouletteView.startBounds.left;

		index = rouletteView.removedCount + rouletteView.visibleItems.size();
		while(item_left < visibleWidth)
		{
			LayoutApplier applier = rouletteView.pickItem(index);		
			LayoutBounds bounds = applier.getLayoutSpec();

			bounds.left = item_left;
			applier.applyLayout();
			rouletteView.rollView.addView(applier.getView());
			rouletteView.visibleItems.add(applier);

			item_left += rouletteView.itemWidth;
			index++;
		}

		index = rouletteView.removedCount - 1;
		LayoutApplier leftItem = rouletteView.visibleItems.get(0);
		LayoutBounds bounds = leftItem.getLayoutSpec();

		item_left = bounds.left - rouletteView.itemWidth;
		while(item_left + bounds.width >= 0)
		{
			LayoutApplier applier = rouletteView.pickItem(index);

			LayoutBounds newBounds = applier.getLayoutSpec();
			newBounds.left = item_left;
			applier.applyLayout();
			rouletteView.rollView.addView(applier.getView(), 0);
			rouletteView.visibleItems.add(0, applier);

			// Prepending lowers removedCount to the new leftmost index, so later appends keep
			// counting from the right place.
			rouletteView.removedCount = index;
			item_left -= rouletteView.itemWidth;
			index--;
		}
	}
}
