/*
 * Reads and writes serialized score and achievement rows on a database handle that the caller
 * supplies and closes. Values pass through the Serializer chosen for the version given at
 * construction, so one store decodes only rows written in that version's format. Each database
 * action is wrapped in a DbOperation and run through the synchronized execute, so calls on the
 * same store instance run one at a time.
 */
package com.brareno.core.internal.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.cache.SerializerFactory.Serializer;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.ScorePostParam;

import java.io.Serializable;
import java.util.List;

final class ScoreStore {
    private static String scoreTable = "score";
    private static String achievementTable = "achievement";
    private static String valueColumn = "val";
    private static String srlColumn = "srl";
    /**
     * Fixed at construction. RecordDbHelper builds one store per version so that an upgrade can
     * read with one format and write with another.
     */
    Serializer serializer;

    /**
     * A single unit of work on a database, run through execute so that the store's lock is held
     * while it runs.
     */
    interface DbOperation<T> {
        T execute(SQLiteDatabase database);
    }

    ScoreStore(int version) {
        serializer = SerializerFactory.getSerializer(version);
    }

    public final long insertAchievement(Achievement achievement,
            SQLiteDatabase database) {
        return insertSerialized(achievementTable, achievement, database);
    }

    public final long insertScore(final ScorePostParam scorePostParam, SQLiteDatabase database) {
        return insertSerialized(scoreTable, scorePostParam, database);
    }

    /**
     * Locks on this store instance only; operations through different ScoreStore objects on the
     * same database are not ordered by it.
     */
    public final synchronized <T> T execute(DbOperation<T> op, SQLiteDatabase database) {
        return op.execute(database);
    }

    public final List<Record<Achievement>> getAchievements(SQLiteDatabase database) {
        return queryRecords(achievementTable, database, Achievement.class);
    }

    public final List<Record<ScorePostParam>> getScores(SQLiteDatabase database) {
        return queryRecords(scoreTable, database, ScorePostParam.class);
    }

    public final void clearScores(SQLiteDatabase database) {
        execute(new DbOperation<Object>() {
            @Override
            public final Object execute(SQLiteDatabase db) {
                if (PPCore.isLoggable(LogLevel.INFO)) {
                    Log.i("pplus", "delete all data in scores " + scoreTable);
                }
                // A null where clause deletes every row. The AUTOINCREMENT srl then continues from
                // the highest value ever used rather than restarting.
                db.delete(scoreTable, null, null);
                return null;
            }
        }, database);
    }

    public final void clearAchievements(SQLiteDatabase database) {
        execute(new DbOperation<Object>() {
            @Override
            public final Object execute(SQLiteDatabase db) {
                if (PPCore.isLoggable(LogLevel.INFO)) {
                    Log.i("pplus", "delete all data in achvs " + achievementTable);
                }
                db.delete(achievementTable, null, null);
                return null;
            }
        }, database);
    }

    private void deleteAchievement(long srl, SQLiteDatabase database) {
        deleteRecord(achievementTable, srl, database);
    }

    private void deleteScore(long srl, SQLiteDatabase database) {
        deleteRecord(scoreTable, srl, database);
    }

    private void deleteRecord(final String tableName, final long srl,
            SQLiteDatabase database) {
        execute(new DbOperation<Object>() {
            @Override
            public final Object execute(SQLiteDatabase db) {
                db.delete(tableName, srlColumn + "=?",
                        new String[] {
                            Long.toString(srl)
                        });
                return null;
            }
        }, database);
    }

    private <T> List<Record<T>> queryRecords(final String table, SQLiteDatabase database,
            final Class<T> clazz) {
        return execute(new DbOperation<List<Record<T>>>() {

            private List<Record<T>> readRecords(SQLiteDatabase db) {
                // Null columns return all columns in table order, and ordering by srl returns rows
                // oldest first, e.g. srl 3, 5, 9.
                Cursor c = db.query(table, null, null, null, null, null, srlColumn);
                List<Record<T>> records = Util.<Record<T>> newList(c.getCount());
                while (c.moveToNext()) {
                    byte[] blob = c.getBlob(1);
                    T value = serializer.deserialize(blob, clazz);
                    // A row the serializer cannot decode gives null and is skipped, so the list
                    // can be shorter than the cursor count; the row itself stays in the table.
                    if (value != null) {
                        // Column 0 is srl, per the table layout in RecordDbHelper.
                        Record<T> record = new Record<T>(c.getLong(0), value);
                        records.add(record);
                    }
                }
                c.close();
                return records;
            }

            @Override
            public final List<Record<T>> execute(SQLiteDatabase db) {
                List<Record<T>> results = readRecords(db);
                return results;
            }
        }, database);
    }

    /**
     * Returns the new row's srl, or -1 when serialization fails; SQLiteDatabase.insert also
     * returns -1 when the insert itself fails. It locks the same instance as execute, and Java
     * locks are reentrant, so the nested call does not block.
     */
    private synchronized long insertSerialized(final String table, final Serializable object,
            SQLiteDatabase database) {
        return execute(new DbOperation<Long>() {
            @Override
            public final Long execute(SQLiteDatabase db) {
                ContentValues contentValues = new ContentValues();
                long ret = -1;
                byte[] value = serializer.serialize(object);
                // Serializers return null on any error, so a failed encode writes nothing instead
                // of an empty blob.
                if (value != null) {
                    contentValues.put(valueColumn, value);
                    ret = db.insert(table, null, contentValues);
                }
                return ret;
            }
        }, database);
    }

    private static void migrate(SQLiteDatabase database, int oldVersion, int newVersion) {
        ScoreStore oldStore = new ScoreStore(oldVersion);
        ScoreStore newStore = new ScoreStore(newVersion);
        if (oldVersion == 1) {
            final List<Record<ScorePostParam>> scores = oldStore.getScores(database);
            final List<Record<Achievement>> achievements = oldStore.getAchievements(database);
            for (final Record<ScorePostParam> record : scores) {
                newStore.insertScore(record.getValue(), database);
            }
            for (final Record<Achievement> record : achievements) {
                newStore.insertAchievement(record.getValue(), database);
            }
        }
    }
}
