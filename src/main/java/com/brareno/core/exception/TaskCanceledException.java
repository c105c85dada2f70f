/*
 * Unchecked exception for a canceled task; its three constructors forward to RuntimeException's
 * no-argument, message and cause forms.
 */
package com.brareno.core.exception;

public class TaskCanceledException extends RuntimeException {

	private static final long serialVersionUID = -6401114451877423945L;

	public TaskCanceledException() {
		super();
	}

	public TaskCanceledException(String detailMessage) {
		super(detailMessage);
	}

	public TaskCanceledException(Throwable throwable) {
		super(throwable);
	}
}
