/*
 * Stand-in for the Weibo OAuth client (weibo4j, obfuscated as a.*) that PPChineseSnsLogin calls: not the
 * real SDK. It issues request tokens locally and turns the verifier that the authorization page hands
 * back to the callback URL into an access token. The page itself (a URL under "brareno.server") is
 * not served: Weibo sign-in is not rebuilt.
 */
package a;

import java.util.UUID;

/** The Weibo client; a_6 / b are the consumer key and secret (left empty: no real key is made). */
public class c_2 {
	public static String a_6 = "";
	public static String b = "";

	/** Gets a request token for the given callback URL. */
	public m a(String callbackUrl) throws o {
		if (callbackUrl == null) {
			throw new o("no callback");
		}
		return new m(UUID.randomUUID().toString().replace("-", ""), callbackUrl);
	}
}
