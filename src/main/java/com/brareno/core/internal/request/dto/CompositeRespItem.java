/*
 * Mutable holder pairing one result value with a success flag.
 */
package com.brareno.core.internal.request.dto;

public class CompositeRespItem<T> {

	private T resultObject;
	private boolean success;

	/**
	 * A null jsonResult gives a null resultObject, while success keeps the value passed in. The
	 * two inputs are independent, so a failed item may still carry a value.
	 */
	public static <T> CompositeRespItem<T> create(JsonResult<T> jsonResult, boolean success) {
		return new CompositeRespItem<T>(jsonResult == null ? null : jsonResult.getValue(), success);
	}

	public CompositeRespItem(T resultObject, boolean success) {
		this.resultObject = resultObject;
		this.success = success;
	}

	public T getResultObject() {
		return resultObject;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setResultObject(T resultObject) {
		this.resultObject = resultObject;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public String toString() {
		return "CompositeRespItem [success=" + success + ", resultObject=" + resultObject + "]";
	}
}
