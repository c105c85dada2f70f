package com.brareno.core.internal.request;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.request.dto.JsonResult;

/**
 * Turns a reply whose result code is not API_OK into the exception callers check.
 */
final class RequestHelper {

	/**
	 * Always throws: an expired access token becomes TokenExpiredException, any other code
	 * ApiFailException carrying the result.
	 */
	static void processError(JsonResult<?> result) {
		if (ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code.equals(result.getResultCode())) {
			throw new TokenExpiredException(result);
		}
		throw new ApiFailException(result);
	}
}
