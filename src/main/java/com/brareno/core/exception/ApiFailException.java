/*
 * Unchecked exception carrying the ErrorCode and error parameters of a failed API call.
 */
package com.brareno.core.exception;

import com.brareno.core.ErrorCode;
import com.brareno.core.internal.request.dto.JsonResult;

import java.util.HashMap;
import java.util.Map;

public class ApiFailException extends RuntimeException {

	private static final long serialVersionUID = 8423443052071102805L;
	public final ErrorCode resultCode;
	public final Map<String, String> errorParams;

	public ApiFailException(ErrorCode resultCode, Map<String, String> errorParams) {
		this.resultCode = resultCode;
		// The map is copied, so later changes to the caller's map do not show here; a null map
		// becomes an empty one.
		this.errorParams = new HashMap<String, String>();
		if (errorParams != null) {
			this.errorParams.putAll(errorParams);
		}
	}

	public ApiFailException(JsonResult<?> result) {
		if (result != null) {
			// Server codes that match no ErrorCode become API_ERR_EXEC; the params map is taken
			// without copying, and getMessage prints null if it is null.
			resultCode = ErrorCode.getErrorCode(result.getResultCode());
			errorParams = result.getErrorParams();
		} else {
			resultCode = ErrorCode.API_ERR_UNKNOWN;
			errorParams = new HashMap<String, String>();
		}
	}

	public Map<String, String> getErrorParams() {
		return errorParams;
	}

	@Override
	public String getMessage() {
		return String.format("PP Api Failed.Code:%s\tMsg:%s\tErrorParams:%s", resultCode.code, resultCode.name(), errorParams == null ? "null" : errorParams.toString());
	}

	public ErrorCode getResultCode() {
		return resultCode;
	}
}
