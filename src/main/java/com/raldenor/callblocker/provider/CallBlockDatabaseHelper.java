/*
 * Creates the SQLite file holding the block-number and call-log tables that the provider queries.
 * SQLiteOpenHelper calls onCreate only when the database does not exist yet, so both tables are
 * created together in one pass.
 */
package com.raldenor.callblocker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallBlockDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "callblock.db";
    private static final int DATABASE_VERSION = 1;

    public CallBlockDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createBlockTable(sqLiteDatabase);
        createCallLogTable(sqLiteDatabase);
    }

    private void createCallLogTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // Column order here is _id, number, name, time, is_new. CallBlockProvider.fetchAllCallLogs
        // reads columns 0, 1 and 2 by position, so reordering them would mix up id, number and
        // name.
        builder.append("CREATE TABLE ").append(CallBlockContract.BlockCallLog.TABLE_NAME)
                .append(" ( ")
                .append(CallBlockContract.BlockCallLog._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(CallBlockContract.BlockCallLog.COL_NUM).append(" TEXT, ")
                .append(CallBlockContract.BlockCallLog.COL_NAME).append(" TEXT, ")
                .append(CallBlockContract.BlockCallLog.COL_TIME).append(" INTEGER, ")
                .append(CallBlockContract.BlockCallLog.COL_NEW).append(" INTEGER); ");
        db.execSQL(builder.toString());
    }

    private void createBlockTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // number is NOT NULL, so an insert without it makes db.insert return -1 and
        // CallBlockProvider.insert return null.
        builder.append("CREATE TABLE ").append(CallBlockContract.BlockNumber.TABLE_NAME)
                .append("( ")
                .append(CallBlockContract.BlockNumber._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(CallBlockContract.BlockNumber.COL_NUMBER)
                .append(" TEXT NOT NULL, ")
                .append(CallBlockContract.BlockNumber.COL_TYPE)
                .append(" INTEGER);");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
