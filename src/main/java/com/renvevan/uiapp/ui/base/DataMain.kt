/*
 * Holds a process-wide DataMain singleton that must be created with initializeInstance before
 * getInstance is called; repeated initialization keeps the first instance.
 */
package com.renvevan.uiapp.ui.base

import android.content.Context

class DataMain(context: Context) {

    var context: Context? = context

    companion object {

        var mPref: DataMain? = null
        var sInstance: DataMain? = null

        /**
         * Synchronized so that concurrent first calls create only one instance; a null context
         * fails the !! check.
         */
        @Synchronized
        fun initializeInstance(context: Context?) {
            if (sInstance == null) {
                sInstance = DataMain(context!!)
            }
        }

        @Synchronized
        fun getInstance(): DataMain {
            if (sInstance == null) {
                throw IllegalStateException(DataMain::class.java.simpleName +
                        " is not initialized, call initializeInstance(..) method first.")
            }
            return sInstance as DataMain
        }
    }

    fun getDataHome(){
    }
}
