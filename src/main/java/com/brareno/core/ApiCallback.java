package com.brareno.core;

/**
 * Result of an asynchronous SDK call, delivered on the main thread.
 */
public interface ApiCallback<T> {

	void onPrepare();

	void onAlreadyRunning();

	void onSuccess(T result);

	void onError(Throwable e);
}
