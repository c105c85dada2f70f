package co.kr.tortara.tapsonic_cn.starchallenge;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.tapsonic_cn.GameState;
import co.kr.tortara.tapsonic_cn.music.MusicListBuilder;
import co.kr.tortara.util.ImageDiskCache;
import co.kr.tortara.util.PendingQueue;
import co.kr.tortara.util.StorageCache;
import co.kr.tortara.util.ZipCacheManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton managing star challenge lifecycle: config loading, prize fetching
 * and prize selection.
 */
public final class ChallengeManager {
	public enum ChallengeType { NONE, NORMAL, SUPER, ROULETTE }
	
	private static ChallengeManager instance = null;
	
	private final int firstLevel = 0;
	private final int secondLevel = 1;
	
	private final int[][][] thresholdTable = new int[][][] {
		new int[][] { new int[] { 3, 5, 6 }, new int[] { 3, 5, 6 }, new int[] { 4, 5, 6 } },
	    new int[][] { new int[] { 4, 6, 7 }, new int[] { 4, 6, 7 }, new int[] { 5, 6, 6 } }
	};
	
	/**
	 * Picks a random song id, preferring songs flagged 15 whose difficulty is within
	 * the table threshold; falls back to any song of the list.
	 */
	public final int pickPrize(ArrayList<MusicListBuilder.SongItem> songs) {
		// Table rows: index 0 for normal challenges, 1 for super.
		int superIndex = (isSuperChallenge()) ? 1 : 0;
		// Assumes laneCount is 4 to 6 and difficulty is 1 to 3; any other value throws
		// ArrayIndexOutOfBoundsException. Example: 5 lanes, difficulty 2, normal gives
		// thresholdTable[0][1][1] = 5.
		int remainder = GameState.laneCount - 4;
		int diffIndex = GameState.difficulty - 1;
		int requiredCoin = thresholdTable[superIndex][remainder][diffIndex];
		
	    ArrayList<MusicListBuilder.SongItem> coinFiltered = new ArrayList<MusicListBuilder.SongItem>();
	    for (MusicListBuilder.SongItem song : songs) {
	        // Only songs with coupon 15 and a difficulty no higher than the threshold qualify.
	        if ((song.coupon == 15) && (song.difficulty <= requiredCoin))
	            coinFiltered.add(song);
	    }

	    // The fallback draws from the whole list, so an empty songs list throws here.
	    if (coinFiltered.size() != 0)
	        return coinFiltered.get((int) (Math.random() * coinFiltered.size())).piid;
	    else
	        return songs.get((int) (Math.random() * songs.size())).piid;
	}

	// Configuration state
	private ChallengeType challengeType = ChallengeType.NONE;
	private int challengeId = -1;
	private String popupUrl = "";
	private boolean finished = false;
	private boolean claimed = false;
	
	// Prize list and selection state
	private ArrayList<Prize> prizes = new ArrayList<Prize>();
	private int selectedIndex = -1;
	private String selectedPrizeId = "";
	private int coupon = 100;
	
	private PendingQueue downloadQueue = new PendingQueue();
	
	/**
	 * Private constructor for singleton pattern.
	 */
	private ChallengeManager() {
		// Fields are already at their defaults; reset() keeps one place that defines them.
		reset();
	}
	
	/**
	 * Gets singleton instance of ChallengeManager.
	 * Creates new instance on first call.
	 * @return ChallengeManager singleton instance
	 */
	public static ChallengeManager getInstance() {
		// Lazy creation without synchronization, so the first call must come from a single thread.
		if (instance == null) {
			instance = new ChallengeManager();
		}
		return instance;
	}
	
	/**
	 * Resets all challenge state to defaults.
	 * Clears configuration, prizes, and selection state.
	 */
	private void reset() {
		challengeType = ChallengeType.NONE;
		challengeId = -1;
		popupUrl = "";
		finished = false;
		claimed = false;
		prizes.clear();
		selectedPrizeId = "";
		selectedIndex = -1;
		coupon = 100;
	}
	
