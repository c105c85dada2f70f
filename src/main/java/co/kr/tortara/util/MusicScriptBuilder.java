/*
 * Turns ApiClient data into JavaScript snippets of the form "// DATA BEGIN var _music_x = {...} //
 * DATA END" for point coupons, premium tracks and bomb items. Each builder fills org.json objects
 * and serializes them. It then strips every backslash and drops the quotes before [ and after ],
 * so a bracketed string value turns into a bare array literal. The premium builder also splits
 * tracks into purchased and unpurchased index lists. It orders those lists with sortByPoints and
 * sortByTitles, which work on parallel index and key arrays.
 */
package co.kr.tortara.util;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.BombItem;
import co.kr.tortara.api.Coupon;
import co.kr.tortara.api.OwnedItem;
import co.kr.tortara.api.PremiumTrack;
import org.json.JSONObject;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;

public final class MusicScriptBuilder {
	private static MusicScriptBuilder instance = null;
	
	/**
	 * Copies each element in order; an empty array gives [].
	 */
	private static JSONArray getJson(int[] aJson)
	{
		JSONArray data = new JSONArray();
		for (int i = 0; i < aJson.length; i++)
			data.put(aJson[i]);
		return data;
	}
	
	private static JSONArray getJson(String[] aJson)
	{
		JSONArray data = new JSONArray();
		for (int i = 0; i < aJson.length; i++)
			data.put(aJson[i]);
		return data;
	}
	
	public static String buildPointScript()
	{
		// A null coupon list yields an empty string, not an empty snippet.
		ArrayList<Coupon> data = ApiClient.getInstance().loadCoupons();
		
		if(data == null)
			return "";
		
		JSONObject jPoint = new JSONObject();
		
		// On a JSONException the partly filled object is still emitted below, not an empty string.
		try {
			int[] _PointNo = new int[data.size()];
			String[] _PointImage = new String[data.size()];
			String[] _PointDeco = new String[data.size()];
			int[] _Point = new int[data.size()];
			int[] _PointPlus = new int[data.size()];
			String[] _PointPrice = new String[data.size()];
			
			for (int k = 0; k < data.size(); k++)
			{
				_PointNo[k] = data.get(k).pcid;
				_PointImage[k] = data.get(k).imageUrl1;
				_PointDeco[k] = data.get(k).imageUrl2;
				// Counts may arrive with thousands separators, so "1,200" becomes 1200. A
				// non-numeric value throws NumberFormatException, which the JSONException handler
				// does not catch.
				_Point[k] = data.get(k).coupon;
				_PointPlus[k] = Integer.parseInt(data.get(k).subTitle.replaceAll(",", ""));
				// The won sign becomes its HTML entity, so the page shows it as &#8361; text.
				_PointPrice[k] = data.get(k).displayPrice.replace("\u20a9", "&#8361;");
			}
			jPoint.put("item_no", getJson(_PointNo));
			jPoint.put("point_image", getJson(_PointImage));
			jPoint.put("deco", getJson(_PointDeco));
			jPoint.put("point", getJson(_Point));
			jPoint.put("point_plus", getJson(_PointPlus));
			jPoint.put("price", getJson(_PointPrice));
			jPoint.put("url", "tapsonicapp://buy_point?pcid=");
			
		} catch (JSONException e) {
		}
		
		// With an empty coupon list every array serializes as []. Removing backslashes also undoes
		// escaped slashes such as \/ in the image URLs.
		return String.format("// DATA BEGIN\r\n" + 
				 "var _music_point = %s\r\n" +
				 "// DATA END",
				 jPoint.toString()
				 .replaceAll("\\\\", "")
				 .replaceAll("\"\\[", "\\[")
				 .replaceAll("\\]\"", "\\]"));
	}

