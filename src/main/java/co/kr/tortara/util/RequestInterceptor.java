package co.kr.tortara.util;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Refuses a request on a thread that PooledHttpClient.localFlag marks as one that must not do
 * network I/O.
 */
final class RequestInterceptor implements HttpRequestInterceptor {
	public void process(HttpRequest request, HttpContext context) {
		// Only an explicit TRUE refuses; a thread whose flag was never set (null) may send. The
		// throw happens before the request is sent.
		if (Boolean.TRUE.equals(PooledHttpClient.localFlag.get()))
			throw new RuntimeException("This thread forbids HTTP requests");
	}
}
