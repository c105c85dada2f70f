/*
 * Checked exception with the four usual constructors; RequestProcessor.exec wraps any non-runtime
 * failure of a request in it.
 */
package com.brareno.core.exception;

/**
 * Checked failure of an SDK request.
 */
public class PPException extends Exception {

	private static final long serialVersionUID = 1L;

	public PPException() {
		super();
	}

	public PPException(String message) {
		super(message);
	}

	public PPException(Throwable cause) {
		super(cause);
	}

	public PPException(String message, Throwable cause) {
		super(message, cause);
	}
}
