/*
 * Names the provider authority, URIs, tables and columns shared by CallBlockProvider and
 * CallBlockDatabaseHelper, with one nested class per table.
 */
package com.raldenor.callblocker.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class CallBlockContract {
    public static final String AUTHORITY = "com.raldenor.callblocker";

    public static class BlockNumber implements BaseColumns {

        /**
         * URI path segment, which differs from TABLE_NAME; CallBlockProvider maps one to the other
         * through its UriMatcher.
         */
        public static final String BASE_PATH = "block_number";
        public static final String TABLE_NAME = "blocknumber";
        public static final String COL_NUMBER = "number";
        public static final String COL_TYPE = "type";
        public static final String COL_ID = "_id";

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static class BlockCallLog implements BaseColumns {
        public static final String BASE_PATH = "call_log";
        public static final String TABLE_NAME = "calllog";
        public static final String COL_NUM = "number";
        public static final String COL_TIME = "time";
        public static final String COL_NAME = "name";
        public static final String COL_ID = "_id";
        /**
         * Created with the table but not written by CallBlockProvider.insertCallLog, so rows
         * inserted that way leave it null.
         */
        public static final String COL_NEW = "is_new";

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

}
