/*
 * Static helpers for the UI layer: text for dates, last-played times and rank percentages;
 * nickname ellipsizing inside a format template; string lookup from XML attributes; the dialog
 * background; sizing a ListView to its rows; and dp-to-px conversion. applyFormatArg and
 * applyFormatArgWithEllipsize keep the original template in the TextView tag, so later calls
 * format from it and not from already formatted text. dpToPxRatio is the only shared mutable
 * state. It is filled once and reused by every later conversion.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class Utility {

	private static final String ELLIP_STR = "... ";
	/**
	 * 1000*24*60*60 = 86,400,000 ms, which fits in int arithmetic before widening to long.
	 */
	static final long oneDayInMilliSeconds = 1000 * 24 * 60 * 60;
	static final long elevenDayInMilliSeconds = oneDayInMilliSeconds * 11;
	private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
	/**
	 * -1 marks "not read yet"; the first convertDpToPx caches the density here and ignores the
	 * Resources passed to later calls.
	 */
	private static float dpToPxRatio = -1;

	public static int[] getBigProfileImageCoord(Resources r) {
		int pixelSize = r.getDimensionPixelSize(R.dimen.pp_img_profile_big);
		return new int[] { pixelSize, pixelSize };
	}

	public static String getDateStr(Date date) {
		if (date != null) {
			return date.toLocaleString();
		} else {
			Context ctx = PPCore.getInstance().getCtx();
			return ctx.getResources().getString(R.string.pp_not_found);
		}
	}

	public static int getPPQuantity(long ppInGame) {
		if (ppInGame == 0) {
			// a quantity of 0 is shown as 1
			return 1;
		}
		return (int) ppInGame;
	}

	public static String getLastPlayedTxt(Date lastPlayedDate) {
		Context ctx = PPCore.getInstance().getCtx();
		Resources r = ctx.getResources();
		// A missing date counts as played today.
		if (lastPlayedDate == null) {
			return r.getString(R.string.pp_lastplay_today);
		}
		Calendar calendar = Calendar.getInstance();
		long lastplayed_long = lastPlayedDate.getTime();

		// Anything more than eleven days before now skips the day arithmetic and shows a formatted
		// date.
		if (calendar.getTimeInMillis() - lastplayed_long > elevenDayInMilliSeconds) {
			return DateFormat.format(
					r.getString(R.string.pp_message_format_date), lastPlayedDate).toString();
		}

		// Truncating now to hour, minute and second 0 gives the start of today; days ago are
		// counted back from it.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date currentDate = calendar.getTime();
		long startOfDay = currentDate.getTime();

		// Any later time, future ones included, reads as today.
		if (lastplayed_long >= startOfDay) {
			return r.getString(R.string.pp_lastplay_today);
		} else {

			if (lastplayed_long >= (startOfDay - oneDayInMilliSeconds)) {
				return r.getString(R.string.pp_lastplay_yesterday);
			} else {
				// Example: last played 2.5 days before the start of today gives diff/day = 2, then
				// +1 = 3, so "3 days ago"; 10 or more whole days give 11 or more and fall back to
				// a date.
				long diff = startOfDay - lastplayed_long;
				int day_ago = (int) (diff / oneDayInMilliSeconds);
				day_ago = day_ago + 1;
				if (day_ago >= 11) {
					return DateFormat.format(
							r.getString(R.string.pp_message_format_date),
							lastPlayedDate).toString();
				}
				return r.getString(R.string.pp_lastplay_ndaysago, day_ago);
			}
		}
	}

	public static String getRatioTitle(long ppRank, long totalCharacterCnt,
			Resources r) {
		// Rank 0 means no rank, so there is nothing to compare.
		if (ppRank == 0) {
			return r.getString(R.string.pp_rank_not_exist_compare);
		}
		long ratio = getAbsRatio(ppRank, totalCharacterCnt);
		if (ratio > 50) {
			return r.getString(R.string.pp_position_bottom);
		}
		return r.getString(R.string.pp_position_top);
	}

	public static int convertRankToRatio(long ppRank, long totalCharacterCnt) {
		if (ppRank == 0) {
			return 1;
		}

		int absRatio = getAbsRatio(ppRank, totalCharacterCnt);
		// Above 50 the rank is in the bottom half and is shown as a bottom percentage. Example:
		// rank 180 of 200 gives 90, shown as 10; rank 200 of 200 gives 100, then 0, clamped to 1.
		if (absRatio > 50) {
			int bottomRatio = 100 - absRatio;
			return (bottomRatio == 0) ? 1 : bottomRatio;
		}

		return absRatio;
	}

	public static int getAbsRatio(long ppRank, long totalCharacterCnt) {
		// A zero total is treated as 1, so the result is 100*rank and not an infinite double cast
		// to int.
		if (totalCharacterCnt == 0) {
			totalCharacterCnt = 1;
		}
		// Rounds up. Example: rank 3 of 7 gives 300/7 = 42.86, so 43.
		return (int) (Math.ceil(((double) (100 * ppRank))
				/ (double) totalCharacterCnt));
	}

	public static BitmapDrawable getBitmapDrawable(int resId, Resources r) {
		Bitmap b = BitmapFactory.decodeResource(r, resId);
		BitmapDrawable bd = new BitmapDrawable(b);
		return bd;
	}

	public static void applyFormatArg(TextView textView, Object... args) {
		// The first call saves the current text as the template; later calls reuse it even though
		// the visible text has been replaced.
		String format = (String) textView.getTag();
		if (format == null) {
			textView.setTag(textView.getText());
			format = textView.getText().toString();
		}
		textView.setText(String.format(format, args));
	}

	public static void applyFormatArgWithEllipsize(TextView textView,
			String nickName) {
		String format = (String) textView.getTag();
		if (format == null) {
			textView.setTag(textView.getText());
			format = textView.getText().toString();
		}
		String txt = ellipsizeCustom(textView, format, nickName);
		textView.setText(txt);
	}

	public static String ellipsizeCustom(TextView textView, String origin,
			String nickName) {
		// Template text without the nickname placeholder, measured below to find how much width is
		// left for the nickname.
		String sufixText = origin.replaceAll("%s", "");
		String formatTxt = String.format(origin, nickName);
		int len = formatTxt.length();

		int allPadding = textView.getPaddingLeft()
				+ textView.getPaddingRight();
		// Relies on the view having been measured; before layout the width is 0, so no nickname
		// characters fit.
		float availableWidth = textView.getMeasuredWidth() - allPadding;

		Paint paint = textView.getPaint();
		// breakText returns how many leading characters fit; fewer than the full length means the
		// formatted text overflows.
		int count = paint.breakText(formatTxt, true, availableWidth, null);
		if (count < len) {

			Paint paint2 = textView.getPaint();
			StringBuilder sb = new StringBuilder();
			sb.append(ELLIP_STR);
			sb.append(sufixText);
			float subTxtLen = paint2.measureText(sb.toString());
			// Counts how many nickname characters fit beside the ellipsis and the template text.
			count = paint2.breakText(nickName, true, availableWidth
					- subTxtLen, null);

			// The nickname is cut to the characters that fit and followed by "... ", then put back
			// into the same template.
			StringBuilder sb2 = new StringBuilder();
			sb2.append(nickName.substring(0, count));
			sb2.append(ELLIP_STR);
			formatTxt = String.format(origin, sb2.toString());
		}
		return formatTxt;
	}

	public static String getString(Resources resources, AttributeSet attrs, String key) {
		// Reads an android-namespace attribute; -1 means it is not a resource reference.
		int resId = attrs.getAttributeResourceValue(ANDROID_SCHEMA, key, -1);
		if (resId == -1) {
			// Literal attribute text, or null when the attribute is absent.
			return attrs.getAttributeValue(ANDROID_SCHEMA, key);
		} else {
			String result = null;
			try {
				result = resources.getString(resId);
			} catch (Resources.NotFoundException e) {
				// On a missing string resource, the resource's entry name is shown instead.
				result = resources.getResourceEntryName(resId);
				if (PPCore.isLoggable(LogLevel.DEBUG)) {
					Log.d("pplus", "resource not found. need localization?" + result);
				}
			}
			return result;
		}
	}

	public static void setBackground(Activity activity) {
		String bgPath = PPImpl.getInstance().getBgImageAssetPath();

		if (bgPath != null) {
			// Calls setTheme, so callers must run this before the activity inflates its views.
			activity.setTheme(R.style.pp_dialog_full);
			InputStream inputStream = null;
			try {
				inputStream = activity.getApplicationContext().getAssets().open(bgPath);
				BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
				// Without Tile mode the bitmap is used as a single stretched drawable.
				if (PPImpl.getInstance().getBgImageTileMode() == PP.BgTileMode.Tile) {
					bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}
				activity.getWindow().setBackgroundDrawable(bd);
			} catch (Throwable e) {
				Log.w("pplus_ui", "set dialog background failed", e);
			} finally {
				Util.closeQuietly(inputStream);
			}
		} else {
			activity.setTheme(R.style.pp_dialog);
		}
	}

	public static String getResourceSafely(Resources resources, int resId) {
		String result = null;
		try {
			result = resources.getString(resId);
		} catch (Resources.NotFoundException e) {
			result = resources.getResourceEntryName(resId);
		}
		return result;
	}

	public static boolean checkHttpConnection(String strUrl) {

		try {
			// Opens a network connection and blocks on the response code, so it must not run on a
			// thread that cannot block.
			URL url = new URL(strUrl.toString());
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			// Only HTTP 200 counts; redirects, errors, malformed URLs and I/O failures all give
			// false.
			if (urlConnection.getResponseCode() == 200) {
				return true;
			}

		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}

		return false;
	}

	public static String getAreaNameTxt(Resources r) {
		String areaName = PPCore.getInstance().getAreaName();
		return areaName == null ? r.getString(R.string.pp_district_unknown) : areaName;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView, boolean hasHeaderAndFooter) {
		int totalHeight = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			// This branch measures one header row and one body row and multiplies, so it assumes
			// every header shares one height and every other row, footers included, shares
			// another.
			if (hasHeaderAndFooter) {
				int headerfooterViewCount = listView.getHeaderViewsCount();
				// Header views count toward the adapter count, so they are subtracted. Example:
				// count 6 with 1 header of 50px, rows of 40px and a 2px divider gives 50 + 5*40 +
				// 5*2 = 260.
				int rowCount = listAdapter.getCount() - headerfooterViewCount;
				if (listView.getHeaderViewsCount() > 0) {
					totalHeight += getListViewRowHeight(listAdapter.getView(0, null, listView)) * listView.getHeaderViewsCount();
				}

				if (rowCount > 0) {
					totalHeight += getListViewRowHeight(listAdapter.getView(headerfooterViewCount, null, listView)) * rowCount;
				}
				int dividerHeight = listView.getDividerHeight();
				// Dividers sit between items, so there is one fewer than the item count.
				totalHeight += (listAdapter.getCount() - 1) * dividerHeight;
			} else {
				// Set listview height as its content
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// Every row is measured one by one here, so rows may differ in height.
					totalHeight += getListViewRowHeight(listAdapter.getView(i,
							null, listView));
				}

				// Add divider height to total height
				totalHeight += listView.getDividerHeight()
						* (listAdapter.getCount() - 1);
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	private static int getListViewRowHeight(View rowView) {
		if (rowView.getLayoutParams() == null) {
			int layoutheight = rowView.getHeight();
			// A row with no layout params gets match-parent width and its current height, or
			// wrap-content while the height is negative.
			layoutheight = (layoutheight < 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutheight;
			rowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutheight));
		}
		// MeasureSpec 0 is UNSPECIFIED in both dimensions, so the height is the row's natural
		// content height.
		rowView.measure(0, 0);
		int itemHeight = rowView.getMeasuredHeight();
		return itemHeight;
	}

	/**
	 * Convert dp to px(pixel) using the display density.
	 */
	public static int convertDpToPx(float dp, Resources res) {
		if (dpToPxRatio < 0) {
			dpToPxRatio = res.getDisplayMetrics().density;
		}

		// Example: density 1.5 and 15dp give 22.5, which rounds to 23px.
		int px = Math.round(dpToPxRatio * dp);
		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Log.d("pplus", "dp" + dp + "-> px" + px);
		}
		return px;
	}
}