	public static String buildPremiumScript()
	{
		ArrayList<PremiumTrack> premium_data = ApiClient.getInstance().getPremiumTracks();
		ArrayList<OwnedItem> dwl_data = ApiClient.getInstance().getPurchases();
		JSONArray _aDwlIdx;
		JSONArray _aPreIdx;
		JSONArray _aTitleDwlIdx;
		JSONArray _aTitlePreIdx;
		JSONArray _aTitleA;
		JSONArray _aTitleB;
		
		// Closed tracks the user still owns, matched by tiid against purchases, are appended to
		// the premium list so they get an index and appear under My Premium Music.
		ArrayList<PremiumTrack> remove_list = ApiClient.getInstance().getClosedTracks();
		if(remove_list != null && !remove_list.isEmpty())
		{
			for(int s = 0; s <  remove_list.size(); s++)
			{
				for(int p = 0; p < dwl_data.size(); p++)
				{
					if(remove_list.get(s).tiid == dwl_data.get(p).tiid)
					{
						premium_data.add(remove_list.get(s));
						break;
					}
				}
			}
		}
		if (premium_data == null || dwl_data == null) {
			return "";
		}
		
		JSONObject jPremium = new JSONObject();

		try {
			_aDwlIdx = new JSONArray();
			_aPreIdx = new JSONArray();
			_aTitleDwlIdx = new JSONArray();
			_aTitlePreIdx = new JSONArray();
			_aTitleA = new JSONArray();
			_aTitleB = new JSONArray();
			
			for (int k = 0; k < premium_data.size(); k++) {
				JSONObject jPTitem = new JSONObject();
				jPTitem.put("slid", premium_data.get(k).slid);
				jPTitem.put("tiid", premium_data.get(k).tiid);
				// Square brackets in names become parentheses, so the later quote-and-bracket
				// stripping cannot alter a name that begins or ends with a bracket.
				jPTitem.put("track_nm", premium_data.get(k).trackName.replaceAll("\\[","(").replaceAll("\\]",")"));
				jPTitem.put("album_nm", premium_data.get(k).albumName.replaceAll("\\[","(").replaceAll("\\]",")"));
				jPTitem.put("artist_nm", premium_data.get(k).artistName.replaceAll("\\[","(").replaceAll("\\]",")"));
				jPTitem.put("coupon", premium_data.get(k).coupon);
				// orgCoupon and salePercentage arrive as strings; a non-numeric one throws
				// NumberFormatException, which the JSONException handler does not catch.
				jPTitem.put("original_coupon", Integer.parseInt(premium_data.get(k).orgCoupon));
				jPTitem.put("sale_percentage", Integer.parseInt(premium_data.get(k).salePercentage));
				jPTitem.put("image_url", premium_data.get(k).imageUrl);
				jPTitem.put("image_thumb_url", premium_data.get(k).imageThumbUrl);
				jPTitem.put("local_image_url", premium_data.get(k).imageUrl);	
				// This runs on the stored value after the bracket replacement, so both changes
				// apply.
				jPTitem.put("track_nm", normalizeQuotes(jPTitem.getString("track_nm")));
				jPTitem.put("artist_nm", normalizeQuotes(jPTitem.getString("artist_nm")));
				jPTitem.put("local_image_thumb_url", "../thumbnails/" + premium_data.get(k).tiid + ".jpg");
												
				JSONArray _trackFlags = new JSONArray();
				
				if (premium_data.get(k).markNew) 
					_trackFlags.put("new");

				if (premium_data.get(k).markHot)
					_trackFlags.put("hot");
				
				if (premium_data.get(k).markSale)
					_trackFlags.put("sale");
				
				// 구매 혹은 미구매 따지면서 어레이에 집어넣기
				boolean boolNopurchased = true;
				
				if (dwl_data.size() != 0)
				{
					for (int i = 0 ; i < dwl_data.size() ; i++)
					{
						if (premium_data.get(k).tiid == dwl_data.get(i).tiid)
						{
							_trackFlags.put("purchased");
							_aDwlIdx.put(k);
							_aTitleDwlIdx.put(jPTitem.get("track_nm"));
							_aTitleA.put(jPTitem.get("coupon"));
							boolNopurchased = false;
							break;
						}
					}
					
					if (boolNopurchased)
					{
						_aPreIdx.put(k);
						_aTitlePreIdx.put(jPTitem.get("track_nm"));
						_aTitleB.put(jPTitem.get("coupon"));
					}
				}
				else
				{
					// 구매가 없는 경우..
					_aPreIdx.put(k);
					_aTitlePreIdx.put(jPTitem.get("track_nm"));
					_aTitleB.put(jPTitem.get("coupon"));
				}
				
				jPTitem.put("flags", _trackFlags);
	
				// accumulate stores the first object as it is and builds an array from the second
				// on, so with a single track pitemds is an object, not an array.
				jPremium.accumulate("pitemds", jPTitem);
			}
			
			// Builds three tabs: tab 0 keeps premium-list order, tab 1 orders by coupon points and
			// tab 2 by title, and tabs 1 and 2 are both named Title. Each tab lists More Premium
			// Music before My Premium Music.
			for (int i = 0; i < 3; i++)
			{
				JSONObject jGroup = new JSONObject();
				JSONObject jPMGroup = new JSONObject();
				JSONObject jMPGroup = new JSONObject();
				
				Sortbycommand:
				switch(i)
				{
				case 1:
					jPMGroup.put( "indices", sortByPoints(_aDwlIdx, _aTitleA));
					jMPGroup.put( "indices", sortByPoints(_aPreIdx, _aTitleB));
					jGroup.put("name", "Title");
					break Sortbycommand;
				case 0:
					jPMGroup.put( "indices", _aDwlIdx );
					jMPGroup.put( "indices", _aPreIdx );
					jGroup.put("name", "Artist");
					break Sortbycommand;
				case 2:
					jPMGroup.put( "indices", sortByTitles(_aDwlIdx, _aTitleDwlIdx));
					jMPGroup.put( "indices", sortByTitles(_aPreIdx, _aTitlePreIdx));
					jGroup.put("name", "Title");
					break Sortbycommand;
				}
				
				jPMGroup.put("name", "My Premium Music");
				jMPGroup.put("name", "More Premium Music");
				
				jGroup.accumulate( "groupds", jMPGroup);
				jGroup.accumulate( "groupds", jPMGroup );
					
				jPremium.accumulate( "tabds", jGroup);
			}
	
		} catch (JSONException e) {
		}

		// The three replacements run on each half of the text separately and the halves are
		// rejoined. The output matches a single pass except where a two-character pattern spans
		// the midpoint.
		return "// DATA BEGIN\r\n" + 
			   "var _music_premium = "
			   + jPremium.toString().substring(0,jPremium.toString().length()/2).replaceAll("\\\\","").replaceAll("\"\\[","\\[").replaceAll("\\]\"","\\]")
			   + jPremium.toString().substring(jPremium.toString().length()/2,jPremium.toString().length()).replaceAll("\\\\","").replaceAll("\"\\[","\\[").replaceAll("\\]\"","\\]")
			   + "\r\n// DATA END";
	}
	
