/*
 * Title bar inflated from pp_widget_title. It shows the android:text given in layout XML and has a
 * right-hand button whose label and click listener the caller sets.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPTitle extends LinearLayout {

	/**
	 * This is the only constructor, so the view must be created from layout XML, which supplies
	 * attrs.
	 */
	public PPTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pp_widget_title, this);
		TextView tv = (TextView)findViewById(R.id.pp_title_text);
		tv.setTextAppearance(context, R.style.pp_diag_title);
		final String androidns="http://schemas.android.com/apk/res/android"; 
		// The call returns -1 when android:text is not a resource reference, and the raw literal
		// is then used. Otherwise the referenced string is looked up, so @string/x shows that
		// string's text.
		int titleText = attrs.getAttributeResourceValue(androidns, "text", -1);
		final String str = (titleText == -1) ? attrs.getAttributeValue(androidns, "text") : getResources().getString(titleText);
		tv.setText(str);
	}
	
	public Button getButton() {
		return (Button)findViewById(R.id.pp_right_button);
	}
	
	public void setButtonClickListener(View.OnClickListener listener) {
		Button btn = (Button)findViewById(R.id.pp_right_button);
		btn.setOnClickListener(listener);
	}
	
	public void setButtonText(String str) {
		Button btn = (Button)findViewById(R.id.pp_right_button);
		// Null or empty text hides the button instead of showing a blank one.
		if (str == null || str.length() == 0) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setText(str);
		}
	}
	
	public void setText(String str) {
		TextView tv = (TextView)findViewById(R.id.pp_title_text);
		tv.setText(str);
	}
}
