/*
 * Tracks which catalog tracks count as new and persists that state as JSON in AppPrefs under a
 * single key. getInstance builds the shared instance once and restores the new set, the marked set
 * and the initialized flag. refresh rebuilds the new set from the ApiClient track cache, and
 * markAsRead moves one id from new to marked. Every change is written back at once through
 * saveState.
 */
package co.kr.tortara.tapsonic_cn.music;

import android.content.Context;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.TrackInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import co.kr.tortara.tapsonic_cn.AppPrefs;

import java.util.ArrayList;
import java.util.HashSet;

public final class NewMusicChecker {

	private static NewMusicChecker instance = null;
	private Context context = null;
	private HashSet<Integer> newProductIds = new HashSet<Integer>();
	private HashSet<Integer> markedIds = new HashSet<Integer>();
	private boolean initialized = false;
	
	private NewMusicChecker(Context context)
	{
		this.context = context;
	}
	
	public static NewMusicChecker getInstance(Context initialContext)
	{
		if( instance == null ) {
			instance = new NewMusicChecker(initialContext);

			String serialized = AppPrefs.getInstance().getString2(instance.context, "newMusicChecker");
			instance.newProductIds.clear();
			instance.markedIds.clear();
			instance.initialized = false;
			// If the stored text is missing or malformed, parsing stops at the failure and
			// whatever was read before it is kept; initialized stays false because its key is read
			// last.
			try {
				JSONObject json = new JSONObject(serialized);
				ArrayList<Integer> list = JsonListUtil.toList(json.getJSONArray("newProductIDSet"));
				instance.newProductIds.addAll( list);
				list = JsonListUtil.toList(json.getJSONArray("markedIDSet"));
				instance.markedIds.addAll( list );
				instance.initialized = json.getBoolean("isFirstInitialized");
			} catch (JSONException e) {
			}
		}
		// The context is replaced on every call, so later saves use the most recent context passed
		// in.
		instance.context = initialContext;
		return instance;
	}

	private void saveState()
	{
		String serialized = serialize();
		AppPrefs.getInstance().putString(this.context, "newMusicChecker",  serialized);
	}
	
	private String serialize()
	{
		JSONObject json = new JSONObject();
		try {
			json.put("isFirstInitialized", initialized);

			json.put("newProductIDSet", new JSONArray(newProductIds));
			json.put("markedIDSet", new JSONArray(markedIds));
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return json.toString();		
	}
	
	// Logics

	public final void refresh()
	{
		newProductIds.clear();
		ArrayList<TrackInfo> trackList = ApiClient.getInstance().getTrackCache();
		if( trackList == null ) {
			newProductIds.clear();
			saveState();
			return;
		}
		for( TrackInfo itr : trackList ) {
			// Null tracks and negative tiids never count as new.
			if( itr==null || itr.tiid < 0 ) {
				continue;
			}
			newProductIds.add( itr.tiid );
		}
		// On the first refresh every current track is marked, so nothing shows as new: tracks 1
		// and 2 become marked, and a later cache holding 1, 2 and 3 leaves only 3 as new.
		if( !initialized ) {
			initialized = true;
			markedIds.addAll( newProductIds );
		}
		newProductIds.removeAll(markedIds);
		saveState();
	}
	
	public final void markAsRead(int productID)
	{
		// An id that is not currently new is ignored and causes no save.
		if( newProductIds.contains(productID)) {
			newProductIds.remove(productID);
			markedIds.add(productID);
			saveState();
		}
	}
}
