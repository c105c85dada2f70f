package co.kr.tortara.tapsonic_cn.music;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import co.kr.tortara.api.Achievement2;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.OwnedItem;
import co.kr.tortara.api.PatternInfo;
import co.kr.tortara.api.PremiumTrack;
import co.kr.tortara.api.TrackInfo;
import org.json.JSONObject;
import org.json.JSONArray;
import co.kr.tortara.tapsonic_cn.GameState;
import co.kr.tortara.tapsonic_cn.R;
import co.kr.tortara.util.ImageDiskCache;
import co.kr.tortara.util.StorageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public final class MusicListBuilder
{
	private int s_utb_index = -5;
	private int s_item_more_index = -2;
	private int s_item_header_index = -1;
	private int s_item_max_count = 10;
	private int s_item_top_count = 5;
	private int s_color_new_header = -16711834;
	private int s_color_free_header = -16711681;
	private int s_color_popular_header = -6684928;
	private int s_color_challenge_header = -13312;
	private int s_color_difficulty_header = -3355546;
	private int s_color_more_item = -3355444;
	private String s_header_new = "MUSIC_LIST_NEW";
	private String s_header_free = "MUSIC_LIST_FREE";
	private String s_header_popular = "MUSIC_LIST_POPULAR";
	private String s_header_challenge = "MUSIC_LIST_CHALLENGE";
	private String s_header_difficulty = "MUSIC_LIST_DIFFICULTY";
	private String s_more_popular = "MUSIC_LIST_MORE_POPULAR";
	private String s_more_challenge = "MUSIC_LIST_MORE_CHALLENGE";
	private Context m_context;
	private ArrayList<TrackInfo> tracks;
	private ArrayList<OwnedItem> purchases;
	private ArrayList<PremiumTrack> fetchedItems;
	public final class SongItem
	{
		public int index = 0;
		public int tiid;
		public String imageThumbUrl;
		public String trackCode;
		public int piid;
		public int coupon;
		public String artistName;
		public int difficulty;
		public int badgeRes = -1;
		public int allCombo = 0;
		public String rank = "";
		public String version;
		public ArrayList<String> flags = new ArrayList<String>();
		public String localThumb;
		public String trackName;
		public int color;
		public int displayRank = 0;
		public boolean hidden = false;

		public SongItem(TrackInfo trackInfo)
		{
			// Only the first pattern of a track is used for piid, coupon, difficulty and lock
			// state; a track with no patterns throws here.
			PatternInfo localPatternInfo = trackInfo.patterns.get(0);
			tiid = trackInfo.tiid;
			imageThumbUrl = trackInfo.imageThumbUrl;
			trackCode = trackInfo.trackCode;
			piid = localPatternInfo.piid;
			coupon = localPatternInfo.coupon;
			artistName = trackInfo.artistName;
			hidden = trackInfo.hidden;
			// Maps an achievement's rankIndex 0..5 to a letter, so rankIndex 4 gives "a"; a
			// negative index leaves the track unranked with an empty rank.
			String[] ranks = {"f", "d", "c", "b", "a", "s" };
			Achievement2 localAchievement = ApiClient.getInstance().getAchievement(piid);
			if (localAchievement != null)
			{
				allCombo = localAchievement.allCom;
				if (localAchievement.rank < 0)
					rank = "";
				else
					rank = ranks[localAchievement.rank];
			}

			// Uses the outer builder's context, so SongItem can only be made through a
			// MusicListBuilder instance.
			AssetManager localAssetManager = m_context.getAssets();
			// A bundled thumbnail in the assets wins; opening it is only an existence check and
			// the stream is closed at once.
			try {
					localAssetManager.open("thumbnails/" + this.tiid + ".jpg").close();
					localThumb = "../thumbnails/" + this.tiid + ".jpg";
			} catch (Exception e) {
				// When no bundled thumbnail exists, falls back to the disk cache path, and to the
				// literal string "null" so the map never carries a Java null here.
				localThumb = ImageDiskCache.getInstance().getCachePath(imageThumbUrl);
				if (localThumb == null)
					localThumb = "null";
			}

			difficulty = localPatternInfo.difficulty;
			trackName = trackInfo.trackName;

			if (trackInfo.newFlag == 1)
				flags.add("new");

			// Any recorded rank marks the track unlocked even if its pattern is still locked.
			if (rank != "")
				flags.add("unlocked");

			if (trackInfo.premium) {
				flags.add("premium");
				flags.add("unlimit");
			}

			if (trackInfo.hotFlag == 1)
				flags.add("hot");

			if (trackInfo.saleFlag == 1)
				flags.add("sale");

			if (localPatternInfo.lockState != 1)
				flags.add("unlocked");

			// Owning the track forces unlocked and premium on, so purchased closed tracks show up
			// among premium items; hot and sale may be added a second time.
			if (isOwned(tiid))
			{
				flags.add("purchased");
				if (!flags.contains("unlocked"))
					flags.add("unlocked");
				if (!flags.contains("premium"))
					flags.add("premium");
				if (trackInfo.hotFlag == 1)
					flags.add("hot");
				if (trackInfo.saleFlag == 1)
					flags.add("sale");
			}

			// The featured challenge is flagged only while the player has no rank on it; once
			// ranked it reverts to an ordinary entry.
			if ((featuredId == localPatternInfo.piid) && (rank == ""))
			{
				flags.add("challenge");
				if (!flags.contains("unlocked"))
					flags.add("unlocked");
				if (trackInfo.hotFlag == 1)
					flags.add("hot");
				if (trackInfo.saleFlag == 1)
					flags.add("sale");
			}

			int i1 = 1;

			Context localContext = m_context;
			int i2 = this.tiid;
			Resources localResources = localContext.getResources();
			StringBuilder sb10 = new StringBuilder();
			// Song data path is external dir + sd_app_path + separator + sd_song_path + separator
			// + tiid, for example ".../songs/123" for tiid 123.
			StringBuilder sb11 = sb10.append(StorageCache.getInstance().getExternalDir()).append(localResources.getString(R.string.sd_app_path));
			String str10 = sb11.append(File.separator).append(localResources.getString(R.string.sd_song_path)).toString();
			StringBuilder sb12 = new StringBuilder();
			String str11 = sb12.append(str10).append(File.separator).toString();
			StringBuilder sb13 = new StringBuilder();
			String str12 = sb13.append(str11).append(Integer.toString(i2)).toString();
			Resources localResources1 = localContext.getResources();

			StringBuilder sb14 = new StringBuilder();
			// Pak path is data dir + pak_path + separator + tiid + ".pak", for example
			// ".../pak/123.pak".
			StringBuilder sb15 = sb14.append(StorageCache.getInstance().getDataDir()).append(localResources1.getString(R.string.pak_path));
			String str13 = sb15.append(File.separator).toString();

			StringBuilder sb16 = new StringBuilder();
			String str14 = sb16.append(str13).append(Integer.toString(i2)).toString();
			StringBuilder sb17 = new StringBuilder();
			String str15 = sb17.append(str14).append(".pak").toString();
			StringBuilder sb18 = new StringBuilder();
			String str16 = sb18.append(str12).append(GameState.SUFFIX_EDATA).toString();

			// Track needs downloading when its song data or its pak file is missing
			File localFile1 = new File(str12);
			File localFile2 = new File(str16);
			File localFile3 = new File(str15);
			// Flags the track for download when the pak is missing, or when neither the plain song
			// file nor its SUFFIX_EDATA variant exists.
			if ((((!localFile2.exists()) && (!localFile1.exists())) || (!localFile3.exists()) || (-1L != -1L)  &&  -1L != localFile3.lastModified()))
				i1 = 0;
			if (i1 == 0)
				flags.add("down");

			version = ApiClient.getInstance().getServerVersion();

			// version combines server version, flags, rank and all-combo count, so any change in
			// these gives a different string for the item.
			version = this.version + flags.toString();
			version = this.version + ":" + rank;
			version = this.version + ":" + Integer.toString(allCombo);
		}

		/**
		 * Placeholder row shown under the challenge header when no challenge tracks exist; the
		 * index s_utb_index (-5) tells it apart from headers and track rows.
		 */
		public SongItem()
		{
			index = s_utb_index;
			badgeRes = R.drawable.allchallenge_bar;
		}
		/**
		 * Builds a header or "more" row; pass s_item_header_index or s_item_more_index as the
		 * index so isHeader and isMoreHeader recognise it.
		 */
		public SongItem(int paramInt, String paramString, int paramColor)
		{
			index = paramInt;
			trackName = paramString;
			color = paramColor;
		}

		/**
		 * Copy constructor; the flags list is copied, so later flag changes on the copy leave the
		 * source untouched; badgeRes is not carried over.
		 */
		public SongItem(SongItem paramSongItem)
		{
			index = paramSongItem.index;
			tiid = paramSongItem.tiid;
			imageThumbUrl = paramSongItem.imageThumbUrl;
			trackCode = paramSongItem.trackCode;
			piid = paramSongItem.piid;
			coupon = paramSongItem.coupon;
			artistName = paramSongItem.artistName;
			allCombo = paramSongItem.allCombo;
			rank = paramSongItem.rank;
			difficulty = paramSongItem.difficulty;
			version = paramSongItem.version;
			flags.addAll(paramSongItem.flags);
			localThumb = paramSongItem.localThumb;
			trackName = paramSongItem.trackName;
			color = paramSongItem.color;
			displayRank = paramSongItem.displayRank;
			hidden = paramSongItem.hidden;
		}

		/**
		 * Keys here are the names the list JSON consumers read; color, displayRank, hidden and
		 * badgeRes are left out of the map.
		 */
		public final HashMap<String, Object> toMap()
		{
			HashMap<String, Object> localHashMap = new HashMap<String, Object>();
			localHashMap.put("index", Integer.valueOf(index));
			localHashMap.put("tiid", Integer.valueOf(tiid));
			localHashMap.put("image_thumb_url", imageThumbUrl);
			localHashMap.put("track_code", trackCode);
			localHashMap.put("piid", Integer.valueOf(piid));
			localHashMap.put("coupon", Integer.valueOf(coupon));
			localHashMap.put("artist_nm", artistName);
			localHashMap.put("all_combo", Integer.valueOf(allCombo));
			localHashMap.put("rank", rank);
			localHashMap.put("difficulty", Integer.valueOf(difficulty));
			localHashMap.put("version", version);
			localHashMap.put("flags", flags);
			localHashMap.put("local_image_thumb_url", localThumb);
			localHashMap.put("track_nm", trackName);
			return localHashMap;
		}

		public final boolean isHeader()
		{
			return index == s_item_header_index;
		}

		public final boolean isMoreHeader()
		{
			return index == s_item_more_index;
		}
	}//==================== End Of SongItem ====================================

	public enum SongCategory
	{
		pop,
		classic,
		challenge;
	}

	private int featuredId = -1;
	private HashMap<Integer, Boolean> ownedIds = new HashMap<Integer, Boolean>();
	private ArrayList<SongItem> items = new ArrayList<SongItem>();

	public final SongItem findByTiid(int tiid)
	{
		for (SongItem item : items)
			if (tiid == item.tiid)
				return item;
		return null;
	}

	public final SongItem findByPiid(int piid)
	{
		for (SongItem item : items)
			if (item.piid == piid)
				return item;
		return null;
	}

	public final TrackInfo findTrackByTiid(int tiid)
	{
		for (TrackInfo track : tracks)
			if (track.tiid == tiid)
				return track;
		return null;
	}

	public final TrackInfo findTrackByPiid(int piid)
	{
		for (TrackInfo track : tracks)
			if (track.patterns.get(0).piid == piid)
				return track;
		return null;
	}

	/**
	 * Category comes from the trackCode prefix: "pnt" is challenge, "cls" is classic, anything
	 * else is pop; a null trackCode throws.
	 */
	private static SongCategory categoryOf(String paramString)
	{
		if (paramString.startsWith("pnt"))
			return SongCategory.challenge;
		if (paramString.startsWith("cls"))
			return SongCategory.classic;
		return SongCategory.pop;
	}

	Comparator<String> stringOrder = new TitleComparator(this);
	private Comparator<TrackInfo> trackOrder = new RankComparator(this);
	private Comparator<SongItem> difficultyOrder = new LevelComparator(this);
	Comparator<SongItem> titleOrder = new NameComparator(this);
	private Comparator<SongItem> artistOrder = new TitleComparator2(this);
	private Comparator<SongItem> newOrder = new ScoreComparator(this);
	private Comparator<SongItem> rankOrder = new MapOrderComparator(this);
	private Comparator<SongItem> favoriteOrder = new CategoryComparator(this);

	public MusicListBuilder(Context paramContext)
	{
		m_context = paramContext;
	}

	public final int countNew()
	{
		int i = 0;
		for (SongItem localSongItem : this.items)
			if (localSongItem.flags.contains("new"))
				i++;
		return i;
	}

	/**
	 * Renumbers every item by its position in items; index values already collected from other
	 * lists become stale after this call.
	 */
	public final ArrayList<SongItem> allItems()
	{
		int i = 0;
		ArrayList<SongItem> localArrayList = new ArrayList<SongItem>();
		for (SongItem localSongItem : this.items)
		{
			localSongItem.index = i;
			localArrayList.add(localSongItem);
			i++;
		}
		return localArrayList;
	}

	/**
	 * Tabs refer to items by their current index, so the list must have been renumbered first by
	 * allItems, premiumItems, comboItems or categoryItems.
	 */
	private static ArrayList<Integer> collectIndices(ArrayList<SongItem> indices)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>(indices.size());
		for (SongItem item : indices)
			ids.add(Integer.valueOf(item.index));
		return ids;
	}

	/**
	 * Sorts the caller's list in place by rankOrder, then copies up to topCount visible items with
	 * displayRank 1..n; hidden items do not use up a place.
	 */
	private ArrayList<SongItem> topRanked(ArrayList<SongItem> paramArrayList, int topCount)
	{
		ArrayList<SongItem> resultList = new ArrayList<SongItem>();
		int arrayIter = 0;
		Collections.sort(paramArrayList, rankOrder);
		Iterator<SongItem> iter = paramArrayList.iterator();
		while (true)
		{
			if (arrayIter >= topCount)
				return resultList;
			if (!iter.hasNext())
				return resultList;
			SongItem songitem = (SongItem)iter.next();

			SongItem localSongItem1 = new SongItem(songitem);
			localSongItem1.displayRank = arrayIter + 1;
			if (!songitem.hidden)
				resultList.add(localSongItem1);
			else
				-- arrayIter;

			++ arrayIter;
		}
	}

	private static ArrayList<SongItem> freeItems(ArrayList<SongItem> paramArrayList)
	{
		ArrayList<SongItem> resultlist = new ArrayList<SongItem>();
		Iterator<SongItem> iter = paramArrayList.iterator();
		while (iter.hasNext())
		{
			SongItem localSongItem = (SongItem)iter.next();
			if (localSongItem.coupon == 0)
				resultlist.add(localSongItem);
		}
		return resultlist;
	}

	/**
	 * Sorts the caller's list in place by difficulty before filtering, so callers see their list
	 * reordered.
	 */
	private ArrayList<SongItem> paidItems(ArrayList<SongItem> paramArrayList)
	{
		ArrayList<SongItem> resultlist = new ArrayList<SongItem>();
		Collections.sort(paramArrayList, difficultyOrder);
		Iterator<SongItem> itemiter = paramArrayList.iterator();
		while (itemiter.hasNext())
		{
			SongItem localSongItem = (SongItem)itemiter.next();
			if (localSongItem.coupon != 0)
				resultlist.add(localSongItem);
		}
		return resultlist;
	}

	private boolean isOwned(int tiid)
	{
		Boolean bool = (Boolean)this.ownedIds.get(Integer.valueOf(tiid));
		return (bool != null) && (bool.booleanValue());
	}

	/**
	 * Returns at most two items: the current featured challenge, then the first challenge track,
	 * by difficulty, still locked (possibly the same one); empty when nothing is flagged
	 * challenge.
	 */
	private ArrayList<SongItem> challengeGroup(ArrayList<SongItem> paramArrayList)
	{
		ArrayList<SongItem> challengelist = new ArrayList<SongItem>();
		Object localObject = paramArrayList.iterator();
		while (((Iterator)localObject).hasNext())
		{
			SongItem localSongItem2 = (SongItem) ((Iterator)localObject).next();
			if (categoryOf(localSongItem2.trackCode) == SongCategory.challenge)
				challengelist.add(localSongItem2);
		}
		Collections.sort(challengelist, difficultyOrder);

		SongItem localSongItem1;
		ArrayList<SongItem> resultList = new ArrayList<SongItem>();
		localObject = challengelist.iterator();
		while (((Iterator<SongItem>) localObject).hasNext())
		{
			localSongItem1 = (SongItem) ((Iterator<SongItem>) localObject).next();
			if (localSongItem1.flags.contains("challenge"))
			{
				resultList.add(localSongItem1);
				break;
			}
		}

		// After the current challenge, add the first challenge track that is still locked
		if (resultList.size() > 0)
		{
			localObject = challengelist.iterator();
			while (true)
			{
				if (!((Iterator<SongItem>) localObject).hasNext())
				{
					localSongItem1 = null;
					break;
				}
				localSongItem1 = ((Iterator<SongItem>) localObject).next();
				if (!localSongItem1.flags.contains("unlocked"))
				{
					break;
				}
			}
			if (localSongItem1 != null)
				resultList.add(localSongItem1);
		}
		return resultList;
	}

	/**
	 * Returns up to paramInt new tracks that cost a coupon, in list order; new tracks with coupon
	 * 0 are skipped.
	 */
	private static ArrayList<SongItem> takeNewItems(ArrayList<SongItem> paramArrayList, int paramInt)
	{
		ArrayList<SongItem> newitemlist = new ArrayList<SongItem>();
		Iterator<SongItem> newiter = paramArrayList.iterator();
		int arrayIter = 0;
		while (newiter.hasNext())
		{
			if (arrayIter >= paramInt)
				break;
			SongItem localSongItem = (SongItem)newiter.next();
			if (localSongItem.flags.contains("new"))
			{
				if (localSongItem.coupon > 0)
				{
					newitemlist.add(localSongItem);
					arrayIter ++;
				}
			}
		}
		return newitemlist;
	}

	private static String toJson(HashMap<String, Object> map)
	{
		return new JSONObject(map).toString();
	}

	/**
	 * Sorts data in place when an order is given, so several tabs built from one list each take a
	 * snapshot of the indices in turn.
	 */
	private static HashMap<String, Object> buildTabMap(ArrayList<SongItem> data, Comparator<SongItem> sortOrder, String tabName)
	{
		HashMap<String, Object> localHashMap = new HashMap<String, Object>(2);
		if (sortOrder != null)
			Collections.sort(data, sortOrder);
		localHashMap.put("indices", collectIndices(data));
		localHashMap.put("name", tabName);
		return localHashMap;
	}

	/** Loads the list only when no load has filled it yet (load() appends). */
	public final void loadSongs()
	{
		if (items.isEmpty())
			load();
	}

	/**
	 * Returns false without building items when no tracks load; featured stays -1 if no locked,
	 * unowned track exists.
	 */
	public final boolean load()
	{
		boolean check = false;
		ApiClient.getInstance();
		this.tracks = ApiClient.loadTracks(GameState.laneCount, GameState.difficulty);
		ApiClient.getInstance().getNewTrackList(GameState.version);
		ApiClient.getInstance().getHotTrackList(GameState.version);
		this.purchases = ApiClient.getInstance().getPurchases();
		this.fetchedItems = ApiClient.getInstance().getClosedTracks();
		// Closed tracks that were purchased are added to the track list
		if ((this.fetchedItems != null) && (!this.fetchedItems.isEmpty()))
		{
			for (int i = 0; i < this.fetchedItems.size(); i++)
				for (int j = 0; j < this.purchases.size(); j++)
					if (this.fetchedItems.get(i).tiid == this.purchases.get(j).tiid)
					{
						TrackInfo localTrackInfo = new TrackInfo();
						localTrackInfo.albumName = this.fetchedItems.get(i).albumName;
						localTrackInfo.genre = this.fetchedItems.get(i).genre;
						localTrackInfo.artistName = this.fetchedItems.get(i).artistName;
						localTrackInfo.tiid = this.fetchedItems.get(i).tiid;
						localTrackInfo.trackCode = this.fetchedItems.get(i).trackCode;
						localTrackInfo.patterns = this.fetchedItems.get(i).patterns;
						localTrackInfo.imageThumbUrl = this.fetchedItems.get(i).imageThumbUrl;
						localTrackInfo.imageUrl = this.fetchedItems.get(i).imageUrl;
						localTrackInfo.trackName = this.fetchedItems.get(i).trackName;
						localTrackInfo.tiid = this.fetchedItems.get(i).tiid;
						localTrackInfo.hidden = true;
						this.tracks.add(localTrackInfo);
						break;
					}
		}
		// This check runs after the loop above, which dereferences tracks and purchases, so either
		// being null fails before reaching it.
		if ((this.tracks == null) || (this.tracks.size() == 0))
		{
			ApiClient.getInstance().clearTrackCache();
			return check;
		}
		Iterator<OwnedItem> ownedIter = this.purchases.iterator();
		while (ownedIter.hasNext())
		{
			OwnedItem ownedItem = (OwnedItem) ownedIter.next();
			this.ownedIds.put(Integer.valueOf(ownedItem.tiid), Boolean.valueOf(true));
		}
		// Sorts a copy so the featured search cannot change the display order of tracks.
		ArrayList<TrackInfo> localArrayList2 = (ArrayList<TrackInfo>) this.tracks.clone();
		Collections.sort(localArrayList2, this.trackOrder);
		// The first locked track that is not owned becomes the featured challenge
		for (int i1 = 0; ; i1++)
		{
			TrackInfo trackInfo;
			if (i1 >= localArrayList2.size())
			{
				localArrayList2.clear();
				break;
			}
			trackInfo = (TrackInfo)localArrayList2.get(i1);
			PatternInfo localPatternInfo = (PatternInfo)trackInfo.patterns.get(0);
			if ((localPatternInfo.lockState != 1) || (isOwned(trackInfo.tiid)))
				continue;
			this.featuredId = localPatternInfo.piid;
			break;
		}
		// Items are built only after featuredId and ownedIds are set, since the SongItem
		// constructor reads both.
		for (TrackInfo localTrackInfo2 : this.tracks)
		{
			SongItem localSongItem = new SongItem(localTrackInfo2);
			this.items.add(localSongItem);
		}
		return true;
	}

	public final SongItem getFeatured()
	{
		return findByPiid(this.featuredId);
	}

	public final SongItem getDefaultItem()
	{
		return findByPiid(GameState.offset);
	}

	public String buildHomeJson()
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> localHashMap = new HashMap<String, Object>(2);
		ArrayList<SongItem> allItems = allItems();
		int chart = ApiClient.getInstance().getChartId();
		// Appends the chart id to each version on every call, so repeated calls keep lengthening
		// the string.
		for (SongItem item : allItems)
			item.version = (item.version + ": " + Integer.toString(chart));
		Iterator<SongItem> allIter = allItems.iterator();
		while (allIter.hasNext())
		{
			SongItem sitem = (SongItem)allIter.next();
			items.add(sitem.toMap());
		}
		localHashMap.put("pitemds", items);
		ArrayList<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();
		// countNew bounds the take, so every new paid track is included.
		ArrayList<SongItem> newlist = takeNewItems(allItems, countNew());
		ArrayList<SongItem> freelist = freeItems(allItems);
		ArrayList<SongItem> paidlist = paidItems(allItems);
		ArrayList<SongItem> topranks = topRanked(paidlist, s_item_top_count);
		ArrayList<SongItem> challengelist = challengeGroup(allItems);
		groups.add(buildTabMap(newlist, null, "New Tracks"));
		groups.add(buildTabMap(freelist, null, "Free Tracks"));
		groups.add(buildTabMap(topranks, null, "Popular Chart"));
		groups.add(buildTabMap(challengelist, null, "Challenge"));
		groups.add(buildTabMap(allItems, difficultyOrder, "All Song List"));

		localHashMap.put("groupds", groups);
		return toJson(localHashMap);
	}

	public final String buildFavoriteJson()
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> localHashMap = new HashMap<String, Object>(2);
		ArrayList<SongItem> comboitems = new ArrayList<SongItem>();

		// comboItems renumbers all items, so indices match this filtered list only.
		Iterator<SongItem> allIter = (comboItems()).iterator();
		while (allIter.hasNext()) {
			SongItem sitem = (SongItem) allIter.next();
			items.add(sitem.toMap());
			comboitems.add(sitem);
		}

		localHashMap.put("pitemds", items);
		ArrayList<HashMap<String, Object>> tabArray = new ArrayList<HashMap<String, Object>>(3);
		tabArray.add(buildTabMap(comboitems, favoriteOrder, "Favorite"));
		tabArray.add(buildTabMap(comboitems, difficultyOrder, "Difficulty"));
		tabArray.add(buildTabMap(comboitems, titleOrder, "Title"));
		localHashMap.put("tabds", tabArray);
		return toJson(localHashMap);
	}

	public final String buildFreeJson()
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> localHashMap = new HashMap<String, Object>(2);
		ArrayList<SongItem> allItems = allItems();
		int chart = ApiClient.getInstance().getChartId();
		for(SongItem item : allItems)
			item.version = item.version + ": " + Integer.toString(chart);

		Iterator<SongItem> allIter = allItems.iterator();
		while (allIter.hasNext()) {
			SongItem sitem = (SongItem) allIter.next();
			items.add(sitem.toMap());
		}
		localHashMap.put("pitemds", items);

		ArrayList<SongItem> freelist = new ArrayList<SongItem>();
		ArrayList<SongItem> popularlist = new ArrayList<SongItem>();
		Iterator<SongItem> itemiter = allItems.iterator();
		while (itemiter.hasNext())
		{
			SongItem localSongItem = (SongItem)itemiter.next();
			if (localSongItem.coupon == 0)
				freelist.add(localSongItem);
			else
				popularlist.add(localSongItem);
		}
		ArrayList<HashMap<String, Object>> tabArray = new ArrayList<HashMap<String, Object>>(2);
		tabArray.add(buildTabMap(freelist, rankOrder, "Free Tracks"));
		tabArray.add(buildTabMap(popularlist, rankOrder, "Popular Chart"));
		localHashMap.put("groupds", tabArray);
		return toJson(localHashMap);
	}

	public final String buildChallengeJson()
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		ArrayList<SongItem> allItems = allItems();
		Iterator<SongItem> allIter = challengeGroup(allItems).iterator();
		while (allIter.hasNext())
		{
			SongItem sitem = (SongItem)allIter.next();
			items.add(sitem.toMap());
		}
		return new JSONArray(items).toString();
	}

	public final ArrayList<SongItem> buildTopRanked()
	{
		ArrayList<SongItem> localArrayList = paidItems(allItems());
		// Passing the full size ranks every visible paid track, not just the top five.
		return topRanked(localArrayList, localArrayList.size());
	}

	public final ArrayList<SongItem> buildHomeList()
	{
		ArrayList<SongItem> allItems = allItems();
		ArrayList<SongItem> homeItems = new ArrayList<SongItem>(allItems.size());
		int _l = ApiClient.getInstance().getChartId();
		for (SongItem item : allItems)
			item.version += ": " + Integer.toString(_l);
		ArrayList<SongItem> newitems = takeNewItems(allItems, countNew());
		ArrayList<SongItem> freeitems = freeItems(allItems);
		ArrayList<SongItem> paiditems = paidItems(allItems);
		ArrayList<SongItem> topchart = topRanked(paiditems, this.s_item_top_count);
		ArrayList<SongItem> challengeitems = challengeGroup(allItems);
		// Re-sorts in place, since topRanked left paiditems in rank order.
		Collections.sort(paiditems, difficultyOrder);
		homeItems.add(new SongItem(s_item_header_index, s_header_new, s_color_new_header));
		homeItems.addAll(newitems);
		homeItems.add(new SongItem(s_item_header_index, s_header_free, s_color_free_header));
		homeItems.addAll(freeitems);
		homeItems.add(new SongItem(s_item_header_index, s_header_popular, s_color_popular_header));
		homeItems.addAll(topchart);
		homeItems.add(new SongItem(s_item_more_index, s_more_popular, s_color_more_item));
		homeItems.add(new SongItem(s_item_header_index, s_header_challenge, s_color_challenge_header));
		if (challengeitems.size() != 0)
			homeItems.addAll(challengeitems);
		else
			homeItems.add(new SongItem());
		homeItems.add(new SongItem(s_item_more_index, s_more_challenge, s_color_more_item));
		homeItems.add(new SongItem(s_item_header_index, s_header_difficulty, s_color_difficulty_header));
		homeItems.addAll(paiditems);
		return homeItems;
	}

	private static ArrayList<HashMap<String, Object>> itemMaps(ArrayList<SongItem> paramArrayList)
	{
		ArrayList<HashMap<String, Object>> itemmap = new ArrayList<HashMap<String, Object>>();
		Iterator<SongItem> iter = paramArrayList.iterator();
		while (true)
		{
			if (!iter.hasNext())
				return itemmap;
			SongItem localSongItem = (SongItem)iter.next();
			itemmap.add(localSongItem.toMap());
		}
	}

	public final HashMap<String, Object> buildPremiumTabs()
	{
		ArrayList<SongItem> localpremiumdata = premiumItems();
		HashMap<String, Object> localHashMap = new HashMap<String, Object>(2);
		ArrayList<HashMap<String, Object>> itemmap = new ArrayList<HashMap<String, Object>>();
		ArrayList<SongItem> mypdata = new ArrayList<SongItem>();
		ArrayList<SongItem>  mdata = new ArrayList<SongItem>();
		Iterator<SongItem> localIterator = localpremiumdata.iterator();
		while (true)
		{
			if (!localIterator.hasNext())
			{
				localHashMap.put("pitemds", itemMaps(localpremiumdata));
				itemmap = new ArrayList<HashMap<String, Object>>();
				String[] groupMenu = new String[] { "Difficulty", "Title", "Artist" };
				Comparator[] groupCmp = { difficultyOrder, titleOrder, artistOrder };

				// One tab per sort order, each holding owned and not-yet-owned premium groups.
				for (int i = 0; i < 3; i++)
				{
					HashMap<String, Object> groupMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> groupData = new ArrayList<HashMap<String, Object>>();
					groupData.add(buildTabMap(mypdata, groupCmp[i], "My Premium Music"));
					groupData.add(buildTabMap(mdata, groupCmp[i], "More Premium Music"));
					groupMap.put("groupds", groupData);
					groupMap.put("name", groupMenu[i]);
					itemmap.add(groupMap);
				}
				break;
			}
			SongItem localSongItem = (SongItem)localIterator.next();
			if (localSongItem.flags.contains("purchased"))
				mypdata.add(localSongItem);
			else
				mdata.add(localSongItem);
		}
		localHashMap.put("tabds", itemmap);
		return localHashMap;
	}

	private ArrayList<SongItem> premiumItems()
	{
		ArrayList<SongItem> localArrayList = new ArrayList<SongItem>();
		int i = 0;
		Iterator<SongItem> iter = items.iterator();
		while (iter.hasNext())
		{
			SongItem localSongItem = (SongItem)iter.next();
			if (localSongItem.flags.contains("premium"))
			{
				localSongItem.index = i;
				localArrayList.add(localSongItem);
				i++;
			}
		}
		return localArrayList;
	}

	/**
	 * Every item's index is overwritten, but only combo items advance the counter, so skipped
	 * items share the next kept item's index.
	 */
	private ArrayList<SongItem> comboItems()
	{
		ArrayList<SongItem> localArrayList = new ArrayList<SongItem>();
		int i = 0;
		Iterator<SongItem> iter = items.iterator();
		while (iter.hasNext())
		{
			SongItem localSongItem = (SongItem)iter.next();
			localSongItem.index = i;
			if (getCombo(localSongItem) != 0)
			{
				localArrayList.add(localSongItem);
				i++;
			}
		}
		return localArrayList;
	}

	/**
	 * Returns the achievement's combo count, or 0 when none exists.
	 */
	public static int getCombo(SongItem itemData)
	{
		Achievement2 localAchievement = ApiClient.getInstance().getAchievement(itemData.piid);
		if (localAchievement != null)
			return localAchievement.playCount;
		return 0;
	}

	public final String buildCategoryJson(SongCategory category)
	{
		HashMap<String, Object> jsonData = new HashMap<String, Object>(2);
		ArrayList<SongItem> cdata = categoryItems(category);
		jsonData.put("pitemds", itemMaps(cdata));
		ArrayList<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>(3);
		groups.add(buildTabMap(cdata, difficultyOrder, "Difficulty"));
		groups.add(buildTabMap(cdata, titleOrder, "Title"));
		groups.add(buildTabMap(cdata, artistOrder, "Artist"));
		jsonData.put("tabds", groups);
		return toJson(jsonData);
	}

	private ArrayList<SongItem> categoryItems(SongCategory category)
	{
		ArrayList<SongItem> catdata = new ArrayList<SongItem>();
		Iterator<SongItem> iter = items.iterator();
		int i = 0;
		while (iter.hasNext())
		{
			SongItem localSongItem = (SongItem)iter.next();
			if (categoryOf(localSongItem.trackCode) == category)
			{
				localSongItem.index = i;
				catdata.add(localSongItem);
				i++;
			}
		}
		return catdata;
	}
}
