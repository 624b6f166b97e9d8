/*
 * Stores app settings in the private SharedPreferences file named by PREF_NAME through typed
 * getValue and setValue overloads, one per value type. The companion keeps a single instance:
 * initializeInstance must run once before any getInstance call, and later initializeInstance calls
 * keep the first instance. Reads fall back to the given default when a key is absent.
 */
package com.renvevan.uiapp.utils

import android.content.Context
import android.content.SharedPreferences

val PREF_NAME = "ever_quiz"

/**
 * App-wide settings over the PREF_NAME preferences, held as one instance through the companion
 * object like KeyApp and DatabaseAccess.
 */
class SharePreferencesManager(context: Context) {

    /**
     * Built from the application context so the long-lived instance does not hold the context
     * passed in, which may be an activity.
     */
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * True once the app has been opened today; the first read of a new day stores the date and
     * gives false (see UtilDate.isShowAttendance).
     */
    val isShowAttendance: Boolean
        get() = UtilDate().isShowAttendance() == true

    /**
     * Gives null when the key was never set.
     */
    fun getValue(key: String): String? = preferences.getString(key, null)

    fun getValue(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    /**
     * SharedPreferences throws ClassCastException if the key was stored with a different type,
     * e.g. a String read through this Int overload.
     */
    fun getValue(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun getValue(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun getValue(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun getValueBool(key: String): Boolean = preferences.getBoolean(key, false)

    /**
     * apply() updates memory at once and writes to disk in the background, so a read right after
     * sees the new value.
     */
    fun setValue(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun setValue(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun setValue(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun setValue(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun setValueBool(key: String, value: Boolean) = setValue(key, value)

    companion object {

        private var sInstance: SharePreferencesManager? = null

        // @Synchronized on the companion keeps two threads from each creating an instance.
        @Synchronized
        fun initializeInstance(context: Context) {
            if (sInstance == null)
                sInstance = SharePreferencesManager(context)
        }

        @Synchronized
        fun getInstance(): SharePreferencesManager {
            // Throws IllegalStateException until initializeInstance has run, so every UtilDate
            // method that reads preferences needs that call first.
            return sInstance ?: throw IllegalStateException(SharePreferencesManager::class.java.simpleName + " is not initialized, call initializeInstance(..) method first.")
        }
    }
}
