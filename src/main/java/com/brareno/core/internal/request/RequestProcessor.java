package com.brareno.core.internal.request;

import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends a UrlRequest to the platform's API server and hands the reply to the request: adds the
 * auth parameters its ApiAuthType asks for, fills the path, runs it with the given timeout and
 * returns the parsed value. A connect or read timeout becomes TimeoutException.
 */
public class RequestProcessor {

	/** The setting (Java system property) that names the API server, scheme and port included. */
	public static final String SETTING = "brareno.server";
	/**
	 * Used when the brareno.server setting is not set.
	 */
	static final String DEFAULT_SERVER = "http://127.0.0.1:18081";
	/**
	 * Milliseconds; exec applies it to both the connect and the read timeout.
	 */
	static final int DEFAULT_TIMEOUT = 13000;

	/**
	 * Where the API server lives. Every ApiServer is the server of the one setting, read at each
	 * call: QA when it speaks plain http (as QA always did), REAL when https. The setting's port
	 * becomes its scheme's port.
	 */
	public enum ApiHost {
		/**
		 * The fields belong to the shared constant, so each getHostByApiServer call overwrites
		 * them for every holder.
		 */
		QA, REAL;

		/** host name of the server, e.g. 127.0.0.1 */
		public String host;
		/** host and port of the server, e.g. 127.0.0.1:18081, for the page URLs formatted around it */
		public String hostAndPort;
		/** path in front of every API path */
		public String urlPrefix = "";

		public static ApiHost getHostByApiServer(PPConfig.ApiServer server) {
			URI uri = URI.create(System.getProperty(SETTING, DEFAULT_SERVER));
			// Locale.US keeps the upper-casing independent of the device language. A scheme other
			// than http or https fails valueOf, and a setting without a scheme throws.
			RequestScheme scheme = RequestScheme.valueOf(uri.getScheme().toUpperCase(Locale.US));
			// Without an explicit port (getPort() is -1), 80 or 443 is used. This writes the
			// shared RequestScheme constant.
			scheme.port = uri.getPort() > 0 ? uri.getPort() : (scheme == RequestScheme.HTTP ? 80 : 443);
			ApiHost apiHost = scheme == RequestScheme.HTTP ? QA : REAL;
			apiHost.host = uri.getHost();
			apiHost.hostAndPort = uri.getAuthority();
			String path = uri.getPath() == null ? "" : uri.getPath();
			// The trailing slash is dropped so that prefix plus "/members/..." has no double
			// slash; a bare "/" becomes "".
			apiHost.urlPrefix = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			return apiHost;
		}

		/** scheme://host:port + urlPrefix, the root of every API path */
		public String getApiRoot() {
			// Uses the port that getHostByApiServer last stored in the scheme constant.
			RequestScheme scheme = this == QA ? RequestScheme.HTTP : RequestScheme.HTTPS;
			return new HttpHost(host, scheme.port, scheme.name()).toString() + urlPrefix;
		}
	}

	private final PPConfig.ApiServer server;

	public RequestProcessor(PPConfig.ApiServer server) {
		this.server = server;
	}

	public <Result, Resp> Result processRequest(UrlRequest<Result, Resp> req, Map<String, Object> params, int timeout)
			throws Exception {
		// A copy, so auth parameters never land in the caller's map; null params count as none.
		Map<String, Object> map = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
		addAuthParams(req.getAuthType(), map);

		// External requests get no API root in front of their path.
		String apiRoot = req.isExternalRequest() ? "" : ApiHost.getHostByApiServer(server).getApiRoot();
		HttpUriRequest httpReq = req.generateReq(map, apiRoot);
		if (PPCore.isLoggable(LogLevel.DEBUG))
			Log.d("pplus", "request:" + httpReq.getMethod() + " " + httpReq.getURI());

		// A new client for each call; the finally block shuts it down whether the call succeeds or
		// throws.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		try {
			Resp resp = client.execute(httpReq, req.getResponseHandler());
			return req.handleResponse(resp);
		} catch (ConnectTimeoutException e) {
			throw new TimeoutException(e);
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Same as processRequest with the default timeout; checked failures come as PPException.
	 */
	public <Result, Resp> Result exec(UrlRequest<Result, Resp> req, Map<String, Object> params) throws PPException {
		try {
			return processRequest(req, params, DEFAULT_TIMEOUT);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new PPException(e);
		}
	}

	/**
	 * APP_AUTH adds the app's id, key and secret where the caller did not; TOKEN_AUTH adds the
	 * member's access token.
	 */
	private void addAuthParams(ApiAuthType authType, Map<String, Object> map) {
		if (authType == ApiAuthType.APP_AUTH) {
			// Values the caller already put in the map win over the config's.
			for (Map.Entry<String, String> entry : PPCore.getInstance().getConfig().toMap().entrySet()) {
				if (!map.containsKey(entry.getKey()))
					map.put(entry.getKey(), entry.getValue());
			}
		} else if (authType == ApiAuthType.TOKEN_AUTH) {
			String token = PPCore.getInstance().getAccessToken();
			// Without a token the request goes out without one; an access_token the caller gave is
			// kept.
			if (token != null && !map.containsKey("access_token"))
				map.put("access_token", token);
		}
	}
}
