package com.brareno.core.exception;

import org.apache.http.StatusLine;

/**
 * The server answered with an HTTP status other than 200.
 */
public class RequestFailException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final StatusLine statusLine;

	public RequestFailException(StatusLine statusLine) {
		// The message is the status line's text; a null statusLine gives "null".
		super(String.valueOf(statusLine));
		this.statusLine = statusLine;
	}
}
