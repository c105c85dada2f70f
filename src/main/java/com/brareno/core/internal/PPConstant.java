/*
 * Shared timeout values and log tag strings; ImageGetter writes the pplus and pplus_ui tags as
 * literals instead.
 */
package com.brareno.core.internal;

public interface PPConstant {
	int API_PROCESS_TIMEOUT = 13000;
	int API_TIMEOUT = 11000;
	int EXTERN_API_TIMEOUT = 14000;
	int HTTP_TIMEOUT = 14000;
	String LOG_TAG = "pplus";
	String LOG_TAG_CACHE = "pplus_cache";
	String LOG_TAG_TEMP = "pplus_temp";
	String LOG_TAG_UI = "pplus_ui";
}
