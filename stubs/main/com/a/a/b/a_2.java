/*
 * Stand-in for the Kaixin SDK's auth error (obfuscated as com.a.a.b.a): not the real SDK.
 */
package com.a.a.b;

public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
