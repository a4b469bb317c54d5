/*
 * Keeps a local SQLite database with a server table and a base URL table, and offers insert,
 * update, count, delete and filtered-query methods over them. Most listing queries follow one
 * pattern: the caller passes two column names, each must equal 1, and only rows with maintmode 0
 * are kept. Variants add free, fav or ping filters. Methods that return a cursor leave it open for
 * the caller to close, while the count methods close their own. Raising the schema version drops
 * and recreates both tables, so every stored row is lost, URLs and favourites included.
 */
package com.bravaro.onevpnfresh.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDataHelper extends SQLiteOpenHelper {

    //for local database
    public static final int DATABASE_VERSION = 2;
    public static final String DB_NAME = "OneVPN.db";
    public static final String TABLE_SERVERLIST = "table_serverlist";
    public static final String TABLE_URL = "table_url";

    /**
     * These names are used both in CREATE TABLE and in the query strings below. onCreate runs only
     * for a new database file, so a changed column name reaches existing installs only through a
     * version bump.
     */
    public static final String SERVER_ID = "server_id";
    public static final String COUNTRY = "country";
    public static final String DNS = "dns";
    public static final String PORT = "port";
    public static final String PSK = "psk";
    public static final String PPTP = "pptp";
    public static final String L2TP = "l2tp";
    public static final String TCP = "tcp";
    public static final String UDP = "udp";
    public static final String OPENCONNECT = "openconnect";
    public static final String IKEV2 = "ikev2";
    public static final String SSTP = "sstp";
    public static final String P2P = "p2p";
    public static final String VIDEOSTREAMING = "videostreaming";
    public static final String SECURITY = "security";
    public static final String VOIP = "voip";
    public static final String ENABLE = "enable";
    public static final String MAINTMODE = "maintmode";
    public static final String FLAG = "flag";
    public static final String ISO = "iso";
    public static final String FREE = "free";
    public static final String FAV = "fav";
    public static final String CONNECTED = "connected";
    public static final String PING = "ping";
    public static final String BASE_URL = "base_url";

    /**
     * Nothing is opened here. SQLiteOpenHelper creates or upgrades the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public SqliteDataHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The id column is an INTEGER PRIMARY KEY, so SQLite fills it when an insert omits it.
        // Every other column is TEXT except p2p. For a TEXT column, a comparison such as tcp=1
        // converts the literal to the text '1'. That means a stored "1" matches but " 1" or "1.0"
        // does not.
        String serverlist = "CREATE TABLE " + TABLE_SERVERLIST + " (id INTEGER  primary key , " +
                SERVER_ID + " TEXT , " +
                COUNTRY + " TEXT , " +
                DNS + " TEXT , " +
                PORT + " TEXT ," +
                PSK + " TEXT , " +
                PPTP + " TEXT , " +
                L2TP + " TEXT , " +
                TCP + " TEXT, " +
                UDP + " TEXT ," +
                OPENCONNECT + " TEXT , " +
                IKEV2 + " TEXT , " +
                SSTP + " TEXT , " +
                P2P + " INTEGER , " +
                VIDEOSTREAMING + " TEXT ," +
                SECURITY + " TEXT ," +
                VOIP + " TEXT, " +
                ENABLE + " TEXT, " +
                MAINTMODE + " TEXT, " +
                FLAG + " TEXT, " +
                ISO + " TEXT, " +
                FREE + " TEXT, " +
                FAV + " TEXT, " +
                CONNECTED + " TEXT, " +
                PING + " TEXT)";

        sqLiteDatabase.execSQL(serverlist);

        // base_url is NOT NULL UNIQUE, so a second copy of the same URL, or a null one, is
        // rejected.
        String link = "CREATE TABLE " + TABLE_URL + " (id INTEGER  primary key , " +
                BASE_URL + " TEXT not null unique)";
        sqLiteDatabase.execSQL(link);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Both version numbers are ignored and nothing is migrated. Every upgrade wipes
        // favourites, ping results and connection times, and the server list has to be inserted
        // again.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVERLIST);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_URL);
        onCreate(sqLiteDatabase);
    }

    /**
     * Adds a new row on every call without checking server_id. Inserting the same server twice
     * gives two rows, and the later updates by server_id change both of them.
     */
    public void insertDataServer(String server_id, String country, String dns, String port, String psk, String pptp,
                                 String l2tp, String tcp, String udp, String openconnect, String ikev2, String sstp, String p2p,
                                 String videostreaming, String security, String voip, String enable, String maintmode, String flag,
                                 String iso, String free, String fav, String connected, String ping) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SERVER_ID, server_id);
        cv.put(COUNTRY, country);
        cv.put(DNS, dns);
        cv.put(PORT, port);
        cv.put(PSK, psk);
        cv.put(PPTP, pptp);
        cv.put(L2TP, l2tp);
        cv.put(TCP, tcp);
        cv.put(UDP, udp);
        cv.put(OPENCONNECT, openconnect);
        cv.put(IKEV2, ikev2);
        cv.put(SSTP, sstp);
        cv.put(P2P, p2p);
        cv.put(VIDEOSTREAMING, videostreaming);
        cv.put(SECURITY, security);
        cv.put(VOIP, voip);
        cv.put(ENABLE, enable);
        cv.put(MAINTMODE, maintmode);
        cv.put(FLAG, flag);
        cv.put(ISO, iso);
        cv.put(FREE, free);
        cv.put(FAV, fav);
        cv.put(CONNECTED, connected);
        cv.put(PING, ping);

        // The row id that insert returns, or -1 on failure, is not used.
        db.insert(TABLE_SERVERLIST, null, cv);

    }

    /**
     * tcpudp and column are column names spliced into the SQL text, so each must name a real
     * column. For example, ("tcp", "openconnect") gives where openconnect=1 and tcp=1 and
     * maintmode=0.
     */
    public Cursor getDataAllServers(String tcpudp, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        // A-Z order of the country names.
        String select = "select * from " + TABLE_SERVERLIST + " where " + column + "=1 and " + tcpudp + "=1 and " + MAINTMODE + "=0 order by " + COUNTRY + " asc";
        return db.rawQuery(select, null);
    }

    /**
     * Uses the same filter and order as getDataAllServers, plus free=1.
     */
    public Cursor getDataAllServersSortbyFree(String tcpudp, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "select * from " + TABLE_SERVERLIST + " where " + column + "=1 and " + tcpudp + "=1 and " + MAINTMODE + "=0 and " + FREE + "=1 order by " + COUNTRY + " asc";
        return db.rawQuery(select, null);
    }

    /**
     * A duplicate or null URL breaks a table constraint. SQLiteDatabase.insert then logs the error
     * and returns -1 instead of throwing, and the table keeps its existing rows.
     */
    public void insertDataBaseUrl(String base_url) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BASE_URL, base_url);

        db.insert(TABLE_URL, null, cv);
    }

    /**
     * Counts by fetching every row and reading the cursor's count, then closes the cursor. An
     * empty table gives 0.
     */
    public int getDataUrlCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_URL;
        Cursor cursor = db.rawQuery(countQuery, null);
        int number = cursor.getCount();
        cursor.close();

        return number;
    }

    /**
     * Counts the server table the same way, by reading all rows.
     */
    public int getDataServerlistCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_SERVERLIST;
        Cursor cursor = db.rawQuery(countQuery, null);
        int number = cursor.getCount();
        cursor.close();

        return number;
    }

    /**
     * Returns every URL row with no ORDER BY, so the order is whatever SQLite yields. The caller
     * must close the cursor.
     */
    public Cursor getDataUrl() {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "select * from " + TABLE_URL;
        return db.rawQuery(select, null);
    }

    /**
     * Returns true whatever delete reports, even when no row matched. String.valueOf turns a null
     * argument into the text "null", so only a row storing that exact text would be removed.
     */
    public boolean deleteDataUrl(String base_url) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_URL, BASE_URL + " = ?", new String[]{String.valueOf(base_url)});
        return true;
    }

    /**
     * Sets fav and flag together on every row with this server_id. An unknown id changes nothing.
     */
    public void updateFavOrNotServer(String server_id, String fav, String flag) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FAV, fav);
        cv.put(FLAG, flag);
        db.update(TABLE_SERVERLIST, cv, SERVER_ID + "=?", new String[]{server_id});
    }

    /**
     * Runs the same filter as getDataFavouriteServer, counts the rows and closes the cursor. It
     * returns 0 when nothing is marked as a favourite.
     */
    public int getDataServerlistFavCount(String tcpudp, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "select * from " + TABLE_SERVERLIST + " where " + FAV + "=1 and " + column + "=1 and " + tcpudp + "=1 and " + MAINTMODE + "=0";
        Cursor cursor = db.rawQuery(select, null);

        int number = cursor.getCount();
        cursor.close();
        return number;
    }

    /**
     * Returns favourites that have both flag columns set and are not in maintenance. There is no
     * ORDER BY, so row order is not fixed.
     */
    public Cursor getDataFavouriteServer(String tcpudp, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "select * from " + TABLE_SERVERLIST + " where " + FAV + "=1 and " + column + "=1 and " + tcpudp + "=1 and " + MAINTMODE + "=0";
        return db.rawQuery(select, null);
    }

    /**
     * The int id is joined straight into the SQL. Because server_id has TEXT affinity, 5 is
     * compared as '5': it matches a stored "5" but not "05".
     */
    public void update_InsertPingCalculation(int server_id, String ping) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(PING, ping);
        db.update(TABLE_SERVERLIST, cv, SERVER_ID + "=" + server_id, null);
    }

    /**
     * The bare SERVER_ID term keeps only rows whose server_id is true as a number, which drops ids
     * that are empty, non-numeric or "0". Rows whose ping is "ping required" or the failed value
     * "0" are excluded.
     */
    public Cursor getServer_SortByPing(String tcpudp, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Ping is TEXT, so it is sorted as a number: "95" before "120".
        String select = "select * from " + TABLE_SERVERLIST + " where " +
                SERVER_ID + " and " +
                PING + " not like '%ping required%' and " +
                PING + " != '0' and " +
                column + "=1 and " + tcpudp + "=1 and " + MAINTMODE + "=0 order by cast(" + PING + " as real) asc";

        return db.rawQuery(select, null);
    }

    /**
     * Unlike getServer_SortByPing, this has no bare server_id term, so rows with an empty,
     * non-numeric or "0" id are kept. It adds free=1.
     */
    public Cursor getServerFree_SortByPing(String tcpudp, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "select * from " + TABLE_SERVERLIST + " where " +
                PING + " not like '%ping required%' and " +
                PING + " != '0' and " +
                column + "=1 and " + tcpudp + "=1 and " + MAINTMODE + "=0 and " + FREE + "=1 order by cast(" + PING + " as real) asc";

        return db.rawQuery(select, null);
    }

    /**
     * Matches server_id exactly through a bound argument. The cursor is empty for an unknown id
     * and holds several rows if the same id was inserted more than once.
     */
    public Cursor getDataDefaultServer(String Server_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "select * from " + TABLE_SERVERLIST + " where " + SERVER_ID + "=?";
        return db.rawQuery(select, new String[]{Server_id});
    }

    /**
     * Empties the server table but leaves the URL table, then closes the connection. The next
     * getReadableDatabase or getWritableDatabase call opens it again.
     */
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SERVERLIST, null, null);
        db.execSQL("delete from " + TABLE_SERVERLIST);
        db.close();
    }

    /**
     * The time is stored as text, and the history queries sort it as text. Values therefore order
     * correctly only when they have the same number of digits: "99" sorts above "100" in
     * descending order.
     */
    public void historyTimeStampUpdate(String Server_id, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CONNECTED, time);
        db.update(TABLE_SERVERLIST, cv, SERVER_ID + "=?", new String[]{Server_id});
    }

    /**
     * Unlike the other listings, this does not filter on maintmode, so servers under maintenance
     * can appear. LIKE ignores ASCII case, so "Not Connect" is skipped as well. At most three rows
     * come back, those with the highest connected text.
     */
    public Cursor getHistoryServer_UsingUnixTime(String tcpudp, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "select * from " + TABLE_SERVERLIST + " where " + column + "=1 and " + tcpudp + "=1 and " + CONNECTED + " not like '%not connect%' order by " + CONNECTED + " desc limit 3";
        return db.rawQuery(select, null);
    }

    /**
     * Runs the same query as getHistoryServer_UsingUnixTime and closes the cursor, so the result
     * is between 0 and 3.
     */
    public int getDataServerlistRecentCount(String tcpudp, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        String select = "select * from " + TABLE_SERVERLIST + " where " + column + "=1 and " + tcpudp + "=1 and " + CONNECTED + " not like '%not connect%' order by " + CONNECTED + " desc limit 3";
        Cursor cursor = db.rawQuery(select, null);

        int number = cursor.getCount();
        cursor.close();
        return number;
    }
}
