/*
 * Opens the local SQLite database with a score and an achievement table, each holding an
 * autoincrementing srl and a serialized val BLOB. On upgrade it reads all rows through the old
 * version's serializer, recreates both tables and rewrites the rows with the new version's
 * serializer.
 */
package com.brareno.core.internal.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brareno.core.model.Achievement;
import com.brareno.core.model.ScorePostParam;

import java.util.List;

/**
 * A wrapper to the underlying SQLite database
 */
final class RecordDbHelper extends SQLiteOpenHelper {
	private static final String databaseName = "brareno";
	private static final String dropTableSql = "DROP TABLE IF EXISTS %s";
	/**
	 * Column order matters: ScoreStore reads srl at index 0 and val at index 1.
	 */
	private static final String createTableSql = "CREATE TABLE %s ( srl INTEGER PRIMARY KEY AUTOINCREMENT, val BLOB )";

	public RecordDbHelper(Context context, int dbVersion) {
		super(context, databaseName, null, dbVersion);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format(createTableSql, "score"));
		db.execSQL(String.format(createTableSql, "achievement"));
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ScoreStore oldStore = new ScoreStore(oldVersion);
		ScoreStore newStore = new ScoreStore(newVersion);
		// Rows are loaded before the drop. Any row the old serializer cannot decode is already
		// left out of these lists and is lost, and reinserted rows get new srl values.
		final List<Record<ScorePostParam>> scores = oldStore.getScores(db);
		final List<Record<Achievement>> achievements = oldStore.getAchievements(db);

		db.execSQL(String.format(dropTableSql, "score"));
		db.execSQL(String.format(dropTableSql, "achievement"));
		onCreate(db);
		for (final Record<ScorePostParam> record : scores) {
			newStore.insertScore(record.getValue(), db);
		}
		for (final Record<Achievement> record : achievements) {
			newStore.insertAchievement(record.getValue(), db);
		}
	}
}
