/*
 * Defines the app's local SQLite database, clock.db at version 1, with one table for events and
 * one for labels.
 */
package com.tx.event.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：clocktable 保存事件，clocklable 保存标签
 */
public class MyDataBase extends SQLiteOpenHelper {

    public MyDataBase(Context context) {
        super(context, "clock.db", null, 1);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, so changes here
     * reach only new installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // monday 为月份(1-12)，ss 为分钟
        db.execSQL("CREATE TABLE clocktable (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, label TEXT,"
                + " year INTEGER, monday INTEGER, day INTEGER, HH INTEGER, ss INTEGER, advancetime INTEGER,"
                + " explains TEXT, cycle INTEGER, advanceNum INTEGER, advanceUnit TEXT, repetitionNum INTEGER,"
                + " repetitionUnit TEXT, emailAlerts INTEGER, SMSAlerts INTEGER, envetid TEXT, equipmentID TEXT,"
                + " phone TEXT, email TEXT, calendar TEXT, clockAlerts INTEGER, voiceAlerts INTEGER)");
        // Each label row holds an autoincrement id and the label text.
        db.execSQL("CREATE TABLE clocklable (_id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
