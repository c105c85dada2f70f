/*
 * Builds the song lists for the music menus from track data fetched through ApiClient. load()
 * pulls tracks, purchases and closed tracks, records owned track ids and picks one featured
 * challenge pattern, then wraps each track in a SongItem whose string flags summarize its state.
 * The build methods renumber the stored items, serialize them as "pitemds" maps and add tabs or
 * groups that list item index values in various orders, returned as JSON text, a map or a row list
 * with header rows. Builders read the items that load() filled, so loadSongs() or load() has to
 * run first, and each renumbering rewrites the shared index field.
 */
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
	/**
	 * Marker values for the index field: real items get index 0 and up from renumbering, so -1
	 * marks a section header, -2 a more row and -5 the placeholder row made by the no-argument
	 * SongItem constructor.
	 */
	private int s_utb_index = -5;
	private int s_item_more_index = -2;
	private int s_item_header_index = -1;
	private int s_item_max_count = 10;
	/**
	 * Number of rows in the Popular Chart section of the home views.
	 */
	private int s_item_top_count = 5;
	/**
	 * Row colors handed to the header and more rows that buildHomeList creates.
	 */
	private int s_color_new_header = -16711834;
	private int s_color_free_header = -16711681;
	private int s_color_popular_header = -6684928;
	private int s_color_challenge_header = -13312;
	private int s_color_difficulty_header = -3355546;
	private int s_color_more_item = -3355444;
	/**
	 * These strings become the trackName of header and more rows.
	 */
	private String s_header_new = "MUSIC_LIST_NEW";
	private String s_header_free = "MUSIC_LIST_FREE";
	private String s_header_popular = "MUSIC_LIST_POPULAR";
	private String s_header_challenge = "MUSIC_LIST_CHALLENGE";
	private String s_header_difficulty = "MUSIC_LIST_DIFFICULTY";
	private String s_more_popular = "MUSIC_LIST_MORE_POPULAR";
	private String s_more_challenge = "MUSIC_LIST_MORE_CHALLENGE";
	private Context m_context;
	/**
	 * Set by load(): the fetched tracks plus purchased closed tracks; purchases and fetchedItems
	 * keep the raw API lists.
	 */
	private ArrayList<TrackInfo> tracks;
	private ArrayList<OwnedItem> purchases;
	private ArrayList<PremiumTrack> fetchedItems;
	/**
	 * One list row. Track rows come from the TrackInfo constructor; the other constructors make
	 * header, more and placeholder rows. As an inner class it reads the builder's m_context,
	 * featuredId and ownedIds while building a track row, so those must be set before one is
	 * created.
	 */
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
			// Only the first pattern of a track is used; piid, coupon, difficulty and lock state
			// all come from it.
			PatternInfo patternInfo = trackInfo.patterns.get(0);
			tiid = trackInfo.tiid;
			imageThumbUrl = trackInfo.imageThumbUrl;
			trackCode = trackInfo.trackCode;
			piid = patternInfo.piid;
			coupon = patternInfo.coupon;
			artistName = trackInfo.artistName;
			hidden = trackInfo.hidden;
			// Achievement rank 0 to 5 maps to f through s; a negative rank, or no achievement at
			// all, leaves rank empty.
			String[] ranks = {"f", "d", "c", "b", "a", "s" };
			Achievement2 achievement = ApiClient.getInstance().getAchievement(piid);
			if (achievement != null)
			{
				allCombo = achievement.allCom;
				if (achievement.rank < 0)
					rank = "";
				else
					rank = ranks[achievement.rank];
			}

			AssetManager assets = m_context.getAssets();
			// Probes for a bundled thumbnail by opening and closing the asset: for tiid 42 a
			// readable thumbnails/42.jpg gives "../thumbnails/42.jpg"; any failure falls back to
			// the disk cache path, or to the text "null" when the cache has none.
			try {
					assets.open("thumbnails/" + this.tiid + ".jpg").close();
					localThumb = "../thumbnails/" + this.tiid + ".jpg";
			} catch (Exception e) {
				localThumb = ImageDiskCache.getInstance().getCachePath(imageThumbUrl);
				if (localThumb == null)
					localThumb = "null";
			}

			difficulty = patternInfo.difficulty;
			trackName = trackInfo.trackName;

			// Flags are plain strings appended in this order; callers test them with contains().
			if (trackInfo.newFlag == 1)
				flags.add("new");

			if (rank != "")
				flags.add("unlocked");

			// Premium tracks always carry both premium and unlimit.
			if (trackInfo.premium) {
				flags.add("premium");
				flags.add("unlimit");
			}

			if (trackInfo.hotFlag == 1)
				flags.add("hot");

			if (trackInfo.saleFlag == 1)
				flags.add("sale");

			if (patternInfo.lockState != 1)
				flags.add("unlocked");

			// Owned tracks count as purchased, unlocked and premium even when the server marks
			// them locked or free.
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

			// Only the pattern chosen as featuredId in load() gets challenge, and only while it
			// has no recorded rank; it is then shown unlocked.
			if ((featuredId == patternInfo.piid) && (rank == ""))
			{
				flags.add("challenge");
				if (!flags.contains("unlocked"))
					flags.add("unlocked");
				if (trackInfo.hotFlag == 1)
					flags.add("hot");
				if (trackInfo.saleFlag == 1)
					flags.add("sale");
			}

			// i1 stays 1 while local data is present; 0 means the track gets the down flag.
			int i1 = 1;

			Resources resources = m_context.getResources();
			// songPath is external dir + sd_app_path + separator + sd_song_path + separator +
			// tiid; pakPath is data dir + pak_path + separator + tiid + ".pak".
			String songPath = StorageCache.getInstance().getExternalDir() + resources.getString(R.string.sd_app_path)
					+ File.separator + resources.getString(R.string.sd_song_path) + File.separator + Integer.toString(tiid);
			String pakPath = StorageCache.getInstance().getDataDir() + resources.getString(R.string.pak_path)
					+ File.separator + Integer.toString(tiid) + ".pak";

			// Track needs downloading when its song data or its pak file is missing
			File songFile = new File(songPath);
			File edataFile = new File(songPath + GameState.SUFFIX_EDATA);
			File pakFile = new File(pakPath);
			if ((((!edataFile.exists()) && (!songFile.exists())) || (!pakFile.exists()) || (-1L != -1L)  &&  -1L != pakFile.lastModified()))
				i1 = 0;
			if (i1 == 0)
				flags.add("down");

			// version joins the server version with the flag list, rank and allCombo; for flags
			// [new, down], rank "a" and allCombo 1 it ends in "[new, down]:a:1". Builders may
			// later append ": " plus the chart id.
			version = ApiClient.getInstance().getServerVersion();

			version = this.version + flags.toString();
			version = this.version + ":" + rank;
			version = this.version + ":" + Integer.toString(allCombo);
		}

		/**
		 * Placeholder row shown under the Challenge header when no challenge track qualifies.
		 */
		public SongItem()
		{
			index = s_utb_index;
			badgeRes = R.drawable.allchallenge_bar;
		}
		/**
		 * Header or more row: trackName holds the label key and index holds the marker value.
		 */
		public SongItem(int rowIndex, String title, int rowColor)
		{
			index = rowIndex;
			trackName = title;
			color = rowColor;
		}

		/**
		 * Copies flags into this item's own list, so flag edits on the copy leave the original
		 * alone; badgeRes is not copied and stays -1.
		 */
		public SongItem(SongItem other)
		{
			index = other.index;
			tiid = other.tiid;
			imageThumbUrl = other.imageThumbUrl;
			trackCode = other.trackCode;
			piid = other.piid;
			coupon = other.coupon;
			artistName = other.artistName;
			allCombo = other.allCombo;
			rank = other.rank;
			difficulty = other.difficulty;
			version = other.version;
			flags.addAll(other.flags);
			localThumb = other.localThumb;
			trackName = other.trackName;
			color = other.color;
			displayRank = other.displayRank;
			hidden = other.hidden;
		}

		/**
		 * Field map behind each "pitemds" entry; displayRank, hidden, color and badgeRes are left
		 * out.
		 */
		public final HashMap<String, Object> toMap()
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("index", Integer.valueOf(index));
			map.put("tiid", Integer.valueOf(tiid));
			map.put("image_thumb_url", imageThumbUrl);
			map.put("track_code", trackCode);
			map.put("piid", Integer.valueOf(piid));
			map.put("coupon", Integer.valueOf(coupon));
			map.put("artist_nm", artistName);
			map.put("all_combo", Integer.valueOf(allCombo));
			map.put("rank", rank);
			map.put("difficulty", Integer.valueOf(difficulty));
			map.put("version", version);
			map.put("flags", flags);
			map.put("local_image_thumb_url", localThumb);
			map.put("track_nm", trackName);
			return map;
		}

		/**
		 * Header and more rows are told apart only by their marker index.
		 */
		public final boolean isHeader()
		{
			return index == s_item_header_index;
		}

		public final boolean isMoreHeader()
		{
			return index == s_item_more_index;
		}
	}//==================== End Of SongItem ====================================

	/**
	 * Category derived from the trackCode prefix by categoryOf().
	 */
	public enum SongCategory
	{
		pop,
		classic,
		challenge;
	}

	/**
	 * featuredId holds the piid picked in load(), -1 until one is found; ownedIds maps tiid to
	 * true for each purchase; items gains one SongItem per loaded track.
	 */
	private int featuredId = -1;
	private HashMap<Integer, Boolean> ownedIds = new HashMap<Integer, Boolean>();
	private ArrayList<SongItem> items = new ArrayList<SongItem>();

	/**
	 * Linear scan of the loaded items; returns the first match or null.
	 */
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

	/**
	 * Matches against each track's first pattern only.
	 */
	public final TrackInfo findTrackByPiid(int piid)
	{
		for (TrackInfo track : tracks)
			if (track.patterns.get(0).piid == piid)
				return track;
		return null;
	}

	/**
	 * Prefix test: a code starting with pnt is challenge, one starting with cls is classic,
	 * anything else, an empty code included, is pop.
	 */
	private static SongCategory categoryOf(String trackCode)
	{
		if (trackCode.startsWith("pnt"))
			return SongCategory.challenge;
		if (trackCode.startsWith("cls"))
			return SongCategory.classic;
		return SongCategory.pop;
	}

	/**
	 * Orderings implemented in separate classes that receive this builder; the helpers below sort
	 * lists in place with them.
	 */
	Comparator<String> stringOrder = new TitleComparator(this);
	private Comparator<TrackInfo> trackOrder = new RankComparator(this);
	private Comparator<SongItem> difficultyOrder = new LevelComparator(this);
	Comparator<SongItem> titleOrder = new NameComparator(this);
	private Comparator<SongItem> artistOrder = new ArtistComparator(this);
	private Comparator<SongItem> newOrder = new ScoreComparator(this);
	private Comparator<SongItem> rankOrder = new MapOrderComparator(this);
	private Comparator<SongItem> favoriteOrder = new ComboComparator(this);

	public MusicListBuilder(Context context)
	{
		m_context = context;
	}

	/**
	 * Counts items carrying the new flag; the home builders pass it as the cap for takeNewItems,
	 * so no new paid item is cut off.
	 */
	public final int countNew()
	{
		int i = 0;
		for (SongItem songItem : this.items)
			if (songItem.flags.contains("new"))
				i++;
		return i;
	}

	/**
	 * Renumbers every stored item to its position and returns a new list of the same objects, so
	 * edits made through it, such as version suffixes, change the stored items too. These index
	 * values are what tab index lists refer to.
	 */
	public final ArrayList<SongItem> allItems()
	{
		int i = 0;
		ArrayList<SongItem> list = new ArrayList<SongItem>();
		for (SongItem songItem : this.items)
		{
			songItem.index = i;
			list.add(songItem);
			i++;
		}
		return list;
	}

	/**
	 * Snapshots the index values in the list's current order; a later re-sort of the same list
	 * does not change the returned list.
	 */
	private static ArrayList<Integer> collectIndices(ArrayList<SongItem> indices)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>(indices.size());
		for (SongItem item : indices)
			ids.add(Integer.valueOf(item.index));
		return ids;
	}

	/**
	 * Sorts songs in place by rankOrder, then takes up to topCount non-hidden items as copies
	 * numbered by displayRank from 1.
	 */
	private ArrayList<SongItem> topRanked(ArrayList<SongItem> songs, int topCount)
	{
		ArrayList<SongItem> resultList = new ArrayList<SongItem>();
		int arrayIter = 0;
		Collections.sort(songs, rankOrder);
		Iterator<SongItem> iter = songs.iterator();
		while (true)
		{
			if (arrayIter >= topCount)
				return resultList;
			if (!iter.hasNext())
				return resultList;
			SongItem songitem = iter.next();

			// Copying keeps displayRank off the stored item.
			SongItem chosenItem = new SongItem(songitem);
			chosenItem.displayRank = arrayIter + 1;
			// A hidden item does not use a slot: with topCount 5 and the second item hidden, the
			// decrement and increment cancel, the next item gets displayRank 2, and five visible
			// items are still returned if available.
			if (!songitem.hidden)
				resultList.add(chosenItem);
			else
				-- arrayIter;

			++ arrayIter;
		}
	}

	/**
	 * Items with coupon 0, in the order given.
	 */
	private static ArrayList<SongItem> freeItems(ArrayList<SongItem> songs)
	{
		ArrayList<SongItem> resultlist = new ArrayList<SongItem>();
		Iterator<SongItem> iter = songs.iterator();
		while (iter.hasNext())
		{
			SongItem songItem = iter.next();
			if (songItem.coupon == 0)
				resultlist.add(songItem);
		}
		return resultlist;
	}

	/**
	 * Sorts songs in place by difficultyOrder, so the caller's list is reordered, then keeps items
	 * whose coupon is not 0.
	 */
	private ArrayList<SongItem> paidItems(ArrayList<SongItem> songs)
	{
		ArrayList<SongItem> resultlist = new ArrayList<SongItem>();
		Collections.sort(songs, difficultyOrder);
		Iterator<SongItem> itemiter = songs.iterator();
		while (itemiter.hasNext())
		{
			SongItem songItem = itemiter.next();
			if (songItem.coupon != 0)
				resultlist.add(songItem);
		}
		return resultlist;
	}

	/**
	 * A tiid missing from ownedIds counts as not owned.
	 */
	private boolean isOwned(int tiid)
	{
		Boolean bool = this.ownedIds.get(Integer.valueOf(tiid));
		return (bool != null) && (bool.booleanValue());
	}

	/**
	 * Returns at most two challenge-category items: the one flagged challenge, then the first
	 * locked one in difficulty order; empty when no item carries the challenge flag.
	 */
	private ArrayList<SongItem> challengeGroup(ArrayList<SongItem> songs)
	{
		ArrayList<SongItem> challengelist = new ArrayList<SongItem>();
		Object songIter = songs.iterator();
		while (((Iterator)songIter).hasNext())
		{
			SongItem candidate = (SongItem) ((Iterator)songIter).next();
			if (categoryOf(candidate.trackCode) == SongCategory.challenge)
				challengelist.add(candidate);
		}
		Collections.sort(challengelist, difficultyOrder);

		SongItem chosenItem;
		ArrayList<SongItem> resultList = new ArrayList<SongItem>();
		songIter = challengelist.iterator();
		while (((Iterator<SongItem>) songIter).hasNext())
		{
			chosenItem = ((Iterator<SongItem>) songIter).next();
			// Only the featured pattern can carry challenge, so the first hit ends the search.
			if (chosenItem.flags.contains("challenge"))
			{
				resultList.add(chosenItem);
				break;
			}
		}

		// After the current challenge, add the first challenge track that is still locked
		if (resultList.size() > 0)
		{
			songIter = challengelist.iterator();
			while (true)
			{
				if (!((Iterator<SongItem>) songIter).hasNext())
				{
					chosenItem = null;
					break;
				}
				chosenItem = ((Iterator<SongItem>) songIter).next();
				// The challenge item itself always has unlocked, so this pick is a different
				// track; when none is locked only the first item is returned.
				if (!chosenItem.flags.contains("unlocked"))
				{
					break;
				}
			}
			if (chosenItem != null)
				resultList.add(chosenItem);
		}
		return resultList;
	}

	/**
	 * Returns up to maxCount new tracks that cost a coupon, in list order; new tracks with coupon
	 * 0 are skipped.
	 */
	private static ArrayList<SongItem> takeNewItems(ArrayList<SongItem> songs, int maxCount)
	{
		ArrayList<SongItem> newitemlist = new ArrayList<SongItem>();
		Iterator<SongItem> newiter = songs.iterator();
		int arrayIter = 0;
		while (newiter.hasNext())
		{
			if (arrayIter >= maxCount)
				break;
			SongItem songItem = newiter.next();
			if (songItem.flags.contains("new"))
			{
				if (songItem.coupon > 0)
				{
					newitemlist.add(songItem);
					arrayIter ++;
				}
			}
		}
		return newitemlist;
	}

	/**
	 * Serializes the nested maps and lists through org.json.
	 */
	private static String toJson(HashMap<String, Object> map)
	{
		return new JSONObject(map).toString();
	}

	/**
	 * Sorts data in place when sortOrder is given, otherwise keeps its order, and returns the
	 * indices and name of one tab or group.
	 */
	private static HashMap<String, Object> buildTabMap(ArrayList<SongItem> data, Comparator<SongItem> sortOrder, String tabName)
	{
		HashMap<String, Object> map = new HashMap<String, Object>(2);
		if (sortOrder != null)
			Collections.sort(data, sortOrder);
		map.put("indices", collectIndices(data));
		map.put("name", tabName);
		return map;
	}

	/** Loads the list only when no load has filled it yet (load() appends). */
	public final void loadSongs()
	{
		if (items.isEmpty())
			load();
	}

	/**
	 * Appends to items rather than replacing them; returns false with the track cache cleared when
	 * nothing loads, true once items are built.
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
			// For each closed track, the first purchase with the same tiid adds a hidden TrackInfo
			// copy; hidden items stay in lists but topRanked skips them.
			for (int i = 0; i < this.fetchedItems.size(); i++)
				for (int j = 0; j < this.purchases.size(); j++)
					if (this.fetchedItems.get(i).tiid == this.purchases.get(j).tiid)
					{
						TrackInfo hiddenTrack = new TrackInfo();
						hiddenTrack.albumName = this.fetchedItems.get(i).albumName;
						hiddenTrack.genre = this.fetchedItems.get(i).genre;
						hiddenTrack.artistName = this.fetchedItems.get(i).artistName;
						hiddenTrack.tiid = this.fetchedItems.get(i).tiid;
						hiddenTrack.trackCode = this.fetchedItems.get(i).trackCode;
						hiddenTrack.patterns = this.fetchedItems.get(i).patterns;
						hiddenTrack.imageThumbUrl = this.fetchedItems.get(i).imageThumbUrl;
						hiddenTrack.imageUrl = this.fetchedItems.get(i).imageUrl;
						hiddenTrack.trackName = this.fetchedItems.get(i).trackName;
						hiddenTrack.tiid = this.fetchedItems.get(i).tiid;
						hiddenTrack.hidden = true;
						this.tracks.add(hiddenTrack);
						break;
					}
		}
		// On an empty result, items, ownedIds and featuredId are left as they were.
		if ((this.tracks == null) || (this.tracks.size() == 0))
		{
			ApiClient.getInstance().clearTrackCache();
			return check;
		}
		// ownedIds and featuredId are filled before any SongItem is built, because its constructor
		// reads both.
		Iterator<OwnedItem> ownedIter = this.purchases.iterator();
		while (ownedIter.hasNext())
		{
			OwnedItem ownedItem = ownedIter.next();
			this.ownedIds.put(Integer.valueOf(ownedItem.tiid), Boolean.valueOf(true));
		}
		// Sorting a shallow clone leaves tracks, and so the item order, as loaded.
		ArrayList<TrackInfo> sortedTracks = (ArrayList<TrackInfo>) this.tracks.clone();
		Collections.sort(sortedTracks, this.trackOrder);
		// The first locked track that is not owned becomes the featured challenge
		for (int i1 = 0; ; i1++)
		{
			TrackInfo trackInfo;
			// If no candidate exists, featuredId keeps its previous value, -1 on the first load,
			// and no item gets the challenge flag.
			if (i1 >= sortedTracks.size())
			{
				sortedTracks.clear();
				break;
			}
			trackInfo = sortedTracks.get(i1);
			PatternInfo patternInfo = trackInfo.patterns.get(0);
			if ((patternInfo.lockState != 1) || (isOwned(trackInfo.tiid)))
				continue;
			this.featuredId = patternInfo.piid;
			break;
		}
		for (TrackInfo track : this.tracks)
		{
			SongItem songItem = new SongItem(track);
			this.items.add(songItem);
		}
		return true;
	}

	/**
	 * Null when no featured pattern was picked or no item has that piid.
	 */
	public final SongItem getFeatured()
	{
		return findByPiid(this.featuredId);
	}

	/**
	 * Uses GameState.offset as a piid to look up the item.
	 */
	public final SongItem getDefaultItem()
	{
		return findByPiid(GameState.offset);
	}

	/**
	 * Produces pitemds with every item map and groupds with five groups; group indices point at
	 * positions in pitemds.
	 */
	public String buildHomeJson()
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>(2);
		ArrayList<SongItem> allItems = allItems();
		int chart = ApiClient.getInstance().getChartId();
		// Appends the chart id to the stored items' version, as allItems returns the same objects.
		for (SongItem item : allItems)
			item.version = (item.version + ": " + Integer.toString(chart));
		// pitemds is built before the helpers below reorder allItems in place; the index values
		// set by allItems stay tied to pitemds positions whatever the later order.
		Iterator<SongItem> allIter = allItems.iterator();
		while (allIter.hasNext())
		{
			SongItem sitem = allIter.next();
			items.add(sitem.toMap());
		}
		map.put("pitemds", items);
		ArrayList<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();
		ArrayList<SongItem> newlist = takeNewItems(allItems, countNew());
		ArrayList<SongItem> freelist = freeItems(allItems);
		ArrayList<SongItem> paidlist = paidItems(allItems);
		ArrayList<SongItem> topranks = topRanked(paidlist, s_item_top_count);
		ArrayList<SongItem> challengelist = challengeGroup(allItems);
		groups.add(buildTabMap(newlist, null, "New Tracks"));
		groups.add(buildTabMap(freelist, null, "Free Tracks"));
		groups.add(buildTabMap(topranks, null, "Popular Chart"));
		groups.add(buildTabMap(challengelist, null, "Challenge"));
		// All Song List is sorted last, by difficulty, on the shared allItems list.
		groups.add(buildTabMap(allItems, difficultyOrder, "All Song List"));

		map.put("groupds", groups);
		return toJson(map);
	}

	/**
	 * Lists only items with a non-zero play count, renumbered by comboItems, under three tabs
	 * sorted by favoriteOrder, difficulty and title.
	 */
	public final String buildFavoriteJson()
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>(2);
		ArrayList<SongItem> comboitems = new ArrayList<SongItem>();

		Iterator<SongItem> allIter = (comboItems()).iterator();
		while (allIter.hasNext()) {
			SongItem sitem = allIter.next();
			items.add(sitem.toMap());
			comboitems.add(sitem);
		}

		map.put("pitemds", items);
		ArrayList<HashMap<String, Object>> tabArray = new ArrayList<HashMap<String, Object>>(3);
		// All three tabs sort the same comboitems list in turn; each takes its index snapshot
		// right after its own sort.
		tabArray.add(buildTabMap(comboitems, favoriteOrder, "Favorite"));
		tabArray.add(buildTabMap(comboitems, difficultyOrder, "Difficulty"));
		tabArray.add(buildTabMap(comboitems, titleOrder, "Title"));
		map.put("tabds", tabArray);
		return toJson(map);
	}

	/**
	 * Splits all items by coupon: coupon 0 into Free Tracks, any other value into Popular Chart,
	 * each sorted by rankOrder, under the key groupds.
	 */
	public final String buildFreeJson()
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>(2);
		ArrayList<SongItem> allItems = allItems();
		int chart = ApiClient.getInstance().getChartId();
		for(SongItem item : allItems)
			item.version = item.version + ": " + Integer.toString(chart);

		Iterator<SongItem> allIter = allItems.iterator();
		while (allIter.hasNext()) {
			SongItem sitem = allIter.next();
			items.add(sitem.toMap());
		}
		map.put("pitemds", items);

		ArrayList<SongItem> freelist = new ArrayList<SongItem>();
		ArrayList<SongItem> popularlist = new ArrayList<SongItem>();
		Iterator<SongItem> itemiter = allItems.iterator();
		while (itemiter.hasNext())
		{
			SongItem songItem = itemiter.next();
			if (songItem.coupon == 0)
				freelist.add(songItem);
			else
				popularlist.add(songItem);
		}
		ArrayList<HashMap<String, Object>> tabArray = new ArrayList<HashMap<String, Object>>(2);
		tabArray.add(buildTabMap(freelist, rankOrder, "Free Tracks"));
		tabArray.add(buildTabMap(popularlist, rankOrder, "Popular Chart"));
		map.put("groupds", tabArray);
		return toJson(map);
	}

	/**
	 * Returns a JSON array of up to two challenge item maps; their index values are positions in
	 * the full renumbered list, not in this array.
	 */
	public final String buildChallengeJson()
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		ArrayList<SongItem> allItems = allItems();
		Iterator<SongItem> allIter = challengeGroup(allItems).iterator();
		while (allIter.hasNext())
		{
			SongItem sitem = allIter.next();
			items.add(sitem.toMap());
		}
		return new JSONArray(items).toString();
	}

	/**
	 * Passing the list size as topCount returns every non-hidden paid item as a ranked copy.
	 */
	public final ArrayList<SongItem> buildTopRanked()
	{
		ArrayList<SongItem> list = paidItems(allItems());
		return topRanked(list, list.size());
	}

	/**
	 * Builds the home rows: New, Free, Popular (top five plus a more row), Challenge (items or the
	 * placeholder, plus a more row) and Difficulty (all paid items), each under a header row.
	 */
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
		// topRanked left paiditems in rank order, so it is sorted by difficulty again before it
		// fills the Difficulty section.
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

	private static ArrayList<HashMap<String, Object>> itemMaps(ArrayList<SongItem> songs)
	{
		ArrayList<HashMap<String, Object>> itemmap = new ArrayList<HashMap<String, Object>>();
		Iterator<SongItem> iter = songs.iterator();
		while (true)
		{
			if (!iter.hasNext())
				return itemmap;
			SongItem songItem = iter.next();
			itemmap.add(songItem.toMap());
		}
	}

	/**
	 * Returns a map, not JSON: pitemds for premium items, and tabds with Difficulty, Title and
	 * Artist tabs, each holding a My Premium Music group of purchased items and a More Premium
	 * Music group of the rest.
	 */
	public final HashMap<String, Object> buildPremiumTabs()
	{
		ArrayList<SongItem> localpremiumdata = premiumItems();
		HashMap<String, Object> map = new HashMap<String, Object>(2);
		ArrayList<HashMap<String, Object>> itemmap = new ArrayList<HashMap<String, Object>>();
		ArrayList<SongItem> mypdata = new ArrayList<SongItem>();
		ArrayList<SongItem>  mdata = new ArrayList<SongItem>();
		Iterator<SongItem> itemIter = localpremiumdata.iterator();
		while (true)
		{
			if (!itemIter.hasNext())
			{
				map.put("pitemds", itemMaps(localpremiumdata));
				itemmap = new ArrayList<HashMap<String, Object>>();
				String[] groupMenu = new String[] { "Difficulty", "Title", "Artist" };
				Comparator[] groupCmp = { difficultyOrder, titleOrder, artistOrder };

				for (int i = 0; i < 3; i++)
				{
					HashMap<String, Object> groupMap = new HashMap<String, Object>();
					ArrayList<HashMap<String, Object>> groupData = new ArrayList<HashMap<String, Object>>();
					// Each pass re-sorts mypdata and mdata in place; the index lists are
					// snapshots, so earlier tabs keep their order.
					groupData.add(buildTabMap(mypdata, groupCmp[i], "My Premium Music"));
					groupData.add(buildTabMap(mdata, groupCmp[i], "More Premium Music"));
					groupMap.put("groupds", groupData);
					groupMap.put("name", groupMenu[i]);
					itemmap.add(groupMap);
				}
				break;
			}
			SongItem songItem = itemIter.next();
			if (songItem.flags.contains("purchased"))
				mypdata.add(songItem);
			else
				mdata.add(songItem);
		}
		map.put("tabds", itemmap);
		return map;
	}

	/**
	 * Numbers premium items from 0 in stored order; owned tracks count, since ownership adds the
	 * premium flag.
	 */
	private ArrayList<SongItem> premiumItems()
	{
		ArrayList<SongItem> list = new ArrayList<SongItem>();
		int i = 0;
		Iterator<SongItem> iter = items.iterator();
		while (iter.hasNext())
		{
			SongItem songItem = iter.next();
			if (songItem.flags.contains("premium"))
			{
				songItem.index = i;
				list.add(songItem);
				i++;
			}
		}
		return list;
	}

	/**
	 * Each item gets index set, but the counter only advances on a match, so kept items are
	 * numbered from 0 without gaps: with play counts 3, 0, 5 the kept items get 0 and 1, and the
	 * skipped one is left holding 1.
	 */
	private ArrayList<SongItem> comboItems()
	{
		ArrayList<SongItem> list = new ArrayList<SongItem>();
		int i = 0;
		Iterator<SongItem> iter = items.iterator();
		while (iter.hasNext())
		{
			SongItem songItem = iter.next();
			songItem.index = i;
			if (getCombo(songItem) != 0)
			{
				list.add(songItem);
				i++;
			}
		}
		return list;
	}

	/**
	 * Returns the achievement's playCount for the item's piid, or 0 when none exists.
	 */
	public static int getCombo(SongItem itemData)
	{
		Achievement2 achievement = ApiClient.getInstance().getAchievement(itemData.piid);
		if (achievement != null)
			return achievement.playCount;
		return 0;
	}

	/**
	 * Items of one category with Difficulty, Title and Artist tabs; indices are positions within
	 * this category's pitemds.
	 */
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

	/**
	 * Renumbers matching items from 0 in stored order; other items keep their old index.
	 */
	private ArrayList<SongItem> categoryItems(SongCategory category)
	{
		ArrayList<SongItem> catdata = new ArrayList<SongItem>();
		Iterator<SongItem> iter = items.iterator();
		int i = 0;
		while (iter.hasNext())
		{
			SongItem songItem = iter.next();
			if (categoryOf(songItem.trackCode) == category)
			{
				songItem.index = i;
				catdata.add(songItem);
				i++;
			}
		}
		return catdata;
	}
}