	/**
	 * Loads challenge configuration from API.
	 * Resets state on failure.
	 */
	public final void loadFromConfig() {
		reset();
		
		JSONObject config = ApiClient.getInstance().fetchStarChallengeStatus();
		String challengeTypeName = "";
		if (config == null) {
            reset();
        } else {
        	try {
        		challengeTypeName = config.getString("chall_type");
			    // An unknown type name makes valueOf throw, which resets every field read so far.
			    challengeType = ChallengeType.valueOf(challengeTypeName.toUpperCase());
			    popupUrl = config.getString("popup_url");
			    challengeId = config.getInt("chall_id");
        	} catch (Exception e) {
        		reset();
        	}
			
			// Runs even after the first block failed, so a cached index.html can still replace
			// popupUrl when the other fields were reset.
			try {
				String popupZipUrl = config.getString("popup_zip");
				
				String unzipDirPath = ZipCacheManager.getInstance().getUnzippedDir(popupZipUrl, challengeTypeName);
				String cachedIndexFile = StorageCache.getInstance().findFileRecursive(unzipDirPath, "index.html");
				
				if (cachedIndexFile != null) {
					// When the unzipped popup has an index.html, the local file is used in place
					// of the remote popup_url.
					String indexFileUrl = "file://" + cachedIndexFile;
					popupUrl = indexFileUrl;
				}
			} catch (Exception e) {
			}
			
			// coupon is optional; when it is absent, the 100 set by reset() stays.
			try {
				coupon = config.getInt("coupon");
			} catch (Exception e) {
			}
        }
	}
	
	/**
	 * Marks the challenge as finished.
	 */
	public final void markFinished() {
		finished = true;
	}

	/** True while a challenge song started from the popup is running. */
	public final boolean isActive() {
		return finished;
	}
	
	/**
	 * Loads prize list from API and parses into Prize objects array.
	 * @return true if prizes loaded successfully
	 */
	public final boolean loadPrizes() {
		prizes.clear();
		
		// Uses challengeId as loaded, which is -1 when the config failed.
		JSONArray prizeData = ApiClient.getInstance().getPrizeList(challengeId);

		boolean isSuccess = false;
		
		// An empty or missing list clears the whole configuration, not just the prizes.
		if (prizeData == null || prizeData.length() == 0) {
			reset();
		} else {
			try {
				for (int i = 0; i < prizeData.length(); ++i) {
					JSONObject item = prizeData.getJSONObject(i);
					Prize prize = new Prize(item);
					prizes.add(prize);
				}
				
				isSuccess = true;
			} catch (JSONException e) {
				// A malformed item discards every prize parsed before it, and the rest of the
				// state too.
				reset();
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Downloads prize images not already cached.
	 * Queues missing images for download, then flushes pending queue.
	 */
	public final void downloadPrizeImages() {
		for (Prize prize: prizes) {
			if (ImageDiskCache.getInstance().getCachePath(prize.imageUrl) == null) {
				downloadQueue.enqueue(prize.imageUrl);
			}
		}
		
		downloadQueue.flushToCache();
	}
	
	/**
	 * Calls API to select prize and determine which prize is selected.
	 * @return true if prize selected successfully, false on error or invalid selection
	 */
	public final boolean selectPrize() {
		// selectedIndex is not cleared first, so a later call whose id matches nothing still
		// returns true with the earlier index.
		selectedPrizeId = ApiClient.getInstance().rollRoulette(challengeId);
		
		if (selectedPrizeId == null) {
			reset();
			return false;
		}
		
		// The first prize with the matching id wins.
		for (int i = 0; i < prizes.size(); ++i) {
			Prize prize = prizes.get(i);
			if (selectedPrizeId.equals(prize.id)) {
				selectedIndex = i;
				break;
			}
		}
		
		return (selectedIndex != -1);
	}
	
	/**
	 * Checks if current challenge is super challenge.
	 * @return true if super challenge type
	 */
	public final boolean isSuperChallenge() {
		return (challengeType == ChallengeType.SUPER);
	}
	
	/**
	 * Gets current challenge type.
	 * @return challenge type
	 */
	public final ChallengeType getChallengeType() {
		return challengeType;
	}
	
	
	/**
	 * Checks if selected prize has the lowest ratio, the rarest draw (top prize).
	 * @return true if selected prize is top prize
	 */
	public final boolean isTopPrize() {
		// True when no prize has a lower ratio; ties with the selected prize still count as top.
		if (selectedIndex != -1) {
			Prize selected = prizes.get(selectedIndex);
			for (Prize prize: prizes) {
				if (prize.ratio < selected.ratio) {
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	public final ArrayList<Prize> getPrizes() {
		// Returns the live list, so changes by the caller change this manager's state.
		return prizes;
	}
	
	public final int getSelectedIndex() {
		return selectedIndex;
	}
	
	/** True once a challenge song has started from the popup; its cleared result opens the roulette. */
	public final boolean isClaimed() {
		return finished;
	}
	
	public final Prize getSelectedPrize() {
		// Throws when nothing is selected (index -1).
		return prizes.get(selectedIndex);
	}
	
	/**
	 * Gets popup URL.
	 * @return popup URL string
	 */
	public final String getPopupUrl() {
		return popupUrl;
	}
	
	/**
	 * Gets coupon value from challenge configuration.
	 * @return coupon value
	 */
	public final int getCoupon() {
		return coupon;
	}
}
