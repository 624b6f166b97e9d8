package com.renvevan.uiapp.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The user's progress: answer counts, bookmarks, wrong answers, resume points and unlocked
 * exercise positions. Columns are in the order DatabaseAccess reads and inserts them by position.
 * DatabaseAccess runs onUpgrade on every start, so it only creates what is missing and never drops.
 */
class DatabaseUserHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "data_user.sqlite"
        private const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Creation goes through onUpgrade, so a new install and an upgrade build the same tables.
        onUpgrade(db, 0, DATABASE_VERSION)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A table that already exists keeps its old columns, so a column added to a statement here
        // never reaches an installed database.
        db.execSQL("CREATE TABLE IF NOT EXISTS tblLessonNumberAnswer (LessonID INTEGER, Count INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS tblMixedNumberAnswer (MixedID INTEGER, Count INTEGER)")
        // Columns are read by position, so any new column has to go last to keep the positions
        // DatabaseAccess uses.
        db.execSQL("CREATE TABLE IF NOT EXISTS tblBookMarksTopic (TopicID INTEGER, QuestionID INTEGER, LevelID INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS tblWrongTopic (TopicID INTEGER, QuestionID INTEGER, Type INTEGER, LevelID INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS tblLastQuestionTopic (TopicID INTEGER, LastQuestion INTEGER, LastAnswer INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS tblLastQuestionMixed (MixedID INTEGER, LastQuestion INTEGER, LastAnswer INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS tblLockExercises (TopicID INTEGER, ExercisePos INTEGER)")
    }
}
