/*
 * Serves the app's two tables through a ContentProvider. Static helpers build ContentValues, call
 * the ContentResolver and turn cursors into model objects. Each request's URI is matched to a
 * table name and then passed to SQLite with the caller's selection and sort order.
 * fetchAllCallLogs and generateSectionList turn time-ordered call logs into a flat list in which a
 * CallLogHeader starts each run of same-day entries; the call log screen shows this list and
 * deletes from it by row id.
 */
package com.raldenor.callblocker.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.raldenor.callblocker.Utils;
import com.raldenor.callblocker.models.BlockNumber;
import com.raldenor.callblocker.models.CallLog;
import com.raldenor.callblocker.models.CallLogHeader;
import com.raldenor.callblocker.models.LogItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallBlockProvider extends ContentProvider {

    /**
     * Only the bare base paths are registered, so an id-suffixed URI such as those from buildUri
     * yields NO_MATCH (-1) and no table name.
     */
    private static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String TAG = "CallBlockProvider";

    static final int CALL_BLOCK_NUMBER = 0;
    static final int CALL_LOG = 1;

    static {
        mMatcher.addURI(CallBlockContract.AUTHORITY,
                CallBlockContract.BlockNumber.BASE_PATH, CALL_BLOCK_NUMBER);
        mMatcher.addURI(CallBlockContract.AUTHORITY,
                CallBlockContract.BlockCallLog.BASE_PATH, CALL_LOG);
    }

    private CallBlockDatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Creates the helper only; the database is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        mOpenHelper = new CallBlockDatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projections, String selection, String[] args, String sortOrder) {
        final int match = mMatcher.match(uri);
        // null for an unmatched URI; the selection, arguments and sort order go to SQLite
        // unchanged.
        String tableName = getTableNameFromMatcher(match);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);
        return queryBuilder.query(db, projections, selection, args, null, null, sortOrder);
    }

    /**
     * Translates a matcher code to its table; any other code, including NO_MATCH, returns null.
     */
    private String getTableNameFromMatcher(final int match) {
        String tableName = null;
        switch (match) {
            case CALL_BLOCK_NUMBER: {
                tableName = CallBlockContract.BlockNumber.TABLE_NAME;
                break;
            }
            case CALL_LOG: {
                tableName = CallBlockContract.BlockCallLog.TABLE_NAME;
                break;
            }
        }
        return tableName;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Uri mUri = null;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = mMatcher.match(uri);
        String tableName = getTableNameFromMatcher(match);
        Log.d("dev.provider", "insert table  " + tableName + " match " + match);
        // SQLite returns the new row id, or -1 on failure. Only a positive id produces a URI, so
        // callers see null when nothing was inserted.
        long id = db.insert(tableName, null, contentValues);
        if (id > 0) {
            mUri = buildUriFromMatch(match, id);
            Log.d("dev.provider", "insert task ");
        }
        return mUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        String tableName = getTableNameFromMatcher(mMatcher.match(uri));
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Returns the number of rows removed; a null where clause removes every row in the table.
        return db.delete(tableName, where, whereArgs);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = mMatcher.match(uri);
        String tableName = getTableNameFromMatcher(match);
        // Returns the number of rows changed.
        return db.update(tableName, contentValues, where, whereArgs);
    }

    /**
     * Builds the URI that insert returns; an unmatched code gives null.
     */
    private Uri buildUriFromMatch(int match, long id) {
        Uri uri = null;
        switch (match) {
            case CALL_BLOCK_NUMBER: {
                uri = CallBlockContract.BlockNumber.buildUri(id);
                break;
            }
            case CALL_LOG: {
                uri = CallBlockContract.BlockCallLog.buildUri(id);
                break;
            }
        }
        return uri;
    }

    /**
     * Returns the new row id taken from the last segment of the provider's result, such as 7 from
     * .../block_number/7, or -1 when the insert returned null.
     */
    public static long insertBlockNumber(Context context, BlockNumber number) {
        long id = -1;
        ContentValues value = new ContentValues();
        value.put(CallBlockContract.BlockNumber.COL_NUMBER, number.getNumber());
        value.put(CallBlockContract.BlockNumber.COL_TYPE, number.getType());
        Uri uri = context.getContentResolver()
                .insert(CallBlockContract.BlockNumber.CONTENT_URI, value);
        if (uri != null) {
            id = Long.parseLong(uri.getLastPathSegment());
        }
        return id;
    }

    /**
     * Builds a sectioned list from entries already ordered by time, adding a header whenever an
     * entry's date differs from the current section's. On a new date the loop adds only the header
     * and leaves count unchanged, so the same entry is checked again and now joins that section.
     * For days A, A, B the result is header A, A(0), A(1), header B, B(2), with listPos counting
     * across sections. Unsorted input gives a day several headers.
     */
    public static List<LogItem> generateSectionList(Context mContext, List<CallLog> list) {
        List<LogItem> sections = new ArrayList<>();
        Date current = null;
        int sectionPos = -1;
        int listPos = 0;
        if (list.size() != 0) {
            int count = 0;
            while (count < list.size()) {
                CallLog entry = list.get(count);
                Date entryDate = Utils.getDateFromLong(entry.getTime());
                if (current != null && Utils.compareDate(entryDate, current) == 0) {
                    if (Utils.compareDate(entryDate, current) == 0) {
                        //Add to same section
                        Log.d(TAG, "add item " + Utils.getTimeStringDiff(mContext, entry.getTime()));
                        entry.setType(LogItem.TYPE_ITEM);
                        entry.setSectionPosition(sectionPos);
                        entry.setListPosition(-1);
                        entry.setSectionPosition(sectionPos);
                        entry.setListPosition(listPos++);
                        sections.add(entry);
                        count++;
                    }
                } else {
                    Log.d(TAG, " add header " + Utils.getTimeStringDiff(mContext, entry.getTime()));
                    //Add new section header then the same section
                    sectionPos++;
                    current = entryDate;
                    CallLogHeader header = new CallLogHeader();
                    header.setTitle(Utils.getTimeStringDiff(mContext, entry.getTime()));
                    header.setSectionPosition(sectionPos);
                    header.setListPosition(-1);
                    sections.add(header);
                }
            }
        }
        return sections;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor getBlockNumberCursor(Context context) {
        return context.getContentResolver().query(CallBlockContract.BlockNumber.CONTENT_URI,
                null, null, null, null);
    }

    /**
     * Reads every row into a BlockNumber, looking columns up by name, and closes the cursor; a
     * null cursor yields an empty list.
     */
    public static ArrayList<BlockNumber> getAllBlockNumber(Context context) {
        ArrayList<BlockNumber> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver()
                .query(CallBlockContract.BlockNumber.CONTENT_URI,
                        null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BlockNumber number = new BlockNumber();
                number.setNumber(cursor.getString(cursor.getColumnIndex(CallBlockContract.BlockNumber.COL_NUMBER)));
                number.setId(cursor.getLong(cursor.getColumnIndex(CallBlockContract.BlockNumber.COL_ID)));
                number.setType(cursor.getInt(cursor.getColumnIndex(CallBlockContract.BlockNumber.COL_TYPE)));
                result.add(number);
            }
            cursor.close();
        }
        return result;
    }

    public static void deleteNumber(Context activity, long id) {
        activity.getContentResolver().delete(CallBlockContract.BlockNumber.CONTENT_URI,
                CallBlockContract.BlockNumber.COL_ID + " = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Only the type column is written; the stored number stays as it is.
     */
    public static void updateNumber(Context activity, BlockNumber blockNumber) {
        ContentValues values = new ContentValues();
        values.put(CallBlockContract.BlockNumber.COL_TYPE, blockNumber.getType());
        activity.getContentResolver().update(CallBlockContract.BlockNumber.CONTENT_URI, values,
                CallBlockContract.BlockNumber.COL_ID + " = ? ", new String[]{String.valueOf(blockNumber.getId())});
    }

    /**
     * time is stored as the long from getTime, which fetchAllCallLogs later uses both for sorting
     * and for grouping by day; is_new is left unset.
     */
    public static void insertCallLog(Context mContext, CallLog log) {
        ContentValues values = new ContentValues();
        values.put(CallBlockContract.BlockCallLog.COL_NUM, log.getNumber());
        values.put(CallBlockContract.BlockCallLog.COL_TIME, log.getTime());
        values.put(CallBlockContract.BlockCallLog.COL_NAME, log.getCallerName());
        mContext.getContentResolver().insert(CallBlockContract.BlockCallLog.CONTENT_URI,
                values);
    }

    /**
     * Loads the call log newest first and groups it by day, as generateSectionList does.
     * Descending time keeps each day's rows adjacent, so they share one header. The first row of a
     * day is added right after its header in the same pass, because the cursor moves on at each
     * iteration. For rows at 10:00 and 09:00 today and one yesterday, the (section, list)
     * positions come out as header(0,-1), log(0,0), log(0,1), header(1,-1), log(1,2).
     */
    public static ArrayList<LogItem> fetchAllCallLogs(Context mContext) {
        ArrayList<LogItem> result = new ArrayList<>();
        Date current = null;
        int sectionPos = -1;
        int listPos = 0;
        Cursor cursor = mContext.getContentResolver().query(CallBlockContract.BlockCallLog.CONTENT_URI,
                null, null, null,
                CallBlockContract.BlockCallLog.COL_TIME + " DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int timeColIndex = cursor.getColumnIndex(CallBlockContract.BlockCallLog.COL_TIME);
                    Date entryDate = Utils.getDateFromLong(cursor.getLong(timeColIndex));
                    if (current != null && Utils.compareDate(entryDate, current) == 0) {
                        if (Utils.compareDate(entryDate, current) == 0) {
                            //Add to same section
                            Log.d(TAG, "add item " + Utils.getTimeStringDiff(mContext, cursor.getLong(timeColIndex)));
                            CallLog log = new CallLog();
                            // With a null projection the columns come in table order, so 0 is _id
                            // and 1 is number, as created by CallBlockDatabaseHelper.
                            log.setId(cursor.getLong(0));
                            log.setNumber(cursor.getString(1));
                            log.setTime(cursor.getLong(timeColIndex));
                            log.setCallerName(cursor.getString(cursor.getColumnIndex(CallBlockContract.BlockCallLog.COL_NAME)));
                            log.setType(LogItem.TYPE_ITEM);
                            log.setSectionPosition(sectionPos);
                            log.setListPosition(listPos++);
                            result.add(log);
                        }
                    } else {
                        //Add new section header then the same section
                        sectionPos++;
                        current = entryDate;
                        CallLogHeader header = new CallLogHeader();
                        header.setTitle(Utils.getTimeStringDiff(mContext, cursor.getLong(timeColIndex)));
                        header.setSectionPosition(sectionPos);
                        header.setListPosition(-1);
                        result.add(header);
                        // The first entry of a day is added together with its header.
                        CallLog log = new CallLog();
                        log.setId(cursor.getLong(0));
                        log.setNumber(cursor.getString(1));
                        log.setTime(cursor.getLong(timeColIndex));
                        // Index 2 is the name column, the same one the same-day branch looks up by
                        // name.
                        log.setCallerName(cursor.getString(2));
                        log.setType(LogItem.TYPE_ITEM);
                        log.setSectionPosition(sectionPos);
                        log.setListPosition(listPos++);
                        result.add(log);
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes by _id through the base URI, because an id-suffixed URI would not match; an id with
     * no row deletes nothing.
     */
    public static void deleteCallLog(Context mContext, long id) {
        mContext.getContentResolver().delete(CallBlockContract.BlockCallLog.CONTENT_URI,
                CallBlockContract.BlockCallLog._ID + " = ? ",
                new String[]{String.valueOf(id)});
    }
}
