package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;

/**
 * Uploads the member's profile image: the file at the "image" parameter is the POST body, the
 * other parameters go in the query. The reply is a JsonResult of Boolean.
 */
public class ImageUploadRequest implements UrlRequest<Boolean, String> {

	static final String PATH = "/members/{member_id}/image";

	/**
	 * Used only for the response handler and the Boolean JSON parsing; generateReq builds its own
	 * request.
	 */
	private final BasicJsonUrlRequest<Boolean> reply = new BasicJsonUrlRequest<Boolean>(RequestScheme.HTTPS,
			HttpMethod.POST, PATH, RequestFactory.booleanToken.getType(), ApiAuthType.TOKEN_AUTH);

	@Override
	public HttpUriRequest generateReq(Map<String, ? extends Object> param, String apiRoot) {
		// A copy, so removing "image" never touches the caller's map.
		Map<String, Object> query = new HashMap<String, Object>(param);
		String path = Util.applyPathParam(apiRoot + PATH, query, true);
		// Removed before the query is built, so the file path is not sent as a query parameter.
		File image = new File(String.valueOf(query.remove("image")));
		// The query is built like a GET's, so only the form of the body differs.
		HttpPost post = new HttpPost(new BasicJsonUrlRequest<Boolean>(RequestScheme.HTTPS, HttpMethod.GET, path, null,
				ApiAuthType.TOKEN_AUTH).generateReq(query, "").getURI());
		// The raw file is the whole body as application/octet-stream, with no multipart form
		// around it.
		post.setEntity(new FileEntity(image, ContentType.APPLICATION_OCTET_STREAM));
		return post;
	}

	@Override
	public ApiAuthType getAuthType() {
		return ApiAuthType.TOKEN_AUTH;
	}

	@Override
	public String getRawUrl() {
		return PATH;
	}

	@Override
	public ResponseHandler<String> getResponseHandler() {
		return reply.getResponseHandler();
	}

	@Override
	public RequestScheme getScheme() {
		return RequestScheme.HTTPS;
	}

	@Override
	public Boolean handleResponse(String resp) {
		return reply.handleResponse(resp);
	}

	@Override
	public boolean isExternalRequest() {
		return false;
	}
}
