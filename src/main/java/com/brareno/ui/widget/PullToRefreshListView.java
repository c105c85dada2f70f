package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.ui.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * ListView whose first row is a pull-down header. Dragging the header past its measured height and
 * releasing starts a refresh. The state moves from STATE_INVISIBLE to PULL_TO_REFRESH or
 * RELEASE_TO_REFRESH, then to REFRESHING, and returns to STATE_INVISIBLE through resetHeader().
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int REFRESHING = 4;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int PULL_TO_REFRESH = 2;
	private static final int STATE_INVISIBLE = 1;

	private RotateAnimation mFlipAnimation;

	private RotateAnimation mReverseFlipAnimation;

	private OnRefreshListener mOnRefreshListener;

	private LinearLayout mRefreshView;

	private ImageView mRefreshViewImage;

	private ProgressBar mRefreshViewProgress;

	private TextView mRefreshViewText;

	private int mRefreshViewHeight;

	private int mCurrentScrollState;

	private int mRefreshState;

	private int mLastMotionY;

	private LayoutInflater mInflater;

	/**
	 * True when setLastUpdated received null. The header then shows the "last" text, and a release
	 * never starts a refresh.
	 */
	private boolean isLast = false;

	private int mFirstVisibleItem;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * @return void
	 * @param ev
	 * @Descrption Moves the header view along with the historical touch positions of a move event
	 */
	private void applyHeaderPadding(MotionEvent ev) {
		// getPointerCount is looked up by reflection; if the method is absent, one pointer is
		// assumed.
		int count = ev.getHistorySize();
		int historicalPointCount = 1;
		Method tempMethod = null;
		try {
			tempMethod = MotionEvent.class.getMethod("getPointerCount");
			historicalPointCount = (Integer) tempMethod.invoke(ev);
		} catch (NoSuchMethodException e) {
			// method not available, assume a single pointer
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (IllegalAccessException e) {
			System.err.println("unexpected " + e);
		} catch (InvocationTargetException e) {
			System.err.println("unexpected " + e);
		}

		for (int i = 0; i < count; i++) {
			for (int index = 0; index < historicalPointCount; ++index) {
				// The header follows the finger only while the state is idle or
				// release-to-refresh.
				if ((mRefreshState == RELEASE_TO_REFRESH) || (mRefreshState == STATE_INVISIBLE)) {

					int historicalY = 0;
					try {
						Method tempMethod02 = MotionEvent.class.getMethod("getHistoricalY", int.class, int.class);
						historicalY = ((Float) tempMethod02.invoke(ev, index, i)).intValue();
					} catch (NoSuchMethodException e) {
						// fall back to the single-pointer variant
						historicalY = (int) ev.getHistoricalY(i);
					} catch (IllegalArgumentException e) {
						throw e;
					} catch (IllegalAccessException e) {
						System.err.println("unexpected " + e);
					} catch (InvocationTargetException e) {
						System.err.println("unexpected " + e);
					}

					// The top padding follows the finger at 1/1.7 of the drag, minus the header
					// height, so the header lags the finger. For example, a 200 px drag with a 60
					// px header gives (200 - 60) / 1.7 = 82 px.
					int v = (int) ((historicalY - mLastMotionY - mRefreshViewHeight) / 1.7);

					if (isLast) {
						mRefreshViewText.setText(R.string.pull_to_refresh_last);
					} else {
						mRefreshViewImage.setVisibility(View.VISIBLE);
						mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
					}
					mRefreshView.setPadding(mRefreshView.getPaddingLeft(), v, mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
				}
			}
		}
	}

	private void init(Context context) {
		// Load all of the animations we need in code rather than through XML
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRefreshView = (LinearLayout) mInflater.inflate(R.layout.pull_to_refresh_header, null);

		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewText.setMinimumHeight(45);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewImage.setMinimumHeight(45);

		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewProgress.setMinimumHeight(45);

		// list view item selector
		setSelector(R.drawable.pp_message_selector);
		// The header is measured before it is attached so its natural height is known. Later
		// checks compare the header's bottom against this height to tell a partial pull from a
		// full one.
		measureView(mRefreshView);
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();

		addHeaderView(mRefreshView);
		setOnScrollListener(this);

		resetHeaderPadding();
	

		mRefreshState = STATE_INVISIBLE;
	}

	/**
	 * @param child
	 * @return void
	 * @Descrption Called to assign a size and location to a header/footer of listView
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// Missing layout params default to full width and wrapped height.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED, so no parent size bounds the width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly. Wrap or match heights are measured
		// unbounded, so the content decides the height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);

	}

	/**
	 * @return void
	 * @Description Reset the refresh state and the header padding
	 */
	private void resetHeader() {
		
		if (mRefreshState != STATE_INVISIBLE) {
			mRefreshState = STATE_INVISIBLE;
		}

		resetHeaderPadding();
	}

	/**
	 * @return void
	 * @Descrption Make Header view origin status
	 */
	private void resetHeaderPadding() {
		mRefreshViewProgress.setVisibility(View.GONE);
		// A top padding of -70 pulls the header up out of view above the list.
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), -70, mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
	}

	/**
	 * @return void
	 * @Description Show progress Header View
	 */
	private void showLoadingHeaderPadding() {
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setMinimumHeight(45);
		
		// A positive top padding keeps the header, now showing progress, in view while refreshing.
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), 20, mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Position 0 is the header, so selecting 1 starts the list with the header scrolled out of
		// view.
		setSelection(1);
	}

	/**
	 * @return void
	 * @Description Called when the list should be refreshed. A call to {@link #onRefreshComplete()} is expected to indicate that the refresh has completed.
	 */
	public void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * @return void
	 * @Description Total Refresh List
	 */
	public void onRefreshComplete() {
		resetHeader();
	}

	/**
	 * @param lastUpdated
	 * @return void
	 * @Description List Refresh
	 */
	public void onRefreshComplete(Date lastUpdated) {
		// Sets the last updated date, resets the header view, show scroll bar and
		// call onRefreshComplete();
		if (!isVerticalFadingEdgeEnabled())
			setVerticalScrollBarEnabled(true);
		// Passing null makes later pulls show the "last" text instead of refreshing.
		setLastUpdated(lastUpdated);
		onRefreshComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// When the header is the only row, it stays hidden and no pull state is tracked.
		if (totalItemCount == 1) {
			mRefreshView.setPadding(mRefreshView.getPaddingLeft(), -70, mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		} else {
			mFirstVisibleItem = firstVisibleItem;
			if ((mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL) && (mRefreshState != REFRESHING)) {
				if ((firstVisibleItem == 0) && (mRefreshView.getVisibility() == VISIBLE)) {
					// Partly pulled means the header's bottom is within its height and its top is
					// above the list edge.
					if (((mRefreshView.getBottom() <= mRefreshViewHeight) && (mRefreshView.getTop() < 0)) || (mRefreshState == RELEASE_TO_REFRESH)) {

						if (mRefreshView.getBottom() < mRefreshViewHeight) {
							
							// drop down
							if (mRefreshState != PULL_TO_REFRESH) {
								mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);

								if (mRefreshState != STATE_INVISIBLE) {
									if (!isLast) {
										mRefreshViewImage.clearAnimation();
										mRefreshViewImage.startAnimation(mReverseFlipAnimation);
									} else {
										mRefreshViewImage.clearAnimation();
										mRefreshViewImage.setVisibility(View.INVISIBLE);
									}

								} else {
									mRefreshViewImage.clearAnimation();
									mRefreshViewImage.setVisibility(View.INVISIBLE);
								}
								mRefreshState = PULL_TO_REFRESH;

							}
						}
					} else {
						// drop down and begin refresh
						if (!isLast) {
							mRefreshViewImage.clearAnimation();
							mRefreshViewImage.startAnimation(mFlipAnimation);
						} else {
							mRefreshViewImage.clearAnimation();
							mRefreshViewImage.setVisibility(View.INVISIBLE);
						}

						mRefreshState = RELEASE_TO_REFRESH;
					}

				} else {
					resetHeader();
				}

			} else if ((mCurrentScrollState == SCROLL_STATE_FLING) && (firstVisibleItem == 0) && (mRefreshState != REFRESHING)) {
				// A fling that reaches the header snaps back to the first item, so the header only
				// appears through a drag.
				setSelection(1);
			} else if (mRefreshState != REFRESHING) {
				resetHeader();
			}
		}
	}

	/**
	 * @param view
	 * @param scrollState
	 * @return void
	 * @Description store the scroll state in {@link #mCurrentScrollState}
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;

	}

	/**
	 * @param ev
	 * @return True if event is consumed
	 * @Description Touch event for ListView
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				mRefreshViewImage.setVisibility(View.GONE);
				// With isLast set, a release only hides the header again and never calls
				// onRefresh.
				if (isLast) {
					resetHeader();

					onRefreshComplete();
					if ((mRefreshView.getBottom() > 0) && (mFirstVisibleItem == 0)) {
						setSelection(1);
						if (!isVerticalFadingEdgeEnabled())
							setVerticalScrollBarEnabled(true);
					}

				} else {
					mRefreshViewImage.clearAnimation();

					if ((getFirstVisiblePosition() == 0) && (mRefreshState != REFRESHING)) {

						// A refresh starts when the header is pulled past its full height, or when
						// it is fully shown while already in release state.
						if ((mRefreshView.getBottom() > mRefreshViewHeight) || ((mRefreshView.getTop() >= 0) && (mRefreshState == RELEASE_TO_REFRESH))) {

							// Set Refresh
							mRefreshState = REFRESHING;
							prepareForRefresh();
							// The listener is expected to call onRefreshComplete() afterwards.
							// Until then the state stays REFRESHING and new pulls are ignored.
							onRefresh();
						} else if (mRefreshView.getBottom() < mRefreshViewHeight) {
							resetHeader();

						}
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				applyHeaderPadding(ev);
				break;
		}

		// The base class still gets every event, so normal list scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	/**
	 * @return void
	 * @Description Prepare force list refresh if user call the method
	 */
	public void prepareForRefresh() {
		showLoadingHeaderPadding();

		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
		mRefreshState = REFRESHING;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		setSelection(1);

	}
	

	/**
	 * @param lastUpdated
	 * @return void
	 * @Description if lastUpdated does not exist, [last] value is true
	 */
	public void setLastUpdated(Date lastUpdated) {
		// Any non-null date clears isLast; the date value itself is not stored.
		if (lastUpdated == null) {
			isLast = true;
		} else {
			isLast = false;
		}
	}

	/**
	 * @param onRefreshListener
	 * @return void
	 * @Description Listener for ListView
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * @ClassName Refresh Listener
	 * @Description Refresh Listener for list view
	 */
	public interface OnRefreshListener {
		/**
		 * @return void
		 * @Description Called when the list should be refreshed.
		 */
		public void onRefresh();
	}

}
