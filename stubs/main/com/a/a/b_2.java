/*
 * Stand-in for the Kaixin SDK's set-up helper (obfuscated as com.a.a.b, renamed b_2 beside package
 * com.a.a.b): not the real SDK. Remembers the application context.
 */
package com.a.a;

import android.content.Context;

public class b_2 {
	static Context context;

	public static void a(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
