/*
 * Base for the challenge API calls. createPost asks the client for a POST request and records a
 * warning when it gets none. parseResponse sends the request, unwraps the "api" object, keeps its
 * "common" result fields, and succeeds only on result code 1000; any other code stores the server
 * memo as the warning. Subclasses override parseResponse, call this version first, then read
 * "items" through getItemsJson.
 */
package co.kr.tortara.api.challenge;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest
{
	protected final PostRequest createPost(ApiClient apiClient, String protocol)
	{
		PostRequest post = apiClient.createRequest(protocol);
		
		if (post == null)
		{
			setWarning("BUGS_API_REQUEST_ERROR_SESSION_EXPIRED");
		}
		
		return post;
	}
	
	protected final void setWarning(String warning)
	{
		warningMessage_ = warning;
	}
	
	protected boolean parseResponse(PostRequest request)
	{
		boolean success = false;
				
		JSONObject json = request.sendRequest();
		
		try
		{
			json = json.getJSONObject("api");
			
			JSONObject common = json.getJSONObject("common");
			
			resultMemo_ = common.getString("result_memo");
			resultCode_ = common.getInt("result_code");
			serverVersion_ = common.getString("version");
			apiObject_ = json;
						
			if (resultCode_ == 1000)
			{
				success = true;
			}
			else
			{
				setWarning(resultMemo_);
			}
		}
		catch (JSONException e)
		{
			setWarning("BUGS_API_RESPONSE_ERROR_WRONG_API_JSON_FORMAT");
		}
					
		return success;
	}
	
	public final String getWarningMessage()
	{
		return warningMessage_;
	}
	
	/**
	 * apiObject_ stays null until a response has been parsed, so call this only after
	 * parseResponse.
	 */
	public final JSONObject getItemsJson() throws JSONException
	{
		return apiObject_.getJSONObject("items");
	}
	
	private JSONObject apiObject_;
		
	private int resultCode_ = 0;
	private String resultMemo_ = "";
	private String warningMessage_ = "";
	private String serverVersion_ = "";
}
