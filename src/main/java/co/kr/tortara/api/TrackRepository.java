/*
 * Stores the catalogue as Gson JSON rows in one SQLite table, tagged by kind ("track" or
 * "premium") and tiid. Each save replaces all rows of its kind inside a transaction, and the
 * getters rebuild new objects from the JSON in insertion order. openDatabase must succeed first;
 * until then saves return false, the raw loads return null and clearCache does nothing.
 */
package co.kr.tortara.api;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.kr.tortara.util.DatabaseUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Local SQLite copy of the catalogue (tracks and premium tracks), read instead of the server
 * while the server's data version equals the stored one.
 */
public final class TrackRepository {
	/**
	 * Created by the first getInstance call and shared afterwards.
	 */
	private static TrackRepository instance = null;

	private SQLiteDatabase database = null;
	private final Gson gson = new Gson();

	public static TrackRepository getInstance() {
		if (instance == null)
			instance = new TrackRepository();
		return instance;
	}

	public boolean openDatabase(Application app, String name) {
		database = DatabaseUtils.openDatabase(app, name);
		if (database == null || !database.isOpen())
			return false;
		// seq keeps insertion order for load, kind separates the two lists, and tiid lets unlock
		// rewrite one track's row.
		return DatabaseUtils.execSql(database, "create table if not exists track_table(seq integer primary key autoincrement, kind text, tiid integer, data text);");
	}

	private boolean isOpen() {
		return database != null && database.isOpen();
	}

	/**
	 * T must be TrackInfo or a subclass, since each item is cast for its tiid. Any exception rolls
	 * the transaction back, so the earlier rows of that kind stay.
	 */
	private <T> boolean save(String kind, ArrayList<T> items) {
		if (!isOpen() || !DatabaseUtils.beginTransaction(database))
			return false;
		try {
			database.execSQL("delete from track_table where kind = ?", new Object[] { kind });
			for (T item : items)
				database.execSQL("insert into track_table(kind, tiid, data) values (?, ?, ?)",
						new Object[] { kind, ((TrackInfo) item).tiid, gson.toJson(item) });
			DatabaseUtils.commitTransaction(database);
			return true;
		} catch (Exception e) {
			DatabaseUtils.rollbackTransaction(database);
			return false;
		}
	}

	/**
	 * Gives null only when the database is not open; with no rows of the kind the list is empty.
	 */
	private <T> ArrayList<T> load(String kind, Class<T> type) {
		if (!isOpen())
			return null;
		ArrayList<T> items = new ArrayList<T>();
		Cursor cursor = database.rawQuery("select data from track_table where kind = ? order by seq", new String[] { kind });
		try {
			while (cursor.moveToNext())
				items.add(gson.fromJson(cursor.getString(0), type));
		} finally {
			cursor.close();
		}
		return items;
	}

	public boolean saveTracks(ArrayList<TrackInfo> tracks) {
		return save("track", tracks);
	}

	public boolean savePremiums(ArrayList<PremiumTrack> premiums) {
		return save("premium", premiums);
	}

	public ArrayList<TrackInfo> getCachedTrackList() {
		return load("track", TrackInfo.class);
	}

	public ArrayList<PremiumTrack> getCachedPremiums() {
		return load("premium", PremiumTrack.class);
	}

	public ArrayList<TrackInfo> getCachedNewTracks() {
		ArrayList<TrackInfo> tracks = getCachedTrackList();
		if (tracks == null)
			return null;
		ArrayList<TrackInfo> result = new ArrayList<TrackInfo>();
		for (TrackInfo track : tracks)
			if (track.newFlag == 1)
				result.add(track);
		return result;
	}

	public ArrayList<TrackInfo> getCachedHotTracks() {
		ArrayList<TrackInfo> tracks = getCachedTrackList();
		if (tracks == null)
			return null;
		ArrayList<TrackInfo> result = new ArrayList<TrackInfo>();
		for (TrackInfo track : tracks)
			if (track.hotFlag == 1)
				result.add(track);
		return result;
	}

	/**
	 * The stored tracks that have a pattern for this lane count and difficulty, each with only
	 * those patterns (the normal type first).
	 */
	public ArrayList<TrackInfo> getTracks(int laneCount, int difficulty) {
		ArrayList<TrackInfo> tracks = getCachedTrackList();
		ArrayList<TrackInfo> result = new ArrayList<TrackInfo>();
		if (tracks == null)
			return result;
		for (TrackInfo track : tracks) {
			// A type-0 pattern is inserted at the front and any other is appended, so types 1, 0,
			// 2 end up as 0, 1, 2. The narrowed list replaces patterns only on this loaded copy,
			// never in the stored row.
			ArrayList<PatternInfo> patterns = new ArrayList<PatternInfo>();
			for (PatternInfo pattern : track.patterns)
				if (pattern.lineCount == laneCount && pattern.difficulty == difficulty)
					patterns.add(pattern.patternType == 0 ? 0 : patterns.size(), pattern);
			if (!patterns.isEmpty()) {
				track.patterns = patterns;
				result.add(track);
			}
		}
		return result;
	}

	/** Unlocks the patterns of the stored track tiid (or only the pattern piid when tiid is 0). */
	private void unlock(int tiid, int piid) {
		// Returns without change when the database is not open, because the load then gives null.
		ArrayList<TrackInfo> tracks = getCachedTrackList();
		if (tracks == null)
			return;
		for (TrackInfo track : tracks) {
			boolean changed = false;
			// A pattern is unlocked when its track has the given tiid or it has the given piid;
			// only rows of kind track are rewritten, so premium rows keep their lock state.
			for (PatternInfo pattern : track.patterns)
				if (track.tiid == tiid || pattern.piid == piid) {
					pattern.lockState = 0;
					changed = true;
				}
			if (changed)
				database.execSQL("update track_table set data = ? where kind = 'track' and tiid = ?",
						new Object[] { gson.toJson(track), track.tiid });
		}
	}

	public void evictTrack(int tiid) {
		unlock(tiid, 0);
	}

	public void evictTrackFlags(int piid) {
		unlock(0, piid);
	}

	/**
	 * Deletes both kinds at once.
	 */
	public void clearCache() {
		if (isOpen())
			database.execSQL("delete from track_table");
	}
}
