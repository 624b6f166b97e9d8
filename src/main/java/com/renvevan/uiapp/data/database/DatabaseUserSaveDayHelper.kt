package com.renvevan.uiapp.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Saved days ('dd/MM/yyyy') and the lessons and mixed sets passed with enough right answers,
 * each with its IsOpenAds flag. The id columns are typed, so the quoted ids DatabaseAccess
 * inserts are stored as numbers and match its numeric lookups.
 */
class DatabaseUserSaveDayHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "data_user_save_day.sqlite"
        private const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Creation goes through onUpgrade, so a new install and an upgrade build the same tables.
        onUpgrade(db, 0, DATABASE_VERSION)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Days are text in 'dd/MM/yyyy' form, so sorting this column does not give date order:
        // "02/01/2024" sorts before "03/12/2023".
        db.execSQL("CREATE TABLE IF NOT EXISTS dateTable (Day TEXT)")
        // INTEGER affinity stores a quoted id such as '12' as the number 12.
        db.execSQL("CREATE TABLE IF NOT EXISTS tblLessonID (LessonID INTEGER, IsOpenAds INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS tblMixedID (MixedID INTEGER, IsOpenAds INTEGER)")
    }
}
