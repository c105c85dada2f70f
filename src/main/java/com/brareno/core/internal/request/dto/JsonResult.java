/*
 * Holds one decoded reply envelope: its result code, typed value and error parameters. The
 * ErrorCode constructor builds a result that carries only a code, with value and parameters left
 * null.
 */
package com.brareno.core.internal.request.dto;

import com.brareno.core.ErrorCode;

import java.util.Map;

/**
 * The server's reply envelope: {"result_code":..., "value":..., "error_params":{...}}.
 */
public class JsonResult<T> {

	private String resultCode;
	private T value;
	private Map<String, String> errorParams;

	public JsonResult() {
	}

	public JsonResult(ErrorCode code) {
		this.resultCode = code.code;
	}

	public String getResultCode() {
		return resultCode;
	}

	public T getValue() {
		return value;
	}

	public Map<String, String> getErrorParams() {
		return errorParams;
	}
}
