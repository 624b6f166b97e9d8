/*
 * Opens an SQLite database that SQLiteAssetHelper copies from the app's assets. Its file name
 * comes from SharePreferencesManager under Constant.NAME_DATA_BASE, given the KeyApp entry for
 * this package name. Its version comes from KeyApp.apiVersionDataBase().
 */
package com.renvevan.uiapp.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.renvevan.uiapp.constant.Constant
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper

class DatabaseOpenHelper(context: Context) : SQLiteAssetHelper(
    context, SharePreferencesManager.getInstance().getValue(
        Constant.NAME_DATA_BASE,
        KeyApp.getInstance().hashMapDataSqlite[context.packageName]),
    null, KeyApp.getInstance().apiVersionDataBase()) {

    /**
     * Keeps the constructor's context so that callers can read it later.
     */
    var context: Context

    init {
        this.context = context
        Log.e("DatabaseOpenHelper", " ")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

}
