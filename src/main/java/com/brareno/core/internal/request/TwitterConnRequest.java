package com.brareno.core.internal.request;

import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.Util;

import java.util.Map;

/**
 * Exchanges a Twitter request token and verifier for an access token. The reply is a
 * form-encoded body ("oauth_token=..&oauth_token_secret=.."), not a JSON envelope. It goes to the
 * server of the platform setting, like every other request.
 */
public class TwitterConnRequest extends BasicJsonUrlRequest<SnsServiceToken> {

	public TwitterConnRequest() {
		// NO_AUTH: no app keys or access token are added, so the token and verifier from
		// makeParamMap are all it sends.
		super(RequestScheme.HTTPS, HttpMethod.POST, "/oauth/access_token", null, ApiAuthType.NO_AUTH);
	}

	public static Map<String, Object> makeParamMap(String oauthToken, String oauthVerifier) {
		return Util.newMap("oauth_token", oauthToken, "oauth_verifier", oauthVerifier);
	}

	@Override
	public SnsServiceToken handleResponse(String respBody) {
		// Overridden because the form-encoded body would not parse as a JsonResult.
		return SnsServiceToken.getTwitterToken(respBody);
	}
}
