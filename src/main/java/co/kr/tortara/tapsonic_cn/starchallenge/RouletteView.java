/*
 * Activity that runs the prize roulette. onCreate measures item spacing from five placeholder
 * images, removes them and starts a thread that loads prizes; its handlers then close the screen
 * or start a timer whose frames run the active RoulettePhase. advancePhase leaves a phase through
 * onReady and enters the next through onStop. After the last phase the state turns ENDED and the
 * won prize is shown. On-screen items are LayoutAppliers that phases shift through moveItems.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.kr.tortara.tapsonic_cn.R;
import co.kr.tortara.tapsonic_cn.music.LayoutApplier;
import co.kr.tortara.tapsonic_cn.music.LayoutBounds;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.ImageDiskCache;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;

import java.util.ArrayList;
import java.util.Timer;

public class RouletteView extends BaseActivity 
{
	/**
	 * STOPED waits for a spin, ROLLING runs the active phase each frame, and ENDED shows the prize
	 * until a click leaves.
	 */
	enum RouletteState
	{
		ROULETTE_STATE_STOPED,
		ROULETTE_STATE_ROLLING,
		ROULETTE_STATE_ENDED,
	}
	
	ImageView effectView;
	/**
	 * Seconds until FrameRunnable plays the next tick sound while rolling.
	 */
	double rollTimeLeft;
	Button spinButton;
	ImageView backgroundView;
	RelativeLayout rollView;
	LayoutBounds viewportBounds;
	/**
	 * Signed item velocity in layout units per second; each frame moves items by speed times the
	 * step.
	 */
	float speed;
	LayoutBounds startBounds;
	private ImageView[] sampleItems = new ImageView[5];
	ArrayList<Prize> rouletteItems = null;
	/**
	 * On-screen items, left to right; element 0 has strip index removedCount.
	 */
	ArrayList<LayoutApplier> visibleItems = new ArrayList<LayoutApplier>();
	ArrayList<Object> itemsToRemove = new ArrayList<Object>();
	RouletteState state = RouletteState.ROULETTE_STATE_STOPED;
	private int selectedIndex;
	private RoulettePhase[] phases = {new SpinState(this), new InitialPhase(this), new CruisePhase(this), new DeceleratePhase(this), new BrakePhase(this)};
	int phaseIndex = 0;
	PrizeIndexMap itemPicker = null;
	int removedCount = 0;
	Timer updateTimer = null;
	float itemWidth = 0;
	
	Handler uiHandler = null;
	
	/**
	 * Builds a positioned item view for strip index i. An index mapped in itemPicker gets that
	 * prize, and any other draws one at random weighted by ratio. The view starts at startBounds
	 * with the prize image read from the disk cache.
	 */
	LayoutApplier pickItem(int i)
	{
		Integer mapped = itemPicker.indexMap.get(i);
		int index = mapped == null ? -1 : mapped;
		
		if(index == -1)
		{
			int sum = 0;
			
			for(Prize prize : itemPicker.prizes)
				sum += prize.ratio;
			
			// Weighted draw: with ratios 3, 1, 6 the sum is 10, and val 0–2 picks prize 0, 3 picks
			// prize 1, 4–9 picks prize 2.
			int val = (int)(Math.random()*(double)sum);
			int current = 0;
			
			index = 0;
			
			for(Prize prize : itemPicker.prizes)
			{
				current += prize.ratio;
				if(val < current) break;
				index++;
			}
			
			// no weight range matched: fall back to the first prize
			if(index >= itemPicker.prizes.size())
				index = 0;
		}
		
		Prize prize = itemPicker.prizes.get(index);
		Context context = this.getApplicationContext();
		ImageView imageView = new ImageView(context);
		
		ImageDiskCache cache = ImageDiskCache.getInstance();
		String path = cache.getCachePath(prize.imageUrl);
		StorageCache storageCache = StorageCache.getInstance();
		
		imageView.setImageBitmap(storageCache.loadBitmapFromFile(path));
		
		LayoutBounds bounds = new LayoutBounds(startBounds);
		getApplication();
		LayoutApplier applier = new LayoutApplier(imageView, bounds);
		applier.applyLayout();
		return applier;
	}
	
	@Override
	public void onBackPressed()
	{
		// ignore
	}
	
	@Override
	protected void onDestroy()
	{
		// The timer is created only after prizes load, so it can be null here; cancelling it stops
		// further frames.
		if(updateTimer != null)
			updateTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Sets an OK result and fades out; reached on failed loading, failed prize selection, or a
	 * click after the result.
	 */
	final void goBack()
	{
		IntentManager manager = IntentManager.getInstance();
		
		manager.setResultOk(this);
		
		manager = IntentManager.getInstance();
		manager.finishWithFade(this);
	}
	
	public final void moveItems(double advance)
	{
		for(LayoutApplier item : this.visibleItems)
		{
			LayoutBounds spec = item.getLayoutSpec();
			
			spec.left += advance;
			item.applyLayout();
		}
	}
	
	public final void setSpeed(float newSpeed)
	{
		this.speed = newSpeed;
	}
	
	/**
	 * Pairs strip index index with ChallengeManager's selected index in itemPicker, and keeps it
	 * for BrakePhase's stopping offset.
	 */
	public final void setSelectedIndex(int index)
	{
		ChallengeManager challengeManager = ChallengeManager.getInstance();
		
		itemPicker.putIndex(challengeManager.getSelectedIndex(), index);
		this.selectedIndex = index;
	}
	
	public final Button getSpinButton()
	{
		return this.spinButton;
	}
	
	/**
	 * Moves items by speed times the step in seconds; e.g. speed 1200 over 0.02 s moves 24 units.
	 */
	public final void advance(double delta)
	{
		moveItems((float)(this.speed * delta));
	}
	
	public final float getSpeed()
	{
		return this.speed;
	}
	
	public final RoulettePhase getCurrentPhase()
	{
		return phases[phaseIndex];
	}
	
	/**
	 * Leaves the current phase through onReady and enters the next through onStop. After the last
	 * one it resets phaseIndex, ends the roulette, re-enables the button, rebuilds the index map
	 * and reveals the won prize with animation and sound.
	 */
	public final void advancePhase()
	{
		RoulettePhase currentState = getCurrentPhase();
		
		RoulettePhase nextState;
		
		currentState.onReady();
		phaseIndex++;
		if(phaseIndex < phases.length)
		{
			nextState = getCurrentPhase();
			nextState.onStop();
		}
		else
		{
			phaseIndex = 0;
			state = RouletteState.ROULETTE_STATE_ENDED;
			spinButton.setEnabled(true);
			itemPicker.buildIndexMap();
			
			this.effectView.setVisibility(View.VISIBLE);
			// 연출의 최초 애니메이션 scale 0 to 1
			ScaleAnimation scaleAni = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			scaleAni.setDuration(200);
			this.effectView.startAnimation(scaleAni);
			
			ChallengeManager mgr = ChallengeManager.getInstance();
			Prize prize = mgr.getSelectedPrize();
			this.spinButton.setText(prize.description);
			
			int effect = mgr.isTopPrize() ? 14 : 13;
			SoundEffectPlayer.getInstance(getApplication()).playSound(effect);
		}
	}
	
	/**
	 * Distance from the first visible item's left edge back to the start slot; positive once the
	 * strip has moved left of it.
	 */
	public final float getRemainingDistance()
	{
		LayoutApplier applier = this.visibleItems.get(0);
		LayoutBounds bounds = applier.getLayoutSpec();
		float endPos = bounds.left;
		
		float traveled = this.startBounds.left - endPos;
		return traveled;
	}

	public final int getRemovedCount()
	{
		return this.removedCount;
	}
	
	public final float getItemWidth()
	{
		return this.itemWidth;
	}
	
	public final int getSelectedIndex()
	{
		return this.selectedIndex;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.launchMode = 1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roulette_layout);
		
		this.spinButton = (Button) findViewById(R.id.RouletteButton);
		this.backgroundView = (ImageView) findViewById(R.id.RouletteBackground);
		this.effectView = (ImageView) findViewById(R.id.RouletteEffect);
		this.rollView = (RelativeLayout) findViewById(R.id.RouletteRollView);
		this.viewportBounds = new LayoutBounds(this.rollView, this.getApplication());
		
		this.sampleItems[0] = (ImageView) findViewById(R.id.RouletteSampleItem1);
		this.sampleItems[1] = (ImageView) findViewById(R.id.RouletteSampleItem2);
		this.sampleItems[2] = (ImageView) findViewById(R.id.RouletteSampleItem3);
		this.sampleItems[3] = (ImageView) findViewById(R.id.RouletteSampleItem4);
		this.sampleItems[4] = (ImageView) findViewById(R.id.RouletteSampleItem5);
		// The first placeholder's position becomes the template every new item starts from.
		this.startBounds = new LayoutBounds(this.sampleItems[0], this.getApplication());
		LayoutBounds secondBounds = new LayoutBounds(this.sampleItems[1], this.getApplication());
		
		this.visibleItems.clear();
		
		// remove sample items from view hierarchy
		for(ImageView view : this.sampleItems)
			this.rollView.removeView(view);
		
		// distance between the left edges of two neighbouring items
		this.itemWidth = secondBounds.left - this.startBounds.left;
		
		// Both handlers are created here on the UI thread, so messages sent from the worker thread
		// run there.
		uiHandler = new RollUpdateHandler(this);
		CloseHandler handler = new CloseHandler(this);
		
		Thread worker = new RouletteRequestThread(this, handler);
		// start() runs the prize request and image download on a background thread.
		worker.start();
	}
}
