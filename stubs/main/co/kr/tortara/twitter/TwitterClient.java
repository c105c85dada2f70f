package co.kr.tortara.twitter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Twitter client the game signs in and tweets through; Twitter is not rebuilt.
 * This in-process stand-in of the service knows one test account, named by the settings
 * twitter.user and twitter.password (default "tapsonic" / "tapsonic"), and keeps the statuses
 * posted by the signed-in account.
 */
public final class TwitterClient {
	/** The stand-in service's timeline: statuses posted, oldest first. */
	public static final List<String> statuses = new ArrayList<String>();

	private static String signedIn;

	public static synchronized boolean authorize(String id, String password) {
		boolean ok = id.equals(System.getProperty("twitter.user", "tapsonic"))
				&& password.equals(System.getProperty("twitter.password", "tapsonic"));
		signedIn = ok ? id : null;
		return ok;
	}

	/** Posts a status of 1 to 140 characters for the signed-in account. */
	public static synchronized boolean postStatus(String message) {
		if (signedIn == null || message.length() == 0 || message.length() > 140)
			return false;
		statuses.add(message);
		return true;
	}
}
