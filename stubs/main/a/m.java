/*
 * Stand-in for the Weibo SDK's request token (obfuscated as a.m): not the real SDK.
 */
package a;

import java.net.URLEncoder;

public class m {
	private final String token;
	private final String callbackUrl;

	m(String token, String callbackUrl) {
		this.token = token;
		this.callbackUrl = callbackUrl;
	}

	/** The authorization page URL (it already holds a query string). */
	public String d() {
		try {
			return System.getProperty("brareno.server", "http://127.0.0.1:18081") + "/sns/weibo/authorize?oauth_token="
					+ token + "&oauth_callback=" + URLEncoder.encode(callbackUrl, "utf-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Exchanges the verifier the authorization page returned for an access token. */
	public l b(String verifier) throws o {
		if (verifier == null || verifier.length() == 0) {
			throw new o("no oauth_verifier");
		}
		return new l(token + "-" + verifier, Integer.toHexString((token + verifier).hashCode()));
	}
}
