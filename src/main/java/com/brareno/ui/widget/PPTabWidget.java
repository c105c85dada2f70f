/*
 * Tab view with an icon and a text badge, inflated from pp_tabwidget. Callers set the icon and
 * either a numeric count or a free message on the badge.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPTabWidget extends RelativeLayout {
	ImageView mIv;
	TextView mTv;
	Context mContext;

	public PPTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public PPTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PPTabWidget(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Every constructor calls this, so mIv and mTv are set before any setter can run.
	 */
	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.pp_tabwidget, this, true);
		mIv = (ImageView) findViewById(R.id.iv);
		mTv = (TextView) findViewById(R.id.tv);

	}

	/**
	 * Zero hides the badge; any other value, negatives included, is shown as decimal text, e.g. 12
	 * shows "12".
	 */
	public void setCount(int count) {
		if (count == 0) {
			mTv.setVisibility(View.GONE);
		} else {
			mTv.setVisibility(View.VISIBLE);
			mTv.setText("" + (count));
		}
	}

	/**
	 * Always shows the badge, even for an empty message.
	 */
	public void setCount(String message) {
		mTv.setVisibility(View.VISIBLE);
		mTv.setText(message);
	}

	public void setImage(Drawable icon) {
		mIv.setImageDrawable(icon);
	}
}
