package com.brareno.ui.widget;

import com.brareno.core.model.PagingParam;

/**
 * Asked for the next page when the "more" row of a PPListAdapter is clicked.
 */
public interface OnMoreListener {
	/**
	 * The argument is the page that follows the rows already shown.
	 */
	void onMore(PagingParam nextPagingParam);
}
