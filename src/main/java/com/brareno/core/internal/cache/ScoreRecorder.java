/*
 * Public entry to the score and achievement cache. Each method opens a writable database through
 * RecordDbHelper at version 2, runs one ScoreStore operation on it and closes it before returning.
 * Opening at version 2 makes SQLiteOpenHelper create the tables on first use, or run the upgrade
 * when the database on disk has an older version.
 */
package com.brareno.core.internal.cache;

import android.database.sqlite.SQLiteDatabase;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.ScorePostParam;

import java.util.List;

public final class ScoreRecorder {
	private ScoreStore store;
	/**
	 * Version 2 selects GsonSerializer in SerializerFactory, and the same value is passed to
	 * RecordDbHelper, so stored rows are read with the serializer that wrote them.
	 */
	private static final int defaultVersion = 2;
	private int dbVersion;

	private ScoreRecorder() {
		this.store = new ScoreStore(defaultVersion);
		this.dbVersion = defaultVersion;
	}

	/**
	 * The argument is not read; construction always goes through the private constructor.
	 */
	public ScoreRecorder(byte ignored) {
		this();
	}

	private SQLiteDatabase openDatabase() {
		final SQLiteDatabase database = new RecordDbHelper(PPCore.getInstance()
				.getCtx(), dbVersion).getWritableDatabase();
		return database;
	}

	public final void clearScores() {
		final SQLiteDatabase database = openDatabase();
		store.clearScores(database);
		database.close();
	}

	public final void addAchievement(final Achievement achievement) {
		final SQLiteDatabase database = openDatabase();
		store.insertAchievement(achievement, database);
		database.close();
	}

	public final void addScore(final ScorePostParam scorePostParam) {
		final SQLiteDatabase database = openDatabase();
		store.insertScore(scorePostParam, database);
		database.close();
	}

	public final void clearAchievements() {
		final SQLiteDatabase database = openDatabase();
		store.clearAchievements(database);
		database.close();
	}

	public final List<Record<Achievement>> getAchievements() {
		final SQLiteDatabase database = openDatabase();
		final List<Record<Achievement>> ret = store
				.getAchievements(database);
		database.close();
		return ret;
	}

	public final List<Record<ScorePostParam>> getScores() {
		final SQLiteDatabase database = openDatabase();
		final List<Record<ScorePostParam>> ret = store.getScores(database);
		database.close();
		return ret;
	}

}
