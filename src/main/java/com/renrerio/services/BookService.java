/*
 * Copies an opening book from a binary asset into a local SQLite table and looks up candidate
 * moves by position key. init reads fixed-size records and inserts one row for each; findMoves
 * selects the rows that match a key. Both share one lazily created static helper. findMoves finds
 * nothing until init has filled the table.
 */
package com.renrerio.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrerio.application.AndroidServices;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookService {

    private final static LogService LOG = AndroidServices.Logs.createLog("BookService");

    /**
     * Made on first use by initDbHelper and then shared; it keeps the Context of that first call.
     */
    private static BookDatabaseHelper dbHelper;

    private static class BookDatabaseHelper extends SQLiteOpenHelper {

        private final static LogService LOG = AndroidServices.Logs.createLog("BookDatabaseHelper");

        /**
         * Database version.
         */
        private static final int DATABASE_VERSION = 1;

        /**
         * Name of the database.
         */
        private static final String DATABASE_NAME = "gm2001";

        /**
         * Asset name under books/ that init reads; it holds the same text as DATABASE_NAME but is
         * a separate field.
         */
        public String bookName = "gm2001";

        /**
         * SQL statement to create book table
         */
        private static final String CREATE_BOOK_TABLE = "CREATE TABLE book ( key INTEGER , move VARCHAR(10) , weight INTEGER )";

        /**
         * Lets findMoves look up by key without a full table scan.
         */
        private static final String CREATE_BOOK_TABLE_INDEX  = "CREATE INDEX key_index ON book(key)";

        public BookDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            LOG.debug("Initialization.");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LOG.debug("onCreate :: run " + CREATE_BOOK_TABLE + "," + CREATE_BOOK_TABLE_INDEX);
            db.execSQL(CREATE_BOOK_TABLE);
            db.execSQL(CREATE_BOOK_TABLE_INDEX);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LOG.debug("onUpgrade");
        }
    }

    /**
     * Unpacks a move: bits 6-8 and 9-11 give the first square's file and rank, bits 0-2 and 3-5
     * give the second square's, and bits 12-14, if non-zero, index nbrq for a promotion. Example:
     * 796 holds 4 and 1 at bits 6-11 and 4 and 3 at bits 0-5, giving e2e4.
     */
    private static String int2MoveString(int move) {

        StringBuilder result = new StringBuilder();
        result.append((char) (((move >> 6) & 7) + 'a'))
                .append(((move >> 9) & 7) + 1)
                .append((char) ((move & 7) + 'a'))
                .append(((move >> 3) & 7) + 1);
        if (((move >> 12) & 7) != 0) {
            result.append("nbrq".charAt(((move >> 12) & 7) - 1));
        }
        return result.toString();

    }

    static public class BookMove {
        public long hash;
        public String move;
        public int weight;
    }

    /**
     * Rows come back in SQLite's order, with no sorting, and an empty list means no match. The
     * long key becomes a plain numeric literal in the SQL.
     */
    public static List<BookMove> findMoves(Context ctx, long key) {
        initDbHelper(ctx);
        LOG.debug("findMoves :: " + key);
        List<BookMove> result = new ArrayList<BookMove>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT move,weight FROM book WHERE key = " + key;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            BookMove node = new BookMove();
            node.hash = key;
            node.move = cursor.getString(0);
            node.weight = cursor.getInt(1);
            result.add(node);
        }
        cursor.close();

        return result;
    }


    /**
     * Each call appends every record again, since nothing clears the table first.
     */
    public static void init(Context ctx) {
        initDbHelper(ctx);
        DataInputStream in = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            in = new DataInputStream(ctx.getAssets().open("books/" + dbHelper.bookName));
            // Reads entries until the end of the asset ends the loop with an exception
            while (true) {
                // Each record is 16 bytes: an 8-byte key, a 2-byte move, a 2-byte weight and 4
                // bytes that are read and dropped.
                long key = in.readLong();
                // The short is sign-extended, but int2MoveString reads only bits 0-14.
                int move = in.readShort();

                // This is a signed read, so stored weights fall in -32768..32767.
                int weight = in.readShort();
                in.readInt();

                ContentValues initialValues = new ContentValues();
                initialValues.put("key", key);
                initialValues.put("move", int2MoveString(move));
                initialValues.put("weight", weight);
                db.insert("book", null, initialValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This also runs after the end-of-asset exception that normally ends the loop, so
            // every row inserted up to that point is committed.
            db.setTransactionSuccessful();
            db.endTransaction();
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void initDbHelper(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new BookDatabaseHelper(ctx);
        }
    }

}
