package com.b.a;

/** Stand-in for the old Facebook SDK's Facebook error. */
public class j extends Throwable {
	public j(String message) {
		super(message);
	}
}
