/*
 * Exercises CallBlockProvider through the ContentResolver and its static helpers against the
 * database Robolectric creates fresh for each test. One test takes a call log row through insert,
 * update, query and delete; the other checks that a block number without a number is refused.
 */
package com.raldenor.callblocker.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raldenor.callblocker.models.BlockNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.PhoneRunner;

@RunWith(PhoneRunner.class)
public class CallBlockProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void callLogRowsAreInsertedUpdatedAndDeleted() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CallBlockContract.BlockCallLog.COL_NUM, "0911111111");
        // The table is empty, so the first row gets id 1 and insert returns that row's uri.
        assertEquals(CallBlockContract.BlockCallLog.buildUri(1),
                resolver.insert(CallBlockContract.BlockCallLog.CONTENT_URI, values));

        values.put(CallBlockContract.BlockCallLog.COL_NAME, "Ann");
        // A null selection updates every row; only one exists, hence a count of 1.
        assertEquals(1, resolver.update(CallBlockContract.BlockCallLog.CONTENT_URI, values, null, null));
        Cursor cursor = resolver.query(CallBlockContract.BlockCallLog.CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("Ann", cursor.getString(cursor.getColumnIndex(CallBlockContract.BlockCallLog.COL_NAME)));
        cursor.close();

        assertEquals(1, resolver.delete(CallBlockContract.BlockCallLog.CONTENT_URI, null, null));
        assertTrue(CallBlockProvider.fetchAllCallLogs(context).isEmpty());
    }

    @Test
    public void blockNumberWithoutNumberIsRefused() {
        // A BlockNumber never given a number is rejected with -1 and nothing is written.
        assertEquals(-1, CallBlockProvider.insertBlockNumber(context, new BlockNumber()));
        assertTrue(CallBlockProvider.getAllBlockNumber(context).isEmpty());
    }
}
