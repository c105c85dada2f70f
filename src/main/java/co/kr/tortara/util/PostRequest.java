/*
 * Sends a form-encoded HTTP POST and parses the reply as JSON. Calls must run in order: setUrl
 * builds a fresh HttpPost and clears earlier parameters, addParam collects name/value pairs, and
 * sendRequest attaches the User-Agent header and the UTF-8 form body before executing. Any
 * failure, including calling sendRequest before setUrl, yields null rather than an exception.
 */
package co.kr.tortara.util;

import co.kr.tortara.ingame.Natives;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public final class PostRequest 
{
	private String url = null;
	private HttpPost request = null;
	private List<NameValuePair> nameValuePairs = null;

	public PostRequest()
	{
		this.url = null;
		request = null;
		nameValuePairs = new ArrayList<NameValuePair>();
	}
	
	public final JSONObject sendRequest()
	{
		JSONObject result = null; 
		
		try
		{
			String userAgent = Natives.GetUserAgent();
			request.addHeader("User-Agent", userAgent);
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						
			HttpClient httpClient = new DefaultHttpClient();        
	       	ResponseHandler<String> responseHandler = new BasicResponseHandler();
    	   	// BasicResponseHandler returns the body as text and throws for status codes of 300 and
    	   	// above, which lands in the catch and yields null.
    	   	String response = httpClient.execute(request, responseHandler);
    
    	   	// strip a leading byte order mark
    	   	if(response.charAt(0) == '\u00ef'
    	   			&& response.charAt(1) == '\u00bb'
    	   			&& response.charAt(2) == '\u00bf')
    	   	{
    	   		// The three characters are the UTF-8 byte order mark bytes, each read as a
    	   		// single-byte character; an empty body makes charAt throw, so it also yields null.
    	   		response = response.substring(3);
    	   	}
    	   	
    	   	// Non-JSON text makes the JSONObject constructor throw; every exception here is
    	   	// swallowed and the method returns null.
    	   	result = new JSONObject(response);
		} 
		catch (Exception e) 
		{
		
		}
		
		return result;
	}

	/**
	 * Replacing the request also drops headers from an earlier call, so each URL starts clean.
	 */
	public final boolean setUrl(String url)
	{
		try
		{
			this.url = url;
			nameValuePairs.clear();
			request = new HttpPost(url);
			
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			request.setParams(params);
			
			return true;
		}
		catch (Exception e) 
		{
			
		}
		
		return false;
	}
	
	/**
	 * Pairs keep insertion order and duplicate keys are sent as repeated fields.
	 */
	public final boolean addParam(String key, String value)
	{
		try 
		{
			nameValuePairs.add(new BasicNameValuePair(key, value));
			return true;
		}
		catch (Exception e) 
		{		
		}
		
		return false;
	}
}
