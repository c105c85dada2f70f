package co.kr.tortara.tapsonic_cn.starchallenge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prize in starchallenge roulette configuration.
 * Contains prize metadata (ID, description, ratio, image URL).
 */
public final class Prize {
	public String id;
	public String description;
	public int ratio;
	public String imageUrl;
	
	/**
	 * Constructs prize from JSON object.
	 * @param json JSON object containing prize metadata
	 * @throws JSONException if JSON parsing fails
	 */
	public Prize(JSONObject json) throws JSONException {
		// Every key is required; a missing one throws JSONException, and loadPrizes then discards
		// the whole list.
		id = json.getString("prize_id");
		description = json.getString("prize_descript");
		ratio = json.getInt("prize_ratio");
		imageUrl = json.getString("prize_image_url");
	}
}
