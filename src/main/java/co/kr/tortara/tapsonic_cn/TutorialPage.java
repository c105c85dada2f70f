/*
 * Shows the tutorial images of one music group in a gallery that moves one page per swipe, with a
 * row of indicator dots below it. The "position" intent extra picks the group from
 * MusicListHolder.musicList, and its songs are stored in AppSettings.resourceItems. The adapter's
 * count and images and the number of dots all come from that list. Flings and scrolls are turned
 * into single-step selections by GalleryGestureListener, which shares the scrolling, selecting and
 * currentPosition fields with the page's other listeners. Background music restarts on create and
 * on return, and is reset and paused when the page goes to the background.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DensityConverter;
import co.kr.tortara.util.ExtGallery;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.StorageCache;

public class TutorialPage
extends BaseActivity {
	ResourceItem pageState = null;
	private ExtGallery gallery;
	private MusicGroup currentPage;
	private GalleryAdapter galleryAdapter;
	TextView descText = null;
	LinearLayout indexLayout = null;
	int lastSelected = -1;
	private ImageButton backButton;
	TextView titleText = null;
	private int startIndex;
	/**
	 * Shared with the gesture listener and the page's other listeners: scrolling is set on scroll
	 * and cleared on fling, and a fling is ignored while selecting is true.
	 */
	boolean scrolling = false;
	boolean selecting = false;
	int currentPosition = 0;
	private View.OnTouchListener touchListener = new TutorialPageTouchListener(this);
	private View.OnClickListener clickListener = new TutorialPageClickListener(this);

	@Override
	public final void onBackgrounded(boolean toBackground) {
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
	}

	@Override
	public void onBackPressed() {
		IntentManager intentManager = IntentManager.getInstance();
		Activity activity = this;
		intentManager.setResultOk(activity);
		IntentManager.getInstance();
		IntentManager.finishWithFade(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		launchMode = 1;
		BgmPlayer bgmPlayer = BgmPlayer.getInstance();
		bgmPlayer.restart();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_page);
		ImageButton backButton = (ImageButton) findViewById(R.id.TutorialPageBackBtn);
        this.backButton = backButton;
		View.OnClickListener clickListener = this.clickListener;
		backButton.setOnClickListener(clickListener);
		View.OnTouchListener touchListener = this.touchListener;
		backButton.setOnTouchListener(touchListener);
		TextView title = (TextView)findViewById(R.id.TutorialPageTitle);
		this.titleText = title;
		TextView desc = (TextView)findViewById(R.id.TutorialPageDesc);
		this.descText = desc;
		ExtGallery gallery = (ExtGallery)findViewById(R.id.TutorialPageGallery);
		this.gallery = gallery;
		// With no animation and the built-in fling disabled, page changes come only from the
		// setSelection calls in GalleryGestureListener.
		gallery.setAnimationDuration(0);
		TutorialPage.GalleryGestureListener gestureListener = new TutorialPage.GalleryGestureListener();
		gallery.setGestureListener(gestureListener);
		gallery.disableFling();
		TutorialPage.GalleryAdapter galleryAdapter = new TutorialPage.GalleryAdapter();
		this.galleryAdapter = galleryAdapter;
		LinearLayout indexLayout = (LinearLayout)findViewById(R.id.TutorialPageIndexView);
		this.indexLayout = indexLayout;
		IntentManager intentManager = IntentManager.getInstance();
		Object intentExtra = intentManager.getExtra("position");
		// The "position" extra must be present as an Integer; a missing extra fails when it is
		// unboxed.
		int position = (Integer)intentExtra;
		this.startIndex = position;
		this.currentPage = MusicListHolder.musicList.get(position);
		AppSettings instance = AppSettings.getInstance();
		MusicGroup currentPage2 = this.currentPage;
		// Set before setAdapter, because the adapter reads its count and image URIs from
		// resourceItems.
		instance.resourceItems = currentPage2.getSongs();
		gallery.setAdapter(galleryAdapter);
		TutorialPageItemSelectedListener selectedListener = new TutorialPageItemSelectedListener(this);
		gallery.setOnItemSelectedListener(selectedListener);
		TutorialPageTouchResetListener touchResetListener = new TutorialPageTouchResetListener(this);
		gallery.setOnTouchListener(touchResetListener);
		DensityConverter densityConverter = new DensityConverter(this.getApplication());
		int marginPx = densityConverter.dpToPx(26);
		int itemWidthPx = densityConverter.dpToPx(14);
		int itemHeightPx = densityConverter.dpToPx(14);
		AppSettings instance2 = AppSettings.getInstance();
		int resourceCount = instance2.resourceItems.size();
		int index = 0;

		// one page indicator per tutorial image
		while (index < resourceCount) {
			ImageView indicator = new ImageView(this);
			int toggleOffResId = R.drawable.common_toggle_off;
			indicator.setImageResource(toggleOffResId);
			ViewGroup.MarginLayoutParams indicatorLayoutParams = new ViewGroup.MarginLayoutParams(itemWidthPx, itemHeightPx);
			// Only dots after the first get the 26 dp left margin; for example, three images give
			// three 14 dp dots with two gaps.
			if (index != 0) {
				indicatorLayoutParams.leftMargin = marginPx;
			}
			indexLayout.addView(indicator, new LinearLayout.LayoutParams(indicatorLayoutParams));
			index++;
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
	 * getView builds a new ImageView on every call and ignores convertView. Each time it loads the
	 * bitmap from the item's image URI into a fixed 720 × 284 pixel frame. backgroundRes is never
	 * assigned, so it stays 0.
	 */
	public final class GalleryAdapter
			extends BaseAdapter {
		private int backgroundRes;
		private TutorialPage owner;

		public GalleryAdapter() {
			this.owner = TutorialPage.this;
		}

		@Override
		public final int getCount() {
			AppSettings instance = AppSettings.getInstance();
			return instance.resourceItems.size();
		}

		@Override
		public final Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			TutorialPage activity = this.owner;
			ImageView image = new ImageView(activity);
			StorageCache storageCache = new StorageCache();
			Application application = this.owner.getApplication();
			AppSettings instance = AppSettings.getInstance();
			String uriString = instance.resourceItems.get(position).getImageUri();
			Uri uri = Uri.parse(uriString);
			Bitmap bitmap = storageCache.loadBitmapFromUri(application, uri);
			image.setImageBitmap(bitmap);
			ImageView.ScaleType fitCenter = ImageView.ScaleType.FIT_CENTER;
			image.setScaleType(fitCenter);
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(720, 284);
			image.setLayoutParams(layoutParams);
			int backgroundRes = this.backgroundRes;
			image.setBackgroundResource(backgroundRes);
			return image;
		}
	}

	/**
	 * Replaces the gallery's own fling with a one-page move and keeps the owner's currentPosition
	 * in step with the gallery.
	 */
	public final class GalleryGestureListener
			extends GestureDetector.SimpleOnGestureListener {
		private TutorialPage owner;

		public GalleryGestureListener() {
			this.owner = TutorialPage.this;
		}

		@Override
		public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			// Always returns true. A swipe to the right moves back one page and stops at 0; any
			// other swipe moves forward one and stops at the last page. For example, with 4 pages
			// at position 3, a left swipe stays at 3. The position is then read back from the
			// gallery.
			boolean result = true;
			boolean selecting = this.owner.selecting;
			if (!selecting) {
				this.owner.scrolling = false;
				float endX = event2.getX();
				float startX = event1.getX();
				if (endX > startX) {
					int position = this.owner.currentPosition;
					if (position > 0) {
						ExtGallery gallery = this.owner.gallery;
						int oPosition = this.owner.currentPosition;
						gallery.setSelection(oPosition - 1, true);
					} else {
						ExtGallery gallery = this.owner.gallery;
						gallery.setSelection(0, true);
					}
				} else {
					int nextPosition = this.owner.currentPosition + 1;
					int count = this.owner.gallery.getCount();
					if (nextPosition < count) {
						ExtGallery gallery = this.owner.gallery;
						int oPosition = this.owner.currentPosition;
						gallery.setSelection(oPosition + 1, true);
					} else {
						ExtGallery gallery = this.owner.gallery;
						int oPosition = this.owner.gallery.getCount();
						gallery.setSelection(oPosition - 1, true);
					}
				}
				ExtGallery gallery = this.owner.gallery;
				this.owner.currentPosition = gallery.getSelectedItemPosition();
			}
			return result;
		}

		@Override
		public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			// scrolling stays true until the next fling clears it.
			this.owner.scrolling = true;
			if (Math.abs(distanceX) >= 20.0f) {
				// move the start point to the finger when the finger lies against the scroll direction
				if (distanceX >= 0.0f) {
					if (event2.getX() > event1.getX()) {
						event1.setLocation(event2.getX(), event2.getY());
					}
				} else if (event1.getX() > event2.getX()) {
					event1.setLocation(event2.getX(), event2.getY());
				}
			}
			return super.onScroll(event1, event2, distanceX, distanceY);
		}
	}
}
