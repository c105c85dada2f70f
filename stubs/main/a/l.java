/*
 * Stand-in for the Weibo SDK's access token (obfuscated as a.l): not the real SDK.
 */
package a;

public class l {
	private final String token;
	private final String secret;

	l(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String a() {
		return token;
	}

	public String b() {
		return secret;
	}
}
