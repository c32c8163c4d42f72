/*
 * Creates and versions alarms.db, which holds two tables, alarms and timers, that share the _id,
 * enabled, vibrate, message and alert columns. The version passed to the superclass is 5; an
 * existing file with a lower version goes through onUpgrade instead of onCreate.
 */
package com.telrelix.alarmclock.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrelix.alarmclock.helper.Logger;

/**
 * 创建数据库
 */
class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "alarms.db", null,
                5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the value db.insert returns is the
        // new row's _id.
        db.execSQL("CREATE TABLE "
                + "alarms"
                + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "hour INTEGER, "
                + "minutes INTEGER, "
                + "daysofweek INTEGER, "
                + "alarmtime INTEGER, "
                + "enabled INTEGER, "
                + "vibrate INTEGER, "
                + "message TEXT, " + "alert TEXT" + ");");
        db.execSQL("CREATE TABLE "
                + "timers"
                + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "hour INTEGER, "
                + "minutes INTEGER, "
                + "second INTEGER, "
                + "starttime INTEGER, "
                + "enabled INTEGER, "
                + "vibrate INTEGER, "
                + "message TEXT, " + "alert TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("AlarmProvider", "Upgrading alarms database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Any upgrade drops both tables, discarding every stored alarm and timer, then recreates
        // the empty schema; no data is migrated.
        db.execSQL("DROP TABLE IF EXISTS alarms");
        db.execSQL("DROP TABLE IF EXISTS timers");
        onCreate(db);
    }

}
