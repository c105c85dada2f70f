/*
 * Downloads a URL into a temporary file with a plain GET. The request needs no auth and is flagged
 * as external. generateReq ignores its parameter map and prefix and always issues a GET on the
 * stored URL. The shared Handler checks the status and streams the body into a file under
 * Cache.getTmpDir(). handleResponse then pairs that file with the same URL in a UrlFile.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class UrlFileGetRequest implements UrlRequest<UrlFile, File> {

	/**
	 * One Handler serves every instance because it keeps no per-request state.
	 */
	private static Handler handler = new Handler();

	private String url;

	public UrlFileGetRequest(String url) {
		this.url = url;
	}

	public HttpUriRequest generateReq(Map<String, ? extends Object> param, String prefix) {
		return new HttpGet(url);
	}

	public ApiAuthType getAuthType() {
		return ApiAuthType.NO_AUTH;
	}

	public String getRawUrl() {
		return url;
	}

	public ResponseHandler<File> getResponseHandler() {
		return handler;
	}

	public RequestScheme getScheme() {
		return RequestScheme.HTTP;
	}

	public UrlFile handleResponse(File file) {
		return new UrlFile(file, url);
	}

	public boolean isExternalRequest() {
		return true;
	}

	static class Handler implements ResponseHandler<File> {

		/**
		 * Lets the IOException from createTempFile or writeTo escape although the method declares
		 * no throws clause.
		 */
		@SneakyThrows
		public File handleResponse(HttpResponse resp) {

			// Any status other than 200 throws RequestFailException carrying the status line, and
			// no temp file is created; this includes other 2xx codes.
			if (resp.getStatusLine().getStatusCode() != 200) {
				throw new RequestFailException(resp.getStatusLine());
			}

			File temp = null;
			FileOutputStream out = null;
			HttpEntity entity = resp.getEntity();
			temp = File.createTempFile("pp_url_tmp", "tmp", Cache.getTmpDir());

			try {
				out = new FileOutputStream(temp);
				entity.writeTo(out);
			} catch (Exception e) {
				// a failed download discards the temp file and reports the error
				Util.closeQuietly(out);
				temp.delete();
				throw e;
			} finally {
				Util.closeQuietly(out);
			}

			// A successful download is only removed when the VM exits, so the caller can keep
			// reading or copying the file until then.
			temp.deleteOnExit();
			return temp;
		}
	}
}
