/*
 * Adapts a callback of one result type to another: prepare, already-running and error calls pass
 * straight to the wrapped callback, while success values go through convert first.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

public abstract class ConvertingApiCallback<Response, Result> implements ApiCallback<Response> {
	private ApiCallback<Result> orig;
	
	public ConvertingApiCallback(ApiCallback<Result> orig) {
		this.orig = orig;
	}
	
	protected abstract Result convert(Response t);

	@Override
	public void onAlreadyRunning() {
		orig.onAlreadyRunning();
	}

	@Override
	public void onError(Throwable e) {
		orig.onError(e);
	}

	@Override
	public void onPrepare() {
		orig.onPrepare();
	}

	@Override
	public void onSuccess(Response t) {
		orig.onSuccess(convert(t));
	}
}
