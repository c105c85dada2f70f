package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.R;

/**
 * A default adapter to show items with left label and right value.
 *
 * @param <T> An bean used in an adapter. Should be based on {@link com.brareno.ui.widget.PPLabelValueItem}
 */
public class PPLabelValueAdapter<T extends PPLabelValueItem> extends PPCommonBaseAdapter<T> {
	public PPLabelValueAdapter(Context context) {
		super(context, R.layout.pp_row_label_and_value);
	}

	/**
	 * The view must come from pp_row_label_and_value, since both text views are looked up by id
	 * without a null check.
	 */
	@Override
	protected void setItemContent(int position, View view, T data) {
		TextView topTxt = (TextView) view.findViewById(R.id.pp_row_label);
		TextView bottomTxt = (TextView) view.findViewById(R.id.pp_row_value);
		
		topTxt.setText(data.getLabel());
		bottomTxt.setText(data.getValue());
	}
}