    /**
     * Sorts indices by coupon points in String order. Each entry becomes "points  (Zindex", and
     * points of 1000 or more get 990000 added first. The index is then cut off after the number
     * and the four characters "  (Z". For example, 300 at index 2 gives "300  (Z2", cut at 3+4 = 7
     * to "2". 1200 at index 5 gives "991200  (Z5"; since 1200 has 4 digits, it is cut at 4+6 = 10
     * to "5". The indices come back as JSON strings.
     */
    private static JSONArray sortByPoints(
    		JSONArray _aPreIdx,
    		JSONArray _aTitlePreIdx
    	) 
	{
			ArrayList<String> pre_prePoint = new ArrayList<String>();

			ArrayList<String> indexs    = new ArrayList<String>();
			ArrayList<String> arr_sorting  = new ArrayList<String>();
			

			// 포인트와 인덱스를 함께 배열에 넣는다.
			for(int i = 0; i < _aPreIdx.length(); i++)
			{
				try
				{
					indexs.add( _aPreIdx.get(i).toString());
	
					int plusn = _aTitlePreIdx.getInt(i);
					if (plusn >= 1000)
					{
						plusn = plusn + 990000;
					}
					
					pre_prePoint.add(plusn + "");
					arr_sorting.add(pre_prePoint.get(i).toString() + "  (Z" + indexs.get(i).toString());
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}		
	
			}
			
			// pre_prePoint is sorted on its own so that its entry j holds the number at the front
			// of arr_sorting entry j, which sets the cut length.
			Collections.sort(pre_prePoint);
			Collections.sort(arr_sorting);
			
			JSONArray retValue = new JSONArray();
			
			for(int j = 0; j < arr_sorting.size(); j++)
			{
				String sortingSTR  = arr_sorting.get(j).toString();
				
				int aaaNNN = 0;
				
				aaaNNN = Integer.parseInt(pre_prePoint.get(j).toString());
				
				if (aaaNNN >= 990000)
					aaaNNN = aaaNNN - 990000;
				
				String basisPoint  = aaaNNN + "";
				
				String realIndex   = "";
				if(basisPoint.length()>=4)
					realIndex   = sortingSTR.substring(basisPoint.length()+6, sortingSTR.length());
				else // 천단위 미만의 경우
					realIndex   = sortingSTR.substring(basisPoint.length()+4, sortingSTR.length());
				
				retValue.put( realIndex );
			}
			
			return retValue;
	}
	
