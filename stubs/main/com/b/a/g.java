package com.b.a;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the old Facebook SDK's asynchronous request runner: logout, and graph requests
 * answered by the in-process service stand-in (see {@link e#posts}).
 */
public class g {
	/** Request listener: a() complete, b() I/O error, c() not found, d() bad URL, e() Facebook error. */
	public interface a_2 {
		void a();

		void b();

		void c();

		void d();

		void e();
	}

	private final e session;

	public g(e session) {
		this.session = session;
	}

	/** Logs out: ends the session, then reports completion. */
	public void a(Activity activity, a_2 listener) {
		// Answers at once; the SDK answers from a background thread.
		session.signOut();
		listener.a();
	}

	/** Graph request; a GET of a post id completes when the service holds that post. */
	public void a(String graphPath, Bundle params, String httpMethod, a_2 listener) {
		boolean found;
		synchronized (e.posts) {
			found = e.posts.containsKey(graphPath);
		}
		if (!"GET".equals(httpMethod))
			listener.e();
		else if (found)
			listener.a();
		else
			listener.c();
	}
}
