package com.brareno.core;

/**
 * ApiCallback whose events all do nothing; subclasses override the ones they need.
 */
public class ApiCallbackAdapter<T> implements ApiCallback<T> {

	public ApiCallbackAdapter() {
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onAlreadyRunning() {
	}

	@Override
	public void onSuccess(T result) {
	}

	/**
	 * Failures are ignored unless a subclass overrides this.
	 */
	@Override
	public void onError(Throwable e) {
	}
}
