/*
 * Adapts a callback for one result type to an ApiCallback of another type by forwarding each event
 * unchanged. A null original is replaced by an ApiCallbackAdapter, so the forwarding methods need
 * no null checks.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;

public class WrappedApiCallback<Original, Wrapped> implements ApiCallback<Wrapped> {

	private final ApiCallback<Original> original;

	public WrappedApiCallback(ApiCallback<Original> original) {
		if (original != null) {
			this.original = original;
		} else {
			this.original = new ApiCallbackAdapter<Original>();
		}
	}

	protected ApiCallback<Original> getOrignial() {
		return original;
	}

	@Override
	public void onAlreadyRunning() {
		original.onAlreadyRunning();
	}

	@Override
	public void onError(Throwable e) {
		original.onError(e);
	}

	@Override
	public void onPrepare() {
		original.onPrepare();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Wrapped result) {
		// The cast is unchecked under erasure, so a mismatched result type fails only where the
		// original callback's code uses the value.
		original.onSuccess((Original) result);
	}

}
