/*
 * Runs the nonstop-mode track selection screen. It builds one ordered list of tracks and renders
 * each row with section headers, price and purchase state. A chosen track goes through a popup and
 * a song screen into the game. onCreate creates a daemon NonstopMusicLoadThread and a
 * NonstopMusicHandler. loadTracks fills tracks as premiumrTrackLlist, then baseTrackList, then the
 * remaining tracks sorted by first-pattern level; the adapter's header positions depend on the
 * sizes of those two lists matching that layout. Selection and option state lives in static
 * GameState fields, which openTrackPopup, onActivityResult and onResume read and write.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.TrackInfo;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.GlobalHolder;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.SoundEffectPlayer;
import co.kr.tortara.util.StorageCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NonstopMusicView extends BaseActivity {
	private int freeMode = 1;
	private int proMode = 2;
	private int legendMode = 3;
	
	/**
	 * Hot-track list from ApiClient, cloned and filtered in loadTracks; its size is the row index
	 * where the free-song header appears.
	 */
	private ArrayList<co.kr.tortara.api.TrackInfo> premiumrTrackLlist;
	/**
	 * New-track list, placed right after premiumrTrackLlist in tracks; the two sizes added
	 * together give the first row of the level-sorted section.
	 */
	private ArrayList<co.kr.tortara.api.TrackInfo> baseTrackList;

	/**
	 * Rows shown by TrackListAdapter in display order; openTrackPopup also reads it by list
	 * position, and onDestroy clears it.
	 */
	ArrayList<co.kr.tortara.api.TrackInfo> tracks;

	private ImageView speedIcon;
	private ImageView randomIcon;
	private ImageView fadeIcon;
	private TopBarLayout topBar;
	ListView musicList;

	/**
	 * Caches a row's views so that a recycled row, found through the view's tag, does not search
	 * its layout again.
	 */
	final class ListItemHolder {
		private NonstopMusicView outer = NonstopMusicView.this;
		View itemView;
		HeaderHolder header;
		TrackInfoHolder body;

		ListItemHolder(View view) {
			itemView = view;
			header = new HeaderHolder(itemView
					.findViewById(R.id.MusicListHeader));
			body = new TrackInfoHolder();
		}

		final class HeaderHolder {
			private ListItemHolder outer = ListItemHolder.this;
			View view;

			ImageView pattern;
			ImageView[] diffBars;

			/**
			 * Looks up the section banner and its twelve difficulty bars; setBarImages indexes
			 * diffBars by level, so the level passed there must be at most 12.
			 */
			HeaderHolder(View headerView) {
				view = headerView;
				pattern = (ImageView) view.findViewById(R.id.MusicListPattern);
				diffBars = new ImageView[12];
				diffBars[0] = (ImageView) view.findViewById(R.id.MusicListDiff0);
				diffBars[1] = (ImageView) view.findViewById(R.id.MusicListDiff1);
				diffBars[2] = (ImageView) view.findViewById(R.id.MusicListDiff2);
				diffBars[3] = (ImageView) view.findViewById(R.id.MusicListDiff3);
				diffBars[4] = (ImageView) view.findViewById(R.id.MusicListDiff4);
				diffBars[5] = (ImageView) view.findViewById(R.id.MusicListDiff5);
				diffBars[6] = (ImageView) view.findViewById(R.id.MusicListDiff6);
				diffBars[7] = (ImageView) view.findViewById(R.id.MusicListDiff7);
				diffBars[8] = (ImageView) view.findViewById(R.id.MusicListDiff8);
				diffBars[9] = (ImageView) view.findViewById(R.id.MusicListDiff9);
				diffBars[10] = (ImageView) view
						.findViewById(R.id.MusicListDiff10);
				diffBars[11] = (ImageView) view
						.findViewById(R.id.MusicListDiff11);
			}
		}

		final class TrackInfoHolder {
			private ListItemHolder outer = ListItemHolder.this;
			ImageView background;
			ImageView album;
			TextView title;
			TextView artist;
			ImageView pointIcon;
			TextView pointText;
			ImageView freeIcon;
			ImageView premiumPointIcon;
			ImageView premiumBadgeIcon;
			ImageView newIcon;
			

			/**
			 * Reads from the enclosing holder's itemView, which ListItemHolder assigns before it
			 * constructs this holder.
			 */
			TrackInfoHolder() {
				
				background = (ImageView) itemView
						.findViewById(R.id.MusicListBackground);
				album = (ImageView) itemView.findViewById(R.id.MusicListAlbum);
				title = (TextView) itemView.findViewById(R.id.MusicListTitle);
				artist = (TextView) itemView.findViewById(R.id.MusicListArtist);
				pointIcon = (ImageView) itemView
						.findViewById(R.id.TrackMusicPoint);
				pointText = (TextView) itemView.findViewById(R.id.TrackPoint);
				freeIcon = (ImageView) itemView
						.findViewById(R.id.TrackMusicFree);
				premiumPointIcon = (ImageView) itemView
						.findViewById(R.id.TrackMusicPremiumP);
				premiumBadgeIcon = (ImageView) itemView
						.findViewById(R.id.TrackMusicPremiumB); 
				newIcon = (ImageView) itemView.findViewById(R.id.TrackNew);
			}
		}
	}

	/**
	 * Binds tracks to the list rows; count and items are read live from the activity's tracks
	 * field, so that field must be set before the list asks for rows.
	 */
	private final class TrackListAdapter extends BaseAdapter {
		private NonstopMusicView outer = NonstopMusicView.this;
		private LayoutInflater inflater;

		public TrackListAdapter(android.app.Application application) {
			this.inflater = (LayoutInflater) application
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount() {
			return outer.tracks.size();
		}

		@Override
		public final Object getItem(int position) {
			return outer.tracks.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or reuses a row, then sets its header, background, thumbnail, texts and point
		 * marks; every shown property is set on each call because a recycled row still carries the
		 * previous track's state.
		 */
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View itemView = convertView;

			// For a position outside the list, convertView is returned untouched, which is null
			// when nothing was recycled.
			if (position < outer.tracks.size()) {
				ListItemHolder holder;
				// A fresh row stores its holder as the tag; a recycled row must have been inflated
				// here so that its tag is a ListItemHolder.
				if (convertView == null) {
					itemView = inflater.inflate(R.layout.nonstop_music_list,
							null);
					holder = new ListItemHolder(itemView);
					itemView.setTag(holder);
				} else {
					holder = (ListItemHolder) convertView.getTag();
				}

				co.kr.tortara.api.TrackInfo item = outer.tracks
						.get(position);
				if (item == null) {
					return itemView;
				}

				// item_free holds the track's premium flag; it is combined below with whether the
				// track's tiid appears in the ApiClient purchase list, which is scanned linearly
				// for every row.
				boolean item_free = item.premium;
				boolean isPurchased = false;
				for (int i = 0; i < co.kr.tortara.api.ApiClient.getInstance()
						.getPurchases().size(); i++) {
					if (item.tiid == co.kr.tortara.api.ApiClient.getInstance()
							.getPurchases().get(i).tiid) {
						isPurchased = true;
						break;
					}
				}

				// 아래의 검사를 항상 하되, 맨 처음인 경우 소비적설 없이 bar만 그림.
				holder.header.view.setVisibility(View.GONE);
				// Header and bars are hidden first, so that only the matching branch below turns
				// them back on.
				for (ImageView currentBar : holder.header.diffBars)
					currentBar.setVisibility(View.GONE);
				// Row 0 gets the new-song bar, and the row at premiumrTrackLlist.size() gets the
				// free-song bar. In the level-sorted section, a row gets the difficulty bar when
				// it is the section's first row or its level differs from the row before. With 2
				// premium and 3 new tracks followed by levels 1, 1, 2, headers appear at rows 0,
				// 2, 5 and 7.
				if (position == 0) {
					setBarImages(holder, false, false, 0);
				} else if (outer.premiumrTrackLlist.size() == position) {
					setBarImages(holder, true, true, item.patterns.get(0).level);
				} else if (outer.premiumrTrackLlist.size()
						+ outer.baseTrackList.size() <= position
						&& (outer.premiumrTrackLlist.size()
								+ outer.baseTrackList.size() == position || (outer.tracks
								.get(position - 1).patterns.get(0).level != outer.tracks
								.get(position).patterns.get(0).level))) {
					setBarImages(holder, true, false, item.patterns.get(0).level);
				}

				ImageView background = holder.body.background;
				// A purchased premium track shows the purchased background whatever its section.
				if (item_free && isPurchased) {
					background
							.setImageResource(R.drawable.selectmusic_btn_list_purcha_p);
				} else {
					// Rows in the premium and new sections pick a background by
					// GameState.difficulty 1, 2 or 3; any other value leaves the recycled image as
					// it was.
					if (position < outer.premiumrTrackLlist.size()
							+ outer.baseTrackList.size()) {
						switch (GameState.difficulty) {
						case  1:  
							background.setImageResource(item_free ? R.drawable.selectmusic_btn_list_free_basic_p
									: R.drawable.selectmusic_btn_list_free_basic);
							break;
						case 2:  
							background.setImageResource(item_free ? R.drawable.selectmusic_btn_list_free_pro_p
									: R.drawable.selectmusic_btn_list_free_pro);
							break;
						case  3:
							background.setImageResource(item_free ? R.drawable.selectmusic_btn_list_free_legend_p
									: R.drawable.selectmusic_btn_list_free_legend);
							break;
						}
					} else {
						// Level-sorted rows use the unpurchased-premium image for premium tracks
						// and the plain nonstop image otherwise.
						background
								.setImageResource(item_free ? R.drawable.selectmusic_btn_list_npurcha_p
										: R.drawable.selectmusic_btn_list_first_nonstop);
					}
				}
			
				if(outer.tracks.size() > position) {
					holder.body.newIcon.setVisibility(outer.tracks.get(position).newFlag == 1 ? View.VISIBLE : View.GONE);
				}	
				

				// 곡 썸네일
				ImageView album = holder.body.album;
				// Tries the bundled asset thumbnails/<tiid>.jpg first.
				AssetManager assetManager = outer.getAssets();
				InputStream inputStream = null;
				try {
					String trackName = Integer.toString(outer.tracks.get(position).tiid);
					inputStream = new BufferedInputStream(assetManager.open("thumbnails/"
							+ trackName + ".jpg"));
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					album.setImageBitmap(bitmap);
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
					// no bundled thumbnail: load the album image from its url
					GlobalHolder.getInstance().state.loadImage(
							outer.tracks.get(position).imageUrl,
							album);
				}

				// 곡명
				if (outer.tracks.size() > position) {
					TextView textView = holder.body.title;
					if (textView != null) {
						textView.setText(outer.tracks.get(position).trackName);
						textView.setTextColor(Color.rgb(255, 255, 255));
					}
				}

				// 아티스트
				if (outer.tracks.size() > position) {
					TextView textView = holder.body.artist;
					if (textView != null) {
						textView.setText(outer.tracks.get(position).artistName);
					}
				}

				// 포인트
				int musicPoint = item.patterns.get(0).coupon;
				// A coupon price of 0 shows only the free mark.
				if ( musicPoint == 0) {
					holder.body.pointIcon.setVisibility(View.GONE); // point icon
					holder.body.pointText.setVisibility(View.GONE); // point text
					holder.body.freeIcon.setVisibility(View.VISIBLE);// 무료표시 icon
					holder.body.premiumPointIcon.setVisibility(View.GONE); // 프리미엄포인트 icon
					holder.body.premiumBadgeIcon.setVisibility(View.GONE); // 프리미엄 뱃지 icon
				} else {
					holder.body.freeIcon.setVisibility(View.GONE); // 무료 icon
					holder.body.pointIcon.setVisibility(View.GONE); // point icon
					holder.body.pointText.setVisibility(View.GONE); // point text
					// The price is shown unless the track is premium and already bought. It is
					// white when ApiClient.getCouponCapped() covers it and grey otherwise: with 5
					// held and a price of 7, the off icon and grey text appear.
					if (!item_free || !isPurchased)
					{
						holder.body.pointIcon.setVisibility(View.VISIBLE); // point icon
						holder.body.pointText.setVisibility(View.VISIBLE); // point text
						holder.body.pointText.setText(Integer.toString(musicPoint));
						if (ApiClient.getInstance().getCouponCapped() >= musicPoint) {
							holder.body.pointIcon.setImageResource(R.drawable.ms_mark_musicpoint); //보유한 포인트가 곡의 포인트보다 많거나 같은 경우
							holder.body.pointText.setTextColor(Color.rgb(255, 255, 255));
						} else {
							holder.body.pointIcon.setImageResource(R.drawable.ms_mark_musicpoint_off); //보유한 포인트가 곡의 포인트보다 적은 경우
							holder.body.pointText.setTextColor(Color.rgb(153, 153, 153));
						}						
					}
					// A premium track shows exactly one of the two premium marks, chosen by
					// purchase state; a non-premium track shows neither.
					holder.body.premiumPointIcon.setVisibility((item_free && isPurchased) ? View.VISIBLE : View.GONE); // 프리미엄포인트 icon
					holder.body.premiumBadgeIcon.setVisibility((item_free && !isPurchased) ? View.VISIBLE : View.GONE); // 프리미엄 뱃지 icon
				}
			}

			return itemView;
		}
	}

	/**
	 * Shows the new-song bar when hasMusicBar is false, and the free-song bar when newMusic is
	 * true. Otherwise it shows the difficulty bar plus page level bars. The bar image follows the
	 * level range: 1–3 use the first image, 4–6 the second, 7–9 the third, higher the fourth;
	 * level 5 shows five bars of the second image.
	 */
	private static void setBarImages(ListItemHolder holder,
			boolean hasMusicBar, boolean newMusic, int page) {
		holder.header.view.setVisibility(android.view.View.VISIBLE);
		android.widget.ImageView patternIcon = holder.header.pattern;
		if (patternIcon != null) {

			// 맨 처음인경우 바만 찍고 나가자.
			if (!hasMusicBar) {
				patternIcon.setVisibility(android.view.View.VISIBLE);
				patternIcon.setImageResource(R.drawable.ms_newsong_bar);
			} else {
				// 무료곡 구간의 시작인 경우 bar만 찍고 나가자.
				if (newMusic) {
					patternIcon.setVisibility(android.view.View.VISIBLE);
					patternIcon.setImageResource(R.drawable.ms_freesong_bar);
				} else {
					patternIcon.setVisibility(android.view.View.VISIBLE);
					patternIcon.setImageResource(R.drawable.ms_difficulty_bar);
					for (int i = 0; i < page; i++) {
						holder.header.diffBars[i]
								.setVisibility(android.view.View.VISIBLE);
						android.widget.ImageView diffIcon = holder.header.diffBars[i];
						if (page <= 3) {
							diffIcon.setImageResource(R.drawable.difficulty_bar_01_non);
						} else if (3 < page && page <= 6) {
							diffIcon.setImageResource(R.drawable.difficulty_bar_02_non);
						} else if (6 < page && page <= 9) {
							diffIcon.setImageResource(R.drawable.difficulty_bar_03_non);
						} else {
							diffIcon.setImageResource(R.drawable.difficulty_bar_04_non);
						}						
					}
				}
			}
		}
	}

	/**
	 * Removes, in place, each track that lacks either its .pak file under the data directory or
	 * its song file on external storage.
	 */
	private void removeMissingTracks(final ArrayList<TrackInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			String targePath = StorageCache.getInstance().getDataDir() + "pak"
					+ File.separator
					+ Integer.toString(list.get(i).tiid)
					+ ".pak";
			String targetPath = StorageCache.getInstance().getExternalDir()
					+ this.getResources().getString(R.string.sd_app_path)
					+ File.separator
					+ this.getResources().getString(R.string.sd_song_path)
					+ File.separator
					+ Integer.toString(list.get(i).tiid);
			// The song file counts as present under the bare tiid name or with
			// GameState.SUFFIX_EDATA appended.
			if (!StorageCache.getInstance().isRegularFile(targetPath)) {
				targetPath += GameState.SUFFIX_EDATA;
			}
			if (!StorageCache.getInstance().isRegularFile(targetPath) || !StorageCache.getInstance().isRegularFile(targePath)) {
				list.remove(i);
				// Stepping i back keeps the element that shifted into the removed slot from being
				// skipped.
				--i;
			}
		}
	}

	/**
	 * Fetches the track list for the current lane count and difficulty, plus the new and hot
	 * lists, and filters and orders them into tracks. It returns false only after redirecting to
	 * MainView when the track fetch gave null.
	 */
	final boolean loadTracks() {
		try {
			tracks = ApiClient.getInstance().loadTracks(GameState.laneCount,
					GameState.difficulty);
			// Clones are filtered, so removeMissingTracks leaves the lists returned by ApiClient
			// unchanged.
			baseTrackList = (ArrayList<co.kr.tortara.api.TrackInfo>) ApiClient
					.getInstance().getNewTrackList(GameState.version).clone();
			premiumrTrackLlist = (ArrayList<co.kr.tortara.api.TrackInfo>) ApiClient
					.getInstance().getHotTrackList(GameState.version).clone();

			// A null result clears the API track cache and returns to MainView with the
			// BUGS_API_NOT_STABLE extra.
			if (tracks == null) {
				co.kr.tortara.api.ApiClient.getInstance().clearTrackCache();
			
				
				IntentManager.getInstance().putStringExtra("MainView", "BUGS_API_NOT_STABLE");
				
				IntentManager.getInstance().startActivityByName(NonstopMusicView.this, "MainView");
				IntentManager.getInstance().finishWithFade(NonstopMusicView.this);
				
				return false;
			}
			removeMissingTracks(baseTrackList);
			removeMissingTracks(premiumrTrackLlist);
			removeMissingTracks(tracks);

			// Highest first-pattern level, the upper bound for the bucket pass below.
			int difficulty_max = 0;
			for (int i = 0; i < tracks.size(); i++) {
				difficulty_max = (tracks.get(i).patterns.get(0).level > difficulty_max) ? tracks
						.get(i).patterns.get(0).level : difficulty_max;
			}

			ArrayList<co.kr.tortara.api.TrackInfo> tmpList = (ArrayList<co.kr.tortara.api.TrackInfo>) tracks
					.clone();
			tracks.clear();
			// Re-adds tracks level by level from 1 to difficulty_max, keeping list order within a
			// level, so levels 3, 1, 3, 2 become 1, 2, 3, 3; levels below 1 are not re-added.
			for (int i = 1; i <= difficulty_max; i++) {
				for (int j = 0; j < tmpList.size(); j++) {
					if (tmpList.get(j).patterns.get(0).level == i) {
						tracks.add(tmpList.get(j));
					}
				}
			}
			tmpList.clear();

			// Inserting base tracks and then premium tracks at index 0 gives premium, new, then
			// level-sorted order, which getView's header positions assume.
			tracks.addAll(0, baseTrackList);

			tracks.addAll(0, premiumrTrackLlist);
			
		} catch (Exception e) {
			
		}
		return true;
	}

	/**
	 * Arms the BGM idle check and opens the song screen with request code 3, which
	 * onActivityResult handles.
	 */
	private void openSongView() {
		co.kr.tortara.util.BgmPlayer.getInstance().scheduleIdleCheck();
		co.kr.tortara.util.IntentManager.getInstance().startActivityByNameForResult(this, "NonstopSongView", 3);
	}

	/**
	 * Makes the track at position the current engine and queues it with the index of its matching
	 * pattern, then opens the track popup with request code 2; any exception, such as an
	 * out-of-range position, is ignored.
	 */
	void openTrackPopup(int position, boolean queueFlag) {
		try {
			GameState.engine = tracks.get(position);
			GameState.queue.add(new GameState.QueueEntry(GameState.engine,
					findTrackIndex(), GameState.difficulty, queueFlag));
			IntentManager.getInstance().startActivityByNameForResult(this, "NonstopTrackPopup", 2);
		} catch (Exception e) {
		}
	}

	void setupTrackList() {
		try {
			musicList = (ListView) findViewById(R.id.NonstopMusicList);
			musicList.setAdapter(new TrackListAdapter(getApplication()));
			musicList.setTextFilterEnabled(true);
			musicList.setOnItemClickListener(itemClickListener);
			// Scrolls to the row stored in GameState.rank.
			musicList.setSelection(GameState.rank);
		} catch (Exception e) {
			onBackPressed();
		}
	}

	/**
	 * Returns the index of the first pattern of GameState.engine whose lane count and difficulty
	 * match the current settings and whose patternType is 0, or -1 when none does.
	 */
	static int findTrackIndex() {
		int find = -1;
		for (int i = 0; i < GameState.engine.patterns.size(); i++) {
			if (GameState.engine.patterns.get(i).lineCount == GameState.laneCount
					&& GameState.engine.patterns.get(i).difficulty == GameState.difficulty
					&& GameState.engine.patterns.get(i).patternType == 0) {
				find = i;
				break;
			}
		}
		return find;
	}

	@Override
	public final void onFirstFocus() {
		super.onFirstFocus();

		SoundEffectPlayer.getInstance(this.getApplication()).playSound(6);

		ImageView led = (ImageView) findViewById(R.id.common_led);
		led.setBackgroundResource(R.anim.led_green);
		AnimationDrawable animation = (AnimationDrawable) led.getBackground();
		animation.start();
	}

	@Override
	public final void onBackgrounded(boolean isLock) {
		// Timeout is disabled before the base class handles backgrounding.
		timeoutEnabled = false;
		super.onBackgrounded(isLock);	
	
		// Once NonstopSongView.finished is set, backgrounding resets and pauses the BGM, and
		// cancelTimeout restarts it.
		if(NonstopSongView.finished){
			BgmPlayer.getInstance().resetAndPause();
		}
	}

	@Override
	public final void cancelTimeout(boolean isLock) {
		super.cancelTimeout(isLock);
		if(NonstopSongView.finished){
			BgmPlayer.getInstance().restart();
		}
	}

	@Override
	public void finish() {
		// The isFinishing check schedules the idle check only on the first finish call.
		if (!isFinishing())
			BgmPlayer.getInstance().scheduleIdleCheck();

		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 2 is the track popup, 3 the song screen, and 12288 the shop popup.
		switch(requestCode) {
		case 2 : // NonstopTrackPopup
			switch(resultCode) {
			case Activity.RESULT_OK :
				openSongView();
				break;
			// Result 3 from the popup refreshes points and opens the shop; the shop's return
			// refreshes them again.
			case 3 :
				topBar.updatePoints();
				SoundEffectPlayer.getInstance(this.getApplication()).playSound(0);
				IntentManager.getInstance().startActivityByNameForResult(this, "PopupShopView", 12288);
				break;
			}
			break;
		case 3: // NonstopSongView
			switch (resultCode) {
			// Resets the gauge, miss count, lives and tick range, and loads the lane's nonstop
			// high score into GameState.playCount. It then hands over to InGameBridgeView and
			// closes this screen.
			case Activity.RESULT_OK:
				GameState.gauge = 100.0f;
				GameState.missCount = 0;
				GameState.maxLives = 0;

				GameConfig.startTick = 0;			
				GameConfig.endTick =0;

				// With 5 lanes the preference key is HighScore_Nonstop5; Integer.parseInt throws
				// if the stored string is not a number.
				String nonstopHighScore = "HighScore_Nonstop"
						+ Integer.toString(GameState.laneCount);
				GameState.playCount = Integer.parseInt(AppPrefs.getInstance().getString2(
						this.getApplication(), nonstopHighScore));

				GameState.lastMessage = "InGameView";
				IntentManager.getInstance().startActivityByName(
						this, "InGameBridgeView");
				IntentManager.getInstance().finishWithFade(
						NonstopMusicView.this);
				break;
			
			// Other results restart the BGM: 100 reopens the song screen, and 101 sets a
			// NonstopClear extra that onResume reads to reset GameState.
			default :
				BgmPlayer.getInstance().restart();
				switch (resultCode) {
				case 100 :
					openSongView();
					break;
				case 101 :
					IntentManager.getInstance().putIntExtra("NonstopClear", 1);
					break;
				}
				break;
			}
			break;
		case 12288:
			topBar.updatePoints();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Goes to NonstopLineView, passing the lane count and a NonstopClear flag, only when
		// PairRegistry.getEntry("MusicViewLock") returns null; otherwise back does nothing.
		if ( PairRegistry.getEntry("MusicViewLock") == null )
		{
			IntentManager.getInstance().putIntExtra("NonstopClear", 1);
			SoundEffectPlayer.getInstance(this.getApplication()).playSound(2);
			IntentManager.getInstance().putIntExtra("LineView",
					GameState.laneCount);
			IntentManager.getInstance().startActivityByName(
					NonstopMusicView.this, "NonstopLineView");
			 IntentManager.getInstance().finishWithFade(
	                NonstopMusicView.this);	
		}
	}

	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.gc();

		// Starts the menu BGM and registers the MusicViewLock pair before the base onCreate runs.
		BgmPlayer.getInstance().play(this.getApplication(), R.raw.bgm);
		
		PairRegistry.register("MusicViewLock","NonstopMusicView" );
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nonstop_music_view);

		RelativeLayout topViewBar = (android.widget.RelativeLayout) findViewById(R.id.CommonTopViewParent);
		topBar = new co.kr.tortara.tapsonic_cn.TopBarLayout(
				getApplicationContext(), TopBarLayout.TopBarStyle.FullSize);
		topViewBar.addView(topBar);

		// Begin AdView
		RelativeLayout adParent = (android.widget.RelativeLayout) findViewById(R.id.adview);
		
		// The ad view is added only when GameState.hasSavedState is set.
		if(GameState.hasSavedState)
			adParent.addView(AdViewFactory.createAdView(this));
		
		co.kr.tortara.util.ShopPreloader.preload(this.getApplication());
		// End AdView

		try {
			ImageButton backBtn = (ImageButton) findViewById(R.id.NonstopMusicBackBtn);
			backBtn.setOnClickListener(clickListener);
			backBtn.setOnTouchListener(touchListener);

			ImageButton gameOptionBtn = (ImageButton) findViewById(R.id.GameOptionBtn);
			gameOptionBtn.setOnClickListener(clickListener);
			gameOptionBtn.setOnTouchListener(touchListener);

			ImageView ImageNonstopMusicListHeader = (ImageView) findViewById(R.id.NonstopMusicListHeader);
			int lane = GameState.laneCount;
			int diff = GameState.difficulty;
			
			// Header image by lane count and difficulty: a difficulty other than 1 or 2 takes the
			// legend image, and lane counts other than 4 to 6 leave it unset.
			switch (lane) {
			case 4: ImageNonstopMusicListHeader.setImageResource(
					 diff == 1 ? R.drawable.ms_bar_4b :  diff == 2 ? R.drawable.ms_bar_4p :  R.drawable.ms_bar_4l);
				break;
			case 5: ImageNonstopMusicListHeader.setImageResource(
						diff == 1 ? R.drawable.ms_bar_5b :  diff == 2 ? R.drawable.ms_bar_5p :  R.drawable.ms_bar_5l);
				break;
			case 6: ImageNonstopMusicListHeader.setImageResource(
					 diff == 1 ? R.drawable.ms_bar_6b :  diff == 2 ? R.drawable.ms_bar_6p :  R.drawable.ms_bar_6l);
				break;
			}
			
			topBar.updatePoints();

			speedIcon = (ImageView) findViewById(R.id.GameOptionSpeed);
			randomIcon = (ImageView) findViewById(R.id.GameOptionRandom);
			fadeIcon = (ImageView) findViewById(R.id.GameOptionFade);

			// Game options are copied from AppSettings into GameState here; onResume turns speed,
			// random and fade into icons.
			GameState.speedType = AppSettings.getInstance().getSpeedType(this.getApplication());

			GameState.randomType = AppSettings.getInstance().getRandomType(this.getApplication());

			GameState.fadeType = AppSettings.getInstance().getFadeType(this.getApplication());

			GameState.facebookShared = AppSettings.getInstance().isVibrationOn(this.getApplication());

			GameState.nonstopMode = AppSettings.getInstance().isEffectVoiceOn(this.getApplication());

			GameState.mobileAlert = AppSettings.getInstance().isMobileAlertOn(this.getApplication());

			GameState.autoPlay = AppSettings.getInstance().isPushAlertOn(this.getApplication());

			GameState.paused = false;
		} catch (Exception e) {
			// A failure during view setup is routed to onBackPressed.
			onBackPressed();
		}

		handler = new NonstopMusicHandler(this);
		

		// 데이터 로딩 thread
		Thread thread = new NonstopMusicLoadThread(this);
		// Daemon thread, so the load does not keep the process alive; the progress bar is made
		// visible at the end of onCreate.
		thread.setDaemon(true);
		thread.start();
		

		try {
			ImageView topView_Line = (ImageView) findViewById(R.id.GameOptionLine);
			int lane = GameState.laneCount;
			switch (lane) {
			case 4:
				topView_Line.setImageResource(R.drawable.selectmusic_left_lines4);
				break;
			case 5:
				topView_Line.setImageResource(R.drawable.selectmusic_left_lines5);
				break;
			case 6:
				topView_Line.setImageResource(R.drawable.selectmusic_left_lines6);
				break;
			}
		} catch (Exception e) {
			onBackPressed();
		}

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.NonstopMusicProgress);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears and releases the three track lists before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		if (baseTrackList != null) {
			baseTrackList.clear();
			baseTrackList = null;
		}
		if (premiumrTrackLlist != null) {
			premiumrTrackLlist.clear();
			premiumrTrackLlist = null;
		}
		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (topBar.plusOpened) {
			BgmPlayer.getInstance().restart();
			topBar.plusOpened = false;			
		}			

		// Reads the NonstopClear extra, set by onBackPressed or by song-screen result 101, and
		// resets GameState when it is present.
		Object clear = IntentManager.getInstance().takeExtra(
				"NonstopClear");
		if (clear != null) {
			GameState.reset();
		}

		// Unknown speed, random or fade values fall back to the x1 or off icon.
		switch (GameState.speedType) {
		case 0:
			speedIcon.setImageResource(R.drawable.ef_speed_x1);
			break;
		case 1:
			speedIcon.setImageResource(R.drawable.ef_speed_x2);
			break;
		case 2:
			speedIcon.setImageResource(R.drawable.ef_speed_x3);
			break;
		case 3:
			speedIcon.setImageResource(R.drawable.ef_speed_x4);
			break;
		default:
			speedIcon.setImageResource(R.drawable.ef_speed_x1);
			break;
		}

		switch (GameState.randomType) {
		case 0:
			randomIcon.setImageResource(R.drawable.ef_off);
			break;
		case 1:
			randomIcon.setImageResource(R.drawable.ef_random_m);
			break;
		case 2:
			randomIcon.setImageResource(R.drawable.ef_random_r);
			break;
		default:
			randomIcon.setImageResource(R.drawable.ef_off);
			break;
		}

		fadeIcon = (ImageView) findViewById(R.id.GameOptionFade);
		switch (GameState.fadeType) {
		case 0:
			fadeIcon.setImageResource(R.drawable.ef_off);
			break;
		case 1:
			fadeIcon.setImageResource(R.drawable.ef_fade_in);
			break;
		case 2:
			fadeIcon.setImageResource(R.drawable.ef_fade_out);
			break;
		case 3:
			fadeIcon.setImageResource(R.drawable.ef_fade_b);
			break;
		default:
			fadeIcon.setImageResource(R.drawable.ef_off);
			break;
		}
	}

	/**
	 * These listeners take this activity and are built during field initialisation, before
	 * onCreate attaches them to the buttons and the list.
	 */
	private View.OnClickListener clickListener = new NonstopMusicClickListener(this);

	private View.OnTouchListener touchListener = new NonstopMusicTouchListener(this);

	AdapterView.OnItemClickListener itemClickListener = new NonstopMusicItemClickListener(
			this);
}
