package com.b.a;

/** Stand-in for the old Facebook SDK's dialog error. */
public class i extends Throwable {
	public i(String message) {
		super(message);
	}
}
