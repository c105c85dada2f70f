package com.google.ads;

/** Stand-in for the old ad SDK's ad size; {@code a} is the standard 320x50 dp banner. */
public final class d {
	public static final d a = new d(320, 50);

	final int width;
	final int height;

	d(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
