/*
 * Builds the client with the shared PooledHttpClient.interceptor added to its request processor,
 * so each request runs that thread check before it is sent.
 */
package co.kr.tortara.util;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;

/**
 * The DefaultHttpClient that a PooledHttpClient wraps; every request passes its interceptor.
 */
final class ConfiguredHttpClient extends DefaultHttpClient {
	ConfiguredHttpClient(PooledHttpClient owner, ClientConnectionManager manager, HttpParams params) {
		super(manager, params);
	}

	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		// Keeps the superclass's default interceptors and appends this one after them.
		BasicHttpProcessor processor = super.createHttpProcessor();
		processor.addRequestInterceptor(PooledHttpClient.interceptor);
		return processor;
	}
}
