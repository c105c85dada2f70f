/*
 * Shows the next queued nonstop track's ordinal, artist and title from GameState.queue at
 * queueIndex, then starts a daemon NonstopStartThread; back presses do nothing.
 */
package co.kr.tortara.tapsonic_cn;

import android.os.Bundle;
import android.widget.TextView;

import co.kr.tortara.util.BaseActivity;

public class NonstopNextView extends BaseActivity {	
	
	@Override
	public void onBackPressed() {
		
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Timeout is turned off before the base onCreate runs.
		timeoutEnabled = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nonstop_next_view);
		
		TextView trackNum = (TextView) findViewById(R.id.NonstopNextViewTrackNum);
		// Index 1 reads "2nd"; for index 2 the text is overwritten with "3rd".
		trackNum.setText((GameState.queueIndex + 1) + "nd");
		if(GameState.queueIndex == 2)
			trackNum.setText((GameState.queueIndex + 1) + "rd");
		TextView artist = (TextView) findViewById(R.id.NonstopNextViewArtist);
		artist.setText(GameState.queue.get(GameState.queueIndex).track.artistName);
		TextView track = (TextView) findViewById(R.id.NonstopNextViewTrack);
		track.setText(GameState.queue.get(GameState.queueIndex).track.trackName);
		
		Thread t = new NonstopStartThread(this);
		t.setDaemon(true);
		t.start();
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
