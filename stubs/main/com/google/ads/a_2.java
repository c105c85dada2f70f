package com.google.ads;

/** Stand-in for the old ad SDK's ad request (no targeting is used by the game). */
public final class a_2 {
	public a_2() {
	}
}
