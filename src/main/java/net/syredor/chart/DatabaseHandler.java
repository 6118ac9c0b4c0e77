/*
 * Keeps waypoints, recorded tracks and their points, the chart catalogue (groups and items),
 * installed chart group and chart item licenses, and queued download requests in one SQLite
 * database, and decides whether a downloaded chart license gets installed. Each method that reads
 * or writes a table takes the single permit of a shared semaphore, opens the database through the
 * helper, runs one statement, closes it and releases the permit. The permit is not reentrant, so
 * the lookup-by-UID methods load a whole table through a list method first and filter in memory
 * afterwards. License installation chains a status check, deletes, an insert, file renaming and a
 * chart reload, and the download-request table ties a finished download to the chart item license
 * it should install.
 */
package net.syredor.chart;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.syredor.adapters.ChartDownloadEntry;
import net.syredor.adapters.ChartDownloadInfo;
import net.syredor.adapters.ChartGroup;
import net.syredor.adapters.ChartItem;
import net.syredor.adapters.Coordinate;
import net.syredor.adapters.DownloadRequest;
import net.syredor.adapters.Reminder;
import net.syredor.adapters.TimedFrame;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * One-permit semaphore that serializes the open-query-close sequence of every table method.
     * Because it is not reentrant, a method holding the permit must never call another method of
     * this class that acquires it; composite methods such as getChartGroupLicenseStatus call the
     * list methods first and only then work on the results.
     */
    private static Semaphore dbLock;

    /**
     * The helper does not open the file here; the first getReadableDatabase or getWritableDatabase
     * call opens it and runs onCreate or onUpgrade as needed.
     */
    public DatabaseHandler(Context context) {
        // Database file name and schema version 3; a null factory gives the default cursors.
        // Raising the version number makes the helper call onUpgrade with the stored version as
        // oldVersion.
        super(context, "SeaWiDataBase", null, 3);
        // The field is static, so every instance uses whichever one-permit semaphore the most
        // recent constructor call assigned.
        dbLock = new Semaphore(1);
    }

    // Logging is disabled in this build.
    private static void logInfo(String aMessage) {
    }

    // Logging is disabled in this build.
    private static void logError(String aMessage) {
    }

    /**
     * Runs only when the database file does not exist yet and builds the whole version 3 schema in
     * one pass; onUpgrade is not called for a fresh install. The table definitions here must stay
     * identical to those in onUpgrade and createChartTables, or installs and upgrades end up with
     * different columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // addWaypoint omits id, so SQLite assigns the next integer key; the readers depend on this
        // column order because they read rows by position 0 to 7.
        String CREATE_WAYPOINTS_TABLE = "CREATE TABLE waypoints(" +
                "id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "lat REAL, " +
                "lon REAL, " +
                "depth REAL, " +
                "summary TEXT, " +
                "imagefilename TEXT, " +
                "type INTEGER)";

        db.execSQL(CREATE_WAYPOINTS_TABLE);

        // Unlike waypoints, the id here comes from the caller (ChartGroup.groupId in
        // addChartGroup), so inserting a group whose id already exists violates the primary key
        // and insert returns -1.
        String CREATE_CHART_GROUP_TABLE = "CREATE TABLE chartgroup(" +
        "id INTEGER PRIMARY KEY, " +
        "name TEXT, " +
        "summary TEXT, " +
        "euros REAL, " +
        "usdollars REAL, " +
        "totalcharts INTEGER, " +
        "totalsize INTEGER, " +
        "signature TEXT)";

        db.execSQL(CREATE_CHART_GROUP_TABLE);

        // gid holds the owning chart group id and is the filter column of
        // getAllChartItemsFromGroup. The readers build ChartItem from positions 0 to 11, so this
        // column order is part of the contract with those constructors.
        String CREATE_CHART_ITEM_TABLE = "CREATE TABLE chartitem(" +
        "id INTEGER PRIMARY KEY, " +
        "gid INTEGER, " +
        "name TEXT, " +
        "summary TEXT, " +
        "uri TEXT, " +
        "top INTEGER, " +
        "bottom INTEGER, " +
        "left INTEGER, " +
        "right INTEGER, " +
        "resolution INTEGER, " +
        "size INTEGER, " +
        "signature TEXT)";

        db.execSQL(CREATE_CHART_ITEM_TABLE);

        // Declaring rowid as INTEGER PRIMARY KEY makes the column an alias of SQLite's built-in
        // row id, so getLong(0) in getAllChartGroupLicenses and the "rowid = ?" filter in
        // deleteChartGroupLicense refer to the same value.
        String CREATE_DOWNLOAD_CHART_GROUP_LICENSE_TABLE = "CREATE TABLE chartgrouplicenses(" +
        "rowid INTEGER PRIMARY KEY, " +
        "name TEXT, " +
        "summary TEXT, " +
        "license TEXT)";

        db.execSQL(CREATE_DOWNLOAD_CHART_GROUP_LICENSE_TABLE);

        // Same row-id layout as the group license table plus resolution, which addChartItemLicense
        // fills from getSortOrder and getAllChartItemLicenses reads back as the fourth constructor
        // argument.
        String CREATE_DOWNLOAD_CHART_ITEM_LICENSE_TABLE = "CREATE TABLE chartitemlicenses(" +
        "rowid INTEGER PRIMARY KEY, " +
        "name TEXT, " +
        "summary TEXT, " +
        "resolution INTEGER, " +
        "license TEXT)";

        db.execSQL(CREATE_DOWNLOAD_CHART_ITEM_LICENSE_TABLE);

        // id is supplied by the caller and is the value later passed to
        // ChartManager.getDownloadStatus and cancelFileDownload. The methods below treat type 0 as
        // an index file download and types 1 and 2 as chart item downloads, with 2 meaning the
        // file carries the NEW prefix.
        String CREATE_DOWNLOAD_REQUEST_TABLE = "CREATE TABLE downloadrequest(" +
        "id INTEGER PRIMARY KEY, " +
        "type INTEGER, " +
        "filename TEXT, " +
        "signature TEXT)";

        db.execSQL(CREATE_DOWNLOAD_REQUEST_TABLE);

        // One row per recorded track; its points live in pathpoints, linked by pathid.
        String CREATE_PATH_IDS_TABLE = "CREATE TABLE paths(" +
                "id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "time INTEGER, " +
                "interval INTEGER, " +
                "pointcount INTEGER)";

        db.execSQL(CREATE_PATH_IDS_TABLE);

        // getTrackPoints reads SELECT * rows by position 1 to 5, so inserting or reordering
        // columns here would shift every value it reads.
        String CREATE_PATH_POINT_TABLE = "CREATE TABLE pathpoints(" +
                "id INTEGER PRIMARY KEY, " +
                "pathid INTEGER, " +
                "pointorder INTEGER, " +
                "time INTEGER, " +
                "lat REAL, " +
                "lon REAL)";

        db.execSQL(CREATE_PATH_POINT_TABLE);
    }

    /**
     * Called when the stored version is below 3. The switch falls through on purpose: from version
     * 1 the waypoints, paths and pathpoints tables are all dropped and recreated empty; from
     * version 2 only paths and pathpoints are. The chart, license and download-request tables are
     * never touched here, so their contents survive every upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String tag = "net.syredor.data.DatabaseHandler";

        Log.d(tag, "onUpgrade");

        switch (oldVersion) {
            case 1:
                Log.d(tag, "onUpgrade from version 1");

                // Dropping the table discards every stored waypoint; the recreated table has
                // exactly the columns onCreate builds.
                db.execSQL("DROP TABLE IF EXISTS waypoints");
                db.execSQL("CREATE TABLE waypoints(" +
                        "id INTEGER PRIMARY KEY, " +
                        "name TEXT, " +
                        "lat REAL, " +
                        "lon REAL, " +
                        "depth REAL, " +
                        "summary TEXT, " +
                        "imagefilename TEXT, " +
                        "type INTEGER)");
                // Continues with the version 2 upgrade.

            case 2:
                Log.d(tag, "onUpgrade from version 2");

                // Drop-and-create means no recorded track or track point survives this step.
                db.execSQL("DROP TABLE IF EXISTS paths");
                db.execSQL("CREATE TABLE paths(" +
                        "id INTEGER PRIMARY KEY, " +
                        "name TEXT, " +
                        "time INTEGER, " +
                        "interval INTEGER, " +
                        "pointcount INTEGER)");

                db.execSQL("DROP TABLE IF EXISTS pathpoints");
                db.execSQL("CREATE TABLE pathpoints(" +
                        "id INTEGER PRIMARY KEY, " +
                        "pathid INTEGER, " +
                        "pointorder INTEGER, " +
                        "time INTEGER, " +
                        "lat REAL, " +
                        "lon REAL)");
                // After the version 2 steps control jumps to the final log call below the switch.
                break;

            case 3:
                break;

            default:
                // Any oldVersion other than 1, 2 or 3 leaves the schema untouched and skips the
                // final log call.
                return;
        }

        Log.d(tag, "onUpgrade from version 3");
    }

    /**
     * Rebuilds empty chartgroup and chartitem tables. Plain CREATE TABLE makes execSQL throw
     * SQLException when a table still exists, so deleteChartTables has to run first.
     */
    public void createChartTables() {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.createChartTables - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        String CREATE_CHART_GROUP_TABLE = "CREATE TABLE chartgroup(" +
                "id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "summary TEXT, " +
                "euros REAL, " +
                "usdollars REAL, " +
                "totalcharts INTEGER, " +
                "totalsize INTEGER, " +
                "signature TEXT)";

        db.execSQL(CREATE_CHART_GROUP_TABLE);

        String CREATE_CHART_ITEM_TABLE = "CREATE TABLE chartitem(" +
                "id INTEGER PRIMARY KEY, " +
                "gid INTEGER, " +
                "name TEXT, " +
                "summary TEXT, " +
                "uri TEXT, " +
                "top INTEGER, " +
                "bottom INTEGER, " +
                "left INTEGER, " +
                "right INTEGER, " +
                "resolution INTEGER, " +
                "size INTEGER, " +
                "signature TEXT)";

        db.execSQL(CREATE_CHART_ITEM_TABLE);

        db.close();
        dbLock.release();
    }

    /**
     * Drops the chart catalogue tables; IF EXISTS makes a missing table a no-op. Licenses,
     * download requests, waypoints and tracks stay as they are.
     */
    public void deleteChartTables() {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.deleteChartTables - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        String DELETE_CHART_GROUP_TABLE = "DROP TABLE IF EXISTS chartgroup";

        db.execSQL(DELETE_CHART_GROUP_TABLE);

        String DELETE_CHART_ITEM_TABLE = "DROP TABLE IF EXISTS chartitem";

        db.execSQL(DELETE_CHART_ITEM_TABLE);

        db.close();
        dbLock.release();
    }

    //////////////// PATH TABLE QUERIES ////////////////
    public long insertTrack(Reminder path) {
        // Each table method starts this way: take the permit, open the database, run one
        // statement, close it, release. The helper reopens on the next getReadableDatabase or
        // getWritableDatabase call, so closing here does not stop later calls.
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.addPath - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The getter-to-column mapping mirrors the Reminder constructor used in getTrack (id, name,
        // time, interval, pointcount). updateTrack uses the same mapping, so keep all three in
        // step.
        values.put("name", path.getLabel());
        values.put("time", path.getStartTime());
        values.put("interval", path.getInterval());
        values.put("pointcount", path.getPointCount());

        // Returns the new row id, or -1 when the insert fails. deleteTrack and the point
        // queries select by this id.
        long timestamp = db.insert("paths", null, values);

        db.close();
        dbLock.release();

        return timestamp;
    }

    /**
     * pathid must be an id returned by insertTrack for the point to be found by getTrackPoints and
     * the coordinate queries.
     */
    public long insertTrackPoint(TimedFrame track) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.addPathPoint - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Values go into the same columns the TimedFrame constructor in getTrackPoints reads
        // back, 1 to 5.
        values.put("pathid", track.getTrackId());
        values.put("pointorder", track.getSequence());
        values.put("time", track.getPointTime());
        values.put("lat", track.getLatitude());
        values.put("lon", track.getLongitude());

        // Returns the new row id, or -1 when the insert fails. The pointcount column of paths is
        // not changed here; it only changes through insertTrack or updateTrack.
        long point_id = db.insert("pathpoints", null, values);

        db.close();
        dbLock.release();

        return point_id;
    }

    /**
     * Returns null when no path row has the given id.
     */
    public Reminder getTrack(Long timestamp) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getPath - Semaphore exception");
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // The projection fixes positions 0 to 4 as id, name, time, interval, pointcount, which is
        // the argument order the Reminder constructor receives below.
        Cursor cursor = db.query("paths", new String[] {"id", "name", "time", "interval", "pointcount"}, "id=?",
                new String[] { String.valueOf(timestamp) }, null, null, null, null);
        Reminder path = null;

        if (cursor.moveToFirst()) {
            path = new Reminder(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getInt(3), cursor.getInt(4));
        }

        db.close();
        dbLock.release();

        return path;
    }

    /**
     * Writes the same four columns as insertTrack into the row whose id equals path.getId(), and
     * returns how many rows changed: 1 for an existing track, 0 when no row has that id.
     */
    public int updateTrack(Reminder path) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.updatePath - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("name", path.getLabel());
        values.put("time", path.getStartTime());
        values.put("interval", path.getInterval());
        values.put("pointcount", path.getPointCount());

        int rc = db.update("paths", values, "id = ?", new String[] { String.valueOf(path.getId()) });

        dbLock.release();

        return rc;
    }

    /**
     * Removes the path row and then every point whose pathid matches. Either delete may match zero
     * rows without any error, so deleting an unknown id does nothing.
     */
    public void deleteTrack(Long pathId) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.deleteWholePath - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("paths", "id = ?", new String[] { String.valueOf(pathId) });
        db.delete("pathpoints", "pathid = ?", new String[] { String.valueOf(pathId) });

        db.close();
        dbLock.release();
    }

    /**
     * Returns an empty list when the table has no rows.
     */
    public List<Reminder> getAllTracks() {
        List<Reminder> pathList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllPaths - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // Highest id first; since SQLite assigns ids in increasing order on insert, tracks
        // normally come out with the most recently inserted first.
        final String selectQuery = "SELECT * FROM paths ORDER BY id DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Columns are located by name here, so this loop does not depend on the table's column
        // order.
        if (cursor.moveToFirst()) {
            do {
                Reminder path = new Reminder(
                    cursor.getLong(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getLong(cursor.getColumnIndex("time")),
                    cursor.getInt(cursor.getColumnIndex("interval")),
                    cursor.getInt(cursor.getColumnIndex("pointcount")));
                pathList.add(path);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return pathList;
    }

    /**
     * Returns every point of one track as TimedFrame objects, in ascending pointorder, or an empty
     * list for an unknown id.
     */
    public List<TimedFrame> getTrackPoints(long pathId) {
        List<TimedFrame> trackList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllPathPoints - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // The numeric id is formatted into the SQL as a decimal literal; for pathId 42 the query
        // ends in "WHERE pathid = 42 ORDER BY pointorder ASC".
        String selectQuery = "SELECT * FROM pathpoints WHERE pathid = " + (Long.valueOf(pathId)).toString()
                + " ORDER BY pointorder ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Positions 1 to 5 are pathid, pointorder, time, lat and lon, skipping id at
                // position 0; this holds only while pathpoints keeps the column order created in
                // onCreate.
                TimedFrame track = new TimedFrame(
                        Long.valueOf(cursor.getLong(1)),
                        Integer.valueOf(cursor.getInt(2)),
                        Long.valueOf(cursor.getLong(3)),
                        Double.valueOf(cursor.getDouble(4)),
                        Double.valueOf(cursor.getDouble(5)));
                trackList.add(track);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return trackList;
    }

    /**
     * Returns the coordinates of one track whose pointorder is at least minimumSequence, in
     * ascending order. For a track with points 0 to 9 and minimumSequence 7, the result holds the
     * coordinates of points 7, 8 and 9; a bound above the highest point gives an empty list.
     */
    public List<Coordinate> getTrackCoordinatesFrom(long pathId, long minimumSequence) {
        List<Coordinate> trackList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllPathPoints - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT pointorder, lat, lon FROM pathpoints WHERE pathid = " + (Long.valueOf(pathId)).toString()
                + " AND pointorder >= " + (Long.valueOf(minimumSequence)).toString() + " ORDER BY pointorder ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // pointorder is selected for the filter and ordering only; each row contributes just its
        // lat and lon.
        if (cursor.moveToFirst()) {
            do {
                Coordinate track = new Coordinate(
                        cursor.getDouble(cursor.getColumnIndex("lat")),
                        cursor.getDouble(cursor.getColumnIndex("lon")));
                trackList.add(track);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return trackList;
    }

    /**
     * Like getTrackCoordinatesFrom with no lower bound: every point of the track, in ascending
     * pointorder.
     */
    public List<Coordinate> getTrackCoordinates(long pathId) {
        List<Coordinate> coordinateList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllPathPoints - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT lat, lon FROM pathpoints WHERE pathid = " + (Long.valueOf(pathId)).toString()
                + " ORDER BY pointorder ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Coordinate coordinate = new Coordinate(
                        cursor.getDouble(cursor.getColumnIndex("lat")),
                        cursor.getDouble(cursor.getColumnIndex("lon")));
                coordinateList.add(coordinate);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return coordinateList;
    }

    /**
     * Despite the parameter name, the match on pointorder is exact, not a lower bound. Returns
     * null when the track has no point with that sequence number.
     */
    public Coordinate getTrackPoint(long pathId, int minimumSequence) {

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllPathPoints - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // With no ORDER BY, if several rows share the same pathid and pointorder the first row
        // SQLite returns is the one used.
        String selectQuery = "SELECT pointorder, lat, lon FROM pathpoints WHERE pathid = " + (Long.valueOf(pathId)).toString()
                + " AND pointorder = " + (Integer.valueOf(minimumSequence)).toString();
        Cursor cursor = db.rawQuery(selectQuery, null);

        Coordinate point = null;

        if (cursor.moveToFirst()) {
            point = new Coordinate(
                    cursor.getDouble(cursor.getColumnIndex("lat")),
                    cursor.getDouble(cursor.getColumnIndex("lon")));
        }

        db.close();
        dbLock.release();

        return point;
    }

    //////////////// WAYPOINT TABLE QUERIES ////////////////
    public void addWaypoint(Waypoint waypoint) {
        // The insert result is discarded, so the caller cannot tell whether the row was stored or
        // which id SQLite assigned.
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.addWaypoint - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", waypoint.getName()); // waypoint Name
        values.put("lat", waypoint.getLatitude()); // waypoint latitude
        values.put("lon", waypoint.getLongitude()); // waypoint longitude
        values.put("depth", waypoint.getDepth()); // waypoint depth
        values.put("summary", waypoint.getSummary()); // waypoint summary if any
        values.put("imagefilename", waypoint.getImagePath()); // waypoint image if any
        values.put("type", waypoint.getType());

        // Inserting Row
        db.insert("waypoints", null, values);
        db.close(); // Closing database connection

        dbLock.release();
    }

    /**
     * Returns null when no waypoint has that id. The projection order fixes positions 0 to 7, with
     * depth read as a float from the REAL column.
     */
    public Waypoint findWaypoint(int number) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getWaypoint - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("waypoints",
                new String[]{"id", "name", "lat", "lon", "depth", "summary", "imagefilename", "type"}, "id=?",
                 new String[]{String.valueOf(number)}, null, null, null, null);

        Waypoint waypoint = null;

        if (cursor.moveToFirst())
            waypoint = new Waypoint(cursor.getInt(0), cursor.getString(1),
                    cursor.getDouble(2), cursor.getDouble(3), cursor.getFloat(4), cursor.getString(5),
                    cursor.getString(6), cursor.getInt(7));

        db.close();
        dbLock.release();

        return waypoint;
    }

    /**
     * Reads SELECT * rows by position 0 to 7, which matches the waypoints column order from
     * onCreate, and fills each Waypoint through its setters; an empty table gives an empty list.
     */
    public List<Waypoint> getAllWaypoints() {
        List<Waypoint> waypointList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllWaypoints - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM waypoints";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Waypoint waypoint = new Waypoint();

                waypoint.setId(cursor.getInt(0));
                waypoint.setName(cursor.getString(1));
                waypoint.setLatitude(cursor.getDouble(2));
                waypoint.setLongitude(cursor.getDouble(3));
                waypoint.setDepth(cursor.getFloat(4));
                waypoint.setSummary(cursor.getString(5));
                waypoint.setImagePath(cursor.getString(6));
                waypoint.setType(cursor.getInt(7));

                waypointList.add(waypoint);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return waypointList;
    }

    /**
     * The row is chosen by waypoint.getNumber(), and every other column is overwritten. Returns
     * the number of rows changed, 0 when no row has that id.
     */
    public int updateWaypoint(Waypoint waypoint) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.updateWaypoint - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", waypoint.getName()); // waypoint Name
        values.put("lat", waypoint.getLatitude()); // waypoint latitude
        values.put("lon", waypoint.getLongitude()); // waypoint longitude
        values.put("depth", waypoint.getDepth()); // waypoint depth
        values.put("summary", waypoint.getSummary()); // waypoint summary if any
        values.put("imagefilename", waypoint.getImagePath()); // waypoint image if any
        values.put("type", waypoint.getType());

        // updating row
        int rc = db.update("waypoints", values, "id = ?",
                new String[] { String.valueOf(waypoint.getNumber()) });

        dbLock.release();

        return rc;
    }

    /**
     * Deleting an id that does not exist changes nothing and raises no error.
     */
    public void deleteWaypoint(int number) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.deleteWaypoint - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("waypoints", "id = ?", new String[] { String.valueOf(number) });

        db.close();
        dbLock.release();
    }

    //////////////// CHART GROUP TABLE QUERIES ////////////////
    public long addChartGroup(ChartGroup chartGroup) {
        // The caller's groupId is written into the primary key, so the returned row id equals that
        // groupId on success and is -1 when the insert fails, for example because the id is
        // already present.
        long index;

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.addChartGroup - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", chartGroup.groupId); // group id
        values.put("name", chartGroup.name); // group name
        values.put("summary", chartGroup.summary); // group summary
        values.put("euros", chartGroup.euros); // group euros
        values.put("usdollars", chartGroup.usDollars); // group usdollars
        values.put("totalcharts", chartGroup.totalCharts); // group totalcharts
        values.put("totalsize", chartGroup.totalSize); // group totalsize
        values.put("signature", chartGroup.signature); // group signature

        // Inserting Row
        index = db.insert("chartgroup", null, values);
        db.close(); // Closing database connection

        dbLock.release();

        return index;
    }

    /**
     * Returns null when no group has that id; euros and usdollars are read as floats from REAL
     * columns.
     */
    public ChartGroup findChartGroup(int id) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getChartGroup - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM chartgroup WHERE id = ? ",
                        new String[]{ String.valueOf(id) });

        ChartGroup chartGroup = null;

        if (cursor.moveToFirst())
            chartGroup = new ChartGroup(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getInt(5),
                    cursor.getLong(6), cursor.getString(7));

        db.close();
        dbLock.release();

        return chartGroup;
    }

    /**
     * Loads all groups (under the permit), then parses each stored signature with SigLicenseData
     * outside the permit. Only the chart group UID is compared; the first group in table order
     * whose UID equals uid exactly is returned, otherwise null.
     */
    public ChartGroup getChartGroupByChartGroupUidVersion(String uid) {
        List<ChartGroup> chartGroups = this.getAllChartGroups();
        SigLicenseData signature;

        for (ChartGroup chartGroup : chartGroups) {
            signature = new SigLicenseData(chartGroup.signature);

            // Error: corrupted signature in chart group table
            if (signature.getKeyString() == null)
                logError("net.syredor.data.DatabaseHandler.getChartGroupByChartGroupUIDVersion - Null chart group signature");
            else if (signature.getChartGroupUID().compareTo(uid) == 0)
                return chartGroup;
        }

        return null;
    }

    /**
     * Builds every group from SELECT * positions 0 to 7, in the order the chartgroup columns are
     * created.
     */
    public List<ChartGroup> getAllChartGroups() {
        List<ChartGroup> chartGroupList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllChartGroups - Semaphore exception");
        }

        // Select All Query
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM chartgroup";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows on dataset
        if (cursor.moveToFirst()) {
            do {
                ChartGroup chartGroup = new ChartGroup(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getInt(5),
                        cursor.getLong(6), cursor.getString(7));

                chartGroupList.add(chartGroup);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return chartGroupList;
    }

    //////////////// CHART GROUP LICENSE TABLE QUERIES ////////////////
    public long addChartGroupLicense(ChartDownloadEntry chartGroupLicense) {
        // The key is stored in the summary column and the license object in encrypted string form;
        // returns the new row id or -1 on failure.
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.addChartGroupLicense - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", chartGroupLicense.getName()); // license Name
        values.put("summary", chartGroupLicense.getKey()); // license summary
        values.put("license", chartGroupLicense.getFile().toEncryptedString()); // license license

        /// Inserting Row
        long index = db.insert("chartgrouplicenses", null, values);
        db.close(); // Closing database connection

        dbLock.release();

        return index;
    }

    /**
     * Scans every stored group license in table order and returns the first whose license UID
     * equals chartGroupUid exactly; entries with no license object are logged and skipped, and
     * null means no match.
     */
    public ChartDownloadEntry getChartGroupLicenseByChartGroupUid(String chartGroupUid) {
        List<ChartDownloadEntry> chartGroupLicenseList = getAllChartGroupLicenses();

        for (ChartDownloadEntry chartGroupLicense : chartGroupLicenseList) {

            // Error: corrupted signature in chart group license table
            if (chartGroupLicense.getFile() == null)
                logError("net.syredor.data.DatabaseHandler.getChartGroupLicenseByChartGroupUid - Null chart item signature");
            else if (chartGroupLicense.getFile().getChartGroupUID().compareTo(chartGroupUid) == 0)
                return chartGroupLicense;
        }

        return null;
    }

    /**
     * Columns map by position: row id, name, summary, license string.
     */
    public List<ChartDownloadEntry> getAllChartGroupLicenses() {
        List<ChartDownloadEntry> chartGroupLicenseList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllChartGroupLicenses - Semaphore exception");
        }

        // Select All Query
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM chartgrouplicenses";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Any exception while building an entry ends the loop, and the list returned holds only
        // the entries built before it; the permit is still released below.
        try {
            // Looping through all rows on dataset
            if (cursor.moveToFirst()) {
                do {
                    ChartDownloadEntry chartGroupLicense = new ChartDownloadEntry(
                            cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3));

                    chartGroupLicenseList.add(chartGroupLicense);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            logError("net.syredor.data.DatabaseHandler.getAllChartGroupLicenses - Unknown exception");
        }

        db.close();
        dbLock.release();

        return chartGroupLicenseList;
    }

    /**
     * Deletes by row id and returns the number of rows removed, 0 when the id is unknown.
     */
    public int deleteChartGroupLicense(long chartGroupLicenseId) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.deleteChartGroupLicense - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        int rc = db.delete("chartgrouplicenses", "rowid = ?", new String[]{String.valueOf(chartGroupLicenseId)});

        db.close();
        dbLock.release();

        return rc;
    }

    /**
     * Returns the row id of the first license with a readable key string and a matching group UID,
     * or -1 when none matches. Callers treat only values above 0 as found.
     */
    public long getChartGroupLicenseIdByUid(String chartGroupUid) {
        List<ChartDownloadEntry> chartGroupLicenseList = getAllChartGroupLicenses();

        for (ChartDownloadEntry chartGroupLicense : chartGroupLicenseList) {

            // Skip licenses with a corrupted signature
            if ((chartGroupLicense.getFile().getKeyString() != null)
                    && (chartGroupUid.compareTo(chartGroupLicense.getFile().getChartGroupUID()) == 0))
                return chartGroupLicense.getId();
        }

        return -1;
    }

    /*
     * Check status of chart group license.
     *
     * @param chartgroupUid - chart group unique identifier
     * @param version - chart group version
     * @param expiry - chart group license validity
     * @return -1: error processing the license
     * @return 0: license not found
     * @return 1: database license can be updated
     * @return 2: installed license is updated
     *
     */
    public int getChartGroupLicenseStatus(String chartgroupUid, String version, String expiry) {
        // Compares the stored license with an incoming version and expiry. Example: stored version
        // 5 and expiry 200 against incoming 3 and 100 gives 2 when the stored license validates;
        // incoming expiry 300 instead gives 1; a stored version 2 against incoming 3 also gives 1.
        // Any branch whose stored license fails isChartGroupValid gives -1.
        int result = 0;

        ChartDownloadEntry chartGroupLicense = getChartGroupLicenseByChartGroupUid(chartgroupUid);

        if ( chartGroupLicense == null ) {
            logInfo("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus -  License not found - result: " + (Integer.valueOf(result)).toString());
            return result;
        }

        String licenseString = chartGroupLicense.getFile().getKeyString();

        String databaseChartGroupVersion = chartGroupLicense.getFile().getChartGroupUID();
        String databaseChartVersion = chartGroupLicense.getFile().getChartGroupVersion();
        String databaseChartGroupValidity = chartGroupLicense.getFile().getExpiry();

        logInfo("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus - database decrypted license: " + licenseString);
        logInfo("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus - database chartGroupValidity: " + databaseChartGroupValidity);

        logInfo("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus - chartGroupUID: " + chartgroupUid + "-" + databaseChartGroupVersion);
        logInfo("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus - chartGroupVersion: " + version + "-" + databaseChartVersion);
        logInfo("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus - chartGroupValidity: " + expiry + "-" + databaseChartGroupValidity);

        // Versions are compared as numbers after trimming; expiries are parsed without trimming. A
        // non-numeric version or expiry makes Long.parseLong throw NumberFormatException out of
        // this method.
        if (Long.parseLong(databaseChartVersion.trim()) >= Long.parseLong(version.trim())) {
            if (Long.parseLong(databaseChartGroupValidity) >= Long.parseLong(expiry)) {
                if (chartGroupLicense.getFile().isChartGroupValid()) {
                    logInfo("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus - Database license is updated - result: 2");
                    return 2;
                }
                else {
                    logError("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus - Corrupted license (1) - result: -1");
                    return -1;
                }
            }
            else {
                if (chartGroupLicense.getFile().isChartGroupValid()) {
                    logInfo("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus -  Database license with a shorter validity - result: 1");
                    return 1;
                }
                else {
                    logError("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus - Corrupted license (2) - result: -1");
                    return -1;
                }
            }
        }
        else {
            if (chartGroupLicense.getFile().isChartGroupValid()) {
                logInfo("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus -  Older database license version - result: 1");
                return 1;
            }
            else {
                logError("net.syredor.data.DatabaseHandler.getChartGroupLicenseStatus - Corrupted license (3) - result: -1");
                return -1;
            }
        }
    }

    //////////////// CHART ITEM LICENSE TABLE QUERIES ////////////////
    public long addChartItemLicense(ChartDownloadInfo chartItemLicense) {
        // Same layout as addChartGroupLicense, plus the sort order stored in the resolution
        // column; returns the new row id or -1.
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.addChartItemLicense - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", chartItemLicense.getName()); // license Name
        values.put("summary", chartItemLicense.getKey()); // license summary
        values.put("resolution", chartItemLicense.getSortOrder()); // chart resolution
        values.put("license", chartItemLicense.getFile().toEncryptedString()); // license license

        // Inserting Row
        long index = db.insert("chartitemlicenses", null, values);
        db.close(); // Closing database connection

        dbLock.release();

        return index;
    }

    /**
     * Returns the first stored item license whose chart UID equals chartItemUid exactly, skipping
     * entries with no license object, or null.
     */
    public ChartDownloadInfo getChartItemLicenseByChartItemUid(String chartItemUid) {
        List<ChartDownloadInfo> chartItemLicenseList = getAllChartItemLicenses();

        for (ChartDownloadInfo chartItemLicense : chartItemLicenseList) {

            // Error: corrupted signature in chart item license table
            if (chartItemLicense.getFile() == null)
                logError("net.syredor.data.DatabaseHandler.getChartItemLicenseByChartItemUid - Null chart item signature");
            else if (chartItemLicense.getFile().getChartUID().compareTo(chartItemUid) == 0)
                return chartItemLicense;
        }

        return null;
    }

    /**
     * Unlike getAllChartGroupLicenses there is no catch here, so an exception while building an
     * entry propagates to the caller.
     */
    public List<ChartDownloadInfo> getAllChartItemLicenses() {
        List<ChartDownloadInfo> chartItemLicenseList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllChartItemLicenses - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM chartitemlicenses";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ChartDownloadInfo chartItemLicense = new ChartDownloadInfo(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getString(4));

                chartItemLicenseList.add(chartItemLicense);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return chartItemLicenseList;
    }

    /**
     * Returns the number of rows removed, 0 when the row id is unknown.
     */
    public int deleteChartItemLicense(long chartItemLicenseId) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.deleteChartItemLicense - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        int rc = db.delete("chartitemlicenses", "rowid = ?", new String[]{String.valueOf(chartItemLicenseId)});

        db.close();
        dbLock.release();

        return rc;
    }

    /*
     * Delete existing chart item license.
     *
     */
    public int deleteChartItemLicenseByUid(String chartUid) {
        // Returns 0 when no license with a readable key matches, because the id lookup then yields
        // -1 and the delete is skipped.
        int rc = 0;
        long databaseId;

        // Attempt to get the historical chart item from the current license table
        if ((databaseId = getChartItemLicenseIdByUid(chartUid)) > 0)
            rc = deleteChartItemLicense(databaseId);

        return rc;
    }

    /**
     * Returns the row id of the first item license with a readable key and matching chart UID, or
     * -1.
     */
    public long getChartItemLicenseIdByUid(String chartItemUid) {
        List<ChartDownloadInfo> chartItemLicenseList = getAllChartItemLicenses();

        for (ChartDownloadInfo chartItemLicense : chartItemLicenseList) {

            // Skip licenses with a corrupted signature
            if ((chartItemLicense.getFile().getKeyString() != null)
                    && (chartItemUid.compareTo(chartItemLicense.getFile().getChartUID()) == 0))
                return chartItemLicense.getId();
        }

        return -1;
    }

    /*
     * Verify chart item status.
     *
     * @return -1: error processing the license
     * @return 0: license not found
     * @return 1: database license can be updated
     * @return 2: installed license is updated
     * @return 3: the same chart item is being redownloaded
     * @return 4: database license has a shorter validity
     *
     */
    public int getChartItemLicenseStatus(String chartItemUID, String version, String expiry) {
        // Checked before any stored license: while ChartManager still reports a download id for
        // this chart, the result is 3 whatever the table holds.
        if (ChartManager.findDownloadIdForChart(chartItemUID) > 0) {
            return 3;
        }

        int result = 0; // License not found

        ChartDownloadInfo chartItemLicense = getChartItemLicenseByChartItemUid(chartItemUID);

        if ( chartItemLicense == null ) {
            logInfo("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus -  License not found - result: " + (Integer.valueOf(result)).toString());
            return result;
        }

        String licenseString = chartItemLicense.getFile().getKeyString();

        logInfo("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus - Decrypted license: " + licenseString);

        String databaseChartItemUID = chartItemLicense.getFile().getChartUID();
        String databaseChartVersion = chartItemLicense.getFile().getChartVersion();
        String databaseChartValidity = chartItemLicense.getFile().getExpiry();

        logInfo("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus - database decrypted license: " + licenseString);
        logInfo("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus - database ChartItemValidity: " + databaseChartValidity);

        // Same ladder as the group status, without trimming, except that a newer-or-equal stored
        // version with a shorter stored expiry yields 4 instead of 1. Example: stored version 7
        // and expiry 100 against incoming 7 and 150 gives 4 when the license validates.
        if (Long.parseLong(databaseChartVersion) >= Long.parseLong(version)) {
            if (Long.parseLong(databaseChartValidity) >= Long.parseLong(expiry)) {
                if (chartItemLicense.getFile().isChartItemValid()) {
                    logInfo("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus - Database license is updated - result: 2");
                    return 2;
                }
                else
                {
                    logError("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus - Corrupted license (1) - result: -1");
                    return -1;
                }
            }
            else {
                if (chartItemLicense.getFile().isChartItemValid()) {
                    logInfo("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus -  Database license with a shorter validity - result: 1");
                    return 4;
                }
                else {
                    logError("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus - Corrupted license (2) - result: -1");
                    return -1;

                }
            }
        }
        else {
            if (chartItemLicense.getFile().isChartItemValid()) {
                logInfo("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus -  Older database license version - result: 1");
                return 1;
            }
            else {
                logError("net.syredor.data.DatabaseHandler.getChartItemLicenseStatus - Corrupted license (3) - result: -1");
                return -1;

            }
        }
    }

    //////////////// CHART ITEM TABLE QUERIES ////////////////
    public long addChartItem(ChartItem chartItem) {
        // The field-to-column mapping must match the ChartItem constructor argument order used by
        // the readers, which read positions 0 to 11.
        long index;

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.addChartItem - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", chartItem.itemId); // itemid
        values.put("gid", chartItem.groupNumber); // groupnumber
        values.put("name", chartItem.filePath); // name
        values.put("summary", chartItem.title); // summary
        values.put("uri", chartItem.url); // URI
        // The stored columns take the fields in this order: west into top, east into bottom, north
        // into left and south into right; findChartItemAt compares against the fields with these
        // same names.
        values.put("top", chartItem.west); // top
        values.put("bottom", chartItem.east); // bottom
        values.put("left", chartItem.north); // left
        values.put("right", chartItem.south); // right
        values.put("resolution", chartItem.priority); // resolution
        values.put("size", chartItem.lastModified); // size
        values.put("signature", chartItem.hash); // Signature

        index = db.insert("chartitem", null, values);
        db.close(); // Closing database connection

        dbLock.release();

        return index;
    }

    /**
     * Returns null when no item has the given id.
     */
    public ChartItem findChartItem(Integer itemId) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getChartItem - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        ChartItem chartItem = null;
        Cursor cursor;

        cursor = db.rawQuery("SELECT * FROM chartitem WHERE id = ?", new String[]{String.valueOf(itemId)});

        if (cursor.moveToFirst()) {
            chartItem = new ChartItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4),
                    cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8),
                    cursor.getInt(9), cursor.getLong(10), cursor.getString(11));
        } else
        {
            dbLock.release();
            return null;
        }

        db.close();
        dbLock.release();

        return chartItem;
    }

    /*
     * Get all chart items in a group.
     *
     */
    public List<ChartItem> getAllChartItemsFromGroup(Integer groupId) {
        // Returns the items whose gid equals groupId, or an empty list.
        List<ChartItem> chartItemList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllChartItemsFromGroup - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // Select query limited to a group of charts.
        Cursor cursor = db.rawQuery("SELECT * FROM chartitem WHERE gid = ? ",
                new String[]{String.valueOf(groupId)});

        if (cursor.moveToFirst()) {
            do {
                ChartItem chartItem = new ChartItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6),
                        cursor.getInt(7), cursor.getInt(8),cursor.getInt(9), cursor.getLong(10),
                        cursor.getString(11));

                chartItemList.add(chartItem);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return chartItemList;
    }

    /**
     * Builds every item from SELECT * positions 0 to 11; an empty table gives an empty list.
     */
    public List<ChartItem> getAllChartItems() {
        List<ChartItem> chartItemList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllChartItems - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM chartitem";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ChartItem chartItem = new ChartItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6),
                        cursor.getInt(7), cursor.getInt(8),cursor.getInt(9), cursor.getLong(10),
                        cursor.getString(11));

                chartItemList.add(chartItem);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return chartItemList;
    }

    /**
     * Scans every chart item and returns the first, in table order, whose bounds contain the
     * point; null when none does. A null latitude or longitude throws on unboxing.
     */
    public ChartItem findChartItemAt(Double latitude, Double longitude) {
        List<ChartItem> itemList = getAllChartItems();
        // Coordinates are stored in millionths of a degree
        int lat = latitude.valueOf(latitude * 1E06).intValue();
        // intValue truncates toward zero, so 43.5678901 degrees becomes 43567890.
        int lon = longitude.valueOf(longitude * 1E06).intValue();

        for (ChartItem item : itemList) {
            // Example: an item with west 44000000, east 43000000, north 5000000, south 6000000
            // matches latitude 43.5 and longitude 5.5, since 43500000 lies between east and west
            // and 5500000 between north and south.
            if ((item.west >= lat) && (item.east <= lat) && (item.north <= lon) && (item.south >= lon))
                return item;
        }

        return null;
    }

    /**
     * Parses each item's stored hash as a SigLicenseData outside the permit and returns the first
     * item whose chart UID equals chartItemUid exactly; items with an unreadable signature are
     * logged and skipped.
     */
    public ChartItem getChartItemByChartItemUid(String chartItemUid) {
        List<ChartItem> chartItemList = getAllChartItems();
        SigLicenseData signature;

        for (ChartItem chartItem : chartItemList) {
            signature = new SigLicenseData(chartItem.hash);

            // Error: corrupted signature in chart item table
            if (signature.getKeyString() == null)
                logError("net.syredor.data.DatabaseHandler.getChartItemByChartItemUid - Null chart item signature");
            else if (signature.getChartUID().compareTo(chartItemUid) == 0)
                return chartItem;
        }

        return null;
    }

    //////////////// Download management ////////////////
    public long addDownloadRequest(DownloadRequest download) {
        // The caller's download id becomes the primary key, so registering the same id twice makes
        // the insert return -1.
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.addDownloadRequest - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", download.id); // Download id
        values.put("type", download.type); // Download type
        values.put("filename", download.filename); // Download source file name
        values.put("signature", download.signature); // Download file signature

        // Inserting Row
        long index = db.insert("downloadrequest", null, values);
        db.close(); // Closing database connection

        dbLock.release();

        return index;
    }

    /**
     * Returns the number of rows removed, 0 when the id is not queued.
     */
    public int deleteDownloadRequest(Long downloadId) {
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.deleteDownloadRequest - Semaphore exception");
        }

        SQLiteDatabase db = this.getWritableDatabase();

        int result = db.delete("downloadrequest", "id = ?", new String[]{String.valueOf(downloadId)});

        db.close();
        dbLock.release();

        return result;
    }

    /*
     * Remove the downloads of index files (download request type 0).
     *
     * @return result of the last removal
     *
     */
    public int purgeIndexDownload() {
        // Cancels every queued type 0 download through ChartManager but leaves the rows in place;
        // purgeDatabase removes them later once their status is final. Returns the result of the
        // last cancel, or 0 when no type 0 request exists.
        List<DownloadRequest> downloadList = getAllDownloadRequests();

        int resultDownload = 0;

        for (DownloadRequest downloadRequest: downloadList) {
            if (downloadRequest.type == 0) {
                resultDownload = ChartManager.cancelFileDownload(downloadRequest.id);

                logInfo("net.syredor.data.DatabaseHandler.purgeIndexDownload - resultDownload: " + resultDownload);
            }
        }

        return resultDownload;
    }

    /*
     * Delete all downloads that either successfully finished or failed,
     * and the chart item licenses that do not verify.
     *
     * @return result of the last delete operation
     *
     */
    public int purgeDatabase() {
        // First drops download requests whose status is final, then deletes chart item licenses
        // that no longer verify. Returns the result of the last delete performed, 0 when nothing
        // is deleted.
        List<DownloadRequest> downloadList = getAllDownloadRequests();

        int result = 0;

        for (DownloadRequest downloadRequest: downloadList) {

            logInfo("net.syredor.data.DatabaseHandler.purgeDatabase - requestIdStatus");

            int requestIdStatus = ChartManager.getDownloadStatus(downloadRequest.id);

            // A negative status, failed or successful download counts as finished; pending,
            // running or paused downloads keep their rows so rescuePendingChartItemLicenses can
            // still act on them.
            if (requestIdStatus < 0 || requestIdStatus == DownloadManager.STATUS_FAILED
                    || requestIdStatus == DownloadManager.STATUS_SUCCESSFUL) {
                result = deleteDownloadRequest(downloadRequest.id);
            }
        }

        List<ChartDownloadEntry> licenseList = getAllChartGroupLicenses();

        for (ChartDownloadEntry license: licenseList) {
        }

        List<ChartDownloadInfo> itemLicenseList = getAllChartItemLicenses();

        // A license is kept only when it matches its own chart UID and passes isChartItemValid;
        // every other item license is deleted by row id.
        for (ChartDownloadInfo item: itemLicenseList) {
            if (item.getFile().matchesChart(item.getFile().getChartUID())) {
                if (item.getFile().isChartItemValid())
                    continue;

                logInfo("net.syredor.data.DatabaseHandler.purgeDatabase - verifyChartItemUniqueKKey false");

                result = deleteChartItemLicense(item.getId());
            }
            else {
                logInfo("net.syredor.data.DatabaseHandler.purgeDatabase - verifyChartItemLicense false");

                result = deleteChartItemLicense(item.getId());
            }
        }

        return result;
    }

    /*
     * Install the chart item licenses of chart item downloads that have finished.
     *
     */
    public void rescuePendingChartItemLicenses() {
        // Installs the licenses of chart item downloads (types 1 and 2) that have finished. Each
        // handled request row is deleted inside doInstallProcessChartItemLicense; requests still
        // in progress stay queued for a later call.
        List<DownloadRequest> downloadList = getAllDownloadRequests();

        for (DownloadRequest downloadRequest: downloadList) {

            if (downloadRequest.type == 1 || downloadRequest.type == 2) {

                int requestIdStatus = ChartManager.getDownloadStatus(downloadRequest.id);

                // A negative status is handled like a successful one, so a request with a negative
                // status still goes through installation.
                if (requestIdStatus < 0 || requestIdStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    logInfo("net.syredor.data.DatabaseHandler.rescuePendingChartItemLicenses - status == STATUS_SUCCESSFUL - dr.donwloadId: " + downloadRequest.id.toString());

                    doInstallProcessChartItemLicense(downloadRequest);
                }
                else {
                    logInfo("net.syredor.data.DatabaseHandler.rescuePendingChartItemLicenses - status != STATUS_SUCCESSFUL - dr.donwloadId: " + downloadRequest.id.toString());
                }
            }
            else {
                logInfo("net.syredor.data.DatabaseHandler.rescuePendingChartItemLicenses - download request from an index file - dr.donwloadId: " + downloadRequest.id.toString());
            }
        }
    }

    /*
     * Verify and install a chart group license.
     *
     * @param fileName - Chart group file name
     * @param chartName - Chart group name
     * @param chartGroupUid - Unique identifier of the chart group downloaded
     * @param version - Chart group version
     * @param validity - chart group license validity
     * @return result of the operation
     *
     */
    public Boolean verifyAndInstallChartGroupLicense(String fileName, String chartName,
                                                     String chartGroupUid, String version,
                                                     String validity) {
        // Chart group file name
        String pathName = (new File(fileName)).getName();

        // The license is built from the base name of fileName (File.getName drops the directories)
        // together with the UID, version and validity.
        SigLicenseData file = new SigLicenseData(pathName, chartGroupUid, version, validity);
        String licenseString = file.toEncryptedString();

        logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartGroupLicense - pathName: " + pathName);
        logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartGroupLicense - license: " + licenseString);

        // Error: The license was not built.
        if (licenseString == null) {
            logError("net.syredor.data.DatabaseHandler.verifyAndInstallChartGroupLicense - Not installed: null license");
            return false;
        }

        // Deletes the license if it is outdated.
        switch (getChartGroupLicenseStatus(chartGroupUid, version, validity)) {
            // Status -1 or 1 deletes the stored license and continues to install the new one. The
            // lookup below cannot return null here, since both statuses are only produced after a
            // stored license was found.
            case -1:
            case 1: // Database license can be updated
                // Incorrect or outdated license deleted
                logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartGroupLicense - incorrect license deleted - count: "
                        + Integer.valueOf(deleteChartGroupLicense(getChartGroupLicenseByChartGroupUid(chartGroupUid).getId())).toString());
                break;

            case 0: // License not found
                break;

            // An up-to-date installed license means nothing is added and the call reports false.
            case 2: // Installed license is updated
                return false;

            default:
                return false;
        }

        // Saves the license.
        long licenseId = addChartGroupLicense(new ChartDownloadEntry(fileName, chartName, licenseString));

        // A negative row id means the insert failed, so no license was stored.
        if (licenseId < 0) {
            logError("net.syredor.data.DatabaseHandler.verifyAndInstallChartGroupLicense - Not installed: database error and addChartGrouoLicense not added");
            return false;
        }

        // The license is installed.
        return true;
    }

    /*
     * An intermediary method to call the installation of a chart item license.
     *
     * @param downloadRequest that was previously computed.
     *
     */
    public void doInstallProcessChartItemLicense(DownloadRequest downloadRequest) {
        /// Get the chart item license decrypted signature
        SigLicenseData signature = new SigLicenseData(downloadRequest.signature);
        // The signature from the download request is parsed and re-encrypted;
        // verifyAndInstallChartItemLicense later requires this string to equal the license built
        // from the downloaded file.
        String downloadRequestChartItemLicense= signature.toEncryptedString();

        if (signature.getKeyString() == null)
            logError("net.syredor.data.DatabaseHandler.doInstallProcessChartItemLicense - null chart item decrypted signature (decrypt error)");

        String chartItemValidity = signature.getExpiry();
        String chartGroupUid = signature.getChartGroupUID();
        String chartGroupVersion = signature.getChartGroupVersion();
        String chartItemUid = signature.getChartUID();
        String chartItemVersion = signature.getChartVersion();

        // The group and item lookups go through Settings2.dataStore rather than this instance, and
        // both match on UID alone.
        ChartGroup chartGroup = Settings2.dataStore.getChartGroupByChartGroupUidVersion(chartGroupUid);

        ChartItem chartItem = Settings2.dataStore.getChartItemByChartItemUid(chartItemUid);

        if (chartItem != null) {
            if (SigLicenseData.verifyChartGroup(chartGroup)) {
                logInfo("net.syredor.data.DatabaseHandler.doInstallProcessChartItemLicense - chart group verified");

                Boolean isNewChart = false;

                // Type 2 requests tell the installer that the file on disk carries the NEW prefix.
                if (downloadRequest.type == 2)
                    isNewChart = true;

                if (Settings2.dataStore.verifyAndInstallChartItemLicense(chartItem, downloadRequestChartItemLicense,
                        chartItemUid, chartItemVersion, chartGroupUid, chartGroupVersion, chartItemValidity, isNewChart)) {
                    // Report a chart item download completed
                    logInfo("net.syredor.data.DatabaseHandler.doInstallProcessChartItemLicense - chart item license installed");

                    // Set only when the license was installed; failures along any branch leave it
                    // unchanged.
                    Settings2.notified = true;
                }
                else
                    logInfo("net.syredor.data.DatabaseHandler.doInstallProcessChartItemLicense - chart item license not installed");
            }
            else
                logError("net.syredor.data.DatabaseHandler.doInstallProcessChartItemLicense - chart group corrupted");
        }
        else
            logError("net.syredor.data.DatabaseHandler.doInstallProcessChartItemLicense - chart item not found");

        // Delete the download request.
        int rc = deleteDownloadRequest(downloadRequest.id);

        // The request row was deleted above whatever the outcome, so a failed install is not
        // retried by rescuePendingChartItemLicenses.
        logInfo("net.syredor.data.DatabaseHandler.doInstallProcessChartItemLicense - foundId: " + downloadRequest.id + " - Deleted rows: " + rc);
    }

    /*
     * Verify and install a chart item license.
     *
     * @param chartItem - chart item information
     * @param downloadRequestChartItemLicense - Signature read from the download request
     * @param chartItemUid - Unique identifier of the chart item
     * @param chartItemVersion - Chart item version
     * @param chartGroupUid - Unique identifier of the chart group
     * @param chartGroupVersion - Chart group version
     * @param chartItemValidity - chart item license validity
     * @param isNewChart - the downloaded file carries the NEW prefix
     * @return result of the operation
     *
     */
    public Boolean verifyAndInstallChartItemLicense(ChartItem chartItem, String downloadRequestChartItemLicense,
                                                    String chartItemUid, String chartItemVersion,
                                                    String chartGroupUid, String chartGroupVersion,
                                                    String chartItemValidity, Boolean isNewChart) {

        // Chart item file name: for a new chart, NEW is prepended to the name
        String fileName = Settings2.chartsDir + SigLicenseData.buildChartFileName(chartItemUid);
        // fileName is the final chart file; pathName is where the download lies, which gains the
        // NEW prefix for a new chart.
        String pathName = fileName;

        if (isNewChart) {
            pathName = Settings2.chartsDir + "NEW" + SigLicenseData.buildChartFileName(chartItemUid);
        }

        // Chart item license
        SigLicenseData licenseFile = new SigLicenseData(chartItem.filePath, chartItemUid, chartItemVersion,
                chartGroupUid, chartGroupVersion, chartItemValidity, new File(pathName));
        String licenseString;
        // The unique key and license are computed over the file at pathName, so they depend on
        // that file's contents.
        String uniqueKey = licenseFile.getUniqueKey();

        // Error: The chart item license was not generated.
        if (uniqueKey == null)
        {
            logError("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - Not installed: unique key == null");
            return false;
        }

        licenseString = licenseFile.toEncryptedString();

        logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - pathName: " + pathName);
        logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - uniquel key: " + uniqueKey);
        logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - license: " + licenseString);
        logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - downloadRequestChartItemLicense: " + downloadRequestChartItemLicense);

        // Error: The chart item license was not built.
        if (licenseString == null) {
            logError("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - Not installed: license == null");
            return false;
        }

        // Error: The chart item license does not match the one at the downloadRequest
        if (!(downloadRequestChartItemLicense.compareTo(licenseString) == 0)) {
            logError("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - Not installed: license and DownloadRequest chart item signature do not match");
            return false;
        }
        // Error: The chart item group is corrupted.
        logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - getCheckedChartGroupLicense called");

        // Installation needs either a verified group license for chartGroupUid or the premium
        // group license; without both the item license is refused.
        if (getCheckedChartGroupLicense(chartGroupUid) == null) {
            // Check for premium chart existence
            if (!(Settings2.dataStore.premiumLicenseExists())) {
                // The chart group  license is not installed
                logError("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - Not installed: chart group license for chart item not found");
                return false;
            }
        }

        switch (getChartItemLicenseStatus(chartItemUid, chartItemVersion, chartItemValidity)) {
            // Status -1 or 4 deletes the stored item license and returns false without installing,
            // so the next attempt for this chart finds status 0 and installs.
            case -1:
            case 4: // Database license has a shorter validity
                logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - incorrect license deleted - count: "
                        + Integer.valueOf(deleteChartItemLicense(getChartItemLicenseByChartItemUid(chartItemUid).getId())).toString());
                return false;

            case 0: // License not found
                break;

            // For an older stored version: drop its license, unload the chart, delete the old file
            // and rename the downloaded file to the chart's normal name.
            case 1: // Database license older version - delete old file and rename the downloaded one
                if (Settings2.dataStore.deleteChartItemLicenseByUid(chartItemUid) <= 0)
                    logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - Old chart item license not found - chartItemUID: " + chartItemUid );

                /// Remove existing chart from the chart priority list before renaming files
                if (ChartOsmData.removeChart(chartItemUid))
                    logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - Chart removed from list: " + chartItem.filePath);

                String oldFile = Settings2.chartsDir + SigLicenseData.buildChartFileName(chartItemUid);

                if (!((new File(oldFile)).delete()))
                    logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - Old chart item file not found for deleting - oldFile: " + oldFile);

                // pathName now points at the renamed file, so loadNewChart below opens the chart
                // under its normal name.
                String oldPathName = pathName;
                pathName = oldFile;

                /// Rename the downloaded file to the chart file name
                if (!(ChartManager.renameFile(oldPathName, pathName)))
                    logInfo("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - Error renaming file - Old name: " + oldPathName
                            + " - New name: " + pathName);

                break;

            // An up-to-date license or a download still in progress leaves everything unchanged
            // and reports false.
            case 2: // Installed license is current
                return false;

            case 3: // The same chart item is being redownloaded
                return false;

            default:
                return false;
        }

        /// Install the new license and chart.
        long licenseId = addChartItemLicense(new ChartDownloadInfo(chartItem.filePath, chartItem.title,
                chartItem.priority, licenseString));

        // A negative row id means the license row was not stored.
        if (licenseId < 0) {
            logError("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - Not installed: database error and addChartItemLicense not added");

            return false;
        }

        // A failed chart load is only logged; the license stays stored and the method still
        // returns true.
        if (!(ChartOsmData.loadNewChart(pathName, chartItem.priority , chartItemUid)))
            logError("net.syredor.data.DatabaseHandler.verifyAndInstallChartItemLicense - error loading new chart: " + pathName);

        return true;
    }

    /**
     * Returns the stored group license only when its license object confirms it belongs to
     * chartGroupUid, otherwise null.
     */
    public ChartDownloadEntry getCheckedChartGroupLicense(String chartGroupUid) {
        ChartDownloadEntry cgl = getChartGroupLicenseByChartGroupUid(chartGroupUid);

        // Error: The chart group license was not found.
        if (cgl == null) {
            logInfo("net.syredor.data.DatabaseHandler.getCheckedChartGroupLicense. - cgl == null");
            return null;
        }

        // Verify the validity of the chart group license.
        if (cgl.getFile().matchesChartGroup(chartGroupUid)) {
            return cgl;
        }

        return null;
    }

    /**
     * Rows map by position: id, type, filename, signature.
     */
    public List<DownloadRequest> getAllDownloadRequests() {
        List<DownloadRequest> downloadRequestList = new ArrayList<>();

        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            logError("TAG.getAllDownloadRequests - Semaphore exception");
        }

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM downloadrequest";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                DownloadRequest downloadRequest = new DownloadRequest(cursor.getLong(0),
                        cursor.getInt(1), cursor.getString(2), cursor.getString(3));

                downloadRequestList.add(downloadRequest);
            } while (cursor.moveToNext());
        }

        db.close();
        dbLock.release();

        return downloadRequestList;
    }

    /**
     * Returns the first chart item request (type 1 or 2) whose signature carries chartItemUid, or
     * null; type 0 index requests are never returned.
     */
    public DownloadRequest getDownloadRequest(String chartItemUid) {
        List<DownloadRequest> downloadRequestList = getAllDownloadRequests();

        for (DownloadRequest downloadRequest : downloadRequestList) {
            if ((downloadRequest.type == 1) ||
                    (downloadRequest.type == 2)) {
                SigLicenseData signature = new SigLicenseData(downloadRequest.signature);

                if (signature.getChartUID().compareTo(chartItemUid) == 0)
                    return downloadRequest;
            }
        }

        return null;
    }

    /*
     * Count the distinct installer ids (first five digits of the chart group file name)
     * in the 70000 to 90000 range among the valid chart group licenses.
     *
     * @return number of distinct ids found
     */
    public Integer countDistinctChartGroups() {

        // Both bounds are inclusive: 70000 and 90000 themselves are counted.
        final int kMinTieId = 70000;
        final int kMaxTieId = 90000;
        final int kExpectedChartGroups = 10;
        
        Integer distinctGroups = 0;
        int [] distinctGroupIds = new int[kExpectedChartGroups];

        List<ChartDownloadEntry> cgl = getAllChartGroupLicenses();

        for (ChartDownloadEntry chartGroupLicense: cgl) {
            String chartGroupUid = chartGroupLicense.getFile().getChartGroupUID();
            // The first five characters of the built file name are parsed as an integer; a shorter
            // name or a non-digit prefix throws out of this method.
            String chartGroupInstaller = SigLicenseData.buildFileName(chartGroupUid).substring(0,5);
            int chartGroupIdTie = Integer.parseInt(chartGroupInstaller);

            // Count only tie user ids in the kMinTieId to kMaxTieId range.
            if ((chartGroupIdTie < kMinTieId) || (chartGroupIdTie > kMaxTieId))
                continue;

            // Get only valid chart group licenses
            if (!(chartGroupLicense.getFile().isChartGroupValid()))
                continue;

            // Search for a previously added tie id
            boolean found = false;

            // Linear search over the ids collected so far; example: licenses with ids 71234,
            // 71234, 80000 and 65000 give a count of 2, as 65000 is out of range and the second
            // 71234 is a duplicate.
            for (int tieId = 0; (!found) && (tieId < distinctGroups.intValue()); tieId++) {
                if (distinctGroupIds[tieId] == chartGroupIdTie) {
                    found = true;
                }
            }

            // The tie id was not found. It is a new chart group
            if (!found) {
                distinctGroupIds[distinctGroups.intValue()] = chartGroupIdTie;
                distinctGroups++;
            }
        }

        return distinctGroups;
    }

    /*
     * Create and install the world chart group and chart item licenses.
     *
     */
    public void registerFile(String pathName) {

        // Replaces any existing world chart licenses with freshly built ones; the same UID and
        // version serve as both group and item values.
        String chartName = "World chart";
        String chartUid = "000000000000000";
        String chartVersion = "000000000000001";
        String chartGroupUid = chartUid;
        String chartGroupVersion = chartVersion;
        String chartGroupValidity = SigLicenseData.maxLongString;
        String chartItemValidity = chartGroupValidity;

        // Row ids start above 0, so the -1 returned for a missing license skips the delete.
        long licenseId = getChartGroupLicenseIdByUid(chartGroupUid);

        // Delete the chart group license if it exists
        if (licenseId > 0) {
            deleteChartGroupLicense(licenseId);
            logInfo("net.syredor.data.DatabaseHandler.createWorldChartLicenses - existing world chart group license deleted");
        }

        licenseId = getChartItemLicenseIdByUid(chartUid);

        // Delete the chart item license if it exists
        if (licenseId > 0) {
            deleteChartItemLicense(licenseId);
            logInfo("net.syredor.data.DatabaseHandler.createWorldChartLicenses - existing world chart item license deleted");
        }

        SigLicenseData chartGroupLicense = new SigLicenseData(chartName, chartGroupUid,
                chartGroupVersion, chartGroupValidity);

        // Store the chart group license
        String licenseString = chartGroupLicense.toEncryptedString();

        // The insert results are not checked, so a failed insert leaves the world chart without a
        // stored license.
        addChartGroupLicense(new ChartDownloadEntry(chartName, "Generic World Chart", licenseString));

        SigLicenseData chartItemLicense = new SigLicenseData(chartName, chartUid, chartVersion,
                chartGroupUid, chartGroupVersion, chartItemValidity, new File(pathName));

        licenseString = chartItemLicense.toEncryptedString();

        // The item license is built over the file at pathName and stored with sort order 100.
        addChartItemLicense(new ChartDownloadInfo(chartName, "Generic World Chart", 100, licenseString));
    }

    /*
     * Determine if a premium license exists in the system.
     * @return true if the premium chart group license is installed and verified
     */
    public boolean premiumLicenseExists() {
        // True only when the group license for this fixed UID is stored and passes
        // matchesChartGroup in getCheckedChartGroupLicense.
        final String kPremiumLicenseUid = "999998517306492";
        logInfo("net.syredor.data.DatabaseHandler.premiumLicenseExists - getCheckedChartGroupLicense called");

        // Verify the existence of the premium chart group license
        return (getCheckedChartGroupLicense(kPremiumLicenseUid) != null);

    }

}
