/*
 * Shows notices as an accordion list: each row shows the title and update time, and tapping a row
 * toggles its description while folding the row opened before it, so at most one stays open. The
 * ListView height is set by hand in modifyListviewHeight from row count, divider height and the
 * measured height of the open description, and this runs on every adapter change. When a row
 * opens, the pp_loaded ScrollView is scrolled so the row's top is visible. The adapter builds one
 * rounded, inset background pair per row position type when it is constructed. reloadData fetches
 * the first notice page and setNoticeList fills the adapter and hooks paging.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.image.PPImage;

import java.util.HashMap;
import java.util.List;

public class PPNoticeList extends PPTitleActivity {
	interface PPNoticeItem extends PPCommonBaseItem {
		CharSequence getDescription();
		boolean isFolding();
		boolean setFolding(boolean b);
	}

	/**
	 * Wraps one Notice; the relative update-time text is computed once in the constructor, and
	 * each item starts folded and has no icon.
	 */
	static class NoticeItem implements PPNoticeItem {
		final Notice notice;
		final String updDt;
		boolean folded = true;

		public NoticeItem(Notice notice) {
			this.notice = notice;
			this.updDt = Utility.getLastPlayedTxt(notice.getUpdDt());
		}

		@Override
		public PPImage getIcon() {
			return null;
		}

		@Override
		public boolean isFolding() {
			return folded;
		}

		@Override
		public boolean setFolding(boolean b) {
			this.folded = b;
			// Returns the state just stored, so the caller gets the new folded flag.
			return this.folded;
		}

		@Override
		public CharSequence getBottomString(Context context) {
			return updDt;
		}

		@Override
		public CharSequence getTopString() {
			return notice.getTitle();
		}

		@Override
		public CharSequence getDescription() {
			return notice.getContent();
		}
	}

	/**
	 * Selects which corners of a row are rounded: TOP for the first row, BOTTOM for the last, BOTH
	 * for a single row, NONE for middle rows.
	 */
	enum BgType {
		TOP, NONE, BOTH, BOTTOM
	}

	/**
	 * The item tapped most recently; a tap on a different item folds this one first.
	 */
	PPNoticeItem oldP = null;

	/**
	 * Measured height of the open description, added to the list height; reset to 0 when the same
	 * row is tapped again.
	 */
	int expandedViewHeight = 0;

	class NoticeAdapter extends PPCommonBaseAdapter<PPNoticeItem> {

		/**
		 * One pressed and one normal background per BgType, built once in initNoticeBg and shared
		 * by every row of that type.
		 */
		HashMap<BgType, Drawable> bgDrawablePressedMap;
		HashMap<BgType, Drawable> bgDrawableNormMap;

		public NoticeAdapter(Context context) {
			super(context, R.layout.pp_row_notice);
			initNoticeBg();
		}

		/**
		 * When isLast is true (the caller passes it for expanded rows), the pressed colour is used
		 * for every enabled state, so an open row stays highlighted; otherwise the pressed state
		 * decides which map supplies the drawable.
		 */
		private StateListDrawable getBg(BgType bgType, boolean isLast) {
			StateListDrawable sd = new StateListDrawable();
			if (isLast) {
				sd.addState(new int[] { android.R.attr.state_enabled }, bgDrawablePressedMap.get(bgType));

			} else {
				sd.addState(new int[] { android.R.attr.state_pressed }, bgDrawablePressedMap.get(bgType));
				sd.addState(new int[] { -android.R.attr.state_pressed }, bgDrawableNormMap.get(bgType));
			}
			return sd;
		}

		/**
		 * Values follow InsetDrawable's order of left, top, right, bottom, in pixels; middle rows
		 * get no top or bottom inset so stacked rows join, e.g. BOTTOM gives {1,0,1,1}.
		 */
		private int[] getInset(BgType bgType) {
			int[] inset;
			switch (bgType) {
			case BOTH:
				inset = new int[] { 1, 1, 1, 1 };
				break;
			case BOTTOM:
				inset = new int[] { 1, 0, 1, 1 };
				break;
			case TOP:
				inset = new int[] { 1, 1, 1, 0 };
				break;
			case NONE:
			default:
				inset = new int[] { 1, 0, 1, 0 };
				break;
			}
			return inset;
		}

		/**
		 * RoundRectShape takes eight values, an x/y pair for each corner from top-left clockwise;
		 * with radius 10, TOP gives {10,10,10,10,0,0,0,0}, rounding only the upper corners.
		 */
		private float[] getRadius(BgType bgType, int radius) {
			float[] outerR;
			switch (bgType) {
			case BOTH:
				outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
				break;
			case BOTTOM:
				outerR = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
				break;
			case TOP:
				outerR = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
				break;
			case NONE:
			default:
				outerR = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
				break;
			}
			return outerR;
		}

		private void setBg(int position, View view, boolean isLast) {
			BgType bgType;
			// Example: with three notices, positions 0, 1 and 2 get TOP, NONE and BOTTOM; with one
			// notice, position 0 gets BOTH.
			if (position == 0 && noticeAdapter.getCount() == 1) {
				bgType = BgType.BOTH;
			} else if (position == 0) {
				bgType = BgType.TOP;
			} else if (position == noticeAdapter.getCount() - 1) {
				bgType = BgType.BOTTOM;
			} else {
				bgType = BgType.NONE;
			}

			view.setBackgroundDrawable(getBg(bgType, isLast));
		}

		void initNoticeBg() {
			bgDrawablePressedMap = new HashMap<PPNoticeList.BgType, Drawable>();
			bgDrawableNormMap = new HashMap<PPNoticeList.BgType, Drawable>();
			int listviewRadius = getResources().getDimensionPixelSize(R.dimen.pp_listview_radius);

			for (BgType bgType : BgType.values()) {
				float[] outerR = getRadius(bgType, listviewRadius);
				int[] inset = getInset(bgType);

				// The normal and pressed drawables share this shape and differ only in paint
				// colour.
				RoundRectShape rr = new RoundRectShape(outerR, null, null);

				ShapeDrawable sd = new ShapeDrawable(rr);
				Paint p = sd.getPaint();
				p.setColor(getResources().getColor(R.color.pp_row_bg));
				ShapeDrawable sdsel = new ShapeDrawable(rr);
				Paint psel = sdsel.getPaint();
				psel.setColor(getResources().getColor(R.color.pp_row_bg_pressed));

				InsetDrawable dr = new InsetDrawable(sd, inset[0], inset[1], inset[2], inset[3]);
				InsetDrawable drsel = new InsetDrawable(sdsel, inset[0], inset[1], inset[2], inset[3]);
				bgDrawableNormMap.put(bgType, dr);
				bgDrawablePressedMap.put(bgType, drsel);
			}
		}

		@Override
		protected void setItemContent(final int position, final View convertView, final PPNoticeItem item) {
			TextView textView = (TextView) convertView.findViewById(R.id.pp_row_notice_title);
			if (textView != null) {
				textView.setText(item.getTopString());
			}
			textView = (TextView) convertView.findViewById(R.id.pp_row_notice_registered);
			if (textView != null && item.getBottomString(getContext()) != null) {
				textView.setText(item.getBottomString(getContext()));
			}

			textView = (TextView) convertView.findViewById(R.id.pp_row_notice_description);
			if (textView != null) {
				CharSequence description = item.getDescription();
				if (description != null) {
					textView.setText(description);
				}
				// A folded row hides its description; an open row shows it and becomes
				// expendedView for the deferred measurement below.
				if (item.isFolding()) {
					textView.setVisibility(View.GONE);
				} else {
					textView.setVisibility(View.VISIBLE);
					expendedView = textView;
					// Posting waits until the row has been laid out, so getMeasuredHeight is real;
					// the list is resized only when the height changed, which avoids extra layout
					// passes when an open row is rebound.
					expendedView.post(new Runnable() {
						@Override
						public void run() {
							int oldHeight = expandedViewHeight;
							expandedViewHeight = expendedView.getMeasuredHeight();
							if (oldHeight != expandedViewHeight) {
								modifyListviewHeight();
							}
							// scroll up when the expanded row starts above the visible area
							int top = ((View)expendedView.getParent()).getTop() - scrollView.getScrollY();
							// Example: parent top 120 and scrollY 200 give top -80, so the view
							// scrolls by -130, leaving a 50-pixel margin above the row.
							if (top < 0) {
								scrollView.scrollBy(0, top - 50);
							}
						}
					});
				}
			}
			View view = convertView.findViewById(R.id.pp_row_notice_fold);
			View foldView = view;
			view = convertView.findViewById(R.id.pp_row_notice_unfold);
			View unfoldView = view;
			// The fold and unfold indicators are swapped to match the state, and both are set
			// because row views are reused.
			if (item.isFolding()) {
				foldView.setVisibility(View.VISIBLE);
				unfoldView.setVisibility(View.GONE);
			} else {
				foldView.setVisibility(View.GONE);
				unfoldView.setVisibility(View.VISIBLE);
			}

			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Toggles this item, zeroes the extra height when the same item is tapped
					// again, and folds the previously tapped item, so at most one description
					// stays open.
					item.setFolding(!item.isFolding());
					if (item == oldP) {
						expandedViewHeight = 0;
					}
					if (oldP != null && oldP != item) {
						oldP.setFolding(true);
					}
					oldP = item;
					// Rebinds every row, and the observer registered in init recalculates the list
					// height.
					noticeAdapter.notifyDataSetChanged();
				}
			});

			// Passing the expanded state as isLast keeps an open row drawn in the pressed colour.
			setBg(position, convertView, !item.isFolding());
		}
	}

	NoticeAdapter noticeAdapter;
	ListView noticeList;
	ScrollView scrollView;
	LinearLayout linearlayout;
	/**
	 * The description view of the row that was most recently bound while expanded; the posted
	 * runnable measures it and uses its parent's position for scrolling.
	 */
	View expendedView = null;
	PPNoticeItem expandedNoticeItem = null;

	@Override
	int getContentId() {
		return R.layout.pp_noticelist;
	}

	@Override
	void init() {
		setTitle(getString(R.string.pp_notifications));

		noticeList = (ListView) findViewById(R.id.pp_main_game_notification_listview);
		noticeAdapter = new NoticeAdapter(this);
		noticeList.setAdapter(noticeAdapter);
		// Every data change, including fold toggles and appended pages, resizes the list to fit
		// all rows.
		noticeAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				modifyListviewHeight();
			}
		});
		noticeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		scrollView = (ScrollView) findViewById(R.id.pp_loaded);
		linearlayout = (LinearLayout) findViewById(R.id.pp_title_screen_content);

		reloadData();
	}

	/**
	 * Height is rows times the fixed row height, plus one divider per row, plus the open
	 * description; e.g. 5 rows of 60 px with 1 px dividers and a 200 px description give 300 + 5 +
	 * 200 = 505.
	 */
	public void modifyListviewHeight() {
		ViewGroup.LayoutParams params = noticeList.getLayoutParams();
		params.height = noticeAdapter.getCount() * getResources().getDimensionPixelSize(R.dimen.pp_table_row_height_notice)
				+ noticeList.getDividerHeight() * noticeAdapter.getCount()
				+ expandedViewHeight;
		noticeList.setLayoutParams(params);
		noticeList.requestLayout();
	}

	@Override
	protected void reloadData() {
		// Always requests the first page, PagingParam(0L); a failure goes to gotoError, and the
		// rows are built in setNoticeList.
		PPCore.getInstance().listNotices(new ApiCallbackAdapter<PagingList<Notice>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<Notice> result) {
				setNoticeList(result);
			}
		}, new PagingParam(0L));
	}

	void setNoticeList(PagingList<Notice> list) {
		noticeAdapter.clear();
		// Rows are added in bulk here and announced with the single notifyDataSetChanged at the
		// end of this method.
		noticeAdapter.setNotifyOnChange(false);

		for (Notice notice : list.getList()) {
			NoticeItem gameNoti = new NoticeItem(notice);
			noticeAdapter.add(gameNoti);
		}
		// The next-page parameter is stored for onMore, whose callback appends each further notice
		// as a folded NoticeItem.
		noticeAdapter.setPagingParam(list.nextPageParam());
		noticeAdapter.setOnMoreListener(new OnMoreListener() {

			@Override
			public void onMore(PagingParam nextPagingParam) {
				PPCore.getInstance().listNotices(noticeAdapter.new MoreApiCallback<Notice>() {
					@Override
					public void addItem(List<Notice> list) {
						for (Notice notice : list) {
							noticeAdapter.add(new NoticeItem(notice));
						}
					}
				}, nextPagingParam);
			}
		});

		noticeAdapter.notifyDataSetChanged();
		stopLoadingSplash();
	}

}
