/*
 * Stand-in for the Weibo SDK's token holder (obfuscated as a.i): not the real SDK. Keeps the current
 * request and access tokens of the one Weibo client.
 */
package a;

public class i {
	private static final i INSTANCE = new i();
	private static final c_2 CLIENT = new c_2();

	private m requestToken;
	private l accessToken;

	public static i a() {
		return INSTANCE;
	}

	public static c_2 b() {
		return CLIENT;
	}

	public void a(m requestToken) {
		this.requestToken = requestToken;
	}

	public void a(l accessToken) {
		this.accessToken = accessToken;
	}

	public m c() {
		return requestToken;
	}
}
