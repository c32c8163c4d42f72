/*
 * Exposes the alarms and timers SQLite tables through content URIs. A static UriMatcher maps each
 * incoming URI to one of four codes: the whole table or a single row, for each of the two tables.
 * Every public operation switches on that code to pick the table, and for a single row it filters
 * on _id taken from the last path segment. The DatabaseHelper built in onCreate supplies the
 * database, so onCreate must run before any other call. Each write notifies the content resolver,
 * and query attaches the request URI to its cursor so observers of that URI see changes.
 */
package com.telrelix.alarmclock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.telrelix.alarmclock.entity.AlarmColumns;
import com.telrelix.alarmclock.entity.TimerColumns;
import com.telrelix.alarmclock.helper.Logger;

/**
 * 数据库数据操作
 */
public class AlarmProvider extends ContentProvider {
    /**
     * Created once in onCreate and shared by all operations; the database itself is opened lazily
     * by getWritableDatabase or getReadableDatabase on first use.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Built once in the static block; match returns NO_MATCH (-1) for any URI outside the four
     * patterns, and every switch below sends that to its default branch.
     */
    private static final UriMatcher uriMatcher;
    /**
     * The four codes only need to be distinct; they are the values match returns for the patterns
     * registered below.
     */
    private static final
    int INCOMING_ALARM_COLLECTION_URI_INDICATOR = 1;
    private static final
    int INCOMING_ALARM_SINGLE_URI_INDICATOR = 2;
    private static final
    int INCOMING_TIMER_COLLECTION_URI_INDICATOR = 3;
    private static final
    int INCOMING_TIMER_SINGLE_URI_INDICATOR = 4;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher
                .addURI(
                        "com.telrelix.alarmclock",
                        "alarm",
                        INCOMING_ALARM_COLLECTION_URI_INDICATOR);
        // The # wildcard matches only a numeric segment, so for codes 2 and 4 path segment 1 holds
        // digits: alarm/12 gives code 2, while alarm/abc gives NO_MATCH.
        uriMatcher
                .addURI(
                        "com.telrelix.alarmclock",
                        "alarm/#",
                        INCOMING_ALARM_SINGLE_URI_INDICATOR);
        uriMatcher
                .addURI(
                        "com.telrelix.alarmclock",
                        "timer",
                        INCOMING_TIMER_COLLECTION_URI_INDICATOR);
        uriMatcher
                .addURI(
                        "com.telrelix.alarmclock",
                        "timer/#",
                        INCOMING_TIMER_SINGLE_URI_INDICATOR);
    }

    /**
     * 删除数据
     */
    @Override
    @SuppressWarnings("resource")
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        // Stays 0 for whole-table URIs and is only logged for single rows.
        long rowId = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String id;

        // The first switch only builds the _id filter and rejects unknown URIs; the second switch,
        // on the same match result, picks the table.
        switch (uriMatcher.match(uri)) {


            case INCOMING_ALARM_SINGLE_URI_INDICATOR:
                // Segment 0 is "alarm" and segment 1 is the id. parseLong runs before id
                // enters the SQL and throws NumberFormatException for digit strings beyond the
                // long range.
                id = uri.getPathSegments().get(1);
                rowId = Long.parseLong(id);
                // A caller filter is kept and ANDed with the id, e.g. id 7 with where "enabled=1"
                // gives "_id=7 AND (enabled=1)"; a null or empty where leaves just "_id=7".
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + id;
                } else {
                    where = "_id=" + id + " AND (" + where + ")";
                }
                break;
            // Whole-table URIs pass where through unchanged, so a null where makes
            // SQLiteDatabase.delete remove every row of the table.
            case INCOMING_ALARM_COLLECTION_URI_INDICATOR:
                break;
            case INCOMING_TIMER_COLLECTION_URI_INDICATOR:
                break;
            case INCOMING_TIMER_SINGLE_URI_INDICATOR:
                id = uri.getPathSegments().get(1);
                rowId = Long.parseLong(id);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + id;
                } else {
                    where = "_id=" + id + " AND (" + where + ")";
                }
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        switch (uriMatcher.match(uri)) {

            case INCOMING_ALARM_COLLECTION_URI_INDICATOR:
                // The return value is the number of rows removed; 0 means nothing matched, and it
                // is still returned and followed by a change notification.
                count = db.delete("alarms", where, whereArgs);
                break;
            case INCOMING_ALARM_SINGLE_URI_INDICATOR:
                count = db.delete("alarms", where, whereArgs);
                Logger.debug("AlarmProvider", "deleted alarm rowId = " + rowId);
                break;
            case INCOMING_TIMER_COLLECTION_URI_INDICATOR:
                count = db.delete("timers", where, whereArgs);
                break;
            case INCOMING_TIMER_SINGLE_URI_INDICATOR:
                count = db.delete("timers", where, whereArgs);
                Logger.debug("AlarmProvider", "deleted timer rowId = " + rowId);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }


        // Inform the attached adapter that the underlying data is changed
        Context context = getContext();
        // Notifies on the request URI even when count is 0.
        context.getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * 获取数据uri格式
     */
    @Override
    public String getType(Uri uri) {
        String ret;
        // Collection URIs get a dir MIME type and single rows an item type; an unknown URI throws
        // instead of returning null.
        switch (uriMatcher.match(uri)) {
            case INCOMING_ALARM_COLLECTION_URI_INDICATOR:
                ret = "vnd.android.cursor.dir/alarms";
                break;
            case INCOMING_ALARM_SINGLE_URI_INDICATOR:
                ret = "vnd.android.cursor.item/alarms";
                break;
            case INCOMING_TIMER_COLLECTION_URI_INDICATOR:
                ret = "vnd.android.cursor.dir/timers";
                break;
            case INCOMING_TIMER_SINGLE_URI_INDICATOR:
                ret = "vnd.android.cursor.item/timers";
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        return ret;
    }

    /**
     * 插入数据
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (uriMatcher.match(uri) != INCOMING_ALARM_COLLECTION_URI_INDICATOR
                && uriMatcher.match(uri) != INCOMING_TIMER_COLLECTION_URI_INDICATOR) {
            // Only whole-table URIs accept inserts; a row URI such as alarm/3 is rejected because
            // the new id comes from the database.
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        // The insert works on this copy, so the caller's ContentValues object is left as it was.
        ContentValues values = new ContentValues(initialValues);

        long rowId;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri newUri = null;

        switch (uriMatcher.match(uri)) {

            case INCOMING_ALARM_COLLECTION_URI_INDICATOR:

                // message is the null-column hack: empty values still insert a row with message
                // NULL. insert returns -1 on failure, which becomes an SQLException; otherwise it
                // returns the new _id, e.g. 5 gives CONTENT_URI/5.
                rowId = db.insert("alarms", "message", values);
                if (rowId >= 0) {
                    newUri =
                            ContentUris.withAppendedId(
                                    AlarmColumns.CONTENT_URI,
                                    rowId);
                    Logger.debug("AlarmProvider", "Added alarm rowId = " + rowId);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }

                break;
            case INCOMING_TIMER_COLLECTION_URI_INDICATOR:

                rowId = db.insert("timers", "message", values);
                if (rowId >= 0) {
                    newUri =
                            ContentUris.withAppendedId(
                                    TimerColumns.CONTENT_URI,
                                    rowId);
                    Logger.debug("AlarmProvider", "Added timer rowId = " + rowId);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }

                break;
            // Unreachable after the check at the top, so newUri is set whenever the notification
            // below runs.
            default:
                break;
        }

        // Inform the attached adapter that the underlying data is changed
        Context context = getContext();
        // Notifies on the new row's URI, not on the collection URI passed in.
        context.getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database file is opened later, on first access.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * 查询数据
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {
        // For single rows, appendWhere adds _id=<segment>, which the builder ANDs with the
        // caller's selection: alarm/4 with selection enabled=1 queries alarms where (_id=4) AND
        // (enabled=1).
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case INCOMING_ALARM_COLLECTION_URI_INDICATOR:
                qb.setTables("alarms");
                break;
            case INCOMING_ALARM_SINGLE_URI_INDICATOR:
                qb.setTables("alarms");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case INCOMING_TIMER_COLLECTION_URI_INDICATOR:
                qb.setTables("timers");
                break;
            case INCOMING_TIMER_SINGLE_URI_INDICATOR:
                qb.setTables("timers");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        Cursor ret = qb.query(dbHelper.getReadableDatabase(), projectionIn, selection,
                selectionArgs, null, null, sortOrder);
        if (ret == null) {
            Logger.debug("AlarmProvider", "query: failed");
        } else {
            // The cursor watches the request URI, so a notifyChange from delete or update on that
            // URI tells its observers to reload.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
            String[] whereArgs) {
        int count = 0;

        // Only single-row URIs can be updated. The filter is built from the parsed id alone, so
        // the where and whereArgs arguments have no effect.
        int matchType = uriMatcher.match(url);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;

        switch (matchType) {
            case INCOMING_ALARM_SINGLE_URI_INDICATOR:
                // parseLong yields the id used in the filter; count is the number of rows changed,
                // and 0 if no row has that id.
                rowId = Long.parseLong(url.getPathSegments().get(1));
                count = db.update("alarms", values, "_id=" + rowId, null);
                break;
            case INCOMING_TIMER_SINGLE_URI_INDICATOR:
                rowId = Long.parseLong(url.getPathSegments().get(1));
                count = db.update("timers", values, "_id=" + rowId, null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }

        Logger.debug("AlarmProvider", "*** notifyChange() rowId: " + rowId + " url " + url);

        // Notifies on the row URI even when count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
