/*
 * Stores byte arrays under text keys in a one-table SQLite database and reads them back.
 * saveCacheData checks for the key with keyExist, then updates or inserts inside a transaction,
 * and getCacheData returns the stored blob. The string variants wrap these under the fixed key
 * LOCAL_PLAYER_JSON and convert with the platform default charset in both directions. All methods
 * share one static helper created on first use.
 */
package com.renrerio.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrerio.application.AndroidServices;

public class CacheService {

    private final static LogService LOG = AndroidServices.Logs.createLog("CacheService");

    /**
     * Created lazily by initDbHelper; keyExist relies on its caller having already set it.
     */
    private static CacheDatabaseHelper dbHelper;

    private static class CacheDatabaseHelper extends SQLiteOpenHelper {

        private final static LogService LOG = AndroidServices.Logs.createLog("CacheDatabaseHelper");

        public static final int DATABASE_VERSION = 1;

        public static final String DATABASE_NAME = "cache";

        /**
         * key is the primary key, so each key holds at most one value.
         */
        private static final String CREATE_CACHE_TABLE = "CREATE TABLE cache ( key TEXT PRIMARY KEY , value BLOB )";

        public CacheDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            LOG.debug("Initialization.");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LOG.debug("onCreate :: run " + CREATE_CACHE_TABLE);
            db.execSQL(CREATE_CACHE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LOG.debug("onUpgrade");
        }
    }

    public static byte[] getCacheData(Context ctx, String key) {
        byte data[] = null;
        initDbHelper(ctx);
        String sql = "SELECT value FROM cache WHERE key = ?";
        LOG.debug("getCacheData :: " + sql);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns null when the key is absent; a null key becomes the text "null" through
        // String.valueOf.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(key)});
        if (cursor.moveToFirst()) {
            data = cursor.getBlob(0);
            cursor.close();
        } else {
            cursor.close();
        }

        return data;
    }

    public static String getCacheStringValue(Context ctx) {
        initDbHelper(ctx);
        byte[] jsonStringData = getCacheData(ctx,"LOCAL_PLAYER_JSON");

        // An absent entry yields an empty string rather than null.
        String jsonString = "";

        if(jsonStringData != null) {
            jsonString = new String(jsonStringData);
        }

        return jsonString;
    }

    public static void saveCacheData(Context ctx, String key, byte[] data) {
        initDbHelper(ctx);
        // data must be non-null, because its length is read here before any database work.
        LOG.debug("saveCacheData :: key: " + key + ", data size: " + data.length);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues initialValues = new ContentValues();
            initialValues.put("value", data);
            if (keyExist(key)) {
                LOG.debug("saveCacheData :: update key: " + key);
                // DATABASE_NAME equals the table name cache, so it serves as the table argument
                // here and in the insert below.
                db.update(CacheDatabaseHelper.DATABASE_NAME, initialValues, "key=?", new String[]{key});
            } else {
                initialValues.put("key", key);
                LOG.debug("saveCacheData :: new insert key: " + key);
                db.insert(CacheDatabaseHelper.DATABASE_NAME, null, initialValues);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // Failures are printed and not rethrown, so callers get no signal that the save did
            // not happen.
            e.printStackTrace();
        }
    }

    public static void saveCacheStringValue(Context ctx, String data) {
        saveCacheData(ctx,"LOCAL_PLAYER_JSON",data.getBytes());
    }


    /**
     * True when a row with this key exists; saveCacheData uses it to choose between update and
     * insert.
     */
    private static boolean keyExist(String key) {
        boolean result = false;
        String sql = "SELECT value FROM cache WHERE key = ?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(key)});
        if (cursor.moveToFirst()) {
            cursor.close();
            result = true;
        } else {
            cursor.close();

        }

        return result;
    }

    private static void initDbHelper(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new CacheDatabaseHelper(ctx);
        }
    }

}
