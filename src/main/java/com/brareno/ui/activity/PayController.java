/*
 * Contract for loading a payment entry page into a given WebView.
 */
package com.brareno.ui.activity;

import android.webkit.WebView;

public interface PayController {
	void openEntryPage(WebView view);
}
