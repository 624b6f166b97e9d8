/*
 * Opens data_file.sqlite and creates its one table. onCreate runs the same statement as onUpgrade,
 * so a new database and an upgraded one end with the same table.
 */
package com.renvevan.uiapp.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Names and versions of downloaded lesson files: column 0 is the name, column 1 the version.
 */
class DatabaseFileHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "data_file.sqlite"
        private const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        onUpgrade(db, 0, DATABASE_VERSION)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // IF NOT EXISTS keeps the existing rows when this runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS tblDowloadFile (Name_file TEXT, Version INTEGER)")
    }
}