    /**
     * Same scheme by title: "title  (Zindex" strings are sorted in case-sensitive String order,
     * then cut at title length plus 4, so "Abc  (Z4" yields "4".
     */
    private static JSONArray sortByTitles(
    		JSONArray _aPreIdx,
    		JSONArray _aTitlePreIdx
    	) 
	{
			ArrayList<String> titles    = new ArrayList<String>();

			ArrayList<String> indexs   = new ArrayList<String>();
			ArrayList<String> arr_sorting  = new ArrayList<String>();

			// 제목 뒤에 인덱스를 붙여 정렬한 뒤 인덱스만 다시 잘라낸다
			for(int i = 0; i < _aPreIdx.length(); i++)
			{
				try
				{
					indexs.add( _aPreIdx.get(i).toString());
					titles.add( _aTitlePreIdx.get(i).toString());
					arr_sorting.add(titles.get(i).toString() + "  (Z" + indexs.get(i).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			
			Collections.sort(titles);
			Collections.sort(arr_sorting);
			
			JSONArray retValue = new JSONArray();
			
			for(int j = 0; j < arr_sorting.size(); j++)
			{
				String basisSTR  = arr_sorting.get(j).toString();
				String basisPoint  = titles.get(j).toString();
				String realIndex   = basisSTR.substring(basisPoint.length()+4, basisSTR.length());
			
				retValue.put( realIndex );
			}
			
			return retValue;
	}
    
	public static String buildBombScript() {
		// 폭탄류 파싱
		ApiClient api = ApiClient.getInstance();
		// Builds only when loadPatterns returns true; otherwise, or on a JSONException, the result
		// is an empty string. Unlike the other builders, this snippet is wrapped in <script> tags.
		if (api.loadPatterns() == true) {
			String aBomb = "";
			try {
				JSONObject jBombList = new JSONObject(); 
				
				ArrayList<BombItem> bomblist = api.getPatternList();
				
				for(int k = 0 ; k != bomblist.size() ; k++)
				{
					JSONObject jItem = new JSONObject(); 
					
				 	jItem.put("pbid", bomblist.get(k).mplid);
				 	jItem.put("name", bomblist.get(k).itemName);
				 	jItem.put("qty", bomblist.get(k).itemCount);
				 	jItem.put("desc", bomblist.get(k).itemDesc);									
				 	jItem.put("coupon", bomblist.get(k).coupon);
				 	jItem.put("org_coupon", bomblist.get(k).originalCoupon);
				 	jItem.put("image_url", bomblist.get(k).imageUrl);
				 	
				 	JSONArray jTagsArr = new JSONArray();
				 	
				 	// matches needs the whole flag to be exactly Y, so "y" or "Yes" adds no tag.
				 	if(bomblist.get(k).markNew.matches("Y"))
				 		jTagsArr.put("new");
				 	
				 	if(bomblist.get(k).markHot.matches("Y"))
				 		jTagsArr.put("hot");
				 	
				 	if(bomblist.get(k).markSale.matches("Y"))
				 		jTagsArr.put("sale");

				 	jItem.put("flags", jTagsArr);
				 	jBombList.accumulate("itemds", jItem);
				}
				aBomb = jBombList.toString();
				int nBombLength = aBomb.length();
				
				aBomb = "<script>\r\n" + 
						"// DATA BEGIN\r\n" +
						"var _music_item_bomb = " +
						aBomb.substring(0, nBombLength/2).replaceAll("\\\\","").replaceAll("\"\\[","\\[").replaceAll("\\]\"","\\]") +
						aBomb.substring(nBombLength/2, nBombLength).replaceAll("\\\\","").replaceAll("\"\\[","\\[").replaceAll("\\]\"","\\]") +
						"\r\n// DATA END\r\n" +
						"</script>";
				
			} catch (JSONException e) {
				aBomb = "";
			} 	
			
			return aBomb;
		} else {
			return "";
		}
	}
	
	/**
	 * Lazily creates the instance; every builder is static, so the instance holds no state.
	 */
	public static MusicScriptBuilder getInstance(){
		if(instance == null){
			instance = new MusicScriptBuilder();
		}
		
		return instance;
	}
	
	private static String normalizeQuotes(String value)
	{
		// Turns a curly apostrophe into ', a horizontal bar into -, then a doubled '' into one, so
		// "It’s" becomes "It's".
		return value.replace("’", "'").replace("―", "-").replace("''", "'");
	}
}
