/*
 * Opens the SQLite database shipped in the app's assets under a fixed name through
 * SQLiteAssetHelper; the package-visible constants name its tables and columns for the classes
 * that query it.
 */
package com.mellevel.www.mellevel;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

class MySQLiteHelper extends SQLiteAssetHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "bougetesfesses.db";
    static final String TABLE_COMMENTS = "sousdomaine";
    static final String COLUMN_COMMENT2 = "l";
    static final String COLUMN_COMMENT = "p";
    static final String COLUMN_COMMENT3 = "p2";

    static final String TABLE_PRENOM = "prenoms";

    // base fournie dans les assets, en version 1
    MySQLiteHelper(Context context) {
        // Version 1 with no cursor factory; the helper compares this number with the version of
        // the copy already installed.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
