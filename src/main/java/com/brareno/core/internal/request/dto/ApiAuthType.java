package com.brareno.core.internal.request.dto;

/**
 * Credentials a request carries: none, the app's, or the member's access token.
 */
public enum ApiAuthType {
	/**
	 * RequestProcessor.addAuthParams adds nothing for NO_AUTH.
	 */
	NO_AUTH, APP_AUTH, TOKEN_AUTH
}
