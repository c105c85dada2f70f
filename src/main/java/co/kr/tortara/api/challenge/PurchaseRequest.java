/*
 * Buys one item by its mplid. purchase posts to "mpitem/purchase", and the overriding
 * parseResponse, after the base check, reads the outcome, coupon and money values, item id, count
 * and code from "items". A well-formed reply whose "result" is false still fails with a warning.
 */
package co.kr.tortara.api.challenge;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseRequest extends ApiRequest
{		
	public final boolean purchase(ApiClient apiClient, int mplid)
	{
		PostRequest post = createPost(apiClient, "mpitem/purchase");
		boolean ok = (post != null);
		
		if (ok)
		{
			post.addParam("mplid", Integer.toString(mplid));
			ok = parseResponse(post);
		}
				
		return ok;
	}
	
	@Override
	protected final boolean parseResponse(PostRequest post)
	{
		boolean ok = super.parseResponse(post);
		
		if (ok)
		{
			ok = false;
			
			try
			{
				JSONObject json = getItemsJson();
				
				// Every field is stored before result is checked, so getCoupon and getItemCount
				// show the reply's values even when the purchase fails.
				result_ = json.getBoolean("result");
				coupon_ = json.getInt("coupon");
				money_ = json.getInt("money");
				mpid_ = json.getInt("mpid");
				itemCount_ = json.getInt("mpitem_cnt");
				itemCode_ = json.getString("mpitem_code");
				
				if (result_)
				{
					ok = true;
				}
				else
				{
					setWarning("BUGS_API_RESPONSE_ERROR_INVALID_RESULT");
				}				
			}
			catch (JSONException e)
			{
				setWarning("BUGS_API_RESPONSE_ERROR_WRONG_ITEMS_JSON_FORMAT");
			}
		}
		
		return ok;
	}
	
	public final int getCoupon()
	{
		return coupon_;
	}
	
	public final int getItemCount()
	{
		return itemCount_;
	}
	
	private boolean result_ = false;
	
	private int coupon_ = 0;
	private int money_ = 0;
	private int mpid_ = 0;
	private int itemCount_ = 0;
	private String itemCode_ = "";
}
