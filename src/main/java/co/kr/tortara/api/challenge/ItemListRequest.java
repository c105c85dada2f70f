/*
 * Fetches one page of items. fetchItems builds an "mpitems" POST with the page, a fixed page size
 * and a type. The overriding parseResponse first runs the base check, then turns "items.list" into
 * BombItem objects and reads "items.count". The item list and the total are replaced together, and
 * only when every entry parses; a malformed entry leaves the previous results in place and sets a
 * warning.
 */
package co.kr.tortara.api.challenge;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.BombItem;
import co.kr.tortara.util.PostRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ItemListRequest extends ApiRequest
{
	public final ArrayList<BombItem> getItems()
	{
		return items_;
	}

	public final boolean fetchItems(ApiClient apiClient, int page, String type)
	{
		PostRequest post = createPost(apiClient, "mpitems");
		boolean ok = (post != null);
		
		if (ok)
		{
			post.addParam("page", Integer.toString(page));
			// The page size is fixed at 30 items per request.
			post.addParam("listcnt", Integer.toString(30));
			post.addParam("type", type);
			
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
			// Reset so that only a complete parse of the list reports success.
			ok = false;
			
			try
			{
				JSONObject json = getItemsJson();				
				JSONArray itemsArray = json.getJSONArray("list");
				// count is the total across all pages, while the array length covers just this
				// page.
				int totalCount = json.getInt("count");
				int count = itemsArray.length();
				
				ArrayList<BombItem> newItems = new ArrayList<BombItem>(count);
				
				for (int i = 0; i != count; i++)
				{
					JSONObject itemJson = itemsArray.getJSONObject(i);
					
					BombItem item = new BombItem();
					
					item.mpid = itemJson.getInt("mpid");
					item.mplid = itemJson.getInt("mplid");
					item.itemName = itemJson.getString("mpitem_nm");
					item.itemDesc = itemJson.getString("mpitem_desc");
					item.itemCode = itemJson.getString("mpitem_code");
					item.itemCount = itemJson.getInt("mpitem_cnt");
					item.originalCoupon = itemJson.getInt("org_coupon");
					item.coupon = itemJson.getInt("coupon");
					item.imageUrl = itemJson.getString("image_url");
					item.markNew = itemJson.getString("mark_new");
					item.markHot = itemJson.getString("mark_hot");
					item.markSale = itemJson.getString("mark_sale");
					
					newItems.add(i, item);
				}
				
				items_ = newItems;
				totalCount_ = totalCount;
				ok = true;
			}
			catch (JSONException e)
			{
				setWarning("BUGS_API_RESPONSE_ERROR_WRONG_ITEMS_JSON_FORMAT");
			}
		}
		
		return ok;
	}
	
	public final int getTotalCount()
	{
		return totalCount_;
	}
		
	private int totalCount_ = 0;
	
	/**
	 * Null until the first successful fetch.
	 */
	private ArrayList<BombItem> items_;
}
