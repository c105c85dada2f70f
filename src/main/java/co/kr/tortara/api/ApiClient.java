/*
 * Wraps every HTTP exchange the app has with its game server, and keeps the session and the
 * downloaded catalog data in one shared instance. Each request method builds a PostRequest against
 * the host from Natives, adds sid and did (plus sinfo once a session exists), sends it, and passes
 * the reply to a parse helper. The helper records result_code, result_memo and the server version
 * in fields that callers read afterwards through getResultCode, getResultMemo and
 * getServerVersion. login, guestLogin, register and migrateAccount set sessionInfo, and most other
 * calls need it first. Track, premium, coupon and pattern lists are fetched page by page and kept
 * in fields, and TrackRepository serves as the local store when the server version matches the
 * asset version the caller passes.
 */
package co.kr.tortara.api;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import co.kr.tortara.api.challenge.ItemListRequest;
import co.kr.tortara.bugs.BugsInGame;
import co.kr.tortara.bugs.BugsSkin;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.tapsonic_cn.AppSettings;
import co.kr.tortara.tapsonic_cn.GameState;
import co.kr.tortara.tapsonic_cn.GameConfig;
import co.kr.tortara.util.Base64Util;
import co.kr.tortara.util.PostRequest;
import co.kr.tortara.util.ThousandsFormatter;
import co.kr.tortara.util.XxteaCipher;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

	private static ApiClient instance=null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller shares one session, one status and one set of caches.
	 */
	public static ApiClient getInstance(){
		if( instance == null ){
			instance = new ApiClient();
		}
		return instance;
	}

	/**
	 * Sent as listcnt on every paged request. The paging loops also compare page sizes and
	 * totalCount against it to decide when to stop.
	 */
	private final int pageSize = 30;
	/**
	 * Set from items.count by each fetchTrackPage call. getTrackList uses it to decide how many
	 * pages to request.
	 */
	private int totalCount = 0;
	private String deviceId = null;
	private JSONObject loginResponse = null;
	private String sessionInfo = null;
	private String serverVersion = null;
	/**
	 * Status of the last call. 1000 is the only value the parse helpers treat as success; -2000 is
	 * set for a missing reply or a parse failure, and -3000 by hasSession when there is no
	 * session.
	 */
	private int resultCode = 1000;
	private String resultMemo = "";
	/**
	 * Holds the text after a "WARNING:" prefix in result_memo. parseApiResult resets it on every
	 * call, so it only describes the latest reply parsed that way.
	 */
	private String warningMessage = "";
	private String pushToken = "";
	private UserInfo userInfo = new UserInfo();
	private ArrayList<TrackInfo> trackCache = null;
	private ArrayList<TrackInfo> newTrackCache = null;
	private ArrayList<TrackInfo> hotTrackCache = null;
	private ArrayList<PremiumTrack> premiumCache = new ArrayList<PremiumTrack>();
	private ArrayList<OwnedItem> purchasedPremiums = new ArrayList<OwnedItem>();
	private ArrayList<PremiumTrack> closedTrackCache = new ArrayList<PremiumTrack>();
	private ArrayList<Coupon> couponCache = new ArrayList<Coupon>();
	private ArrayList<BombItem> patternCache = new ArrayList<BombItem>();
	private ArrayList<BugsSkin> skinCache = new ArrayList<BugsSkin>();
	private ArrayList<BugsInGame> inGameCache = new ArrayList<BugsInGame>();
	private int chartId;
	/**
	 * Filled by loadAchievements, keyed by each achievement's id. parsePatterns looks up pattern
	 * piids in this map, so ranks and unlocks only appear on patterns parsed after achievements
	 * have loaded.
	 */
	private HashMap<Integer, Achievement2> achievementMap = new HashMap<Integer, Achievement2>(9216);
	/**
	 * Maps tiid to rank; loadChart refills it.
	 */
	private HashMap<Integer, Integer> chartRankMap = new HashMap<Integer, Integer>();
	private ArrayList<Achievement2> achievementList = new ArrayList<Achievement2>();

	/**
	 * Besides answering the question, this sets resultCode to -3000 when there is no session, so a
	 * caller that returns early still leaves a status for getResultCode.
	 */
	private boolean hasSession()
	{
		if(sessionInfo == null)
		{
			resultCode = -3000;
			return false;
		}
		return true;
	}

	/**
	 * pattern_code holds at least four colon-separated integers: line count, difficulty, level and
	 * type, plus an optional fifth field. For example "4:2:7:1:unlocked" gives lineCount 4,
	 * difficulty 2, level 7, patternType 1 and lockState 0. A short code, a non-numeric field or a
	 * missing key makes the whole method return null instead of a partial list.
	 */
	private ArrayList<PatternInfo> parsePatterns(JSONArray patterns, int track_lock_state)
	{
		try
		{
			ArrayList<PatternInfo> patterns_array = new ArrayList<PatternInfo>();

			for(int j=0; j<patterns.length(); j++)
			{
				JSONObject pattern = patterns.getJSONObject(j);
				PatternInfo pi = new PatternInfo();

				pi.piid = pattern.getInt("piid");
				pi.patternCode = pattern.getString("pattern_code");

				String[] codes = pi.patternCode.split(":");
				if(codes.length < 4)
				{
					// A single malformed pattern discards every pattern of the track;
					// fetchTrackPage then fails the entire page.
					return null;
				}

				pi.lineCount = Integer.parseInt(codes[0]);
				pi.difficulty = Integer.parseInt(codes[1]);
				pi.level = Integer.parseInt(codes[2]);
				pi.patternType = Integer.parseInt(codes[3]);

				// 기본값: 트랙의 잠금 상태
				pi.lockState = track_lock_state;

				// 언락된 패턴인 경우 잠금 상태 값 변경
				if(codes.length > 4 && codes[4].indexOf("unlocked") >= 0)
				{
					pi.lockState = 0;
				}

				// An achievement for this piid means the pattern has a recorded result. Its rank
				// is copied and the pattern is forced unlocked, overriding both the track's lock
				// state and the code's flag. With no achievement the rank is -1.
				Achievement2 ac = achievementMap.get(pi.piid);
				if(ac == null)
					pi.rank = -1;
				else
				{
					pi.rank = ac.rank;
					pi.lockState = 0;
				}

				pi.coupon = pattern.getInt("coupon");

				patterns_array.add(pi);
			}

			return patterns_array;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Reads api.common on every reply and returns api.items only when result_code is 1000. On any
	 * other code it returns null and leaves the code and memo for the caller. A missing key sets
	 * -2000, with the exception text as the memo.
	 */
	private JSONObject parseApiResult(JSONObject jresult)
	{
		try
		{
			final JSONObject api = jresult.getJSONObject("api");
			final JSONObject common = api.getJSONObject("common");

			resultMemo = common.getString("result_memo");

			warningMessage = "";
			if( resultMemo.startsWith("WARNING:") ){
				// Eight is the length of "WARNING:", so a memo "WARNING:low" yields "low".
				final int start=8;// "WARNING:" 길이
				final int len = resultMemo.length();
				warningMessage = resultMemo.substring( start, len );
			}
			// warningMessage is already set before the code is read, so a warning is kept even
			// when the code shows a failure.
			resultCode = common.getInt("result_code");
			serverVersion = common.getString("version");

			if(1000 == resultCode)
			{
				return api.getJSONObject("items");
			}
		}
		catch(Exception e)
		{
			resultCode = -2000;
			resultMemo = e.toString();
		}
		return null;
	}

	/**
	 * did is whatever initDeviceId stored. If that method was never called or failed, the value
	 * added here is null.
	 */
	private void addCommonParams( PostRequest req )
	{
		req.addParam("sid", Natives.NativeGetSID());
		req.addParam("did", deviceId);
	}

	/**
	 * Same checks as parseApiResult, but returns the array at items.list and leaves warningMessage
	 * untouched.
	 */
	private JSONArray parseListResult(JSONObject json)
	{
		try
		{
			final JSONObject api = json.getJSONObject("api");
			final JSONObject common = api.getJSONObject("common");

			resultMemo = common.getString("result_memo");
			resultCode = common.getInt("result_code");
			serverVersion = common.getString("version");

			if(1000 == resultCode)
			{
				final JSONObject items = api.getJSONObject("items");
				return items.getJSONArray("list");
			}
		}
		catch(Exception e)
		{
			resultCode = -2000;
			resultMemo = e.toString();
		}
		return null;
	}

	/**
	 * items.list arrives as Base64 text of deflated JSON. It is decoded, inflated with a default
	 * Inflater (which expects a zlib header), read as UTF-8 and parsed as a JSON array. Bad
	 * Base64, bad compressed data or bad JSON all end in -2000 and null.
	 */
	private JSONArray parseCompressedList(JSONObject json)
	{
		try
		{
			final JSONObject api = json.getJSONObject("api");
			final JSONObject common = api.getJSONObject("common");

			resultMemo = common.getString("result_memo");
			resultCode = common.getInt("result_code");
			serverVersion = common.getString("version");

			if( 1000 == resultCode)
			{
				final JSONObject items = api.getJSONObject("items");
				final String list = items.getString("list");

				final byte[] dec = Base64Util.decode(list);

				int outputSize=dec.length;

				final Inflater decompresser = new Inflater();
				decompresser.setInput(dec, 0, outputSize);

				// One inflate call writes at most 524288 bytes into this buffer, and only those
				// bytes become the JSON text.
				final byte result[] = new byte[524288];

				final int resultLength = decompresser.inflate(result);
				decompresser.end();

				final String outputString = new String(result, 0, resultLength, "UTF-8");
				return new JSONArray(outputString);
			}
		}
		catch(Exception e)
		{
			resultCode = -2000;
			resultMemo = e.toString();
		}
		return null;
	}

	/**
	 * Used where items is itself the array rather than an object with a list. Unlike the other
	 * helpers, it does not update serverVersion.
	 */
	private JSONArray parseArrayResult(JSONObject json)
	{
		try
		{
			final JSONObject api = json.getJSONObject("api");
			final JSONObject common = api.getJSONObject("common");

			resultMemo = common.getString("result_memo");
			resultCode = common.getInt("result_code");

			if(1000 == resultCode)
			{
				return api.getJSONArray("items");
			}
		}
		catch(Exception e)
		{
			resultCode = -2000;
			resultMemo = e.toString();
		}
		return null;
	}

	/**
	 * Reads only from TrackRepository; no request is sent.
	 */
	public static ArrayList<TrackInfo> loadTracks(int iListType, int iStartIndex) {
		return TrackRepository.getInstance().getTracks(iListType, iStartIndex);
	}

	/**
	 * Fetches one 1-based page of the track catalog through parseCompressedList and records the
	 * catalog total in totalCount. It returns null if the reply, any track, or any track's
	 * patterns cannot be parsed, so callers get either a whole page or nothing.
	 */
	private ArrayList<TrackInfo> fetchTrackPage(int pageNumber) {
		try {
			final PostRequest req = new PostRequest();
			req.setUrl(Natives.NativeGetHostAdderss() + "/game/product/ztracks");
			addCommonParams(req);
			req.addParam("page", Integer.toString(pageNumber));
			req.addParam("listcnt", Integer.toString(pageSize));

			final JSONObject json = req.sendRequest();
			if (null == json) {
				resultCode = -2000;
				return null;
			}

			final JSONArray list = parseCompressedList(json);
			if (null == list) {
				return null;
			}

			// This reads the same reply a second time, and only after parseCompressedList has
			// confirmed result code 1000.
			final JSONObject apiObj = json.getJSONObject("api");
			final JSONObject itemsObj = apiObj.getJSONObject("items");
			totalCount = itemsObj.getInt("count");

			final ArrayList<TrackInfo> trackList = new ArrayList<>(list.length());
			for (int i = 0, size = list.length(); i != size; i++) {
				final JSONObject ti = list.getJSONObject(i);
				if (null == ti) {
					return null;
				}
				final TrackInfo t = new TrackInfo();
				t.tiid = ti.getInt("tiid");
				t.trackId = ti.getInt("track_id");
				t.slid = ti.getInt("slid");
				t.premium = ti.getString("premium_yn").equalsIgnoreCase("Y");
				// Each single quote is doubled, which is the escaping SQL string literals use. The
				// same is done for album and artist names.
				t.trackName = ti.getString("track_nm").replaceAll("'", "''");

				String track_map = ti.getString("track_map");
				// track_map is "code:state". For example "ab12:unlocked,new" gives trackCode
				// "ab12", lockState 0 and newFlag 1; "ab12:hot" gives lockState 1 and hotFlag 1.
				String[] codes = track_map.split(":");

				// split drops trailing empty strings, so a map made only of colons, such as ":",
				// yields no elements. The else branch then keeps the raw text as the code.
				if (codes.length > 0) {
					t.trackCode = codes[0];

					if (codes.length > 1) {
						// Without a second field, lockState and the flags stay at their TrackInfo
						// defaults.
						String track_state = codes[1];
						// Lock/Unlock 값 설정
						if (track_state.indexOf("unlocked") >= 0) {
							t.lockState = 0;
						} else {
							t.lockState = 1;
						}
						// Mark 값 조정
						if (track_state.indexOf("new") >= 0) {
							t.newFlag = 1;
						}
						if (track_state.indexOf("hot") >= 0) {
							t.hotFlag = 1;
						}
						if (track_state.indexOf("sale") >= 0) {
							t.saleFlag = 1;
						}
					}
				} else {
					t.trackCode = ti.getString("track_map");
				}

				t.imageUrl = ti.getString("image_url");
				t.imageThumbUrl = ti.getString("image_thumb_url");
				t.albumName = ti.getString("album_nm").replaceAll("'", "''");
				t.artistName = ti.getString("artist_nm").replaceAll("'", "''");

				// Patterns start from the track's lock state. Only an "unlocked" field or a
				// matching achievement in parsePatterns changes it.
				t.patterns = parsePatterns(ti.getJSONArray("pattern"), t.lockState);
				if (null == t.patterns) {
					resultCode = -2000;
					return null;
				}
				// i always equals the list's current size here, so this appends.
				trackList.add(i, t);
			}
			return trackList;
		} catch (Exception e) {
			resultCode = -2000;
		}
		return null;
	}

	/**
	 * Fetches one page of the premium catalog through the plain list helper. Mark flags are true
	 * only for exactly "Y", because matches tests the whole string with case, unlike the
	 * equalsIgnoreCase test used for premium_yn.
	 */
	private ArrayList<PremiumTrack> fetchPremiumPage(final int iPage) {
		try {
			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/product/premium");

			addCommonParams(postRequest);
			postRequest.addParam("page", Integer.toString(iPage));
			postRequest.addParam("listcnt", Integer.toString(pageSize));
			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return null;
			}

			final JSONArray resultArray = parseListResult(resultObject);
			if (null == resultArray) {
				return null;
			}

			final ArrayList<PremiumTrack> premiumTrackList = new ArrayList<>(resultArray.length());
			for (int i = 0; i < resultArray.length(); ++i) {
				final JSONObject jsonProduct = resultArray.getJSONObject(i);
				if (null == jsonProduct) {
					break;
				}

				final PremiumTrack premiumTrack = new PremiumTrack();
				premiumTrack.slid = jsonProduct.getInt("slid");
				premiumTrack.tiid = jsonProduct.getInt("tiid");
				premiumTrack.trackName = jsonProduct.getString("track_nm").replaceAll("'", "''");
				premiumTrack.albumName = jsonProduct.getString("album_nm").replaceAll("'", "''");
				premiumTrack.artistName = jsonProduct.getString("artist_nm").replaceAll("'", "''");
				premiumTrack.markNew = jsonProduct.getString("mark_new").matches("Y");
				premiumTrack.markHot = jsonProduct.getString("mark_hot").matches("Y");
				premiumTrack.markSale = jsonProduct.getString("mark_sale").matches("Y");
				premiumTrack.coupon = jsonProduct.getInt("coupon");
				premiumTrack.orgCoupon = jsonProduct.getString("org_coupon");
				premiumTrack.salePercentage = jsonProduct.getString("sale_percentage");
				premiumTrack.listenUrl = jsonProduct.getString("listen_url");
				premiumTrack.imageUrl = jsonProduct.getString("image_url");
				premiumTrack.imageThumbUrl = jsonProduct.getString("image_thumb_url");
				premiumTrackList.add(i, premiumTrack);
			}
			return premiumTrackList;
		} catch (Exception exception) {
			resultCode = -2000;
		}
		return null;
	}

	/**
	 * Fetches one page of coupon products. The reply's items is the array itself, so
	 * parseArrayResult is used.
	 */
	private ArrayList<Coupon> fetchCouponPage(final int iPage) {
		try {
			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/product/newcoupons");

			addCommonParams(postRequest);
			postRequest.addParam("page", Integer.toString(iPage));
			postRequest.addParam("listcnt", Integer.toString(pageSize));
			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return null;
			}

			final JSONArray resultArray = parseArrayResult(resultObject);
			if (null == resultArray) {
				return null;
			}

			final ArrayList<Coupon> couponList = new ArrayList<>(resultArray.length());
			for (int i = 0; i < resultArray.length(); ++i) {
				final JSONObject couponObject = resultArray.getJSONObject(i);
				if (null == couponObject) {
					break;
				}

				final Coupon coupon = new Coupon();
				coupon.pcid = couponObject.getInt("pcid");
				coupon.title = couponObject.getString("title");
				coupon.subTitle = couponObject.getString("sub_title");
				coupon.desc = couponObject.getString("desc");
				coupon.coupon = couponObject.getInt("coupon");
				coupon.imageUrl1 = couponObject.getString("image_url1");
				coupon.imageUrl2 = couponObject.getString("image_url2");
				coupon.displayPrice = couponObject.getString("display_price");
				coupon.discountRate = couponObject.getString("discount_rate");

				couponList.add(i, coupon);
			}
			return couponList;
		} catch (Exception exception) {
			resultCode = -2000;
		}
		return null;
	}

	/**
	 * Returns the items object of the star challenge check, or null when there is no session, no
	 * reply, or a non-1000 code.
	 */
	public final JSONObject fetchStarChallengeStatus() {
		if (!hasSession()) {
			return null;
		}
		final PostRequest postRequest = new PostRequest();
		postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/star_challenge/check");
		addCommonParams(postRequest);
		postRequest.addParam("sinfo", sessionInfo);
		final JSONObject resultObject = postRequest.sendRequest();
		if (null == resultObject) {
			resultCode = -2000;
			return null;
		}
		return parseApiResult(resultObject);
	}

	/**
	 * Refreshes userInfo and the GameState copies from /game/myinfo. Text fields are cleared and
	 * counters zeroed before parsing, so a failure after that point leaves them empty or zero
	 * rather than holding older values.
	 */
	public final boolean fetchMyInfo() {
		try {
			if (!hasSession()) {
				return false;
			}

			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/myinfo");

			addCommonParams(postRequest);
			postRequest.addParam("sinfo", sessionInfo);
			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}

			// 초기화
			userInfo.email = "";
			userInfo.nickname = "";
			userInfo.money = 0;
			userInfo.coupon = 0;
			userInfo.ticket = 0;
			userInfo.extraCount = 0;

			String email = jsonResultObject.getString("email");
			if (email.length() > 0) {
				// The email arrives as Base64 of XXTEA ciphertext. It is decoded, decrypted with
				// the key bytes given in the call, and read with the platform charset.
				final byte[] encrypt = Base64.decode(jsonResultObject.getString("email"), Base64.DEFAULT);
				final byte[] decrypted = XxteaCipher.decrypt(encrypt, "YOUR_16_BYTE_KEY".getBytes());
				email = new String(decrypted);
				userInfo.email = email;
			} else {
				userInfo.email = "";
			}

			GameState.hasSavedState = jsonResultObject.getBoolean("ad");

			userInfo.nickname = jsonResultObject.getString("nickname");
			userInfo.money = jsonResultObject.getInt("money");
			userInfo.coupon = jsonResultObject.getInt("coupon");
			GameState.money = userInfo.money;
			// userInfo.ticket was zeroed above and is not read from this reply, so the value
			// copied here is 0.
			GameState.ticket = userInfo.ticket;

			// premiums is either the string "NONE" or an array, and an array's text never equals
			// "NONE". The owned list is replaced only when an array arrives, so "NONE" keeps
			// whatever list was held before.
			if (!jsonResultObject.getString("premiums").matches("NONE")) {
				final JSONArray premiums = jsonResultObject.getJSONArray("premiums");
				purchasedPremiums.clear();
				for (int i = 0; i < premiums.length(); ++i) {
					final JSONObject jsonProduct = premiums.getJSONObject(i);
					final OwnedItem item = new OwnedItem();
					item.slid = jsonProduct.getInt("slid");
					item.tiid = jsonProduct.getInt("tiid");
					item.buyDatetime = jsonProduct.getString("buy_datetime");
					item.buyUtc = jsonProduct.getString("buy_utc");
					purchasedPremiums.add(item);
				}
			}

			return true;
		} catch (Exception exception) {
			resultCode = -2000;
		}
		return false;
	}

	/**
	 * Replaces the achievement list and map with the server's copy and adds each achievement's
	 * value to GameState.achievementPoint. Call this before tracks are parsed so parsePatterns can
	 * attach ranks.
	 */
	public final boolean loadAchievements() {
		try {
			if (!hasSession()) {
				return false;
			}

			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/achievement/load");

			addCommonParams(postRequest);
			postRequest.addParam("sinfo", sessionInfo);
			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONArray achievementArray = parseArrayResult(resultObject);
			if (null == achievementArray) {
				return false;
			}

			// Both collections are cleared together, so the map and the list always describe the
			// same set.
			achievementList.clear();
			achievementMap.clear();
			for (int i = 0; i < achievementArray.length(); ++i) {
				final JSONObject achievementJson = achievementArray.getJSONObject(i);
				if (null == achievementJson) {
					break;
				}

				final Achievement2 achievement = new Achievement2();
				final String condition = achievementJson.getString("condition");
				final int id = achievementJson.getInt("id");
				achievement.atid = achievementJson.getInt("atid");
				achievement.valueText = achievementJson.getString("value");
				achievement.value = achievementJson.getInt("value");
				achievement.condition = condition;
				achievement.id = id;
				// condition holds colon-separated key=value pairs. For example "rank=3:allcom=1"
				// gives rank 3 and allCom 1; parts without "=" are skipped.
				final String[] items = condition.split(":");
				final HashMap<String, String> parseMap = new HashMap<>();
				for (String item : items) {
					String[] value = item.split("=");
					if (value.length < 2) {
						continue;
					}
					parseMap.put(value[0], value[1]);
				}

				String rank = parseMap.get("rank");
				if (null != rank) {
					// A non-numeric rank throws, and the catch below returns false with the
					// collections only partly refilled.
					achievement.rank = new Integer(rank);
				}

				String allcom = parseMap.get("allcom");
				if (null != allcom) {
					achievement.allCom = new Integer(allcom);
				}

				achievementMap.put(id, achievement);
				achievementList.add(i, achievement);
				GameState.achievementPoint += Integer.parseInt(achievement.valueText);
			}
			return true;
		} catch (Exception exception) {
			resultCode = -2000;
		}
		return false;
	}

	/**
	 * Reads a public JSON document under a sid-specific path, with no common parameters and no
	 * parse helper, so its keys sit at the top level. A missing required key returns false. The
	 * period and zip fields are optional: a failure there is swallowed and keeps any values
	 * already set.
	 */
	public final boolean loadMaintenanceInfo() throws UnsupportedEncodingException {
		try {
			final String url = String.format(Natives.NativeGetHostAdderss() + "/pub/%s/tapsonic.json?1", Natives.NativeGetSID());
			// The period strings must match this pattern with English month names; anything else
			// throws ParseException and leaves the remaining period and zip fields unchanged.
			final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.ENGLISH);

			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(url);
			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			AppConfig.maintenance = (1 == resultObject.getInt("maintenance"));
			// The message's characters are turned back into bytes as ISO-8859-1 and then read as
			// UTF-8. This rebuilds text whose UTF-8 bytes were read one byte per character.
			AppConfig.maintenanceMessage = new String(resultObject.getString("maintenance_message").getBytes("8859_1"), "UTF-8");
			AppConfig.latestVersion = resultObject.getJSONObject("version_up_webpage").getString("version");
			AppConfig.versionUpUrl = resultObject.getJSONObject("version_up_webpage").getString("url");
			AppConfig.newsEventUrl = resultObject.getString("news_event_url");
			AppConfig.noticeUrl = resultObject.getJSONObject("notice_webpage").getString("url");
			try {
				JSONArray maintenancePeriodArray = resultObject.getJSONArray("maintenance_period");
				// Stored as epoch milliseconds from the parsed Date.
				AppConfig.maintenanceStart = sdf.parse(maintenancePeriodArray.getString(0)).getTime();
				AppConfig.maintenanceEnd = sdf.parse(maintenancePeriodArray.getString(1)).getTime();
				JSONArray noticePeriod = resultObject.getJSONObject("notice_webpage").getJSONArray("period");
				AppConfig.noticeStart = sdf.parse(noticePeriod.getString(0)).getTime();
				AppConfig.noticeEnd = sdf.parse(noticePeriod.getString(1)).getTime();
				AppConfig.versionUpZip = resultObject.getJSONObject("version_up_webpage").getString("zip");
				AppConfig.noticeZip = resultObject.getJSONObject("notice_webpage").getString("zip");
			} catch (JSONException | ParseException exception) {
			}
		} catch (JSONException exception) {
			return false;
		}
		return true;
	}

	/**
	 * Never returns null. An unknown id gets a new empty Achievement2, registered in both the map
	 * and the list, so later lookups return that same object.
	 */
	public final Achievement2 getAchievement(int achievementTypeId) {
		Achievement2 achievement = achievementMap.get(achievementTypeId);
		if (null == achievement) {
			achievement = new Achievement2();
			achievementList.add(achievement);
			achievementMap.put(achievementTypeId, achievement);
		}
		return achievement;
	}

	/**
	 * Returns a request preset with sid, did and sinfo for any /game/ endpoint, or null without a
	 * session. Unlike hasSession, it does not set resultCode.
	 */
	public final PostRequest createRequest(String endPoint){
		if(sessionInfo == null)
			return null;

		final PostRequest req = new PostRequest();

		req.setUrl(Natives.NativeGetHostAdderss() + "/game/" + endPoint);

		req.addParam("sid", Natives.NativeGetSID());
		req.addParam("did", deviceId);
		req.addParam("sinfo", sessionInfo);

		return req;
	}

	/**
	 * Passes sessionInfo to Natives as it stands, even when it is null.
	 */
	public final boolean buyPattern(int piid, boolean buyable){
		return Natives.NativeBuyPattern(sessionInfo, piid, buyable);
	}

	/**
	 * Ends a run of pattern buys: the buys spend coupons on the server, so the balances are
	 * read again.
	 */
	public final boolean commitRequests(){
		// fetchMyInfo needs a session, so this also returns false when none exists.
		return fetchMyInfo();
	}

	/**
	 * Uses the telephony device id when there is one. Otherwise it uses the upper-cased model name
	 * followed by the Wi-Fi MAC address, passed through Natives.getMd5. Any exception, such as a
	 * missing permission, leaves deviceId null and returns false.
	 */
	public final boolean initDeviceId(Application application) {
		try {
			TelephonyManager tManager = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tManager.getDeviceId();

			if (deviceId == null) { // Use MAC address for tablet pc
				WifiManager wifiManager = (WifiManager)application.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String macAddress = wifiInfo.getMacAddress();

				if( macAddress != null ){
					deviceId = (Build.MODEL.toUpperCase() + macAddress);
					deviceId = Natives.getMd5(deviceId);
				}
			}

			return deviceId != null;
		} catch (Exception deviceIdException) {
			deviceId = null;
		}

		return false;
	}

	/**
	 * Succeeds only when the login reply carries sinfo and the following fetchMyInfo call also
	 * succeeds. If fetchMyInfo fails, the new session stays set even though false is returned.
	 */
	public final boolean login(final String email, final String password) {
		try {
			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/login");

			addCommonParams(postRequest);
			postRequest.addParam("email", email);
			postRequest.addParam("password", password);

			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}
			sessionInfo = jsonResultObject.getString("sinfo");

			return fetchMyInfo();
		} catch (Exception exception) {
			sessionInfo = null;
			resultCode = -2000;
		}
		return false;
	}

	/**
	 * Sends one play's score data. On a "true" result it adopts the server's money and coupon
	 * counts and writes the reply's score field into GameConfig.extraCount. Only JSONException is
	 * caught here.
	 */
	public final boolean saveScore(final String id, final String data, final int score, final String scoreFactors,
			final String scoreDigest, final int money, final int piid, final int aptid, final int beforeAppMoney) {
		try {
			if (!hasSession()) {
				return false;
			}

			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/score/save");

			addCommonParams(postRequest);
			postRequest.addParam("sinfo", sessionInfo);
			postRequest.addParam("id", id);
			postRequest.addParam("data", data);
			postRequest.addParam("score", Integer.toString(score));
			postRequest.addParam("score_factors", scoreFactors);
			postRequest.addParam("score_digest", scoreDigest);
			postRequest.addParam("money", Integer.toString(money));
			postRequest.addParam("piid", Integer.toString(piid));
			postRequest.addParam("aptid", Integer.toString(aptid));
			postRequest.addParam("before_app_money", Integer.toString(beforeAppMoney));

			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}
			if (!jsonResultObject.getString("result").equals("true")) {
				return false;
			}

			userInfo.money = jsonResultObject.getInt("money");
			GameState.money = userInfo.money;
			userInfo.coupon = jsonResultObject.getInt("coupon");
			GameConfig.extraCount = jsonResultObject.getInt("score");
			return true;
		} catch (JSONException exception) {
			resultCode = -2000;
		}
		return false;
	}

	/**
	 * Sends the current sinfo, which may be a guest session or null, and replaces it with the one
	 * returned. The user info is not refreshed here.
	 */
	public final boolean register(final String email, final String password, final String userName) {
		try {
			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/register");

			addCommonParams(postRequest);
			postRequest.addParam("sinfo", sessionInfo);
			postRequest.addParam("email", email);
			postRequest.addParam("password", password);
			postRequest.addParam("nickname", userName);

			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}
			sessionInfo = jsonResultObject.getString("sinfo");
			return true;
		} catch (Exception exception) {
			resultCode = -2000;
		}
		return false;
	}

	public final String getSessionInfo() {
		return sessionInfo;
	}

	public final void setTicketCount(final int ticket) {
		userInfo.ticket = ticket;
	}

	/**
	 * On success the coupon count is taken from the reply and the returned purchases are appended
	 * to purchasedPremiums. Entries are never removed here, unlike fetchMyInfo, which replaces the
	 * list.
	 */
	public final boolean buyPremium(final int iTiid, final int iSlid) {
		try {
			if (!hasSession()) {
				return false;
			}

			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/coupon/premium");
			addCommonParams(postRequest);
			postRequest.addParam("slid", Integer.toString(iSlid));
			postRequest.addParam("tiid", Integer.toString(iTiid));
			postRequest.addParam("sinfo", sessionInfo);
			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}

			if (!jsonResultObject.getString("result").equals("true")) {
				return false;
			}
			userInfo.coupon = jsonResultObject.getInt("coupon");
			final JSONArray premiums = jsonResultObject.getJSONArray("list");
			for (int i = 0; i < premiums.length(); ++i) {
				final JSONObject jsonProduct = premiums.getJSONObject(i);
				if (null == jsonProduct) {
					return true;
				}

				final OwnedItem item = new OwnedItem();
				item.slid = jsonProduct.getInt("slid");
				item.tiid = jsonProduct.getInt("tiid");
				item.buyDatetime = jsonProduct.getString("buy_datetime");
				item.buyUtc = jsonProduct.getString("buy_utc");
				purchasedPremiums.add(item);
			}

			return true;
		} catch (JSONException exception) {
			resultCode = -2000;
			return false;
		}
	}

	public final boolean checkDownload(int piid, boolean buyable) {
		return Natives.NativeDownloadCheck(sessionInfo, piid, buyable);
	}

	/**
	 * Drops any session first, so every failure path ends with none. The raw reply is kept in
	 * loginResponse even when it is null. For non-email accounts the email and password saved in
	 * AppSettings are blanked.
	 */
	public final boolean guestLogin(Application application) {
		try {
			sessionInfo = null;
			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/login");

			addCommonParams(postRequest);

			final JSONObject resultObject = postRequest.sendRequest();
			loginResponse = resultObject;
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}
			// 이메일 계정이 아니면 저장된 로그인 정보 초기화
			if (!jsonResultObject.getBoolean("isEmail")) {
				AppSettings.setDeviceEmail(application, "");
				AppSettings.setDeviceEmailPassword(application, "");
			}
			sessionInfo = jsonResultObject.getString("sinfo");
			return true;
		} catch (Exception exception) {
			sessionInfo = null;
			resultCode = -2000;
		}
		return false;
	}

	/**
	 * Treats any reply object as success; result_code is not checked. An exception clears the
	 * session.
	 */
	public final boolean registerPushToken(final String token) {
		try {
			pushToken = token;
			PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/push/register");
			addCommonParams(postRequest);
			postRequest.addParam("sinfo", sessionInfo);
			postRequest.addParam("token", pushToken);
			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}
			return true;
		} catch (Exception exception) {
			resultCode = -2000;
			sessionInfo = null;
		}
		return false;
	}

	/**
	 * On success the session is replaced with the sinfo returned.
	 */
	public final boolean migrateAccount(final String email, final String userName) {
		try {
			PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/migrate");

			addCommonParams(postRequest);
			postRequest.addParam("email", email);
			postRequest.addParam("password", userName);
			postRequest.addParam("sinfo", sessionInfo);

			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}

			sessionInfo = jsonResultObject.getString("sinfo");
			return true;
		} catch (Exception exception) {
			resultCode = -2000;
		}
		return false;
	}

	public final String getServerVersion() {
		return serverVersion;
	}

	public final void setCoupon(final int coupon) {
		this.userInfo.coupon = coupon;
	}

	/**
	 * Writes iState into the rank of the first pattern with this piid in the new-track cache and
	 * in the hot-track cache. Both caches are read directly, so getNewTrackList and
	 * getHotTrackList must have set them first.
	 */
	public final void setTrackState(final int iPiid, final int iState) {
		// 신곡 리스트 처리
		if (!newTrackCache.isEmpty()) {
			// 패턴 구조체 검색해서 랭크 값 저장
			boolean bIsSet = false;
			for (int iTrack = 0; iTrack < newTrackCache.size(); ++iTrack) {
				for (int iPattern = 0; iPattern < newTrackCache.get(iTrack).patterns.size(); ++iPattern) {
					if (newTrackCache.get(iTrack).patterns.get(iPattern).piid == iPiid) {
						newTrackCache.get(iTrack).patterns.get(iPattern).rank = iState;
						bIsSet = true;
						break;
					}
				}
				if (bIsSet)
					break;
			}
		}
		// 인기곡 리스트 처리
		if (!hotTrackCache.isEmpty()) {
			// 패턴 구조체 검색해서 랭크 값 저장
			boolean bIsSet = false;
			for (int iTrack = 0; iTrack < hotTrackCache.size(); ++iTrack) {
				for (int iPattern = 0; iPattern < hotTrackCache.get(iTrack).patterns.size(); ++iPattern) {
					if (hotTrackCache.get(iTrack).patterns.get(iPattern).piid == iPiid) {
						hotTrackCache.get(iTrack).patterns.get(iPattern).rank = iState;
						bIsSet = true;
						break;
					}
				}
				if (bIsSet)
					break;
			}
		}
	}

	public final boolean initPattern(Application application){
		return Natives.NativeInitPattern(application, sessionInfo);
	}

	/**
	 * Returns true only when the reply's result is the string "true".
	 */
	public final boolean findPassword(final String email) {
		try {
			if (!hasSession()) {
				return false;
			}
			PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/findpassword");
			addCommonParams(postRequest);
			postRequest.addParam("sinfo", sessionInfo);
			postRequest.addParam("email", email);

			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}
			if (!jsonResultObject.getString("result").equals("true")) {
				return false;
			}
			return true;
		} catch (JSONException exception) {
			resultCode = -2000;
		}
		return false;
	}

	/**
	 * Same flow as findPassword: a session is required, and success needs result "true".
	 */
	public final boolean changePassword(final String oldPassword, final String newPassword) {
		try {
			if (!hasSession()) {
				return false;
			}

			PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/changepassword");
			addCommonParams(postRequest);
			postRequest.addParam("sinfo", sessionInfo);
			postRequest.addParam("oldpassword", oldPassword);
			postRequest.addParam("newpassword", newPassword);

			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}
			if (!jsonResultObject.getString("result").equals("true")) {
				return false;
			}
			return true;
		} catch (JSONException exception) {
			resultCode = -2000;
		}
		return false;
	}

	public final int getResultCode() {
		return resultCode;
	}

	/**
	 * Returns the in-memory catalog if it is present. When the server version equals assetVersion,
	 * it tries TrackRepository next. Otherwise it downloads every page and keeps the result only
	 * if TrackRepository saves it. A failed download returns null, because both caches were
	 * already wiped.
	 */
	public final ArrayList<TrackInfo> getTrackList(String assetVersion) {
		if (null == trackCache || trackCache.isEmpty()) {
			if (null != serverVersion && serverVersion.equals(assetVersion)) {
				if (null != trackCache) {
					trackCache.clear();
					trackCache = null;
				}
				trackCache = TrackRepository.getInstance().getCachedTrackList();
				if (null != trackCache && !trackCache.isEmpty()) {
					return trackCache;
				}
			}

			if (null != trackCache) {
				trackCache.clear();
				trackCache = null;
			}

			// This also clears TrackRepository, so the stored catalog is gone before the new one
			// arrives.
			clearTrackCache();
			// 임시 저장 공간
			ArrayList<TrackInfo> tempTrackCache = null;
			// 트랙 캐시 생성
			if (null == tempTrackCache) {
				tempTrackCache = new ArrayList<>();
			}

			int iLoadRepeatCount = 0;
			boolean loadfailed = false;

			while (true) {
				boolean again = false;

				final ArrayList<TrackInfo> temp = fetchTrackPage(++iLoadRepeatCount);
				if (null == temp || null == tempTrackCache) {
					loadfailed = true;
					break;
				}

				tempTrackCache.addAll(temp);
				// Keeps fetching until the page number covers totalCount. With 65 tracks: 65/30 is
				// 2, so pages 1 and 2 go on, because 65%30 is 5, and page 3 stops the loop. With
				// 60 tracks, page 2 stops it because 60%30 is 0.
				if ((totalCount / pageSize) > iLoadRepeatCount ||
					(totalCount / pageSize) == iLoadRepeatCount && totalCount % pageSize > 0) {
					again = true;
				}
				if (null != temp) {
					temp.clear();
				}
				if (!again) {
					break;
				}
			}

			// 모든 처리가 정상적으로 끝났을 경우
			if (!loadfailed) {
				if (TrackRepository.getInstance().saveTracks(tempTrackCache)) {
					trackCache = tempTrackCache;
				}
			}
		}
		return trackCache;
	}

	public final void addCoupon(final int coupon) {
		this.userInfo.coupon += coupon;
	}

	public final String getWarningMessage() {
		return warningMessage;
	}

	/**
	 * Never downloads. It returns the cached list, or the repository copy when the server version
	 * equals assetVersion, and null otherwise.
	 */
	public final ArrayList<TrackInfo> getNewTrackList(String assetVersion) {
		if (newTrackCache != null && !newTrackCache.isEmpty()) {
			return newTrackCache;
		}

		if (serverVersion != null && serverVersion.equals(assetVersion)) {
			if (null != newTrackCache) {
				newTrackCache.clear();
				newTrackCache = null;
			}
			newTrackCache = TrackRepository.getInstance().getCachedNewTracks();
			if (newTrackCache != null && !newTrackCache.isEmpty()) {
				return newTrackCache;
			}
		}
		return null;
	}

	/**
	 * Returns the challenge's prize list array, or null on any failure.
	 */
	public final JSONArray getPrizeList(int iChallengeId) {
		if (!hasSession()) {
			return null;
		}
		final PostRequest postRequest = new PostRequest();
		postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/star_challenge/prize_list");
		addCommonParams(postRequest);
		postRequest.addParam("sinfo", sessionInfo);
		postRequest.addParam("chall_id", Integer.toString(iChallengeId));
		final JSONObject resultObject = postRequest.sendRequest();
		if (null == resultObject) {
			return null;
		}

		final JSONObject jsonResultObject = parseApiResult(resultObject);
		if (null == jsonResultObject) {
			return null;
		}

		try {
			return jsonResultObject.getJSONArray("list");
		} catch (JSONException exception) {
		}
		return null;
	}

	public final String getResultMemo() {
		return resultMemo;
	}

	/**
	 * Returns the got_prize_id string from a roulette draw, or null on any failure.
	 */
	public final String rollRoulette(int iChallengeId) {
		if (!hasSession()) {
			return null;
		}
		final PostRequest postRequest = new PostRequest();
		postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/star_challenge/roulette_lot");
		addCommonParams(postRequest);
		postRequest.addParam("sinfo", sessionInfo);
		postRequest.addParam("chall_id", Integer.toString(iChallengeId));
		final JSONObject resultObject = postRequest.sendRequest();
		if (null == resultObject) {
			return null;
		}

		final JSONObject jsonResultObject = parseApiResult(resultObject);
		if (null == jsonResultObject) {
			return null;
		}

		try {
			return jsonResultObject.getString("got_prize_id");
		} catch (JSONException exception) {
		}
		return null;
	}

	/**
	 * Same lookup rules as getNewTrackList, applied to the hot-track list.
	 */
	public final ArrayList<TrackInfo> getHotTrackList(String assetVersion) {
		if (null != hotTrackCache && !hotTrackCache.isEmpty()) {
			return hotTrackCache;
		}

		if (null != serverVersion && serverVersion.equals(assetVersion)) {
			if (null != hotTrackCache) {
				hotTrackCache.clear();
				hotTrackCache = null;
			}
			hotTrackCache = TrackRepository.getInstance().getCachedHotTracks();
			if (null != hotTrackCache && !hotTrackCache.isEmpty()) {
				return hotTrackCache;
			}
		}
		return null;
	}

	/**
	 * Needs no session. Failure returns 0, which cannot be told apart from a leaderboard id of 0.
	 */
	public final int fetchLeaderboardId(final int piid) {
		final PostRequest postRequest = new PostRequest();
		postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/brareno/leaderboard");
		addCommonParams(postRequest);
		postRequest.addParam("piid", "" + piid);
		final JSONObject resultObject = postRequest.sendRequest();
		if (null == resultObject) {
			resultCode = -2000;
			return 0;
		}

		final JSONObject jsonResultObject = parseApiResult(resultObject);
		if (null == jsonResultObject) {
			return 0;
		}

		try {
			return jsonResultObject.getInt("lbid");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		return 0;
	}

	public final UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Tries memory first, then the repository when the versions match, then downloads pages until
	 * one holds fewer than pageSize items or a fetch fails. Pages of 30, 30 and 12 give 72 items
	 * in three requests. Returns true only when the list is non-empty and the repository saves it.
	 */
	public final boolean loadPremiumList(String assetVersion) {
		if (null != premiumCache && !premiumCache.isEmpty()) {
			return true;
		}

		if (null != serverVersion && serverVersion.equals(assetVersion)) {
			if (null != premiumCache) {
				premiumCache.clear();
				premiumCache = null;
			}
			premiumCache = TrackRepository.getInstance().getCachedPremiums();
			if (null != premiumCache && !premiumCache.isEmpty()) {
				return true;
			}
		}

		if (null != premiumCache) {
			premiumCache.clear();
			premiumCache = null;
		}

		int pageNumber = 1;
		if (null == premiumCache) {
			premiumCache = new ArrayList<>();
		}
		premiumCache.clear();
		while (true) {
			boolean isLast = true;
			final ArrayList<PremiumTrack> temp = fetchPremiumPage(pageNumber);
			if (null == temp) {
				break;
			}

			premiumCache.addAll(temp);
			// A full page may mean more exist, so the loop goes on. An exactly full last page
			// costs one more request that returns an empty page.
			if (0 < temp.size() && pageSize == temp.size()) {
				isLast = false;
			}
			++pageNumber;

			if (null != temp) {
				temp.clear();
			}
			if (isLast) {
				break;
			}
		}

		if (!premiumCache.isEmpty() && TrackRepository.getInstance().savePremiums(premiumCache)) {
			return true;
		}

		return false;
	}

	public final String getFormattedMoney() {
		return ThousandsFormatter.formatThousands(Integer.toString(userInfo.money));
	}

	/**
	 * Unlocks every pattern of the track with this tiid in whichever of the new and hot caches are
	 * loaded. It then asks TrackRepository to evict that track.
	 */
	public final void clearTrackFlags(int iTiid) {
		int i;
		// 신곡 리스트 처리
		if (newTrackCache != null && !newTrackCache.isEmpty()) {
			// 트랙 검색해서 패턴 잠금 상태 값 해제
			for (i = 0; i < newTrackCache.size(); ++i) {
				if (newTrackCache.get(i).tiid == iTiid) {
					for (int j = 0; j < newTrackCache.get(i).patterns.size(); ++j) {
						newTrackCache.get(i).patterns.get(j).lockState = 0;
					}
					break;
				}
			}
		}
		// 인기곡 리스트 처리
		if (hotTrackCache != null && !hotTrackCache.isEmpty()) {
			// 트랙 검색해서 패턴 잠금 상태 값 해제
			for (i = 0; i < hotTrackCache.size(); ++i) {
				if (hotTrackCache.get(i).tiid == iTiid) {
					for (int j = 0; j < hotTrackCache.get(i).patterns.size(); ++j) {
						hotTrackCache.get(i).patterns.get(j).lockState = 0;
					}
					break;
				}
			}
		}

		// Local Cache 갱신
		TrackRepository.getInstance().evictTrack(iTiid);
	}

	/**
	 * Uploads achievement data in the message text; success needs result "true".
	 */
	public final boolean saveAchievements(String message) {
		try {
			if (!hasSession()) {
				return false;
			}

			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/achievement/save");

			addCommonParams(postRequest);
			postRequest.addParam("sinfo", sessionInfo);
			postRequest.addParam("data", message);
			final JSONObject resultObject = postRequest.sendRequest();

			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}
			return jsonResultObject.getString("result").equals("true");
		} catch (JSONException exception) {
			resultCode = -2000;
		}
		return false;
	}

	public final int getMoney() {
		return userInfo.money;
	}

	/**
	 * Redeems a ticket key on the server. The local ticket count is not changed here.
	 */
	public final boolean provideTicket(final String key) {
		try {
			if (!hasSession()) {
				return false;
			}
			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/ticket/provide");
			addCommonParams(postRequest);
			postRequest.addParam("sinfo", sessionInfo);
			postRequest.addParam("ticket", key);
			final JSONObject resultObject = postRequest.sendRequest();
			if (null == resultObject) {
				resultCode = -2000;
				return false;
			}

			final JSONObject jsonResultObject = parseApiResult(resultObject);
			if (null == jsonResultObject) {
				return false;
			}

			if (!jsonResultObject.getString("result").equals("true")) {
				return false;
			}

			return true;
		} catch (JSONException exception) {
			resultCode = -2000;
		}
		return false;
	}

	/**
	 * Unlocks the first pattern whose piid equals the argument in each of the new and hot caches,
	 * then calls evictTrackFlags. Both caches are read directly and must have been set.
	 */
	public final void consumeTrackFlag(int iTiid) {
		int i;
		// 신곡 리스트 처리
		if (!newTrackCache.isEmpty()) {
			// 패턴 구조체 검색해서 잠금 상태 값 저장
			boolean bIsSet = false;
			for (i = 0; i < newTrackCache.size(); ++i) {
				for (int j = 0; j < newTrackCache.get(i).patterns.size(); ++j) {
					if (newTrackCache.get(i).patterns.get(j).piid == iTiid) {
						newTrackCache.get(i).patterns.get(j).lockState = 0;
						bIsSet = true;
						break;
					}
				}
				if (bIsSet)
					break;
			}
		}
		// 인기곡 리스트 처리
		if (!hotTrackCache.isEmpty()) {
			// 패턴 구조체 검색해서 잠금 상태 값 저장
			boolean bIsSet = false;
			for (i = 0; i < hotTrackCache.size(); ++i) {
				for (int j = 0; j < hotTrackCache.get(i).patterns.size(); ++j) {
					if (hotTrackCache.get(i).patterns.get(j).piid == iTiid) {
						hotTrackCache.get(i).patterns.get(j).lockState = 0;
						bIsSet = true;
						break;
					}
				}
				if (bIsSet)
					break;
			}
		}
		// Local Cache 갱신
		TrackRepository.getInstance().evictTrackFlags(iTiid);
	}

	/**
	 * Caps the displayed money at 99999 before formatting.
	 */
	public final String getFormattedMoneyCapped() {
		int nMoney = userInfo.money;
		if (nMoney > 99999) {
			nMoney = 99999;
		}
		return ThousandsFormatter.formatThousands(Integer.toString(nMoney));
	}

	public final String fetchPrelistenUrl(final String iTiid) {
		final PostRequest postRequest = new PostRequest();
		postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/product/tracks/prelisten");
		addCommonParams(postRequest);
		postRequest.addParam("tiid", iTiid);
		final JSONObject resultObject = postRequest.sendRequest();
		if (null == resultObject) {
			resultCode = -2000;
			return null;
		}

		final JSONObject jsonResultObject = parseApiResult(resultObject);
		if (null == jsonResultObject) {
			return null;
		}

		try {
			return jsonResultObject.getString("listen_url");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return null;
	}

	public final int getCoupon() {
		return userInfo.coupon;
	}

	/**
	 * Builds a GET URL carrying sid, did, pcid and sinfo in its query, using the path text as
	 * written.
	 */
	public final String buildPayUrl(final String pcid) {
		return String.format(Natives.NativeGetHostAdderss() + "/moblie/pay/step1?sid=%s&did=%s&pcid=%s&sinfo=%s", Natives.NativeGetSID(), deviceId, pcid, sessionInfo);
	}

	public final String getFormattedTicket() {
		return ThousandsFormatter.formatThousands(Integer.toString(userInfo.ticket));
	}

	public final String getFormattedCoupon() {
		return ThousandsFormatter.formatThousands(Integer.toString(userInfo.coupon));
	}

	/**
	 * Caps the coupon count at 99999; the stored value is unchanged.
	 */
	public final int getCouponCapped() {
		if (userInfo.coupon > 99999) {
			return 99999;
		}
		return userInfo.coupon;
	}

	public final String getFormattedCouponCapped() {
		int nCoupon = userInfo.coupon;
		if (nCoupon > 99999) {
			nCoupon = 99999;
		}
		return ThousandsFormatter.formatThousands(Integer.toString(nCoupon));
	}

	/**
	 * These getters return the live collections, so changes made by callers show up in this
	 * object.
	 */
	public final ArrayList<TrackInfo> getTrackCache() {
		return trackCache;
	}

	public final ArrayList<OwnedItem> getPurchases() {
		return purchasedPremiums;
	}

	public final ArrayList<BombItem> getPatternList() {
		return patternCache;
	}

	public final int getChartId() {
		return chartId;
	}

	public final HashMap<Integer, Integer> getChartRankMap() {
		return chartRankMap;
	}

	/**
	 * Returns the cached closed-track list once it is non-empty; otherwise it fetches it.
	 * items.list is either the string "NONE" or an array. Unlike fetchTrackPage, a track whose
	 * patterns fail to parse is still added, with null patterns.
	 */
	public final ArrayList<PremiumTrack> getClosedTracks() {
		if (null != closedTrackCache && closedTrackCache.size() > 0) {
			return closedTrackCache;
		}
		try {
			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/product/tracks/close");
			addCommonParams(postRequest);
			final JSONObject jsonResultObject = postRequest.sendRequest();
			if (null == jsonResultObject) {
				resultCode = -2000;
				return null;
			}

			final JSONObject apiObj = jsonResultObject.getJSONObject("api");
			final JSONObject itemsObj = apiObj.getJSONObject("items");
			final String bangongok = itemsObj.getString("list");
			if (bangongok.equals("NONE")) {
				return null;
			}

			JSONArray list = itemsObj.getJSONArray("list");
			int size = list.length();
			if (null == list || 0 == size) {
				return null;
			}
			// The cache is empty whenever this loop runs, because a non-empty cache returned
			// earlier, so add(i, t) appends.
			for (int i = 0; i != size; i++) {
				JSONObject ti = list.getJSONObject(i);
				PremiumTrack t = new PremiumTrack();
				t.tiid = ti.getInt("tiid");
				t.trackName = ti.getString("track_nm").replaceAll("'", "''");
				t.imageUrl = ti.getString("image_url");
				t.imageThumbUrl = ti.getString("image_thumb_url");
				t.albumName = ti.getString("album_nm").replaceAll("'", "''");
				t.artistName = ti.getString("artist_nm").replaceAll("'", "''");
				t.trackId = ti.getInt("track_id");
				t.trackName = ti.getString("track_nm").replaceAll("'", "''");

				String track_map = ti.getString("track_map");
				String[] codes = track_map.split(":");

				if (codes.length > 0) {
					t.trackCode = codes[0];
					if (codes.length > 1) {
						String track_state = codes[1];
						// Lock/Unlock 값 설정
						if (track_state.indexOf("unlocked") >= 0) {
							t.lockState = 0;
						} else {
							t.lockState = 1;
						}
						// Mark 값 조정
						if (track_state.indexOf("new") >= 0) {
							t.newFlag = 1;
						}
						if (track_state.indexOf("hot") >= 0) {
							t.hotFlag = 1;
						}
						if (track_state.indexOf("sale") >= 0) {
							t.saleFlag = 1;
						}
					}
				} else {
					t.trackCode = ti.getString("track_map");
				}

				JSONArray patterns = ti.getJSONArray("pattern");
				ArrayList<PatternInfo> ps = parsePatterns(patterns, t.lockState);
				t.patterns = ps;
				closedTrackCache.add(i, t);
			}
			return closedTrackCache;
		} catch (Exception e) {
			resultCode = -2000;
		}
		return null;
	}

	/**
	 * Clears both the in-memory catalog and TrackRepository's stored copy.
	 */
	public final void clearTrackCache() {
		if (null != trackCache) {
			trackCache.clear();
			trackCache = null;
		}
		TrackRepository.getInstance().clearCache();
	}

	/**
	 * Never downloads; it falls back to whatever TrackRepository holds, which may be null.
	 */
	public final ArrayList<PremiumTrack> getPremiumTracks() {
		if (null != premiumCache && !premiumCache.isEmpty()) {
			return premiumCache;
		}

		premiumCache = null;
		premiumCache = TrackRepository.getInstance().getCachedPremiums();
		return premiumCache;
	}

	/**
	 * Pages through SONIC_BLAST items with ItemListRequest until the collected count reaches the
	 * reported total, for at most 999 pages. A failed page returns false and leaves the cache as
	 * it was. Because the new list is only assigned after the loop, the cache never holds a
	 * partial result.
	 */
	public final boolean loadPatterns() {
		if (!patternCache.isEmpty())
			return true;

		final ArrayList<BombItem> patterns = new ArrayList<>();
		final String productType = "SONIC_BLAST";
		for (int page = 1; page != 1000; page++) {
			final ItemListRequest patternLoader = new ItemListRequest();
			if (!patternLoader.fetchItems(this, page, productType)) {
				return false;
			}
			patterns.addAll(patternLoader.getItems());
			if (patterns.size() >= patternLoader.getTotalCount()) {
				break;
			}
		}

		patternCache = patterns;
		return true;
	}

	/**
	 * Pages like loadPremiumList and stops on a short page or a failed fetch. Whatever was
	 * gathered is returned, and it may be empty. An exception clears the cache.
	 */
	public final ArrayList<Coupon> loadCoupons() {
		if (!couponCache.isEmpty()) {
			return couponCache;
		}
		try {
			couponCache.clear();

			int pageNumber = 1;
			while (true) {
				final ArrayList<Coupon> temp = fetchCouponPage(pageNumber++);
				if (null == temp) {
					break;
				}

				couponCache.addAll(temp);
				if (0 < temp.size() && pageSize == temp.size()) {
					continue;
				}
				break;
			}
		} catch (Exception exception) {
			couponCache.clear();
		}
		return couponCache;
	}

	/**
	 * Empties the rank map first, so any failure leaves it empty or partly filled. Errors are not
	 * reported except a missing reply, which sets -2000. chartId is taken from items.chartid.
	 */
	public final void loadChart() {
		try {
			chartRankMap.clear();
			final PostRequest postRequest = new PostRequest();
			postRequest.setUrl(Natives.NativeGetHostAdderss() + "/game/product/tracks/chart");
			addCommonParams(postRequest);
			final JSONObject jsonResultObject = postRequest.sendRequest();
			if (null == jsonResultObject) {
				resultCode = -2000;
				return;
			}

			final JSONObject apiObj = jsonResultObject.getJSONObject("api");
			final JSONObject itemsObj = apiObj.getJSONObject("items");
			final JSONArray list = itemsObj.getJSONArray("list");
			chartId = itemsObj.getInt("chartid");
			for (int i = 0; i < list.length(); ++i) {
				final JSONObject ti = list.getJSONObject(i);
				chartRankMap.put(ti.getInt("tiid"), ti.getInt("rank"));
			}
		} catch (Exception exception) {
		}
	}
}
