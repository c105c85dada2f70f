package com.b.a;

import android.content.Context;
import android.webkit.CookieManager;

/** Stand-in for the old Facebook SDK's utilities: clearing the web sign-in cookies. */
public final class a_2 {
	public static void a(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
