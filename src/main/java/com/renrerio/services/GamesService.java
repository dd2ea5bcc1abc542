/*
 * Stores finished online games and their players in a local SQLite database and rebuilds them
 * later. saveGame writes both players and then one game row in a single transaction. That row
 * holds the ratings, rating changes, result, time control and the moves as a JSON array. findGame
 * reads a row back, rebuilds the move tree from that JSON, loads the players from the player table
 * and restores their ratings. listGames returns a cursor joined with player details, newest first.
 * Every database entry point first calls initDbHelper, which lazily creates the one shared
 * GamesDatabaseHelper from AndroidServices.Context.
 */
package com.renrerio.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrerio.application.AndroidServices;
import com.renrerio.game.Game;
import com.renrerio.game.Rating;
import com.renrerio.game.RatingChange;
import com.renrerio.game.TimeCtrl;
import com.renrerio.game.impl.GameImpl;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Result;
import com.renrerio.game.model.impl.ChessboardImpl;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.NodeImpl;
import com.renrerio.game.model.impl.TreeImpl;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Game based persister with business sugar.
 */
public class GamesService {

    /**
     * Shared by all methods and null until the first initDbHelper call, which is why each public
     * database method calls initDbHelper before touching it.
     */
    private static GamesDatabaseHelper dbHelper;

    private static final LogService LOG = AndroidServices.Logs.createLog("GamesService");











    /* save game related methods */

