/*
 * Binds each PPStatusButtonItem into the pp_row_common_button row layout as a title plus one
 * fixed-width button. Button clicks go to onBtnClicked, which subclasses override.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPStatusButtonAdapter<T extends PPStatusButtonItem> extends PPCommonBaseAdapter<T> {
	
	
	public PPStatusButtonAdapter(Context context) {
		super(context, R.layout.pp_row_common_button);
	}

	@Override
	protected void setItemContent( int position, View view, final T item) {
		// The shared row layout has other slots; hiding them leaves only the title and the button.
		View v = view.findViewById(R.id.pp_lastplayed);
		v.setVisibility(View.GONE);
		v = view.findViewById(R.id.pp_image);
		v.setVisibility(View.GONE);
		
		TextView tv = (TextView)view.findViewById(R.id.pp_name);
		tv.setText(item.getTitle());
		// Sets the left margin and zeroes top, right and bottom, so any margins from the XML are
		// replaced.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lp.setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.pp_row_text_margin_side), 0, 0, 0);
		tv.setLayoutParams(lp);
		
		Button btn = (Button)view.findViewById(R.id.pp_button);
		// Each bind attaches a new listener in place of the old one, so a click reports the item
		// last bound to this row.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBtnClicked(item);
			}
		});
		ViewGroup.LayoutParams p = btn.getLayoutParams();
		p.width = getContext().getResources().getDimensionPixelSize(R.dimen.pp_btn_sns_status);
		btn.setLayoutParams(p);
		btn.setText(item.getButtonText());
		btn.setTag(item);
		btn.setSelected(item.isSelected());
	}
	
	/**
	 * Empty hook that does nothing unless a subclass overrides it.
	 */
	public void onBtnClicked(T item) {
		
	}

}
