/*
 * Contract for one request. An implementation builds its HttpUriRequest from a parameter map and a
 * path variable, and reports its auth type, scheme and whether it is external. Its ResponseHandler
 * produces a Response, and handleResponse turns that into the caller's Result.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

public interface UrlRequest<Result, Response> {

	public HttpUriRequest generateReq(Map<String, ? extends Object> param, String pathVariable);

	public ApiAuthType getAuthType();

	public String getRawUrl();

	public ResponseHandler<Response> getResponseHandler();

	public RequestScheme getScheme();

	public Result handleResponse(Response resp);

	public boolean isExternalRequest();
}
