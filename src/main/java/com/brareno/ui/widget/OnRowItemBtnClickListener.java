/*
 * Callback receiving a row's view and the tag of its clicked button.
 */
package com.brareno.ui.widget;

import android.view.View;

public interface OnRowItemBtnClickListener {

	void onClick(View view, Object obj);
}
