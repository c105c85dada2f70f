package com.brareno.core.internal.request;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.ErrorCode;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Several API requests sent as one: the items go to the batch path as a JSON array in the "reqs"
 * parameter, and the server answers with one envelope per item, keyed by its req_id. Each item's
 * reply is parsed with that item's own type.
 */
public class CompositeUrlRequest implements UrlRequest<Map<String, CompositeRespItem>, String> {

	static final String PATH = "/composite";
	static final String PARAM_REQS = "reqs";

	private final List<CompositeReqItem> items;
	private final BasicJsonUrlRequest<Map<String, JsonElement>> batch;
	/**
	 * On by default: the callers read every item's value, and none checks isSuccess().
	 */
	private boolean shouldAllRequestSuccess = true;

	public CompositeUrlRequest(HttpMethod method) {
		this(new ArrayList<CompositeReqItem>(), method);
	}

	public CompositeUrlRequest(List<CompositeReqItem> items, HttpMethod method) {
		// The list is kept, not copied, so later changes to it also change this request.
		this.items = items;
		// The batch is always HTTPS with token auth, the same values getScheme and getAuthType
		// report.
		this.batch = new BasicJsonUrlRequest<Map<String, JsonElement>>(RequestScheme.HTTPS, method, PATH,
				new TypeToken<JsonResult<Map<String, JsonElement>>>() {
				}.getType(), ApiAuthType.TOKEN_AUTH);
	}

	public void addReqItem(CompositeReqItem item) {
		items.add(item);
	}

	/**
	 * With true (the default), one failed item fails the whole call with that item's error;
	 * otherwise a failed item is returned with isSuccess() false and no value.
	 */
	public void setShouldAllRequestSuccess(boolean shouldAllRequestSuccess) {
		this.shouldAllRequestSuccess = shouldAllRequestSuccess;
	}

	/**
	 * Fills each item's path and puts the JSON array of the items into a copy of params.
	 */
	static Map<String, Object> withItems(Map<String, ?> params, List<CompositeReqItem> items) {
		// params is copied, so the caller's map stays unchanged; an existing "reqs" entry is
		// replaced.
		Map<String, Object> map = new HashMap<String, Object>(params);
		for (CompositeReqItem item : items) {
			// Paths are filled before serialization, so the JSON carries them.
			item.generateReqPath();
		}
		map.put(PARAM_REQS, Util.getGson().toJson(items));
		return map;
	}

	@Override
	public HttpUriRequest generateReq(Map<String, ? extends Object> params, String apiRoot) {
		return batch.generateReq(withItems(params, items), apiRoot);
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
		return batch.getResponseHandler();
	}

	@Override
	public RequestScheme getScheme() {
		return RequestScheme.HTTPS;
	}

	@Override
	public Map<String, CompositeRespItem> handleResponse(String resp) {
		// values may be null; every item then counts as failed.
		Map<String, JsonElement> values = batch.handleResponse(resp);
		Map<String, CompositeRespItem> result = new HashMap<String, CompositeRespItem>();
		for (CompositeReqItem item : items) {
			JsonElement element = values == null ? null : values.get(item.getRequestId());
			// Each reply is parsed with its own item's response type, not a common one.
			JsonResult<?> itemResult = element == null ? null : (JsonResult<?>) Util.getGson().fromJson(element, item.getRespType());
			// Success needs a parsed envelope whose result code equals API_OK's; a missing reply
			// is a failure too.
			boolean success = itemResult != null && ErrorCode.API_OK.code.equals(itemResult.getResultCode());
			if (!success && shouldAllRequestSuccess) {
				// Items are checked in list order. A missing reply is reported as API_ERR_UNKNOWN.
				RequestHelper.processError(itemResult != null ? itemResult : new JsonResult<Object>(ErrorCode.API_ERR_UNKNOWN));
			}
			// A failed item still gets an entry with no value, so every request id is a key. With
			// duplicate ids, the later item's entry wins.
			result.put(item.getRequestId(), CompositeRespItem.create(success ? itemResult : null, success));
		}
		return result;
	}

	@Override
	public boolean isExternalRequest() {
		return false;
	}
}
