package com.brareno.ui.widget;

import android.view.View;

/**
 * A row with buttons; while it is processing, its buttons show a loading state.
 */
public interface PPCommonButtonItem extends PPCommonBaseItem {

	View.OnClickListener getButtonClickListener();

	Object getButtonTagInfo();

	int getItemId();

	boolean isProcessing();

	/**
	 * Set while a button's request runs; the row shows it as loading.
	 */
	void setProcessing(boolean processing);
}
