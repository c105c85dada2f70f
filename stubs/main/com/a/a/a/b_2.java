/*
 * Stand-in for the Kaixin SDK's auth listener (obfuscated as com.a.a.a.b): not the real SDK.
 */
package com.a.a.a;

import android.os.Bundle;

public interface b_2 {
	void onAuthComplete(Bundle values);

	void onAuthError(com.a.a.b.a_2 error);

	void onAuthCancel(Bundle values);

	void onCancel();

	void onAuthCancelLogin();
}
