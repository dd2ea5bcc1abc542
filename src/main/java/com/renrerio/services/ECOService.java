/*
 * Tells which named opening an exact move line belongs to, using a SQLite table filled from a
 * bundled asset. findNodeByLine first calls countEcoLines. When that yields 0, it loads the asset
 * through initEcoTable before querying. All methods share one static helper created on first use,
 * so the helper keeps the first Context passed in.
 */
package com.renrerio.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrerio.application.AndroidServices;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Eco chess raw codes opening service.
 * Each line of books/eco.json is one json record with the fields
 * line, eco, name and var.
 */
public class ECOService {

    private final static LogService LOG = AndroidServices.Logs.createLog("ECOService");

    private static EcoDatabaseHelper dbHelper;

    /**
     * Gson fills these fields from JSON keys of the same names; toString serves the debug log.
     */
    public static class ECONode {
        public String eco;
        public String name;
        public String var;
        public String line;

        @Override
        public String toString() {
            return "ECONode{" +
                    "eco='" + eco + '\'' +
                    ", name='" + name + '\'' +
                    ", var='" + var + '\'' +
                    ", line='" + line + '\'' +
                    '}';
        }
    }

    public static class EcoDatabaseHelper extends SQLiteOpenHelper {

        private final static LogService LOG = AndroidServices.Logs.createLog("EcoDatabaseHelper");

        public static final int DATABASE_VERSION = 1;

        public static final String DATABASE_NAME = "eco";

        /**
         * line is the primary key, so a move line maps to at most one row.
         */
        private static final String CREATE_ECO_TABLE = "CREATE TABLE eco ( line TEXT PRIMARY KEY , eco text , name text , var text )";

        public EcoDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            LOG.debug("Initialization.");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LOG.debug("onCreate :: run " + CREATE_ECO_TABLE);
            db.execSQL(CREATE_ECO_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String dropSql = "DROP TABLE "+DATABASE_NAME ;
            LOG.debug("onUpgrade :: run "+dropSql);
            db.execSQL(dropSql);
        }
    }

    /**
     * Returns null when no row has exactly this line; on a match, line is set to the argument and
     * the other three fields come from the row.
     */
    public static ECONode findNodeByLine(Context ctx, String linePart) {

        ECONode result = null;

        initDbHelper(ctx);
        LOG.debug("findNodeByLine :: " + linePart);

        int ecoLinesNum = countEcoLines(ctx);

        LOG.debug("findNodeByLine :: eco lines :" + ecoLinesNum);

        // Only a result of 0 triggers loading; any other value skips initEcoTable.
        if (ecoLinesNum == 0) {
            initEcoTable(ctx);
        }

        StringBuffer sql = new StringBuffer("SELECT eco,name,var FROM " + EcoDatabaseHelper.DATABASE_NAME + " where line = ?");

        LOG.debug("sql :: " + sql.toString());

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(linePart)});
        if (cursor.moveToFirst()) {
            result = new ECONode();
            result.line = linePart;
            result.eco = cursor.getString(0);
            result.name = cursor.getString(1);
            result.var = cursor.getString(2);
            LOG.debug("Eco hit value :" + result.toString());
            cursor.close();
        } else {
            LOG.debug("No eco line hit.");
            cursor.close();
        }

        return result;
    }

    /**
     * This is not a row count. An empty table yields 0; otherwise it yields the first column of
     * the first row, which is line given the table's column order, read with getInt.
     */
    public static int countEcoLines(Context ctx) {
        int ecoLinesCount = 0;
        initDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + EcoDatabaseHelper.DATABASE_NAME + " limit 1";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            LOG.debug("Eco select 1 value :" + cursor.getString(0));
            ecoLinesCount = cursor.getInt(0);
            cursor.close();
        } else {
            LOG.debug("Eco table is empty!");
            cursor.close();
        }

        return ecoLinesCount;

    }

    /**
     * The transaction is marked successful only after the whole asset has been read, so any
     * exception, such as malformed JSON or a missing asset, discards every row inserted in this
     * call.
     */
    public static void initEcoTable(Context ctx) {
        LOG.debug("initEcoTable :: ");
        initDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        BufferedReader reader = null;
        db.beginTransaction();

        try {
            // Reads the asset as lines in the platform default charset, one JSON record per line.
            reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open("books/eco.json")));

            String line = null;

            Gson gson = new Gson();
            while ((line = reader.readLine()) != null) {
                ECONode node = gson.fromJson(line, ECONode.class);

                ContentValues initialValues = new ContentValues();
                initialValues.put("line", node.line);
                initialValues.put("eco", node.eco);
                initialValues.put("name", node.name);
                initialValues.put("var", node.var);

                // insert returns -1 instead of throwing when a line repeats, so a duplicate is
                // skipped and loading goes on.
                db.insert(EcoDatabaseHelper.DATABASE_NAME, null, initialValues);

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates the helper once; later calls keep the existing one whatever Context they pass.
     */
    private static void initDbHelper(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new EcoDatabaseHelper(ctx);
        }
    }

}
