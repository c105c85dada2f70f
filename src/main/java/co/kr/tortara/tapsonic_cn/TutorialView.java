/*
 * Lists the music groups from MusicListHolder.musicList, showing each one's name and artist. Row
 * clicks go to TutorialItemClickListener, and the home button goes to its own click and touch
 * listeners. Back plays a sound and returns to MainView. Background music restarts on create and
 * on return, is reset and paused in the background, and gets an idle check scheduled on finish. An
 * ad view is added only when GameState.hasSavedState is set.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundEffectPlayer;

public class TutorialView
extends BaseActivity {
	private TutorialListAdapter listAdapter = null;
	private ImageButton homeButton = null;
	private View.OnTouchListener homeTouchListener = new TutorialTouchListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new TutorialItemClickListener(this);
	private View.OnClickListener homeClickListener = new TutorialHomeClickListener(this);

	@Override
	public final void onFirstFocus() {
		super.onFirstFocus();
		ImageView ledView = (ImageView)findViewById(R.id.common_led);
		int resId = R.anim.led_orange;
		ledView.setBackgroundResource(resId);
		Drawable background = ledView.getBackground();
		AnimationDrawable animation = (AnimationDrawable) background;
		animation.start();
	}

	@Override
	public final void onBackgrounded(boolean toBackground) {
		// Timeouts are turned off before the base class handles going to the background.
		timeoutEnabled = false;
		super.onBackgrounded(toBackground);
		BgmPlayer bgmPlayer = BgmPlayer.getInstance();
		bgmPlayer.resetAndPause();
	}

	@Override
	public final void cancelTimeout(boolean resume) {
		super.cancelTimeout(resume);
		BgmPlayer bgmPlayer = BgmPlayer.getInstance();
		bgmPlayer.restart();
	}

	@Override
	public void finish() {
		super.finish();
		BgmPlayer bgmPlayer = BgmPlayer.getInstance();
		// An idle check is scheduled rather than a stop, so the next screen can keep the music
		// playing.
		bgmPlayer.scheduleIdleCheck();
	}

	@Override
	public void onBackPressed() {
		SoundEffectPlayer soundEffectPlayer = SoundEffectPlayer.getInstance(this.getApplication());
		int backSoundId = 2;
		soundEffectPlayer.playSound(backSoundId);
		IntentManager intentManager = IntentManager.getInstance();
		String mainViewName = "MainView";
		intentManager.startActivityByName(this, mainViewName);
		IntentManager.getInstance();
		IntentManager.finishWithFade((Activity) this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		BgmPlayer bgmPlayer = BgmPlayer.getInstance();
		bgmPlayer.restart();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_view);
		ImageButton homeButton = (ImageButton)findViewById(R.id.TutorialHomeBtn);
		this.homeButton = homeButton;
		View.OnClickListener homeClickListener = this.homeClickListener;
		homeButton.setOnClickListener(homeClickListener);
		View.OnTouchListener homeTouchListener = this.homeTouchListener;
		homeButton.setOnTouchListener(homeTouchListener);
		RelativeLayout adViewContainer = (RelativeLayout)findViewById(R.id.adview);
		// The ad container stays empty unless saved state exists.
		if (GameState.hasSavedState) {
			adViewContainer.addView(AdViewFactory.createAdView(this));
		}

		TutorialListAdapter adapter = new TutorialListAdapter(this.getApplication());
		this.listAdapter = adapter;
		ListView listView = (ListView)findViewById(R.id.TutorialListView);
		// The list is wired only when the layout has the view; without it the screen shows just
		// the home button.
		if (listView != null) {
			listView.setAdapter(adapter);
			listView.setTextFilterEnabled(true);
			AdapterView.OnItemClickListener itemClickListener = this.itemClickListener;
			listView.setOnItemClickListener(itemClickListener);
		}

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

	/**
	 * Backed by MusicListHolder.musicList, so rows follow that shared list. getView inflates a new
	 * row each time and ignores convertView. A null group gives an empty row, and missing text
	 * views are skipped.
	 */
	private final class TutorialListAdapter
			extends ArrayAdapter<MusicGroup> {
		private TutorialView owner;
		private LayoutInflater inflater;

		public TutorialListAdapter(Application application) {
			super(application, R.layout.tutorial_list, MusicListHolder.musicList);
			this.owner = TutorialView.this;
			// "layout_inflater" is the name of the layout inflater system service.
			String serviceName = "layout_inflater";
			Object service = application.getSystemService(serviceName);
			this.inflater = (LayoutInflater)service;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = this.inflater;
			View container = inflater.inflate(R.layout.tutorial_list, null);
			MusicGroup musicGroup = MusicListHolder.musicList.get(position);
			if (musicGroup != null) {
				int titleId = R.id.SelectTitle;
				TextView titleText = (TextView)container.findViewById(titleId);
				int contentId = R.id.SelectContent;
				TextView contentText = (TextView)container.findViewById(contentId);
				if (titleText != null) {
					String title = musicGroup.getName2();
					titleText.setText(title);
				}

				if (contentText != null) {
					String content = musicGroup.getArtist();
					contentText.setText(content);
				}

			}
			return container;
		}
	}
}
