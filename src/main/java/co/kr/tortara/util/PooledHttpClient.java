/*
 * Wraps an HTTP client backed by a thread-safe pooled connection manager so several threads can
 * share one instance. create builds the timeouts, user agent and scheme registry, makes the
 * manager from them, and hands both to the private constructor. Every HttpClient method then
 * forwards unchanged to the inner client. shutdown2 closes the pool through that same connection
 * manager.
 */
package co.kr.tortara.util;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * 스레드 안전한 연결 관리자를 사용하는 HttpClient 래퍼
 * 
 *
 */
public final class PooledHttpClient implements HttpClient {
	
	static final ThreadLocal<Boolean> localFlag = new ThreadLocal<Boolean>();
	static final HttpRequestInterceptor interceptor = new RequestInterceptor();
	
	private final HttpClient httpClient;
	
	/**
	 * The inner client is built from this wrapper, the manager and the params, and every
	 * delegating method below reads this field.
	 */
	private PooledHttpClient(ClientConnectionManager p_manager, HttpParams p_params) {
		httpClient = new ConfiguredHttpClient(this, p_manager, p_params);
	}
	
	public static PooledHttpClient create(String userAgent) {
		
		// Create and initialize HTTP parameters
		HttpParams params = new BasicHttpParams();
		// With stale checking off, a pooled connection that the server has already closed is not
		// probed before reuse, which skips one check per request.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Connect and read timeouts are both 20 * 1000 = 20000 ms, or 20 seconds, after which
		// execute throws an IOException.
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// Redirects are not followed, so callers get 3xx responses themselves and must read the
		// Location header.
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		
		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only http and https are registered, with 80 and 443 used when a URL gives no port; any
		// other scheme has no socket factory.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		// Create an HttpClient with the ThreadSafeClientConnManager.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		
		PooledHttpClient client = new PooledHttpClient(manager, params);
		return client;
	}
	
	@Override
	public ClientConnectionManager getConnectionManager() {
		return httpClient.getConnectionManager();
	}
	
	@Override
	public HttpParams getParams() {
		return httpClient.getParams();
	}
	
	@Override
	public <T> T execute(HttpHost p_target, HttpRequest p_request, ResponseHandler<? extends T> p_responseHandler) throws IOException {
		return httpClient.execute(p_target, p_request, p_responseHandler);
	}
	
	@Override
	public <T> T execute(HttpHost p_target, HttpRequest p_request, ResponseHandler<? extends T> p_responseHandler, HttpContext p_context) throws IOException {
		return httpClient.execute(p_target, p_request, p_responseHandler, p_context);
	}
	
	@Override
	public <T> T execute(HttpUriRequest p_request, ResponseHandler<? extends T> p_responseHandler) throws IOException {
		return httpClient.execute(p_request, p_responseHandler);
	}
	
	@Override
	public <T> T execute(HttpUriRequest p_request, ResponseHandler<? extends T> p_responseHandler, HttpContext p_context) throws IOException {
		return httpClient.execute(p_request, p_responseHandler, p_context);
	}
	
	@Override
	public HttpResponse execute(HttpHost p_target, HttpRequest p_request) throws IOException {
		return httpClient.execute(p_target, p_request);
	}
	
	@Override
	public HttpResponse execute(HttpHost p_target, HttpRequest p_request, HttpContext p_context) throws IOException {
		return httpClient.execute(p_target, p_request, p_context);
	}
	
	@Override
	public HttpResponse execute(HttpUriRequest p_request) throws IOException {
		return httpClient.execute(p_request);
	}
	
	@Override
	public HttpResponse execute(HttpUriRequest p_request, HttpContext p_context) throws IOException {
		return httpClient.execute(p_request, p_context);
	}
	
	/**
	 * Shuts down the shared connection manager, closing pooled connections for every thread that
	 * uses this client.
	 */
	public void shutdown2() {
		getConnectionManager().shutdown();
	}
	
}
