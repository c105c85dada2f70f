/*
 * Shows up to three queued tracks from GameState.queue as slots, each with a background, a cover
 * image, a pattern icon and a close button. setupViews hides every slot, then shows one slot per
 * queued entry, loads its image and sets pattern icons through updatePatterns. It also shows
 * either the charge button or the next button, depending on whether the queued total exceeds the
 * coupon balance. closeTrack removes a queue entry and hides its slot, and onBackPressed uses it
 * to drop the last entry before finishing. All buttons share one touch listener and one click
 * listener.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.GlobalHolder;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.ThousandsFormatter;

public class NonstopTrackPopup extends BaseActivity {
	// Views
	private ImageButton closeBtn;
	private TextView currentTrackText; 
	private TextView totalTrackText;
	ImageButton nextBtn;
	
	
	// Click Listeners
	private View.OnTouchListener touchListener = new NonstopTrackTouchListener(this);
	private View.OnClickListener clickListener = new NonstopTrackClickListener(this);	
	
	
	// Variables 
	private final int maxTracks = 3;

	// Utilities
	private void setPatternImage(int i,int id) {
		ImageView pattern = (ImageView)findViewById(id);
		// itemId values 1, 2 and 3 pick the three pattern drawables, and any other value leaves
		// the ImageView's current image unchanged; i must be a valid queue index.
		switch(GameState.queue.get(i).itemId) {
			case 1:
				pattern.setImageResource(R.drawable.popup_track_org);
				break;
			case 2:
				pattern.setImageResource(R.drawable.popup_track_pro);
				break;
			case 3:
				pattern.setImageResource(R.drawable.popup_track_lgd);
				break;
		}
	}
	
	/**
	 * Hiding uses INVISIBLE rather than GONE, so hidden slots keep their layout space and the
	 * remaining slots do not shift position.
	 */
	private void setViewVisible(int id, boolean visible) {
		ImageView v = (ImageView)findViewById(id);
		
		if(visible) {
			v.setVisibility(View.VISIBLE);	
		}
		else {
			v.setVisibility(View.INVISIBLE);	
		}
		
	}
	
	
	private void updatePatterns() {
		// The queue size decides how many slots get a pattern icon; for example, size 2 fills
		// slots 1 and 2, and size 0 or above 3 sets none.
		switch(GameState.queue.size()) {
			case 1:
				setPatternImage(0,R.id.NonstopPattern1);
				break;	
			case 2:
				setPatternImage(0,R.id.NonstopPattern1);
				setPatternImage(1,R.id.NonstopPattern2);
				break;	
			case 3:
				setPatternImage(0,R.id.NonstopPattern1);
				setPatternImage(1,R.id.NonstopPattern2);
				setPatternImage(2,R.id.NonstopPattern3);
				break;	
		}
	}
	
	
	
	// Custom Methods 
	public final void closeTrack(int trackIndex) {
		int ID1 = R.id.NonstopTrack1;
		int ID2 = R.id.NonstopTrack2;
		int ID3 = R.id.NonstopTrack3;
		int BGID1 = R.id.NonstopTrackBG1;
		int BGID2 = R.id.NonstopTrackBG2;
		int BGID3 = R.id.NonstopTrackBG3;
		int PatternID1 = R.id.NonstopPattern1;
		int PatternID2 = R.id.NonstopPattern2;
		int PatternID3 = R.id.NonstopPattern3;
		
		// trackIndex is a 1-based slot number: slot n removes queue entry n-1 and hides that
		// slot's four views, and values outside 1..3 do nothing.
		switch(trackIndex) {
			case 1:
				GameState.queue.remove(0);
				
				setViewVisible(BGID1,false);
				setViewVisible(ID1,false);
				setViewVisible(PatternID1,false);
				setViewVisible(R.id.NonstopTrackCloseBtn1,false);
				break;
			case 2:
				GameState.queue.remove(1);
				
				setViewVisible(BGID2,false);
				setViewVisible(ID2,false);
				setViewVisible(PatternID2,false);
				setViewVisible(R.id.NonstopTrackCloseBtn2,false);
				break;
			case 3:
				GameState.queue.remove(2);
				
				setViewVisible(BGID3,false);
				setViewVisible(ID3,false);
				setViewVisible(PatternID3,false);
				setViewVisible(R.id.NonstopTrackCloseBtn3,false);
				break;
		}
		
	}
	
	public final void setupViews() {
		int ID1 = R.id.NonstopTrack1;
		int ID2 = R.id.NonstopTrack2;
		int ID3 = R.id.NonstopTrack3;
		
		// The total is read once here and drives the charge-or-next choice below.
		int total = GameState.getTotalLength();

		
		ImageView trackImage;
		TextView nextText;
		
		// Set Popup buttons
		// Charge / Next toggle mode
		View v1 = findViewById(R.id.ChargeBtn);
		View v2 = findViewById(R.id.NonstopNextBtn);

		// Both buttons are made visible first, and one is hidden below, so after this method
		// exactly one of them shows.
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.VISIBLE);

		nextBtn = (ImageButton)findViewById(R.id.NonstopNextBtn);
		nextText = (TextView)findViewById(R.id.NonstopNextTxt);
		// If the string lookup throws, the label keeps the text from the layout.
		try {
			nextText.setText(AppSettings.getInstance().cipher.getString("NONSTOP_NEXT_TEXT"));	
		}
		catch(Exception e) {}
		
		// Toggle Next or Charge based on Coupon amount
		
		// Check to see if our total price for the next plays is greater than the total coupon available
		if(total!=0 && total > ApiClient.getInstance().getCoupon()) {
			// Charge Mode
			ImageButton button = (ImageButton)findViewById(R.id.ChargeBtn);
			// Charge mode applies when the queued total exceeds the coupon balance, e.g. total 300
			// against coupon 200; a total of 0 always takes the next path, even when the coupon
			// balance is 0.
			button.setOnClickListener(clickListener);
			button.setOnTouchListener(touchListener);
			
			TextView txt = (TextView)findViewById(R.id.NonstopNextTxt);
			txt.setVisibility(View.GONE);
			
			nextBtn.setVisibility(View.GONE);
		}
		else {
			// Next mode: the next button gets the listeners and the charge button is removed from
			// the layout.
			nextBtn.setOnClickListener(clickListener);
			nextBtn.setOnTouchListener(touchListener);
			v1.setVisibility(View.GONE);
		}
		
		closeBtn = (ImageButton)findViewById(R.id.NonstopTrackCloseBtn);
		closeBtn.setOnClickListener(clickListener);
		closeBtn.setOnTouchListener(touchListener);
				
		ImageButton closeBtn1 = (ImageButton)findViewById(R.id.NonstopTrackCloseBtn1);
		closeBtn1.setOnClickListener(clickListener);
		closeBtn1.setOnTouchListener(touchListener);
		
		ImageButton closeBtn2 = (ImageButton)findViewById(R.id.NonstopTrackCloseBtn2);
		closeBtn2.setOnClickListener(clickListener);
		closeBtn2.setOnTouchListener(touchListener);
		
		ImageButton closeBtn3 = (ImageButton)findViewById(R.id.NonstopTrackCloseBtn3);
		closeBtn3.setOnClickListener(clickListener);
		closeBtn3.setOnTouchListener(touchListener);	
			
		
		
		currentTrackText = (TextView)findViewById(R.id.TrackCurrent);
		totalTrackText = (TextView)findViewById(R.id.TrackTotal);
		
		// Turn everything off
		setViewVisible(R.id.NonstopTrackBG1,false);
		// All twelve slot views are hidden first, so slots left visible by an earlier call do not
		// stay on screen when the queue is shorter.
		setViewVisible(R.id.NonstopTrack1,false);
		setViewVisible(R.id.NonstopPattern1,false);
		setViewVisible(R.id.NonstopTrackCloseBtn1,false);
		
		setViewVisible(R.id.NonstopTrackBG2,false);
		setViewVisible(R.id.NonstopTrack2,false);
		setViewVisible(R.id.NonstopPattern2,false);
		setViewVisible(R.id.NonstopTrackCloseBtn2,false);
		
		
		setViewVisible(R.id.NonstopTrackBG3,false);
		setViewVisible(R.id.NonstopTrack3,false);
		setViewVisible(R.id.NonstopPattern3,false);
		setViewVisible(R.id.NonstopTrackCloseBtn3,false);
		
		int queueSize = GameState.queue.size();
		
		// Show one slot per queued track; only the last one can be closed
		switch(queueSize) {
			case 1:
				setViewVisible(R.id.NonstopTrackBG1,true);
				setViewVisible(R.id.NonstopTrack1,true);
				setViewVisible(R.id.NonstopPattern1,true);
				setViewVisible(R.id.NonstopTrackCloseBtn1,true);
				
				// Set Image for track
				trackImage = (ImageView) findViewById(ID1);
				// Queue index 0 feeds slot 1; slot n always shows entry n-1.
				GlobalHolder.getInstance().state.loadImage(GameState.queue.get(0).track.imageUrl, trackImage);
				updatePatterns();
				break;
			case 2:
				setViewVisible(R.id.NonstopTrackBG1,true);
				setViewVisible(R.id.NonstopTrack1,true);
				setViewVisible(R.id.NonstopPattern1,true);
				setViewVisible(R.id.NonstopTrackCloseBtn1,false);

				// Set Image for track
				trackImage = (ImageView) findViewById(ID1);
				GlobalHolder.getInstance().state.loadImage(GameState.queue.get(0).track.imageUrl, trackImage);
			
				
				setViewVisible(R.id.NonstopTrackBG2,true);
				setViewVisible(R.id.NonstopTrack2,true);
				setViewVisible(R.id.NonstopPattern2,true);
				setViewVisible(R.id.NonstopTrackCloseBtn2,true);
				
				// Set Image for track
				trackImage = (ImageView) findViewById(ID2);
				GlobalHolder.getInstance().state.loadImage(GameState.queue.get(1).track.imageUrl, trackImage);
				updatePatterns();
				break;
			case 3:
				setViewVisible(R.id.NonstopTrackBG1,true);
				setViewVisible(R.id.NonstopTrack1,true);
				setViewVisible(R.id.NonstopPattern1,true);
				setViewVisible(R.id.NonstopTrackCloseBtn1,false);

				// Set Image for track
				trackImage = (ImageView) findViewById(ID1);
				GlobalHolder.getInstance().state.loadImage(GameState.queue.get(0).track.imageUrl, trackImage);

				setViewVisible(R.id.NonstopTrackBG2,true);
				setViewVisible(R.id.NonstopTrack2,true);
				setViewVisible(R.id.NonstopPattern2,true);
				setViewVisible(R.id.NonstopTrackCloseBtn2,false);
		
				// Set Image for track
				trackImage = (ImageView) findViewById(ID2);
				GlobalHolder.getInstance().state.loadImage(GameState.queue.get(1).track.imageUrl, trackImage);

				setViewVisible(R.id.NonstopTrackBG3,true);
				setViewVisible(R.id.NonstopTrack3,true);
				setViewVisible(R.id.NonstopPattern3,true);
				setViewVisible(R.id.NonstopTrackCloseBtn3,true);
				
				// Set Image for track
				trackImage = (ImageView) findViewById(ID3);
				GlobalHolder.getInstance().state.loadImage(GameState.queue.get(2).track.imageUrl, trackImage);
				
				
				// With the queue full at three tracks, the next button gets this image and its
				// label switches to the NONSTOP_GAME_TEXT string.
				nextBtn.setImageResource(R.drawable.nstop_btn_next);
				nextText = (TextView)findViewById(R.id.NonstopNextTxt);
				try {
					nextText.setText(AppSettings.getInstance().cipher.getString("NONSTOP_GAME_TEXT"));	
				}
				catch(Exception e) {}
				updatePatterns();
				break;
			
		}
	
		int numberSongsInQueue = GameState.queue.size();
		// An empty queue shows "0"; otherwise the negated total is formatted, e.g. a total of 1500
		// passes "-1500" to formatThousands. Both cases show the formatted coupon balance beside
		// it.
		if(numberSongsInQueue==0)
		{
			currentTrackText.setText("0");
			totalTrackText.setText(ApiClient.getInstance().getFormattedCoupon());
			
		}
		else if(numberSongsInQueue>0)
		{
			currentTrackText.setText(ThousandsFormatter.formatThousands(Integer.toString(-GameState.getTotalLength())));
			totalTrackText.setText(ApiClient.getInstance().getFormattedCoupon());
		}
	}
	
	@Override
	public void onBackPressed() {
		// The queue size doubles as the last slot number, so the last queued track is removed; an
		// empty queue gives 0, which matches no case in closeTrack.
		closeTrack(GameState.queue.size());
		IntentManager.getInstance().finishWithFade(this);
		nextBtn.setImageResource(R.drawable.nstop_btn_next);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the value is already in place when the base class's
		// onCreate runs.
		launchMode = 1;
				
		super.onCreate(savedInstanceState);
		
		// The layout must be inflated before setupViews, because every findViewById call there
		// depends on it.
		setContentView(R.layout.nonstop_track_popup);
		
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}	
}
