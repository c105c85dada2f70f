package com.brareno.core.exception;

/**
 * The server did not answer within the request's timeout.
 */
public class TimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked; the cause carries the underlying timeout failure.
	 */
	public TimeoutException(Throwable cause) {
		super(cause);
	}
}
