/*
 * Static wrappers over SQLiteDatabase that report failure instead of throwing: openDatabase
 * returns null, while beginTransaction and execSql return false. A transaction begun here is
 * finished by commitTransaction or rollbackTransaction, both of which do nothing unless the
 * database is open and inside a transaction.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseUtils {
    public static SQLiteDatabase openDatabase(Application ctx, String name)
    {
        SQLiteDatabase db = null;

        try {
            db = ctx.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        } catch (Exception e){}

        return db;
    }

    public static boolean beginTransaction(SQLiteDatabase db)
    {
        boolean res = false;

        try {
            if(db.isOpen()) {
                // Returns false when a transaction is already open, so no nested transaction is
                // begun.
                if(!db.inTransaction()) {
                    db.beginTransaction();
                    res = true;
                }
            }
        } catch (SQLException e) {
            res = false;
        }

        return res;
    }

    public static boolean execSql(SQLiteDatabase db, String sql)
    {
        boolean res = false;
        try {
            if(db.isOpen()) {
                db.execSQL(sql);
                res = true;
            }
        } catch (SQLException e) {
            res = false;
        }

        return res;
    }

    public static void commitTransaction(SQLiteDatabase db)
    {
        if(db.isOpen())
        {
            if( db.inTransaction())
            {
                // Marking success before endTransaction makes it commit; rollbackTransaction ends
                // without this mark, so its changes are discarded.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    public static void rollbackTransaction(SQLiteDatabase db)
    {
        if(db.isOpen())
        {
            if( db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }
}