    /**
     * Persists a game.
     * @param accountId the account id the game belongs to.
     * @param onlineGame the game to persist.
     */
    public static void saveGame(final String accountId, final OnlineGame onlineGame) {
        initDbHelper(AndroidServices.Context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Both players are written through the same db handle, so their rows belong to this
            // transaction; savePlayer catches its own exceptions, so a failed player write does
            // not stop the game insert.
            savePlayer(onlineGame.config.whitePlayer , db);
            savePlayer(onlineGame.config.blackPlayer , db);
            ContentValues values = new ContentValues();
            values.put("account_id", accountId);
            values.put("white_player_id", onlineGame.config.whitePlayer.getId());
            values.put("black_player_id", onlineGame.config.blackPlayer.getId());

            // The rating kept is the player's rating in the category Utils.getGameType derives
            // from the time control, the same category findGame restores.
            values.put("white_rating", onlineGame.config.whitePlayer.getRating(Utils.getGameType(onlineGame.config.timeCtrl)).getValue());
            values.put("black_rating", onlineGame.config.blackPlayer.getRating(Utils.getGameType(onlineGame.config.timeCtrl)).getValue());

            // A player with no last rating change (an unrated or aborted game) is stored with 0.
            RatingChange whiteChange = onlineGame.config.whitePlayer.getLastRatingChange();
            RatingChange blackChange = onlineGame.config.blackPlayer.getLastRatingChange();
            values.put("white_rating_change", whiteChange == null ? 0 : whiteChange.value);
            values.put("black_rating_change", blackChange == null ? 0 : blackChange.value);
            // Result value and reason are stored through toString and read back through fromString
            // in toResult.
            values.put("result" , onlineGame.getResult().getValue().toString());
            values.put("result_reason" , onlineGame.getResult().getReason().toString());
            // Time and increment are narrowed to int here, but toTimeControl reads them back with
            // getLong.
            values.put("time_control" , (int)onlineGame.config.timeCtrl.getTime());
            values.put("time_increment" , (int)onlineGame.config.timeCtrl.getIncrement());


            values.put("moves" , getGameMoves(onlineGame));

            db.insert("game" , null , values);

            // This is reached only if every step above ran without throwing; otherwise the catch
            // prints the trace and endTransaction in finally rolls back the player writes and the
            // game row together.
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null when no row has this id; otherwise the GameImpl gets the row id as a string and
     * a chessboard built from the stored move JSON.
     */
    public static Game findGame(int id) {
        GameImpl game = null;
        initDbHelper(AndroidServices.Context);
        // The int id is written as a quoted literal, for example id 7 gives "SELECT * FROM game
        // where _id ='7'".
        StringBuffer sql= new StringBuffer("SELECT * FROM game where _id ='").append(id).append("'");
        LOG.debug("sql :: " + sql.toString());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), null);
        if (cursor.moveToFirst()) {
            game = new GameImpl(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))) , new ChessboardImpl(getGameMoves(cursor.getString(cursor.getColumnIndex("moves")))));
            // Players come from the player table, which holds only name, avatar and country, so
            // ratings are filled in below from this game row.
            game.whitePlayer = GamesService.findPlayer(cursor.getString(cursor.getColumnIndex("white_player_id")));
            game.blackPlayer = GamesService.findPlayer(cursor.getString(cursor.getColumnIndex("black_player_id")));
            game.timeCtrl = GamesService.toTimeControl(cursor);

            Result result = GamesService.toResult(cursor);
            game.setResult(result);
            // Must run before the cursor is closed, since it reads the rating and rating-change
            // columns of the current row.
            updatePlayersRatings(cursor, (OnlinePlayer)game.whitePlayer , (OnlinePlayer)game.blackPlayer);
            cursor.close();

        } else {
            cursor.close();
        }
        return game;
    }

    /**
     * Updates players rating from result cursor.
     */
    private static void updatePlayersRatings(Cursor cursor, OnlinePlayer whitePlayer, OnlinePlayer blackPlayer) {
        // The time control is recomputed from the row so the rating category set here matches the
        // one saveGame read from.
        TimeCtrl timeCtrl = GamesService.toTimeControl(cursor);
        Rating.TYPE type = Utils.getGameType(timeCtrl);
        whitePlayer.getRating(type).setValue(cursor.getInt(cursor.getColumnIndex("white_rating")));
        blackPlayer.getRating(type).setValue(cursor.getInt(cursor.getColumnIndex("black_rating")));
        whitePlayer.setLastRatingChange(getPlayerRatingChange(Color.WHITE , timeCtrl ,
                cursor.getInt(cursor.getColumnIndex("white_rating_change")) , GamesService.toResult(cursor)));

        blackPlayer.setLastRatingChange(getPlayerRatingChange(Color.BLACK , timeCtrl ,
                cursor.getInt(cursor.getColumnIndex("black_rating_change")) , GamesService.toResult(cursor)));

    }


    /**
     * generates the rating change for a specific color.
     */
    private static RatingChange getPlayerRatingChange(Color color , TimeCtrl timeCtrl , int ratingChange , Result result) {
        Rating.TYPE type = Utils.getGameType(timeCtrl);
        // Won is true only when the result is the win value for this color, and draw only for
        // DRAW; for example, BLACK with WHITE_WIN gives won false and draw false, while BLACK with
        // BLACK_WIN gives won true.
        return new RatingChange(type , ratingChange , result.getValue()==(color==Color.WHITE ? Result.VALUE.WHITE_WIN : Result.VALUE.BLACK_WIN) , result.getValue()==Result.VALUE.DRAW);
    }
    /**
     * generates the rating change for a specific color.
     */
    public static RatingChange getPlayerRatingChange(Color color , Cursor cursor) {
        // Works the same as the private overload combined with toTimeControl and toResult, but
        // takes only a cursor, so it can be used on rows from listGames; the cursor must be on a
        // row.
        TimeCtrl timeCtrl = new TimeCtrl(cursor.getLong(cursor.getColumnIndex("time_control")) , cursor.getLong(cursor.getColumnIndex("time_increment")));
        Result result = new Result(Result.VALUE.fromString(cursor.getString(cursor.getColumnIndex("result"))) , Result.REASON.fromString(cursor.getString(cursor.getColumnIndex("result_reason"))));
        Rating.TYPE type = Utils.getGameType(timeCtrl);
        return new RatingChange(type ,
                cursor.getInt(cursor.getColumnIndex(color==Color.WHITE ? "white_rating_change" : "black_rating_change" ))  ,
                result.getValue()== (color==Color.WHITE ? Result.VALUE.WHITE_WIN : Result.VALUE.BLACK_WIN) , result.getValue()==Result.VALUE.DRAW);
    }

    /**
     * The cursor must be on a row that has time_control and time_increment columns.
     */
    public static TimeCtrl toTimeControl(Cursor cursor) {
        return new TimeCtrl(cursor.getLong(cursor.getColumnIndex("time_control")) , cursor.getLong(cursor.getColumnIndex("time_increment")));
    }
    /**
     * The stored strings are mapped back through fromString, which mirrors the toString calls in
     * saveGame.
     */
    public static Result toResult(Cursor cursor) {
        return new Result(Result.VALUE.fromString(cursor.getString(cursor.getColumnIndex("result"))) ,
                Result.REASON.fromString(cursor.getString(cursor.getColumnIndex("result_reason"))));
    }

    /**
     * Utils.collectMoves walks the move tree from its root into a flat list, and Gson serialises
     * that list as a JSON array.
     */
    private static String getGameMoves(OnlineGame game) {
        Gson gson = new GsonBuilder().create();
        ArrayList<Move> moves = new ArrayList<>();
        Utils.collectMoves(game.getChessboard().getMovesTree().getRoot(), moves);
        return gson.toJson(moves);
    }

    public static TreeImpl getGameMoves(String json) {
        // The TypeToken makes Gson build MoveImpl instances for the array elements.
        Type collectionType = new TypeToken<ArrayList<MoveImpl>>(){}.getType();
        Gson gson = new Gson();
        ArrayList<Move> moves = gson.fromJson(json, collectionType);
        // Each move is appended in stored order under a new, empty root node; an empty JSON array
        // yields a tree holding only that root.
        TreeImpl movesTree = new TreeImpl(new NodeImpl());
        for (int i=0; i<moves.size(); i++) {
            movesTree.appendNode(new NodeImpl(moves.get(i) , true));
        }
        return movesTree;
    }



    /**
     * The caller owns the returned cursor, already moved to the first row, and must close it.
     */
    public static Cursor listGames(String accountId) {
        initDbHelper(AndroidServices.Context);
        // Left joins keep games whose player rows are missing, with null names, and the aliases
        // give distinct column names because SELECT * brings in both copies of the player table.
        StringBuffer sql= new StringBuffer("SELECT *,white_player.name as white_player_name,white_player.avatar_uri as white_avatar ,white_player.country as white_flag ,black_player.name as black_player_name ,black_player.avatar_uri as black_avatar,black_player.country as black_flag FROM game left join player as white_player on ( game.white_player_id = white_player.id ) left join player as black_player on ( game.black_player_id = black_player.id )  where account_id = ? ORDER BY create_time DESC");
        LOG.debug("sql :: " + sql.toString());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(accountId)});
        cursor.moveToFirst();
        return cursor;
    }




    /* player related methods */


    public static void savePlayer(OnlinePlayer player , SQLiteDatabase db) {
        initDbHelper(AndroidServices.Context);
        LOG.debug("savePlayer :: " + player);
        try {
            ContentValues values = new ContentValues();
            values.put("name" , player.getName());
            values.put("avatar_uri", player.getAvatarUri());
            values.put("country", player.getCountryCode());
            if (GamesService.findPlayer(player.getId()) == null) { // new player
                values.put("id", player.getId());
                db.insert("player", null, values);
            } else {
                db.update("player" , values , "id=?" , new String[]{player.getId()});
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same upsert as the overload above, but wrapped in its own transaction on the writable
     * database.
     */
    public static void savePlayer(OnlinePlayer player) {
        initDbHelper(AndroidServices.Context);
        LOG.debug("savePlayer :: " + player);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("name" , player.getName());
            values.put("avatar_uri", player.getAvatarUri());
            values.put("country", player.getCountryCode());
            if (GamesService.findPlayer(player.getId()) == null) { // new player
                values.put("id", player.getId());
                db.insert("player", null, values);
            } else {
                db.update("player" , values , "id=?" , new String[]{player.getId()});
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public static OnlinePlayer findPlayer(String playerId) {
        OnlinePlayer player = null;
        initDbHelper(AndroidServices.Context);
        StringBuffer sql= new StringBuffer("SELECT id,name,avatar_uri,country FROM player where id = ?");
        LOG.debug("sql :: " + sql.toString());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(playerId)});
        if (cursor.moveToFirst()) {
            player = new OnlinePlayer(playerId);
            // Columns are read by position, matching the SELECT order id, name, avatar_uri,
            // country.
            player.setName(cursor.getString(1));
            player.setAvatarUri(cursor.getString(2));
            player.setCountryCode(cursor.getString(3));
            cursor.close();
        } else {
            cursor.close();
        }
        return player;
    }


    /**
     * Database helper.
     */
    public static class GamesDatabaseHelper extends SQLiteOpenHelper {

        private final static LogService LOG = AndroidServices.Logs.createLog("GamesDatabaseHelper");

        /**
         * create_time defaults to the insert time; listGames orders by it and time_index covers
         * it.
         */
        private static final String CREATE_GAMES_TABLE =
                "CREATE TABLE game (" +
                        " _id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "account_id text, " +
                        "white_player_id TEXT , " +
                        "black_player_id TEXT ," +
                        "white_rating INTEGER, black_rating INTEGER , " +
                        "white_rating_change INTEGER," +
                        "black_rating_change INTEGER , " +
                        "result TEXT ," +
                        "result_reason TEXT , " +
                        "time_control INTEGER , " +
                        "time_increment INTEGER , " +
                        "moves TEXT" +
                        ", create_time DATETIME DEFAULT CURRENT_TIMESTAMP " +
                        ")";

        /**
         * Keyed by the text player id, so saving the same player again goes to the update branch
         * of savePlayer.
         */
        private static final String CREATE_PLAYERS_TABLE = "CREATE TABLE player( id TEXT PRIMARY KEY, name TEXT , avatar_uri TEXT , country TEXT )";


        private static final String CREATE_GAMES_TABLE_TIME_INDEX = "CREATE INDEX time_index ON game(create_time)";



        /**
         * Raising this value makes the helper call onUpgrade on databases created with an older
         * version.
         */
        public final static int DATABASE_VERSION = 3;
        public final static String DATABASE_NAME = "games";

        public GamesDatabaseHelper(Context context) {
            super(context , DATABASE_NAME  ,null , DATABASE_VERSION);
            LOG.debug("Initialization.");

        }

        /**
         * The player table and the game table are created first, and the index goes last because
         * it needs the game table to exist.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            LOG.debug("onCreate :: run " + CREATE_PLAYERS_TABLE);
            db.execSQL(CREATE_PLAYERS_TABLE);
            LOG.debug("onCreate :: run " + CREATE_GAMES_TABLE);
            db.execSQL(CREATE_GAMES_TABLE);
            LOG.debug("onCreate :: run " + CREATE_GAMES_TABLE_TIME_INDEX);
            db.execSQL(CREATE_GAMES_TABLE_TIME_INDEX);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Rebuilds the game table from the current schema, discarding its rows; the player
            // table is kept as it is.
            LOG.debug("onUpgrade :: todo");
            db.execSQL("DROP TABLE game");
            db.execSQL(CREATE_GAMES_TABLE);
        }
    }

    /**
     * The context is used only on the first call; later calls keep the existing helper.
     */
    public static void initDbHelper(Context context) {
        if (dbHelper == null) {
            dbHelper = new GamesDatabaseHelper(context);
        }
    }

    /**
     * Removes the game row whose _id matches; an unknown id deletes nothing.
     */
    public static void deleteGame(int selectedId) {
        initDbHelper(AndroidServices.Context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        db.delete( "game", " _id = ? " , new String[]{""+selectedId});
        db.setTransactionSuccessful();
        db.endTransaction();
        // The database is closed afterwards; the helper opens it again on the next
        // getWritableDatabase or getReadableDatabase call.
        db.close();
    }
}
