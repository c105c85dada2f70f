package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;

/**
 * The server refused the member's access token (ErrorCode.API_ERR_AUTH_ACCESS_TOKEN).
 */
public class TokenExpiredException extends ApiFailException {

	private static final long serialVersionUID = 1L;

	/**
	 * A subclass of ApiFailException, so it must be caught before that type to be handled on its
	 * own.
	 */
	public TokenExpiredException(JsonResult<?> result) {
		super(result);
	}
}
